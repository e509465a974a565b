package app.net.callback;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public interface Callback {
    void onBefore(Request request, int timeout);

    /**
     * Runs on OkHttp's callback thread; the response is closed when this returns.
     */
    void onResponse(Response response) throws IOException;

    void onFailure(IOException e);
}
