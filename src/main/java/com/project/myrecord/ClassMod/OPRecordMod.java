package com.project.myrecord.ClassMod;

/**
 * One of my comments or reports with a summary of its record (GetMyCommentList, GetMyReportList).
 * Field names are the server's JSON keys (Gson).
 */
public class OPRecordMod {

    private String RecordID;
    private String Avatar;
    private String UserName;
    private String ShowTime;
    private String Content;
    private String RecordContent;
    private String RecordPhoto;
    private String ReleaseName;

    public String getRecordID() {
        return RecordID;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getUserName() {
        return UserName;
    }

    public String getShowTime() {
        return ShowTime;
    }

    public String getContent() {
        return Content;
    }

    public String getRecordContent() {
        return RecordContent;
    }

    public String getRecordPhoto() {
        return RecordPhoto;
    }

    public String getReleaseName() {
        return ReleaseName;
    }
}
