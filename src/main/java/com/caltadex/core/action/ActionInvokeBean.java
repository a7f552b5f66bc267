package com.caltadex.core.action;

/**
 * Marks the data of a SUCCESS view as an action invocation; SmartView.invokeBean hands it back.
 */
public class ActionInvokeBean {
}
