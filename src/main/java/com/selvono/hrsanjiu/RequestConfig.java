/*
 * Each enum stands for one server request, and its constants carry their default values. Every
 * getValue passes through the shared value helper, which returns field values as they are and
 * builds the url from the host that AppContext gives at that moment, so a host chosen at login
 * applies to the next request. Defaults are fixed when an enum is first loaded; the url and
 * HomeFragment_initUpdateSize's account are read at each call.
 */
package com.selvono.hrsanjiu;

import android.os.Build;

import com.selvono.hrsanjiu.data.DataCache;
import com.selvono.hrsanjiu.utils.PubConstant;
import com.selvono.hrsanjiu.utils.Util;

/**
 * The server's requests. Each constant's name is the form field and getValue() its value; url's
 * value is the request's address on the chosen host (AppContext.getAppHost()), worked out at each
 * call.
 */
public class RequestConfig {
    /**
     * Sent as the key field of the user info, update check, software info and statistics requests.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Sent as plat, from or deviceType.
     */
    private static final String PLAT = "android";

    private static String value(Enum<?> constant, String value) {
        if (constant.name().equals("url")) {
            // getDeclaringClass is used rather than getClass, because a constant with its own body
            // would have an anonymous class; the enum's simple name is the path segment.
            return AppContext.getInstance().getAppHost() + "/api/" + constant.getDeclaringClass().getSimpleName() + value;
        }
        return value;
    }

    /** 引导页图片 */
    public enum LoadGuide {
        url("");

        private final String value;

        LoadGuide(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 登录，取得会话 */
    public enum LoginActivity_getCookie {
        url(""), user(""), password(""), remember("true");

        private final String value;

        LoginActivity_getCookie(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 用户信息与功能模块 */
    public enum LoginActivity_getUserInfo {
        /**
         * ver, tname and vtype are read once, when the enum is first used, so they hold the
         * version and device model of this process; key and plat come from the constants above.
         */
        url(""), key(APP_KEY), token(""), plat(PLAT), ver(Util.getSoftVersion()), tname(Build.MODEL), vtype(PubConstant.BUILD_VERSION_TYPE), phone(""), from(PLAT), login(""), modules("");

        private final String value;

        LoginActivity_getUserInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 记录登录信息 */
    public enum RecordLoginMsg {
        /**
         * Every field defaults to empty, so getValue returns "" for each one except url.
         */
        url(""), appName(""), appVersion(""), sysName(""), sysVersion(""), netName("");

        private final String value;

        RecordLoginMsg(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 未读消息数 */
    public enum getMsgSizeFucn {
        url("");

        private final String value;

        getMsgSizeFucn(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 首页广告 */
    public enum MainActivity_getPageViewData {
        url("");

        private final String value;

        MainActivity_getPageViewData(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 常用功能 */
    public enum LoadUserFuncs {
        url("");

        private final String value;

        LoadUserFuncs(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 保存常用功能 */
    public enum SaveUserFuncs {
        url(""), jsonparm("");

        private final String value;

        SaveUserFuncs(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 检查更新 */
    public enum SettingFragment_checkUodate {
        /**
         * ver and vtype are likewise fixed at first load, from the same sources as in the user
         * info request.
         */
        url(""), key(APP_KEY), plat(PLAT), ver(Util.getSoftVersion()), vtype(PubConstant.BUILD_VERSION_TYPE);

        private final String value;

        SettingFragment_checkUodate(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 软件信息 */
    public enum SoftInfoActivity_LoadSoftInfo {
        url(""), key(APP_KEY);

        private final String value;

        SoftInfoActivity_LoadSoftInfo(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 客服邮箱与电话 */
    public enum getSystemSmg {
        url("");

        private final String value;

        getSystemSmg(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 功能的未读数 */
    public enum HomeFragment_initUpdateSize {
        /**
         * The null passed here is never read, because getValue answers userAccount from DataCache
         * instead.
         */
        url(""), userAccount(null);

        private final String value;

        HomeFragment_initUpdateSize(String value) {
            this.value = value;
        }

        public String getValue() {
            // userAccount is looked up at each call and is whatever DataCache holds under
            // login_name_key; every other constant, url included, goes through value.
            return this == userAccount ? (String) DataCache.getInstance().get("login_name_key") : value(this, value);
        }
    }

    /** 通讯录 */
    public enum CommunicateFragment_requestData {
        /**
         * requestType is a field like the others; its GET or POST is only a value that getValue
         * returns.
         */
        url(""), requestType("GET");

        private final String value;

        CommunicateFragment_requestData(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 通讯录搜索 */
    public enum CommunicateFragment_search {
        url(""), requestType("POST"), name("");

        private final String value;

        CommunicateFragment_search(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 部门，url 后接部门 id */
    public enum CompanySectionFragment_getNetDepartment {
        /**
         * With "/", the url ends in the enum name and a slash,
         * ".../api/CompanySectionFragment_getNetDepartment/", so the department id goes straight
         * after it.
         */
        url("/"), requestType("GET");

        private final String value;

        CompanySectionFragment_getNetDepartment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 附近门店 */
    public enum LoactionActivity_getShop {
        url(""), jsonparm("");

        private final String value;

        LoactionActivity_getShop(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 门店搜索 */
    public enum ShopSearchActivity_searchData {
        url("");

        private final String value;

        ShopSearchActivity_searchData(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 门店地址纠偏 */
    public enum MapShopAdCorrectActivity_correct {
        url(""), jsonparm("");

        private final String value;

        MapShopAdCorrectActivity_correct(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 服务器时间 */
    public enum getSystemTime {
        url("");

        private final String value;

        getSystemTime(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 签到详情，url 后接门店 id */
    public enum SignDetail {
        url("/");

        private final String value;

        SignDetail(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 功能使用统计 */
    public enum StatisticalFunction {
        /**
         * token, functionId, loginName and userName default to empty; appKey and deviceType take
         * the constants above.
         */
        url(""), appKey(APP_KEY), token(""), functionId(""), deviceType(PLAT), loginName(""), userName("");

        private final String value;

        StatisticalFunction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }

    /** 推送回执：未送达的回执消息 */
    public enum NotificationService_getReceipts {
        url("");

        private final String value;

        NotificationService_getReceipts(String value) {
            this.value = value;
        }

        public String getValue() {
            return value(this, value);
        }
    }
}
