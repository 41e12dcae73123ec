// Stand-in for WeChat: its app, answering the SDK's requests, and its token endpoint, a loopback HTTP server.
package wechat;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    /** The last request: "auth <scope> <state>" or "share <text>". */
    public static String received;

    /** WeChat's answer (ERR_OK) to request, addressed to the app's WXEntryActivity. */
    public static Intent answer(Context app, Intent request) {
        Bundle extras = request.getExtras();
        BaseResp resp = new SendMessageToWX.Resp();
        if (ConstantsAPI.COMMAND_SENDAUTH == extras.getInt("_wxapi_command_type")) {
            SendAuth.Req req = new SendAuth.Req(extras);
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = req.state;
            // Real WeChat issues an opaque one-time code, but this stub derives the code from the
            // state, so state abc gives code_abc and tests can predict the token.
            auth.code = "code_" + req.state.replaceAll("\\W", "_");
            received = "auth " + req.scope + " " + req.state;
            resp = auth;
        } else {
            received = "share " + ((WXTextObject) new SendMessageToWX.Req(extras).message.mediaObject).text;
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        resp.toBundle(args.bundle = new Bundle());
        args.targetPkgName = app.getPackageName();
        args.launchMode = ConstantsAPI.LaunchApplication.LAUNCH_MODE_USING_START_ACTIVITY;
        Intent[] sent = new Intent[1];
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                sent[0] = intent;
            }
        }, args);
        return sent[0].putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    /** Returns the base URL of a new token endpoint on loopback. */
    public static String startTokenServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // WeChat's real endpoint also checks appid, secret and grant_type. Here any non-empty code
        // gets a token, and a missing code gets the error body.
        server.createContext("/sns/oauth2/access_token", exchange -> {
            String code = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("code");
            byte[] body = (TextUtils.isEmpty(code) ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}" : String.format(
                    "{\"access_token\":%s,\"expires_in\":7200,\"refresh_token\":%s,\"openid\":%s,\"scope\":\"snsapi_userinfo\"}",
                    JSONObject.quote("at_" + code), JSONObject.quote("rt_" + code), JSONObject.quote("openid_" + code))).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
