package com.obvanix.sdk.channel.platform.network;

import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the platform server's balance and order-notify requests, answered on the main thread from
 * the balances this stand-in holds per game user id, encoded the way {@link DesUtil} decodes.
 */
public final class NetworkPlatform {
    private static final NetworkPlatform INSTANCE = new NetworkPlatform();
    private final Map<String, Double> balances = new HashMap<>();
    private final List<String> notifiedOrders = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static NetworkPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * The balance in yuan that the server holds for a game user.
     */
    public synchronized void setBalance(String userId, double balance) {
        balances.put(userId, balance);
    }

    public synchronized List<String> getNotifiedOrders() {
        return new ArrayList<>(notifiedOrders);
    }

    /**
     * Answers {"code":1,"data":{"balance":...}} for a logged-in user (openID given) whose balance is
     * held, else code 0 with a message.
     */
    public void requestYYBBenfit(JSONObject data, OnNetworkCallBack callBack) {
        JSONObject reply = new JSONObject();
        try {
            Double balance;
            synchronized (this) {
                balance = balances.get(data.optString("userID"));
            }
            if (data.optString("openID").isEmpty() || balance == null) {
                reply.put("code", 0).put("message", "no account for this user");
            } else {
                reply.put("code", 1).put("data", new JSONObject().put("balance", balance));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(reply.toString(), callBack);
    }

    /**
     * Settles an order: it is recorded and "1" answered when it names an order and a user whose
     * balance is held, else "0".
     */
    public void requestNotify(JSONObject data, int type, OnNetworkCallBack callBack) {
        String orderId = data.optString("pdOrderId");
        boolean known;
        synchronized (this) {
            known = !orderId.isEmpty() && balances.containsKey(data.optString("userID"));
            if (known) {
                notifiedOrders.add(orderId);
            }
        }
        answer(known ? "1" : "0", callBack);
    }

    private void answer(String reply, OnNetworkCallBack callBack) {
        final String encoded = DesUtil.encode(reply);
        main.post(() -> {
            callBack.onHandlerResult(new Object[0], HandleStatus.SUCCESS, encoded);
            callBack.onHandlerFinish(new Object[0], HandleStatus.SUCCESS);
        });
    }
}
