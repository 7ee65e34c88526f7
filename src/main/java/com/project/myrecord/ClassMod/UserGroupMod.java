package com.project.myrecord.ClassMod;

/**
 * A sharing group (GetGroup, GetUserGroupList). Field names are the server's JSON keys (Gson).
 */
public class UserGroupMod {

    private String ID;
    private String GroupName;
    private String Icon;
    private String UnreadCount;

    public String getID() {
        return ID;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getIcon() {
        return Icon;
    }

    public String getUnreadCount() {
        return UnreadCount;
    }
}
