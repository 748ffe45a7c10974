/*
 * Holds one knowledge-card item read from JSON: its type picks the view, its title is shown, and
 * its untyped content is left for KnowCardViews to interpret.
 */
package com.prirarix.whistle.module.chat.model;

public class KnowCardBean {
    private String type;
    private String title;
    /** Text for "text" items; for the other types whatever JSON the item carries (e.g. the steps' array) */
    private Object content;

    public String getType() { return type; }
    public String getTitle() { return title; }
    public Object getContent() { return content; }
}
