/*
 * Answers read-only queries over the module, sub-module, bean and action tree kept by
 * ActionBeanManagerInternal, walking its nested maps one level per argument. getInstance stores
 * the internal singleton on its first call, and the query methods rely on that call having run. A
 * key missing at any level gives a new empty list rather than null. Unlike
 * ActionBeanManagerInternal.getActionBean, no query here adds entries.
 */
package com.caltadex.core.action;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 按 模块 / 子模块 / Bean / Action 的层级查询已登记的接口信息
 */
public class ActionBeanManager {

    private static ActionBeanManager actionBeanManager = new ActionBeanManager();
    private static ActionBeanManagerInternal actionBeanManagerInternal = null;

    public static ActionBeanManager getInstance() {
        if (null == actionBeanManagerInternal) {
            actionBeanManagerInternal = ActionBeanManagerInternal.getInstance();
        }
        return actionBeanManager;
    }

    /**
     * Copies the keys into a new list; the order comes from the HashMap and is unspecified.
     */
    public List<String> getModules() {
        Map<String, Map<String, Map<String, ActionBeanHelper>>> maps = actionBeanManagerInternal.getModuleMaps();
        return new LinkedList<>(maps.keySet());
    }

    public List<String> getSubModules(String module) {
        Map<String, Map<String, Map<String, ActionBeanHelper>>> modules = actionBeanManagerInternal.getModuleMaps();
        if (false == modules.containsKey(module)) {
            return new LinkedList<>();
        }
        Map<String, Map<String, ActionBeanHelper>> subModule = modules.get(module);
        return new LinkedList<>(subModule.keySet());
    }

    /**
     * Each ActionBean gets only the bean's name and comment; its actions are fetched separately
     * through getActions.
     */
    public List<ActionBean> getBeans(String module, String subModule) {
        Map<String, Map<String, Map<String, ActionBeanHelper>>> modules = actionBeanManagerInternal.getModuleMaps();
        if (false == modules.containsKey(module)) {
            return new LinkedList<>();
        }

        Map<String, Map<String, ActionBeanHelper>> subModules = modules.get(module);
        if (false == subModules.containsKey(subModule)) {
            return new LinkedList<>();
        }
        LinkedList<ActionBean> actionBeans = new LinkedList<>();
        Map<String, ActionBeanHelper> beans = subModules.get(subModule);
        for (Map.Entry<String, ActionBeanHelper> entry : beans.entrySet()) {
            ActionBean actionBean = new ActionBean();
            actionBean.setName(entry.getKey());
            actionBean.setComment(entry.getValue().getComment());
            actionBeans.add(actionBean);
        }
        return actionBeans;
    }

    public List<Action> getActions(String module, String subModule, String bean) {
        Map<String, Map<String, Map<String, ActionBeanHelper>>> modules = actionBeanManagerInternal.getModuleMaps();
        if (false == modules.containsKey(module)) {
            return new LinkedList<Action>();
        }

        Map<String, Map<String, ActionBeanHelper>> subModules = modules.get(module);
        if (false == subModules.containsKey(subModule)) {
            return new LinkedList<Action>();
        }

        Map<String, ActionBeanHelper> beans = subModules.get(subModule);
        if (false == beans.containsKey(bean)) {
            return new LinkedList<Action>();
        }
        ActionBeanHelper actionBean = beans.get(bean);
        // Returns the helper's own list, not a copy, so changes a caller makes to it alter the
        // registry.
        return actionBean.getActions();
    }
}
