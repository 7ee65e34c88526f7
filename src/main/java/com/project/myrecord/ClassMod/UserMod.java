package com.project.myrecord.ClassMod;

/**
 * A user as seen by the current user (GetMyContactList, GetSearchUserList, GetUserDetail,
 * GetChatUserDetail). Field names are the server's JSON keys (Gson).
 */
public class UserMod {

    private String ID;
    private String UserID;
    private String UserName;
    private String Avatar;
    private String Phone;
    private String Sex;
    private String RemarkName;
    private String GroupName;
    private String FollowState;
    private String IsDisturb;
    private String IsShieldChat;

    public String getID() {
        return ID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String UserID) {
        this.UserID = UserID;
    }

    public String getUserName() {
        return UserName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getPhone() {
        return Phone;
    }

    public String getSex() {
        return Sex;
    }

    public String getRemarkName() {
        return RemarkName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getFollowState() {
        return FollowState;
    }

    public void setFollowState(String FollowState) {
        this.FollowState = FollowState;
    }

    public String getIsDisturb() {
        return IsDisturb;
    }

    public String getIsShieldChat() {
        return IsShieldChat;
    }

    // Local selection flag of ChooseContactAT, never in the JSON; null until first set.
    private Boolean ischeck;

    public Boolean getIscheck() {
        return ischeck;
    }

    public void setIscheck(Boolean ischeck) {
        this.ischeck = ischeck;
    }
}
