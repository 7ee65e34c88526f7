package com.project.myrecord.ClassMod;

import java.io.Serializable;

/**
 * A phone-book contact. name/number are filled locally from the phone book (AddFollowAT); the
 * other fields are the JSON keys of a GetPhoneContactList reply item (Gson). Serializable: a list
 * of them goes to PhoneContactAT as an Intent extra.
 */
public class ContactMod implements Serializable {

    private String ID;
    private String ContactName;
    private String UserName;
    private String Avatar;
    private String IsFollow;

    public String getID() {
        return ID;
    }

    public String getContactName() {
        return ContactName;
    }

    public String getUserName() {
        return UserName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public String getIsFollow() {
        return IsFollow;
    }

    public void setIsFollow(String IsFollow) {
        this.IsFollow = IsFollow;
    }

    // Local only (not in the reply).
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
