package com.tencent.ysdk.module.user;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): one user's profile.
 */
public class PersonInfo {
    public String nickName, openId, userId, gender, pictureSmall, pictureMiddle, pictureLarge,
            province, city, country;
}
