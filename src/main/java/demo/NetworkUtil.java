/*
 * Fetches a URL on a new thread and delivers the UTF-8 body to the handler as a message with the
 * given what and a "result" string. A failure is only logged, so no message is sent for it.
 */
package demo;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {
    public static void sendWxAPI(Handler handler, String url, int what) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Message msg = handler.obtainMessage(what);
                msg.getData().putString("result", new String(in.readAllBytes(), StandardCharsets.UTF_8));
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e("NetworkUtil", "request failed: " + e);
            }
        }).start();
    }
}
