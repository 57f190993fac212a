/*
 * Constants shared by the platform code: session and field key strings for the WeChat, QQ and YYB
 * login and pay flows, timeout values, an activity request and result code, operation types,
 * platform ids and payment result codes. They are plain compile-time values with no behaviour of
 * their own, so any reader sees them inlined.
 */
package com.obvanix.sdk.platform.impl;

public class Contants {
    public static final String WX_SESSIONTYPE = "wc_actoken";
    public static final String WX_SESSIONID = "hy_gameid";
    public static final String QQ_SESSIONTYPE = "kp_actoken";
    public static final String QQ_SESSIONID = "openid";

    public static final int LOGIN_OUTTIME = 6000;
    public static final int FAST_LOGIN_OUTTIME = 3000;

    public static final int CHOOSEPLATACTIVITY_REQUESTCODE = 0x1;
    public static final int CHOOSEPLATACTIVITY_RESULTCODE = 0x1;
    public static final int GETBENFIT_SUCCESS = 0x1;
    public static final int YYB_PAY_CALLBACK_TYPE = 0;
    public static final String YYB_OPENID = "openID";
    public static final String YYB_OPENKEY = "openKey";
    public static final String YYB_PFKEY = "pfkey";
    public static final String YYB_PF = "pf";
    public static final String YYB_USERID = "userID";
    public static final String YYB_ACCOUNTTYPE = "accountType";
    public static final String YYB_PAY_NET_TYPE = "payNetType";
    public static final String YYB_ORDER_ID = "pdOrderId";
    public static final String YYB_PAY_TOKEN = "pay_token";
    public static final String YYB_ZONEID = "zoneid";
    public static final int YYB_PAY_RATE = 10;
    public static final String YYB_OPTYPE = "opType";

    /**
     * Operation type codes, which are likely sent under the YYB_OPTYPE key. The class is a
     * non-static inner class, but its compile-time constants can still be read as
     * Contants.opType.OPTYPE_NORMAL.
     */
    public class opType {
        public static final int OPTYPE_NORMAL = 0x00000001;
        public static final int OPTYPE_RECHECK = 0x00000002;
    }

    /**
     * These two platform ids differ in value (WX is 1, QQ is 0), so a branch that tests for one of
     * them must not treat zero as unset.
     */
    public static final int YYB_PLATFORM_WX = 0x01;
    public static final int YYB_PLATFORM_QQ = 0x00;


    //================================================================
    // 支付
    //================================================================
    public static final int PAYRESULT_SUCC = 0x00000000;
    /**
     * In Java ints, 0xFFFFFFFF is -1 and 0xFFFFFFFE (SERVICE_BIND_FAIL) is -2, so these two
     * failure codes are negative while success, cancel and parameter error are 0, 2 and 3.
     */
    public static final int PAYRESULT_ERROR = 0xFFFFFFFF;
    public static final int PAYRESULT_CANCEL = 0x00000002;
    public static final int PAYRESULT_PARAMERROR = 0x00000003;
    public static final int PAYRESULT_SERVICE_BIND_FAIL = 0xFFFFFFFE;
}
