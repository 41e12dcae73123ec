/*
 * Receives the WeChat Open SDK's callbacks. onCreate and onNewIntent pass the incoming intent to
 * an IWXAPI, which calls onReq or onResp back on this activity. For an auth response, the returned
 * code is put into an access-token URL and given to NetworkUtil.sendWxAPI along with
 * MainActivity's handler, and then the activity closes. The nested MyHandler turns a message that
 * holds the token JSON into a launch of MainActivity, carrying the open id, both tokens and the
 * scope as extras.
 */
package com.bridevik.dwsl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import demo.MainActivity;
import demo.NetworkUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    /**
     * Set in onCreate; onNewIntent depends on onCreate having run first.
     */
    private IWXAPI api;

    private static String TAG = "MicroMsg.WXEntryActivity";

    /**
     * Holds the activity only through a weak reference, so a queued message cannot keep a finished
     * activity alive.
     */
    private MyHandler handler;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The third argument turns off the SDK's signature check for the calling app.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handler = new MyHandler(this);
        try {
            Intent intent = getIntent();
            // A false result means the SDK did not recognise the intent, so the activity closes at
            // once.
            boolean result = api.handleIntent(intent, this);

            if (!result) {
                Log.e(TAG, "解决微信问题...参数不合法,未被SDK处理,要退出");
                finish();
            }
        } catch (Exception e) {
            Log.e(TAG, "这个有点恶心...你要报什么错 e = " + e.toString());
            e.printStackTrace();
        }

        Log.e(TAG, "onCreate  结束 ");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new one, not the one
        // from launch.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that WeChat starts are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            // Denied falls through to cancel. Every case only breaks, so the type check below runs
            // whatever the error code is.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户拒绝授权
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                break;
            case BaseResp.ErrCode.ERR_OK:
                // 用户同意
                break;
        }

        // Only a SendAuth response is read. Its code is exchanged for a token, and the reply is
        // posted to MainActivity's handler with what set to 1.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The cast holds because the type check above has just confirmed an auth response.
            String code = ((SendAuth.Resp) baseResp).code;
            // The host comes from the wx.api system property, with the public API host as the
            // fallback; the format fills appid, secret and code in that order, so code abc ends
            // the query with code=abc&grant_type=authorization_code.
            NetworkUtil.sendWxAPI(
                    MainActivity.mainIns.handler,
                    String.format(System.getProperty("wx.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                            "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code),
                    1);
        }

        // Runs for every response type and error code, so this activity never stays open after a
        // response.
        finish();
    }


    private static class MyHandler extends Handler {
        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity activity) {
            wxEntryActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Tag 1 matches the tag that onResp passes with the token request.
            if (msg.what == 1) {  //调用接口获取openId和token
                Bundle bundle = msg.getData();
                try {
                    // The result string must be JSON with openid, access_token, refresh_token and
                    // scope; if any key is missing, a JSONException is logged and no activity is
                    // started.
                    JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                    final String openId = jsonObject.getString("openid");
                    final String accessToken = jsonObject.getString("access_token");
                    final String refreshToken = jsonObject.getString("refresh_token");
                    final String scope = jsonObject.getString("scope");
                    Intent intent = new Intent(wxEntryActivityWeakReference.get(), MainActivity.class);
                    intent.putExtra("openId", openId);
                    intent.putExtra("accessToken", accessToken);
                    intent.putExtra("refreshToken", refreshToken);
                    intent.putExtra("scope", scope);
                    wxEntryActivityWeakReference.get().startActivity(intent);
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        }
    }
}
