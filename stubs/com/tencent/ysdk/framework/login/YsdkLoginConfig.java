package com.tencent.ysdk.framework.login;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): options of the login UI.
 */
public final class YsdkLoginConfig {
    public final boolean phoneLoginPlatform, ysdkAutoLogin, skipYsdkAntiAddiction, ysdkAntiAddictionDialog;

    private YsdkLoginConfig(Builder builder) {
        phoneLoginPlatform = builder.phoneLoginPlatform;
        ysdkAutoLogin = builder.ysdkAutoLogin;
        skipYsdkAntiAddiction = builder.skipYsdkAntiAddiction;
        ysdkAntiAddictionDialog = builder.ysdkAntiAddictionDialog;
    }

    public static final class Builder {
        private boolean phoneLoginPlatform, ysdkAutoLogin, skipYsdkAntiAddiction, ysdkAntiAddictionDialog;

        public Builder configPhoneLoginPlatform(boolean value) {
            phoneLoginPlatform = value;
            return this;
        }

        public Builder configYsdkAutoLogin(boolean value) {
            ysdkAutoLogin = value;
            return this;
        }

        public Builder configSkipYsdkAntiAddiction(boolean value) {
            skipYsdkAntiAddiction = value;
            return this;
        }

        public Builder configYsdkAntiAddictionDialog(boolean value) {
            ysdkAntiAddictionDialog = value;
            return this;
        }

        public YsdkLoginConfig create() {
            return new YsdkLoginConfig(this);
        }
    }
}
