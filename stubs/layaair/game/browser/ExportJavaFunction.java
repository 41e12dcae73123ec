// Stand-in for the LayaAir engine (not served): logs the answer that would reach JS.
package layaair.game.browser;

import android.util.Log;

public class ExportJavaFunction {
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.i("LayaJS", "CallBackToJS " + cls.getSimpleName() + "." + method + " " + value);
    }
}
