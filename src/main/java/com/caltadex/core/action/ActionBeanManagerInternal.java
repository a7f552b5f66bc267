/*
 * Keeps the single process-wide registry of action metadata: a three-level map from module to
 * sub-module to bean name to ActionBeanHelper, plus a map from URL to comment. getActionBean is
 * get-or-create and fills any missing level, so registering code can call it repeatedly for the
 * same bean and always receive the same helper.
 */
package com.caltadex.core.action;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActionBeanManagerInternal {

    private static ActionBeanManagerInternal beanActionManager = new ActionBeanManagerInternal();
    private Map<String, Map<String, Map<String, ActionBeanHelper>>> moduleMaps;
    /**
     * The nested module maps are plain HashMaps, while actionComments is a ConcurrentHashMap,
     * which throws NullPointerException for a null url or comment.
     */
    private Map<String, String> actionComments;

    private ActionBeanManagerInternal() {
        moduleMaps = new HashMap<>();
        actionComments = new ConcurrentHashMap<>();
    }

    public static ActionBeanManagerInternal getInstance() {
        return beanActionManager;
    }

    public void addActionComment(String url, String comment) {
        actionComments.put(url, comment);
    }

    public String getActionComment(String url) {
        return actionComments.get(url);
    }

    public Map<String, Map<String, Map<String, ActionBeanHelper>>> getModuleMaps() {
        return moduleMaps;
    }

    /**
     * Example: on an empty registry, getActionBean("system", "index", "user") creates one entry at
     * each of the three levels, and a second call returns that same helper.
     */
    public ActionBeanHelper getActionBean(String module, String subModule, String bean) {
        Map<String, Map<String, ActionBeanHelper>> subModuleMap = moduleMaps.get(module);
        if (null == subModuleMap) {
            subModuleMap = new HashMap<String, Map<String, ActionBeanHelper>>();
            moduleMaps.put(module, subModuleMap);
        }
        Map<String, ActionBeanHelper> beanMap = subModuleMap.get(subModule);
        if (null == beanMap) {
            beanMap = new HashMap<String, ActionBeanHelper>();
            subModuleMap.put(subModule, beanMap);
        }
        ActionBeanHelper actionBean = beanMap.get(bean);
        if (null == actionBean) {
            actionBean = new ActionBeanHelper();
            beanMap.put(bean, actionBean);
        }
        return actionBean;
    }
}
