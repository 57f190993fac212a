package com.obvanix.sdk.channel.platform.network.core.network.core.status;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): how a request ended.
 */
public enum HandleStatus {
    SUCCESS, ERROR
}
