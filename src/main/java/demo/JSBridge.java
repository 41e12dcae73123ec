/*
 * Static methods that bridge script code and the Android side. Calls that touch the splash screen
 * post their work to a main-looper Handler, so MainActivity.mSplashDialog is changed on the UI
 * thread. Login, share, ad and banner calls go straight to the mMainActivity instance. Results go
 * back to script either through ExportJavaFunction.CallBackToJS or by building a call string and
 * running it with ConchJNI.RunJS.
 */
package demo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    /**
     * Must be assigned before any forwarding method runs; until then those calls throw
     * NullPointerException.
     */
    public static MainActivity mMainActivity;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the
     * caller is on.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    //关闭Splash界面
    public static void hideSplash() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.dismissSplash();

            }
        });
    }

    //设置文字颜色
    public static void setFontColor(String color) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The color is parsed inside the runnable, so a malformed string throws on the
                // main thread, not in the caller.
                MainActivity.mSplashDialog.setFontColor(Color.parseColor(color));
            }
        });
    }
    //设置提示文字
    public static void setTips(JSONArray tips){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copies the JSONArray into a plain array; on a JSONException the trace is
                    // printed and setTips is not called.
                    String[] tip = new String[tips.length()];
                    for (int i =0; i < tips.length(); i++) {
                        tip[i] = tips.getString(i);
                    }
                    MainActivity.mSplashDialog.setTips(tip);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    //设置背景色
    public static void bgColor(String color){
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.setBackgroundColor(Color.parseColor(color));
            }
        });
    }

    //设置进度
    public static void loading(double percent) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast truncates, so 57.9 becomes 57.
                MainActivity.mSplashDialog.setPercent((int)percent);

            }
        });
    }

    //设置显示GameInfo
    public static void showTextInfo(boolean info) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.showTextInfo(info);

            }
        });
    }

    public static void loginReq(String value){
        // value must contain a colon: "wx:abc" passes "abc", "a:b:c" passes "b", and with no colon
        // index 1 throws.
        String[] strArr = value.split(":");

        mMainActivity.loginReq(strArr[1]);
    }
    //分享
    public static void share(String params) {
        mMainActivity.share(params);
    }

    //广告
    public static void showAd(String params) {
        mMainActivity.showRewardAd(params);
    }

    //横幅
    public static void showBanner(String params) {
        // params is ignored; the banner call takes no arguments.
        mMainActivity.showBanner();
    }
    public static void hideBanner(String params) {
        mMainActivity.hideBanner();
    }


    /**
     * param is parsed only to log its value field; even when parsing fails, the callback below is
     * still posted.
     */
    public static void testAsyncCallback(String param) {
        JSONObject json = null;
        try {
            json = new JSONObject(param);
            Log.d("JSBridge", "java: " + json.getString("value"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    result.put("value", "Hello JS!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends {"value":"Hello JS!"} back under the method name testAsyncCallback.
                ExportJavaFunction.CallBackToJS(JSBridge.class, "testAsyncCallback", result.toString());
            }
        });
    }
    public static void callJs(String methodName, String params) {
        // escape the argument so it stays inside the single-quoted JS string literal
        String escaped = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // callJs("onLogin", "it's") builds onLogin('it\'s'); a null params becomes the text null,
        // giving onLogin('null').
        String script = methodName + "('" + escaped + "')";
        Log.d("callJs", script);
        ConchJNI.RunJS(script);
    }
}
