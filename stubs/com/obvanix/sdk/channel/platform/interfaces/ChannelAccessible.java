package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): what the platform calls on a channel plug-in.
 */
public interface ChannelAccessible {
    void init(Activity activity, PlatformConfig platformConfig);

    void login(Activity activity, boolean auto);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    void switchUser(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int apiType);

    String doSetExtData(Activity activity, String params, String type);

    void resourceClear(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
