/*
 * Holds a span's action type, text, question id and time. time is kept as a String and has only a
 * getter, so nothing in this class sets it.
 */
package com.prirarix.whistle.common.entity;

/** The action behind a tapped span in a chat message: 2 sends a picked question, 3 hands on a time in seconds. */
public class SpanActionBean {
    private int actionType;
    private String text;
    private String questionId;
    private String time;

    public int getActionType() { return actionType; }
    public void setActionType(int actionType) { this.actionType = actionType; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getQuestionId() { return questionId; }
    public void setQuestionId(String questionId) { this.questionId = questionId; }
    public String getTime() { return time; }
}
