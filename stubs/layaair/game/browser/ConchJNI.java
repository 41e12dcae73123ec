// Stand-in for the LayaAir engine (not served): logs the script that JS would run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("LayaJS", "RunJS " + script);
    }
}
