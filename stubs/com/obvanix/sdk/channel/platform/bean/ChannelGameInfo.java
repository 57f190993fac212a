/*
 * Holds the running game's player, role and server details as nine strings fixed at construction,
 * each returned unchanged by its getter.
 */
package com.obvanix.sdk.channel.platform.bean;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the running game's player, role and server.
 */
public class ChannelGameInfo {
    private final String gameUid, gameName, roleId, roleLevel, serverId, serverName, partyName, vipLevel, balance;

    public ChannelGameInfo(String gameUid, String gameName, String roleId, String roleLevel, String serverId,
                           String serverName, String partyName, String vipLevel, String balance) {
        this.gameUid = gameUid;
        this.gameName = gameName;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
        this.partyName = partyName;
        this.vipLevel = vipLevel;
        this.balance = balance;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getGameName() {
        return gameName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getBalance() {
        return balance;
    }
}
