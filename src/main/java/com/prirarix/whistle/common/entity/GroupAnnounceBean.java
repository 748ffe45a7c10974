package com.prirarix.whistle.common.entity;

public class GroupAnnounceBean {
    private String id;
    private String title;
    private String content;
    private String image;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getImage() { return image; }
}
