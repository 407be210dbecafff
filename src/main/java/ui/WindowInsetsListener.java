/*
 * Each time insets are dispatched to the view, applies the system-window insets as padding on the
 * web view, then consumes them. All four sides are set every time, so insets dropping back to zero
 * remove the padding.
 */
package ui;

import android.view.View;
import android.view.WindowInsets;

import in.calsavik.pos.terminal.MainActivity;

/**
 * Pads the web view by the system-window insets (bars shown by a swipe, the soft keyboard), so
 * that web content stays clear of them.
 */
public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        activity.getBridge().getWebView().setPadding(
            insets.getSystemWindowInsetLeft(),
            insets.getSystemWindowInsetTop(),
            insets.getSystemWindowInsetRight(),
            insets.getSystemWindowInsetBottom());
        // Returns the insets marked as consumed; MainActivityTest checks isConsumed on the value
        // dispatch returns.
        return insets.consumeSystemWindowInsets();
    }
}
