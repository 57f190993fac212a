/*
 * Callback type whose single method receives one message string from a dialog.
 */
package com.obvanix.sdk.platform.impl;

public interface DialogCallBackListener {
    public void getDialogMessage(String message);
}
