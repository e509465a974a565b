/*
 * Holds one process-wide OkHttpClient behind a static singleton and turns OkHttp's asynchronous
 * outcomes into calls on the app's own Callback. execute enqueues the Call held by a RequestCall.
 * Failures are logged and passed on. Responses are passed on and then closed. onBefore is never
 * called here.
 */
package app.net;

import app.net.callback.Callback;
import app.net.request.RequestCall;
import app.net.util.DebugLog;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;

public class HttpClientProvider {
    private static final HttpClientProvider INSTANCE = new HttpClientProvider();
    /**
     * Every caller of getClient gets this same client, so they all share its connection pool and
     * dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientProvider getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Enqueues the call; the outcome reaches the callback, if any, on OkHttp's callback thread.
     */
    public void execute(RequestCall requestCall, Callback callback) {
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.logError(e.toString());
                // With a null callback the failure is only logged.
                if (callback != null) callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try-with-resources closes the response even when the callback is null or
                // throws, so any callback must read the body before it returns.
                try (Response closed = response) {
                    if (callback != null) callback.onResponse(closed);
                }
            }
        });
    }
}
