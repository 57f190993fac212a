package com.tencent.ysdk.framework.common;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): the login platforms.
 */
public enum ePlatform {
    None(0), QQ(1), WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
