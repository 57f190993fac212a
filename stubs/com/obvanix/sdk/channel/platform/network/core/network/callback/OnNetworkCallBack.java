package com.obvanix.sdk.channel.platform.network.core.network.callback;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the answer to a platform request: a result or an error, then finish.
 */
public interface OnNetworkCallBack {
    void onHandlerResult(Object[] params, HandleStatus handleStatus, Object result);

    void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError);

    void onHandlerFinish(Object[] params, HandleStatus handleStatus);
}
