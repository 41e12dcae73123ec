/*
 * Hosts the game screen and carries out what the JS bridge asks of it: WeChat login and text
 * sharing through the open SDK, rewarded ads and a bottom banner. onCreate must run first, because
 * it publishes this instance in the static fields the bridge reaches it through. It also creates
 * the banner, splash and SDK handle that the other methods use. Results return to JS through
 * ExportJavaFunction.CallBackToJS.
 */
package demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import adnet.AdNetwork;
import layaair.game.browser.ExportJavaFunction;

public class MainActivity extends Activity {
    public static MainActivity mainIns;
    public static SplashDialog mSplashDialog;

    private IWXAPI api;
    View banner;

    /**
     * Passes the "result" string of a what-1 message, the form NetworkUtil.sendWxAPI posts, to JS
     * as the loginReq answer. Every message is marked handled, so messages with other codes are
     * dropped.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 1) {
            ExportJavaFunction.CallBackToJS(JSBridge.class, "loginReq", msg.getData().getString("result"));
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainIns = this;
        JSBridge.mMainActivity = this;
        FrameLayout content = new FrameLayout(this);
        banner = AdNetwork.banner(this);
        banner.setVisibility(View.GONE);
        content.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(content);
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.show();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void loginReq(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat echoes the state back in its answer, which lets the caller match that answer to
        // this request.
        req.state = state;
        api.sendReq(req);
    }

    public void share(String text) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = new WXMediaMessage(new WXTextObject(text));
        api.sendReq(req);
    }

    public void showRewardAd(String placement) {
        AdNetwork.showRewarded(placement, earned ->
                ExportJavaFunction.CallBackToJS(JSBridge.class, "showAd", "{\"reward\":" + earned + "}"));
    }

    public void showBanner() {
        runOnUiThread(() -> banner.setVisibility(View.VISIBLE));
    }

    public void hideBanner() {
        runOnUiThread(() -> banner.setVisibility(View.GONE));
    }
}
