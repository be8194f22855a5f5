package testutil;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The apps' server on this machine: the app's client_server_url setting points at it, and each request it answers
 * (200, no body) is kept as "path body".
 */
public final class AppsServer implements AutoCloseable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public AppsServer(Context context) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("client_server_url", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
