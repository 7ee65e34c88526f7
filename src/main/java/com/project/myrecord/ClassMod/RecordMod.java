/*
 * Holds one record exactly as Gson builds it from the server reply, with every value kept as a
 * String, including counts, flags and pixel sizes. Most fields can only be read after parsing. A
 * few state and count fields have setters, so callers can change those in place on the object they
 * hold. The two attachment fields are filled in a second step through their setters. Until then
 * their getters return null.
 */
package com.project.myrecord.ClassMod;

import java.io.Serializable;
import java.util.List;

/**
 * One record. Field names are the server's JSON keys (Gson). The raw FileDetail array and
 * VideoPhotoDetail object are parsed by the callers into dmods / videoPhotoDetailmod (no fields
 * with those key names here: Gson would fail on a String field given an array/object).
 * Serializable: passed to EditRecordAT as the Intent extra "mod".
 */
public class RecordMod implements Serializable {

    /**
     * Gson fills these private fields by reflection from the same-named JSON keys, so a field
     * needs no setter to be filled. Renaming a field breaks its mapping unless an annotation
     * restores the key.
     */
    private String ID;
    private String UserID;
    private String UserName;
    private String Avatar;
    private String Phone;
    private String ShowTime;
    private String Content;
    private String Link;
    private String Photo;
    private String Voice;
    /**
     * Kept as the server's text, unparsed; any numeric use must parse it first.
     */
    private String Duration;
    private String Video;
    private String VideoPhoto;
    private String File;
    private String Capacity;
    private String GroupID;
    private String GroupName;
    private String UserGroupName;
    /**
     * A state flag left as the raw server string; the values it can take are not fixed here.
     */
    private String CheckState;
    private String FollowState;
    private String IsCollection;
    private String IsComment;
    private String IsReport;
    /**
     * These counts are Strings, so arithmetic on them needs a parse such as Integer.parseInt,
     * which throws on null or non-numeric text.
     */
    private String ReportCount;
    private String CommentCount;
    private String ShareCount;
    private String CollectionCount;
    private String ShareTitle;
    private String ShareUrl;
    private String ShareDesc;
    private String SharePhoto;
    private String SendUrl;
    private String CopyUrl;

    public String getID() {
        return ID;
    }

    public String getUserID() {
        return UserID;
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

    public String getShowTime() {
        return ShowTime;
    }

    public String getContent() {
        return Content;
    }

    public String getLink() {
        return Link;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getVoice() {
        return Voice;
    }

    public String getDuration() {
        return Duration;
    }

    public String getVideo() {
        return Video;
    }

    public String getVideoPhoto() {
        return VideoPhoto;
    }

    public String getFile() {
        return File;
    }

    public String getCapacity() {
        return Capacity;
    }

    public String getGroupID() {
        return GroupID;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public String getCheckState() {
        return CheckState;
    }

    public String getFollowState() {
        return FollowState;
    }

    /**
     * The state and count setters let a caller update this object after a local action, without
     * reloading the record.
     */
    public void setFollowState(String FollowState) {
        this.FollowState = FollowState;
    }

    public String getIsCollection() {
        return IsCollection;
    }

    public void setIsCollection(String IsCollection) {
        this.IsCollection = IsCollection;
    }

    public String getIsComment() {
        return IsComment;
    }

    public String getIsReport() {
        return IsReport;
    }

    public String getReportCount() {
        return ReportCount;
    }

    public void setReportCount(String ReportCount) {
        this.ReportCount = ReportCount;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String CommentCount) {
        this.CommentCount = CommentCount;
    }

    public String getShareCount() {
        return ShareCount;
    }

    public String getCollectionCount() {
        return CollectionCount;
    }

    public void setCollectionCount(String CollectionCount) {
        this.CollectionCount = CollectionCount;
    }

    public String getShareTitle() {
        return ShareTitle;
    }

    public String getShareUrl() {
        return ShareUrl;
    }

    public String getShareDesc() {
        return ShareDesc;
    }

    public String getSharePhoto() {
        return SharePhoto;
    }

    public String getSendUrl() {
        return SendUrl;
    }

    public String getCopyUrl() {
        return CopyUrl;
    }

    // Local: parsed by the callers from the raw JSON keys FileDetail / VideoPhotoDetail.
    private List<DetailMod> dmods;
    /**
     * Both stay null until a caller sets them; Gson never fills them, because their names match no
     * key.
     */
    private DetailMod videoPhotoDetailmod;

    /**
     * Returns null, not an empty list, when setDmods was never called.
     */
    public List<DetailMod> getDmods() {
        return dmods;
    }

    /**
     * For this object to serialize as an Intent extra, the list passed here must itself be
     * Serializable; its DetailMod elements already are.
     */
    public void setDmods(List<DetailMod> dmods) {
        this.dmods = dmods;
    }

    public DetailMod getVideoPhotoDetailmod() {
        return videoPhotoDetailmod;
    }

    public void setVideoPhotoDetailmod(DetailMod videoPhotoDetailmod) {
        this.videoPhotoDetailmod = videoPhotoDetailmod;
    }
}
