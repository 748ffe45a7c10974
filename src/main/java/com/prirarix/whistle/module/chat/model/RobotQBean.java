/*
 * Holds one read-only question record: its id and its standard question text.
 */
package com.prirarix.whistle.module.chat.model;

public class RobotQBean {
    private String id;
    private String standard_question;

    public String getId() { return id; }
    public String getStandard_question() { return standard_question; }
}
