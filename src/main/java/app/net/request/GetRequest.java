/*
 * Builds GET requests with no body: params, when given, are added to the url as query parameters
 * before the method is set to GET.
 */
package app.net.request;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Map;

public class GetRequest extends BaseRequest {
    public GetRequest(String url, Object body, Map<String, String> params, Map<String, String> headers, int timeout) {
        super(url, body, params, headers, timeout);
    }

    @Override protected RequestBody createBody() {
        return null;
    }

    /**
     * The body argument is not used here; params go into the url's query.
     */
    @Override protected Request parseResponse(RequestBody body) {
        if (params != null) {
            // HttpUrl.get throws IllegalArgumentException for a url that is not a well-formed http
            // or https url. With params {a=1}, a url ending in /p becomes /p?a=1.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (String key : params.keySet()) urlBuilder.addQueryParameter(key, params.get(key));
            requestBuilder.url(urlBuilder.build());
        }
        requestBuilder.get();
        return requestBuilder.build();
    }
}
