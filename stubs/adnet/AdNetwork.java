// Stand-in for the ad network's SDK (not served, and the code names none): a rewarded ad and a banner view.
package adnet;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.Consumer;

public class AdNetwork {
    /** Tells on the main thread whether the reward was earned; an empty placement fails to load. */
    public static void showRewarded(String placement, Consumer<Boolean> earned) {
        new Handler(Looper.getMainLooper()).post(() -> earned.accept(placement != null && !placement.isEmpty()));
    }

    public static TextView banner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("AD");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.BLUE);
        return banner;
    }
}
