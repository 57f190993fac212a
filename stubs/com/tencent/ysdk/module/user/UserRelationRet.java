package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): the answer to a profile query.
 */
public class UserRelationRet {
    public int flag;
    public String msg;
    public int platform;
    public Vector<PersonInfo> persons = new Vector<>();
}
