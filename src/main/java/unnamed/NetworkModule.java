/*
 * Posts JSON requests over HTTP. The constructor starts a dedicated thread and a Handler on its
 * looper. Messages with what 1 and a NetworkRequest are sent on that thread, and any other message
 * is ignored. send can also be called directly, in which case it blocks the caller. Each send
 * opens one connection, streams the UTF-8 body with a fixed length, reads the response to its end
 * and disconnects; any IOException is logged and reported as -1.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests on its own thread: message 1 carries a {@link NetworkRequest}, which is POSTed as
 * JSON to its endpoint. The endpoint comes from {@code MilalorSettings.getEndpoint()}.
 */
public final class NetworkModule {
    public static final Logger logger = Defaults.getLogger("Network");
    public final String endpoint;
    public final int timeoutMillis;
    public final Handler handler;

    public NetworkModule(final String endpoint, final int timeoutMillis) {
        this.endpoint = endpoint;
        this.timeoutMillis = timeoutMillis;
        HandlerThread thread = new HandlerThread("MilalorNetwork");
        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1 && msg.obj instanceof NetworkRequest) {
                    send((NetworkRequest) msg.obj);
                }
            }
        };
    }

    /**
     * POSTs the request and returns the HTTP status, or -1 when it could not be sent.
     */
    public int send(final NetworkRequest request) {
        HttpURLConnection connection = null;
        try {
            // The URL comes from the request itself, so each request can target its own endpoint.
            connection = (HttpURLConnection) new URL(request.endpoint).openConnection();
            // The same limit applies separately to connecting and to each read.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The length is counted in bytes, not characters: "é" is one character but two UTF-8
            // bytes.
            byte[] body = request.body.getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends the body without buffering it, and the number of bytes
            // written must equal this length.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is read instead;
            // it may be null.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    while (in.read() != -1) {
                        // drain so that the connection can be reused
                    }
                }
            }
            logger.debug("send", "%s -> %d", request.endpoint, status);
            return status;
        } catch (IOException e) {
            logger.error("send", e);
            return -1;
        } finally {
            if (connection != null) {
                // Disconnect runs on success and on failure alike, so no connection outlives its
                // send call.
                connection.disconnect();
            }
        }
    }
}
