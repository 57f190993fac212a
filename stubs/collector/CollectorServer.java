package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * STAND-IN for the Milalor collector server, which cannot be had here: a small HTTP server on this
 * machine's loopback address. It takes each POST that the SDK's network module sends, decodes its
 * "payload" (Base64, gunzip, JSON) and keeps the request with the decoded payload in place of the
 * text. Point the SDK at it with {@code MilalorSettings.SettingsBuilder.withEndpoint(url())}.
 */
public final class CollectorServer implements Closeable {
    private final HttpServer server;
    private final List<JSONObject> segments = new ArrayList<>();

    private CollectorServer(final HttpServer server) {
        this.server = server;
        server.createContext("/collect", this::handle);
        server.start();
    }

    /**
     * Starts a collector on a free port of the loopback address.
     */
    public static CollectorServer start() throws IOException {
        return new CollectorServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/collect";
    }

    /**
     * The segments received so far, oldest first.
     */
    public List<JSONObject> segments() {
        synchronized (segments) {
            return new ArrayList<>(segments);
        }
    }

    /**
     * Waits until at least count segments have arrived or timeoutMillis has passed.
     * @return the segments received by then.
     */
    public List<JSONObject> await(final int count, final long timeoutMillis) throws InterruptedException {
        final long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        synchronized (segments) {
            long left;
            while (segments.size() < count && (left = deadline - System.nanoTime()) > 0) {
                segments.wait(Math.max(1L, left / 1_000_000L));
            }
            return new ArrayList<>(segments);
        }
    }

    private void handle(final HttpExchange exchange) throws IOException {
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                JSONObject request = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                byte[] compressed = Base64.getMimeDecoder().decode(request.getString("payload"));
                try (InputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
                    request.put("payload", new JSONObject(new String(readAll(gunzip), StandardCharsets.UTF_8)));
                }
                synchronized (segments) {
                    segments.add(request);
                    segments.notifyAll();
                }
                status = 200;
            }
        } catch (JSONException | IllegalArgumentException | IOException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
