package com.project.myrecord.ClassMod;

/**
 * A comment or report on one record (GetCommentList, GetReportList). Field names are the server's
 * JSON keys (Gson).
 */
public class RecordJubaoMod {

    private String UserID;
    private String UserName;
    private String Avatar;
    private String ShowTime;
    private String Content;
    private String RecordID;

    public String getUserID() {
        return UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getShowTime() {
        return ShowTime;
    }

    public String getContent() {
        return Content;
    }

    public String getRecordID() {
        return RecordID;
    }
}
