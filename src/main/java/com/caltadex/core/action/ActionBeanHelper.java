/*
 * Holds one bean's comment and its ordered list of Action entries. ActionBeanManagerInternal
 * creates one helper per module, sub-module and bean, and ActionBeanManager reads the comment and
 * actions back.
 */
package com.caltadex.core.action;

import java.util.LinkedList;
import java.util.List;

public class ActionBeanHelper {

    private String comment;
    private List<Action> actions = new LinkedList<>();

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<Action> getActions() {
        return actions;
    }

    /**
     * The Action constructor takes the comment last, after parameters and parameterComments, which
     * is a different order from this method's arguments.
     */
    public void addAction(String name, String comment, String[] parameters, String[] parameterComments) {
        Action action = new Action(name, parameters, parameterComments, comment);
        actions.add(action);
    }

}
