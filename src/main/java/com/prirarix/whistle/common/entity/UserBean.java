/*
 * Holds one user's identity, profile and sign-in fields, and is Serializable so it can be stored
 * or passed whole. A single shared DEFAULT_USER with an empty id, user_id, name and head stands in
 * while nobody is signed in; its other fields stay null. id, user_id, jid, identity,
 * student_number and teacher have getters only, so they are filled only by parsing or
 * deserialization.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {
    /**
     * The field initializer runs before the static block below, so the block fills an instance
     * that already exists.
     */
    private static final UserBean DEFAULT_USER = new UserBean();

    static {
        DEFAULT_USER.id = "";
        DEFAULT_USER.user_id = "";
        DEFAULT_USER.name = "";
        DEFAULT_USER.head = "";
    }

    private String id;
    private String user_id;
    private String jid;
    private String name;
    private String head;
    private String sex;
    private String pinyin;
    private String identity;
    private String student_number;
    private String pword;
    private boolean teacher;
    /** CAS ticket entries, kept as the service sends them and handed back to it as they are */
    private List<Object> tgtBeans;

    /** The user in place while nobody is signed in; always the same instance. */
    public static UserBean getDefaultUser() { return DEFAULT_USER; }

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getJid() { return jid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHead() { return head; }
    public void setHead(String head) { this.head = head; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getIdentity() { return identity; }
    public String getStudent_number() { return student_number; }
    public String getPword() { return pword; }
    public void setPword(String pword) { this.pword = pword; }
    public boolean isTeacher() { return teacher; }
    /**
     * Returns the stored list itself, so changes made through it change this user.
     */
    public List<Object> getTgtBeans() { return tgtBeans; }
    public void setTgtBeans(List<Object> tgtBeans) { this.tgtBeans = tgtBeans; }
}
