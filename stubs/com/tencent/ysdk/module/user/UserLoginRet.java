package com.tencent.ysdk.module.user;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): a login result. flag 0 is a login (platform 1 QQ, 2 WeChat); other flags are cancels (1001,
 * 2002) and failures (e.g. 3100 not logged in).
 */
public class UserLoginRet {
    public int flag = 3100;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    private String accessToken;
    private String payToken;

    public UserLoginRet() {
    }

    /**
     * A logged-in account.
     */
    public UserLoginRet(int platform, String openId, String accessToken, String payToken, String pf, String pfKey) {
        this.flag = 0;
        this.platform = platform;
        this.open_id = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.pf = pf;
        this.pf_key = pfKey;
    }

    /**
     * A failed or cancelled login.
     */
    public UserLoginRet(int flag) {
        this.flag = flag;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void copyTo(UserLoginRet dest) {
        dest.flag = flag;
        dest.msg = msg;
        dest.platform = platform;
        dest.open_id = open_id;
        dest.pf = pf;
        dest.pf_key = pf_key;
        dest.accessToken = accessToken;
        dest.payToken = payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + "}";
    }
}
