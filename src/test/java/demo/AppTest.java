/*
 * Robolectric tests that drive the app the way the game would, by calling JSBridge's static
 * methods, and check what reaches JS, WeChat, the splash and the banner. start builds MainActivity
 * with a fake WeChat installed and a loopback token server. settle runs the main looper, plays
 * WeChat's answer back into WXEntryActivity and waits for a login token. JS output is read from
 * the "LayaJS" log tag, and status renders the splash and banner as one comparable line. The
 * nested Start class replays bridge calls read from standard input.
 */
package demo;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.bridevik.dwsl.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import wechat.WeChat;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static String tokenServer;

    @Before
    public void start() throws Exception {
        // The token server is started once and kept in the static field, so later starts in the
        // same class loader reuse it. Its URL is published as system property wx.api before the
        // activity is built.
        System.setProperty("wx.api", tokenServer = tokenServer == null ? WeChat.startTokenServer() : tokenServer);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WeChat.PACKAGE;
        // Installs a package with WeChat's name in the shadow package manager, so the SDK finds
        // WeChat present.
        shadowOf(getApplication().getPackageManager()).installPackage(weChat);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, lets WeChat answer what the app sent it and awaits the token. */
    static String settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // This is the intent the SDK started toward WeChat. It is null when the call sent nothing
        // to WeChat, as for splash, ad and banner calls, and settle then returns null.
        Intent request = shadowOf(getApplication()).getNextStartedActivity();
        if (request == null) {
            return null;
        }
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(getApplication(), request)).setup();
        // For a login the token reaches JS only later, so this polls up to 50 times at 100 ms,
        // about five seconds, idling the looper each time until some JS log appears. Shares skip
        // the wait.
        for (int i = 0; i < 50 && WeChat.received.startsWith("auth") && js().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return WeChat.received;
    }

    static List<String> js() {
        return ShadowLog.getLogsForTag("LayaJS").stream().map(l -> l.msg).toList();
    }

    static String status() {
        SplashDialog splash = MainActivity.mSplashDialog;
        // Colours print as eight ARGB hex digits, so "#203040" set through the bridge reads
        // #FF203040. The background cast relies on setBackgroundColor having left a ColorDrawable.
        return String.format("splash %s: %s, tip \"%s\", texts %s, font #%08X, background #%08X; banner %s",
                splash.isShowing() ? "shown" : "closed", splash.percentText.getText(), splash.tipText.getText(),
                splash.tipText.getVisibility() == View.VISIBLE ? "visible" : "hidden",
                splash.tipText.getCurrentTextColor(), ((ColorDrawable) splash.root.getBackground()).getColor(),
                MainActivity.mainIns.banner.getVisibility() == View.VISIBLE ? "shown" : "hidden");
    }

    @Test
    public void startShowsSplashJoinsBridgeAndRegistersWeChat() {
        assertSame(MainActivity.mainIns, JSBridge.mMainActivity);
        assertTrue(status().startsWith("splash shown: 0%"));
        assertEquals(ConstantsAPI.ACTION_HANDLE_APP_REGISTER,
                shadowOf(getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void splashFollowsTheGameAndRefusesUnknownColours() throws Exception {
        // The assertion expects 42.9 to show as 42%, so the percent is cut rather than rounded.
        // The first tip already shows after settle because setTips displays it at once.
        JSBridge.loading(42.9);
        JSBridge.setTips(new JSONArray("[\"Tip one\",\"Tip two\"]"));
        JSBridge.setFontColor("#FF0000");
        JSBridge.bgColor("#203040");
        JSBridge.showTextInfo(false);
        settle();
        assertEquals("splash shown: 42%, tip \"Tip one\", texts hidden, font #FFFF0000, background #FF203040; banner "
                + "hidden", status());
        for (String tip : new String[] {"Tip two", "Tip one"}) {
            // Each TIP_MILLIS step moves to the next tip and wraps round: Tip two, then back to
            // Tip one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashDialog.TIP_MILLIS));
            assertTrue(status().contains(tip));
        }
        JSBridge.bgColor("nope");
        // bgColor itself did not throw, so the failure for the unknown colour is expected to
        // surface while settle idles the looper.
        assertThrows(IllegalArgumentException.class, AppTest::settle);
        JSBridge.hideSplash();
        settle();
        assertTrue(status().startsWith("splash closed"));
    }

    @Test
    public void asyncCallbackAnswersEvenBadJson() throws Exception {
        JSBridge.testAsyncCallback("not json");
        settle();
        assertEquals(List.of("CallBackToJS JSBridge.testAsyncCallback {\"value\":\"Hello JS!\"}"), js());
    }

    @Test
    public void callJsEscapesTheText() {
        JSBridge.callJs("onShare", "it's a\\b\nc");
        // The expected escaping turns ' into \', a backslash into two backslashes and a newline
        // into \n, all inside single quotes.
        assertEquals(List.of("RunJS onShare('it\\'s a\\\\b\\nc')"), js());
    }

    @Test
    public void loginTokenReachesJsAndStateNeedsAColon() throws Exception {
        JSBridge.loginReq("wx:abc");
        assertEquals("auth snsapi_userinfo abc", settle());
        // The code "code_abc" becomes openid "openid_code_abc" at the token server, which shows
        // the token fetched over HTTP reached JS.
        assertTrue(js().get(0).matches("CallBackToJS JSBridge.loginReq \\{.*\"openid\":\"openid_code_abc\".*"));
        // With "wx:abc", WeChat saw the state abc, so only the part after the colon is sent. A
        // state with no colon is expected to throw ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> JSBridge.loginReq("abc"));
    }

    @Test
    public void shareSendsTheText() throws Exception {
        JSBridge.share("Hello");
        assertEquals("share Hello", settle());
    }

    @Test
    public void entryClosesOnRefusedIntentAndOnRequest() {
        JSBridge.loginReq("wx:abc");
        Intent request = WeChat.answer(getApplication(), shadowOf(getApplication()).getNextStartedActivity());
        request.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_LAUNCH_BY_WX);
        // Both an empty intent and an answer marked as launched by WeChat must make
        // WXEntryActivity finish during create.
        for (Intent intent : new Intent[] {new Intent(), request}) {
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
        }
    }

    @Test
    public void rewardReachesJsAndEmptyPlacementEarnsNone() throws Exception {
        JSBridge.showAd("level-end");
        JSBridge.showAd("");
        settle();
        // The ad stub grants a reward for any non-empty placement, so "level-end" earns true and
        // "" earns false, in call order.
        assertEquals(List.of("CallBackToJS JSBridge.showAd {\"reward\":true}", "CallBackToJS JSBridge.showAd "
                + "{\"reward\":false}"), js());
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        JSBridge.showBanner("");
        settle();
        assertTrue(status().endsWith("banner shown"));
        JSBridge.hideBanner("");
        settle();
        assertTrue(status().endsWith("banner hidden"));
    }

    /** The start (nested, so Surefire leaves it out): one JSBridge call an input line. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        public static void main(String[] args) {
            System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
        }

        @Test
        public void run() throws Exception {
            new AppTest().start();
            // ShadowLog is cleared after each line, so the JS lines printed belong to that call
            // only.
            for (Scanner in = new Scanner(System.in); in.hasNextLine(); ShadowLog.clear()) {
                String line = in.nextLine();
                System.out.println("> " + line);
                // Appending a space makes the split give two parts even for a bare name:
                // "hideSplash" yields "hideSplash" and "".
                String[] call = (line + " ").split(" ", 2);
                String arg = call[1].trim();
                try {
                    Method m = Arrays.stream(JSBridge.class.getMethods()).filter(x -> x.getName().equals(call[0]))
                            .findFirst().orElseThrow(() -> new NoSuchMethodException(call[0]));
                    Class<?>[] t = m.getParameterTypes();
                    // Two parameters take the first word and the rest, so "callJs onShare hi
                    // there" gives "onShare" and "hi there". A single parameter is converted by
                    // its declared type (double, boolean or JSONArray), and any other type gets
                    // the raw string.
                    m.invoke(null, t.length == 2 ? arg.split(" ", 2) : t.length == 0 ? new Object[0] : new Object[] {
                            t[0] == double.class ? Double.valueOf(arg) : t[0] == boolean.class ? Boolean.valueOf(arg)
                            : t[0] == JSONArray.class ? new JSONArray(arg) : arg});
                    String weChat = settle();
                    System.out.print(weChat == null ? "" : "  WeChat received: " + weChat + "\n");
                } catch (Exception e) {
                    // Method.invoke wraps what the bridge throws, so the underlying cause is
                    // printed when there is one.
                    System.out.println("  error: " + (e.getCause() == null ? e : e.getCause()));
                }
                System.out.println("  " + status());
                js().forEach(js -> System.out.println("  JS <- " + js));
            }
        }
    }
}
