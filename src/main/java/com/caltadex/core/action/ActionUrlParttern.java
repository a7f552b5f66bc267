package com.caltadex.core.action;

import com.caltadex.core.Const;

/**
 * 根据 module, subModule, function, interface name 这四段文本，对 Action URL 进行模式匹配
 *  system/a/b/* 匹配 system 模块下 a 子模块中 b 函数的所有接口
 *  段数不足四段时，前面缺省的部分依次按 system、index、index 补齐
 */
public class ActionUrlParttern {

    private String simpleUrl;

    private String moduleName;
    private String subModuleName;
    private String functionName;
    private String interFaceName;
    private boolean isValid ;

    /**
     * 根据 module, subModule, function, interface name 这四段文本构造匹配规则，"*" 表示该段任意
     * @param simpleUrl 模式文本
     */
    public ActionUrlParttern(String simpleUrl) {
        // A null or blank pattern leaves every name field null. match then rejects all URLs except
        // an empty one.
        if(null==simpleUrl || simpleUrl.trim().isEmpty()){
            isValid = false;
            return ;
        }
        this.simpleUrl = simpleUrl;
        if(this.simpleUrl.startsWith("*")){
            isValid = false;
        }
        /*
         * *.do  --> 接口名前缀
         * YYY/*.do --> 函数 + 接口
         * XXX/YYY/*.do   子模块 + 函数 + 接口
         * system/XXX/YYY/a.do  精确匹配
         */
        String[] sArray = this.simpleUrl.split("/");
        // A string of only slashes, such as "///", splits into zero elements and is rejected here.
        // More than four segments is also rejected.
        if (sArray.length < 1 || sArray.length > 4) {
            // 格式不允许
            isValid = false;
            return ;
        }
        if (sArray.length == 4) {
            // system/other/hello/*.do
            this.moduleName = sArray[0];
            // Only a segment that is exactly "*" becomes "", which means any value. A segment such
            // as "get*" is kept as written. The interface name keeps only the prefix before "*",
            // so "*.do" matches any name and "get*.do" matches "getUser.do".
            this.subModuleName = sArray[1].equals("*") ? "" : sArray[1];
            this.functionName = sArray[2].equals("*") ? "" : sArray[2];
            this.interFaceName = sArray[3].replaceAll("\\*.*", "");
        } else if (sArray.length == 3) {
            // other/hello/*.do
            this.moduleName = Const.INDEX_MODULE_NAME;
            this.subModuleName = sArray[0].equals("*") ? "" : sArray[0];
            this.functionName = sArray[1].equals("*") ? "" : sArray[1];
            this.interFaceName = sArray[2].replaceAll("\\*.*", "");
        } else if (sArray.length == 2) {
            // hello/*.do
            this.moduleName = Const.INDEX_MODULE_NAME;
            // Missing leading segments take the defaults, so "other/hello/x.do" becomes
            // system/other/hello/x.do.
            this.subModuleName = Const.INDEX_NAME;
            this.functionName = sArray[0].equals("*") ? "" : sArray[0];
            this.interFaceName = sArray[1].replaceAll("\\*.*", "");
        } else if (sArray.length == 1) {
            // *.do
            this.moduleName = Const.INDEX_MODULE_NAME;
            this.subModuleName = Const.INDEX_NAME;
            this.functionName = Const.INDEX_NAME;
            // 只是接口名前缀
            this.interFaceName = sArray[0].replaceAll("\\*.*", "");
        }
        // Any pattern that gets past the length check ends up valid here.
        isValid = true;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getSimpleUrl() {
        return simpleUrl;
    }

    public void setSimpleUrl(String simpleUrl) {
        this.simpleUrl = simpleUrl;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSubModuleName() {
        return subModuleName;
    }

    public void setSubModuleName(String subModuleName) {
        this.subModuleName = subModuleName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getInterFaceName() {
        return interFaceName;
    }

    public void setInterFaceName(String interFaceName) {
        this.interFaceName = interFaceName;
    }

    /**
     * 判断是否满足规则
     */
    public boolean match(String standardActionUrl) {
        // This check comes before the isValid check, so even an invalid pattern matches a null or
        // empty URL.
        if (null == standardActionUrl || standardActionUrl.isEmpty()) {
            //an empty one also match the empty url
            return true;
        }
        if (!this.isValid) {
            return false;
        }
        // Only one leading slash is removed. "/hello/a.do" becomes "hello/a.do", and then
        // "system/index/hello/a.do" below.
        if (standardActionUrl.startsWith("/")) {
            // 去掉开头的/ ，不然下面拆分出来的数组数量不对
            standardActionUrl = standardActionUrl.substring(1);
        }
        if (false == standardActionUrl.endsWith(".do")) {
            // 一定要以 .do 结尾
            return false;
        }

        // Padding with defaults gives exactly four segments, which keeps the indexes 0 to 3 below
        // valid.
        String[] arr = standardActionUrl.split("/");
        if (arr.length < 1 || arr.length > 4) {
            // 格式不允许
            return false;
        }
        if (arr.length == 3) {
            // 只给出了子模块、函数和接口，则把module给补上
            arr = (Const.INDEX_MODULE_NAME + "/" + standardActionUrl).split("/");
        } else if (arr.length == 2) {
            arr = (Const.INDEX_MODULE_NAME + "/" + Const.INDEX_NAME + "/" + standardActionUrl).split("/");
        } else if (arr.length == 1) {
            arr = (Const.INDEX_MODULE_NAME + "/" + Const.INDEX_NAME + "/" + Const.INDEX_NAME + "/" + standardActionUrl).split("/");
        }
        //这里 arr只能是4了

        if (false == this.moduleName.equals(arr[0])) {
            return false;
        }
        if (false == this.subModuleName.isEmpty() && false == this.subModuleName.equals(arr[1])) {
            return false;
        }
        if (false == this.functionName.isEmpty() && false == this.functionName.equals(arr[2])) {
            return false;
        }
        // The interface name matches as a prefix, so "get" matches "getUser.do". An empty
        // interface name matches any name.
        if (false == this.interFaceName.isEmpty() && false == arr[3].startsWith(this.interFaceName)
                && false == this.interFaceName.equals(arr[3])) {
            return false;
        }

        return true;
    }
}
