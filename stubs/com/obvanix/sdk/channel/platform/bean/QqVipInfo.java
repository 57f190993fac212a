package com.obvanix.sdk.channel.platform.bean;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): what the QQ VIP page needs about the player.
 */
public class QqVipInfo {
    private final String openid, openkey, roleid, partition;

    public QqVipInfo(String openid, String openkey, String roleid, String partition) {
        this.openid = openid;
        this.openkey = openkey;
        this.roleid = roleid;
        this.partition = partition;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenkey() {
        return openkey;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getPartition() {
        return partition;
    }
}
