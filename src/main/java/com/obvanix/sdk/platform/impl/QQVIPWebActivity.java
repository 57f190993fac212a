/*
 * Activity that shows a QQ VIP member page in a WebView. onCreate first runs initData, which
 * checks for a connected network and reads the config, the QQ VIP info and the game info from
 * InstanceCore, and finishes the activity if any of these is missing. It then returns early if the
 * activity is finishing; otherwise getURL builds the page address with a query from those three
 * objects. The layout is inflated and initWebView configures the WebView, loads that address and
 * exposes a JavaScript bridge. The page closes the activity through either bridge method, and any
 * reported load error also closes it.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.net.URLEncoder;

public class QQVIPWebActivity extends Activity {


    private Activity mActivity = null;                    //activity
    private WebView mWebView;
    private Context mContext = null;

    private PlatformConfig myPlatformConfig;                //保存基础参数，appID等，供SDK使用

    private boolean mNetWorkStatus = false;
    private String TAG = "QQVIPWebACTivity";

    /**
     * Starts empty and is replaced only when getURL has appended every query parameter without an
     * exception; initWebView then loads whatever value it holds.
     */
    private String mURL="";
    private QqVipInfo m_QqVipInfo;
    private ChannelGameInfo mGameInifo;

    /**
     * Exposed to page scripts under the name "pdActv" (see initWebView). Calls from the page on
     * either cancel() or commit() have the same effect: both finish the activity.
     */
    public class JSNotify {

        @JavascriptInterface
        public void cancel() {
            doquit();
        }

        @JavascriptInterface
        public void commit() {
           doquit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        mActivity.setVisible(false);
        // requestWindowFeature must run before setContentView below, otherwise the framework
        // throws.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);    //no title

        initData();
        // initData calls finish() but keeps going, so this check is what stops getURL from reading
        // a null config or a null info object.
        if (isFinishing()) {
            return;
        }
        getURL();
        // The layout and, later, the WebView id are looked up by name at runtime in the app's own
        // package resources. getIdentifier returns 0 when no resource has that name.
        View view = View.inflate(this,getResources().getIdentifier("pd_question_activity", "layout", getPackageName()), null);

        initWebView(view);
        setContentView(view);
    }

    private void getURL(){

        // Base address comes from getQQVipHttp, so debug mode picks the test host and any other
        // mode picks the production host.
        StringBuffer buffer = new StringBuffer(getQQVipHttp());
        try {
            // Server name, game name and party name are URL-encoded twice. For example "é" becomes
            // "%C3%A9" and then "%25C3%25A9", and a space becomes "+" and then "%2B". A null
            // getter result or an encoding failure throws partway through and lands in the catch
            // below.
            buffer.append("?action=qqvip").append("&")
                    .append("appkey=").append(myPlatformConfig.getAppKey()).append("&")
                    .append("device=").append(myPlatformConfig.getDeviceId()).append("&")
                    .append("channelId=").append(myPlatformConfig.getChannelId()).append("&")
                    .append("openid=").append(m_QqVipInfo.getOpenid()).append("&")
                    .append("openkey=").append(m_QqVipInfo.getOpenkey()).append("&")
                    .append("roleid=").append(m_QqVipInfo.getRoleid()).append("&")
                    .append("rolelevel=").append(mGameInifo.getRoleLevel()).append("&")
                    .append("partition=").append(m_QqVipInfo.getPartition()).append("&")
                    .append("servername=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getServerName(),"UTF-8"),"UTF-8")).append("&")
                    .append("gamename=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getGameName(),"UTF-8"),"UTF-8")).append("&")
                    .append("balance=").append(mGameInifo.getBalance()).append("&")
                    .append("partyname=").append(URLEncoder.encode(URLEncoder.encode(mGameInifo.getPartyName(),"UTF-8"),"UTF-8")).append("&")
                    .append("viplevel=").append(mGameInifo.getVipLevel()).append("&")
                    .append("operationSystem=").append(myPlatformConfig.getPhoneSystem());
            mURL = buffer.toString();
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG,"get url error");
            // The URL could not be built, so the activity is closed. onCreate still continues to
            // inflate and set up the WebView after this.
            mActivity.finish();
        }

    }


    private String getQQVipHttp(){
        // Debug mode 1 reads the "QQVip_Http_Url" channel parameter and falls back to the test
        // host when it is null. Every other debug mode value uses the production host.
        String http_url = "";
        // 获取HTTP地址
        if (myPlatformConfig.getDebugMode() == 1) {
            http_url = PlatformConfig.getChannelParam("QQVip_Http_Url");
            if (http_url == null) {
                PlatformLog.d("can't get debug QQVip http_url,use default");
                http_url = "https://activitytest.vendor.example/activity/base/member.do";
            }
        } else {
            http_url = "https://activity.vendor.example/activity/base/member.do";
        }

        return http_url;
    }
    /**
     * 解密（按字节异或）
     */
    private String decode(String str, byte key) {
        String string = str;
        if (0 != key) {
            try {
                byte[] bytes = str.getBytes("UTF-8");
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= key;
                }
                string = new String(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("get string utf-8 decode error");
                string = null;
            }
        }
        return string;
    }

    //设置webview    setJavaScriptEnabled(true)
    private void initWebView(View view) {

        mWebView = view.findViewById(getResources().getIdentifier("pd_question_webView", "id", getPackageName()));
        // Cache mode is set to LOAD_NO_CACHE, so every load fetches the page from the network
        // instead of a cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                PlatformLog.d(TAG, "shouldOverrideUrlLoading:" + url);
                // WeChat pay links and QQ forward links are given to an outside app through a VIEW
                // intent with the URL as data, instead of being loaded inside this WebView.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (url.startsWith("mqqapi://forward/url?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    // Every other link is loaded in this same WebView. Because the method returns
                    // true below, the WebView does no default handling of the URL, so this
                    // explicit loadUrl is what performs the navigation.
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PlatformLog.d(TAG, "onPageStarted:" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PlatformLog.d(TAG, "onPageFinished:" + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PlatformLog.e(TAG, "onReceivedError errorCode:" + errorCode);
                PlatformLog.e(TAG, "onReceivedError description:" + description);
                PlatformLog.e(TAG, "onReceivedError failingUrl:" + failingUrl);
                // Any load error reported here closes the activity rather than showing an error
                // page.
                mActivity.finish();
            }
        });
        // JavaScript must be on both for the page to run and for it to reach the pdActv bridge
        // added below.
        mWebView.getSettings().setJavaScriptEnabled(true);      //support js
        mWebView.getSettings().setSupportZoom(false);           //disable zoom
        mWebView.setHorizontalScrollBarEnabled(false);          // disable scroll bar
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);                   //  适应内容大小
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // Page scripts call pdActv.cancel() or pdActv.commit(); both end in doquit.
        mWebView.addJavascriptInterface(new JSNotify(), "pdActv");

        if(mURL != null){
            mWebView.loadUrl(mURL);
        }
    }


    private void initData(){

        //获取网络状态，如果没有网络，则退出
        mNetWorkStatus = getNetWorkStatus();
        // With no connected network the activity is finished. Config and info are still read
        // afterwards, and onCreate's isFinishing check is what ends the setup.
        if (!mNetWorkStatus) {
            Log.d(TAG, "网络未连接,不做问卷了囧");
            // doquit only calls finish(). It does not stop this method, so the later steps still
            // run; onCreate stops once the page is finishing.
            doquit();
        }
        //获取基本配置
        myPlatformConfig = InstanceCore.getConfig();
        if (myPlatformConfig == null) {
            Log.d(TAG, "question activity can not get config");
            doquit();
        }
        // Catches exceptions thrown by the InstanceCore getters, so a failing lookup closes the
        // activity just as a null result does.
        try {
            m_QqVipInfo = InstanceCore.getQqVipInfo();
            if (m_QqVipInfo == null) {
                Log.d(TAG, " QqVipInfo is null ,just close");
                doquit();
            }

            mGameInifo = InstanceCore.getGameInfo();
            if(mGameInifo == null){
                Log.d(TAG," mGameInifo is null ,just close");
                doquit();
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, " QqVipInfo error");
            doquit();
        }

    }

    /*
     *    Get NetworkState
     */
    private boolean getNetWorkStatus() {
        boolean netWorkStatus = false;

        // The connectivity service is requested from the application context. The method returns
        // true as soon as any network, of any type, reports CONNECTED, and false when the service
        // or the network list is null or empty.
        ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivityManager) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            if (null != networkInfos && networkInfos.length > 0) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        netWorkStatus = true;
                        break;
                    }
                }
            }
        }

        return netWorkStatus;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 关闭Activity
     */
    private void doquit() {
        // mActivity is assigned at the start of onCreate, so the null guard matters only if this
        // runs before that point.
        if (null != mActivity) {
            mActivity.finish();
        }
    }

}
