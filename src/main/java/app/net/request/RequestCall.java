/*
 * Turns a BaseRequest into an OkHttp Call. execute builds the Request through BaseRequest.execute
 * and creates the call on the shared client from HttpClientProvider, or on a derived client when
 * any timeout field is positive. enqueue runs execute, tells the callback through onBefore, then
 * hands itself to HttpClientProvider.execute. The last Request and Call are kept, so getCall
 * returns the most recent one.
 */
package app.net.request;

import app.net.HttpClientProvider;
import app.net.callback.Callback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class RequestCall {
    private Request httpRequest;
    private Call call;
    private OkHttpClient client;
    private BaseRequest request;
    //超时,默认10s
    private long connectTimeout;    //连接超时
    private long readTimeout;       //总共读时间
    private long writeTimeout;      //写入超时
    public RequestCall(BaseRequest request){
        this.request = request;
    }
    private Request buildRequest(Callback callback) {
        return request.execute(callback);
    }

    public Call getCall(){
        return call;
    }
    public Call execute(Callback callback){
        httpRequest = buildRequest(callback);
        OkHttpClient httpClient;
        // When any timeout is set, unset ones default to 10,000 ms; for example connect 3000 with
        // the others 0 gives 3000, 10000 and 10000.
        if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
            if (connectTimeout <= 0) connectTimeout = 10*1000;
            if (readTimeout <= 0) readTimeout = 10*1000;
            if (this.writeTimeout <= 0) writeTimeout = 10*1000;

            // newBuilder derives the client from the shared one, so the shared client's own
            // timeouts are unchanged.
            OkHttpClient.Builder builder = HttpClientProvider.getInstance().getClient().newBuilder();
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);

            client = builder.build();
            httpClient = client;
        } else {
            httpClient = HttpClientProvider.getInstance().getClient();
        }
        call = httpClient.newCall(httpRequest);
        return call;
    }
    public BaseRequest getRequest(){
        return request;
    }

    /**
     * execute runs first, so onBefore sees the built request; callback may be null and is passed
     * on unchanged.
     */
    public void enqueue(Callback callback){
        execute(callback);
        if (callback != null)
            callback.onBefore(httpRequest,getRequest().getTimeout());
        HttpClientProvider.getInstance().execute(this, callback);
    }
}
