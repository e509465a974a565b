/*
 * Tests GetRequest and RequestCall against a real local HTTP server or a port with no listener.
 * They check the request that goes out, the failure path through the Callback, and the check on
 * the URL.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.net.callback.Callback;

import com.sun.net.httpserver.HttpServer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class RequestCallTest {

    @Test
    public void executeGivesACallWithTheParamsInTheQueryTheHeadersAndTheTag() throws Exception {
        CompletableFuture<String> seen = new CompletableFuture<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/search", exchange -> {
            // The server thread records the method, raw query and header into a future, so the
            // test thread can wait for them.
            seen.complete(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + " " + exchange.getRequestHeaders().getFirst("X-Token"));
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
            Call call = new GetRequest(url, "tag", Map.of("q", "a b"), Map.of("X-Token", "t1"), 0)
                    .newCall().execute(null);
            assertEquals("tag", call.request().tag());
            try (Response response = call.execute()) {
                assertEquals(204, response.code());
            }
            // The space in "a b" goes out as %20 in the raw query.
            assertEquals("GET q=a%20b t1", seen.get(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFailedRequestReachesTheCallbackAsAFailure() throws Exception {
        int port;
        // A port is bound and at once released, so the request most likely meets no listener and
        // the connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        CompletableFuture<String> before = new CompletableFuture<>();
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        new GetRequest("http://127.0.0.1:" + port + "/", null, null, null, 3000).newCall().enqueue(new Callback() {
            @Override
            public void onBefore(Request request, int timeout) {
                before.complete(request.url() + " " + timeout);
            }

            @Override
            public void onResponse(Response response) {
                outcome.complete(response);
            }

            @Override
            public void onFailure(IOException e) {
                outcome.complete(e);
            }
        });
        // getNow does not wait, so onBefore must already have run inside enqueue, with the URL and
        // the 3000 timeout as given.
        assertEquals("http://127.0.0.1:" + port + "/ 3000", before.getNow(null));
        // The refused connection must arrive through onFailure as an IOException, not through
        // onResponse.
        assertTrue(outcome.get(10, TimeUnit.SECONDS) instanceof IOException);
    }

    @Test
    public void aNullUrlIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new GetRequest(null, null, null, null, 0));
        // The constructor refuses a null URL with this exact message.
        assertEquals("url can not be null.", e.getMessage());
    }
}
