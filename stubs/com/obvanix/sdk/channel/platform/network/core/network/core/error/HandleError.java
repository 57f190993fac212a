package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): why a request failed.
 */
public class HandleError {
    public final String message;

    public HandleError(String message) {
        this.message = message;
    }
}
