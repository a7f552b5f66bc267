package com.caltadex.core.action;

/**
 * Summary of one control bean: its name and comment.
 */
public class ActionBean {

    private String name;
    private String comment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
