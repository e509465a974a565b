package app.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import app.bluetooth.BluetoothManager;
import app.net.callback.Callback;
import app.net.request.GetRequest;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * The caller's part of the library, as an app writes it: open the Bluetooth picker and report what
 * the connection does, and send one GET to the URL in the Intent. Both report into one TextView.
 */
public class ExampleActivity extends Activity {
    static final String EXTRA_URL = "url";

    BluetoothManager bluetooth;
    TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        setContentView(log);

        bluetooth = new BluetoothManager(this, (type, msg) -> log.append(type + ": " + msg + "\n"), 0);
        bluetooth.showDialog(this);

        new GetRequest(getIntent().getStringExtra(EXTRA_URL), null, null, null, 0).newCall()
                .enqueue(new Callback() {
                    @Override
                    public void onBefore(Request request, int timeout) {
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        String answer = response.body().string();
                        runOnUiThread(() -> log.append("GET: " + answer + "\n"));
                    }

                    @Override
                    public void onFailure(IOException e) {
                        runOnUiThread(() -> log.append("GET failed: " + e + "\n"));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        bluetooth.cancel();
        super.onDestroy();
    }
}
