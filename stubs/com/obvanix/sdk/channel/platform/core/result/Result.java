package com.obvanix.sdk.channel.platform.core.result;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the outcome of a callback.
 */
public enum Result {
    SUCCESS, FAILED, CANCEL
}
