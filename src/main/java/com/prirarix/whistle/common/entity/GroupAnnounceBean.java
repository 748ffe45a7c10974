/*
 * One group announcement as received: id, title, content, image and create_time, all strings with
 * getters only.
 */
package com.prirarix.whistle.common.entity;

public class GroupAnnounceBean {
    private String id;
    private String title;
    private String content;
    private String image;
    private String create_time;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImage() { return image; }
    public String getCreate_time() { return create_time; }
}
