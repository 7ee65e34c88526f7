// Stand-in for the project's customised TUIKit SessionInfo (not available here): one C2C
// conversation of the IM stand-in as a row of SessionPanel.
package com.tencent.qcloud.uikit.business.session.model;

public class SessionInfo {
    private String peer;
    private String title;
    private String iconUrl = "";
    private String groupName = "";
    private int unRead;
    private String lastMessage = "";

    public String getPeer() {
        return peer;
    }

    void setPeer(String peer) {
        this.peer = peer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getUnRead() {
        return unRead;
    }

    void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    /** Text of the newest message ("" for none). */
    public String getLastMessage() {
        return lastMessage;
    }

    void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
