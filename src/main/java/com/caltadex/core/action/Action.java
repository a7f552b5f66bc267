/*
 * A plain data holder. The four-argument constructor sets everything except the URL, which only
 * setUrl fills, and the parameter arrays have no setters. The getters return the stored arrays
 * themselves rather than copies, so changing an element through them changes this action.
 */
package com.caltadex.core.action;

/**
 * One action of a control bean: its method name, comment, parameter types and comments, and the
 * URL it is served under.
 */
public class Action {

    private String name;
    private String comment;
    private String url;
    private String[] parameters;
    private String[] parameterComments;

    public Action() {
    }

    /**
     * The arrays are kept as given, and nothing checks that they are non-null or of equal length.
     */
    public Action(String name, String[] parameters, String[] parameterComments, String comment) {
        this.name = name;
        this.parameters = parameters;
        this.parameterComments = parameterComments;
        this.comment = comment;
    }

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getParameters() {
        return parameters;
    }

    public String[] getParameterComments() {
        return parameterComments;
    }
}
