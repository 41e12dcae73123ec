/*
 * Full-screen splash that shows a loading percent under a rotating tip. The constructor puts both
 * text views on a centred vertical layout and sets the starting look: dark grey, white text and
 * 0%. setTips replaces the tips and starts a cycle in which showNextTip shows one tip and
 * reschedules itself every TIP_MILLIS. dismissSplash clears the handler's pending callbacks before
 * closing, so the cycle stops with the dialog.
 */
package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashDialog extends Dialog {
    static final long TIP_MILLIS = 3000;

    final LinearLayout root;
    final TextView tipText, percentText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] tips = {};
    private int tipIndex;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(tipText = new TextView(context));
        root.addView(percentText = new TextView(context));
        setContentView(root);
        setBackgroundColor(Color.DKGRAY);
        setFontColor(Color.WHITE);
        setPercent(0);
    }

    private void showNextTip() {
        if (tips.length > 0) {
            // The index keeps growing and is taken modulo the length, so with two tips successive
            // calls show tips 0, 1, 0 and so on. An empty array ends the cycle without scheduling
            // another step.
            tipText.setText(tips[tipIndex++ % tips.length]);
            handler.postDelayed(this::showNextTip, TIP_MILLIS);
        }
    }

    public void dismissSplash() {
        handler.removeCallbacksAndMessages(null);
        dismiss();
    }

    public void setFontColor(int color) {
        tipText.setTextColor(color);
        percentText.setTextColor(color);
    }

    public void setTips(String[] tips) {
        this.tips = tips;
        tipIndex = 0;
        // Drops the earlier cycle's pending step; otherwise two cycles would run and the tips
        // would change twice as often.
        handler.removeCallbacksAndMessages(null);
        showNextTip();
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        percentText.setText(percent + "%");
    }

    public void showTextInfo(boolean show) {
        // INVISIBLE rather than GONE keeps the views' space, so the layout does not shift.
        tipText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        percentText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
