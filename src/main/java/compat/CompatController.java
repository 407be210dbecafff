/*
 * Shared base of the controllers. Each subclass fixes kind through the constructor and overrides
 * only its own members; the rest stay no-ops. The static helpers work on a Window.
 * setDecorFitsSystemWindows picks the platform call from API 30 and the layout flags before that.
 * updateSystemUiFlags is the single read-modify-write of the decor view's flags, and subclasses
 * reuse it.
 */
package compat;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Base of the window controllers and the drawable animators. Each subclass overrides only the
 * members of its own kind; the others do nothing here.
 */
public abstract class CompatController {
    /**
     * Set once by the subclass constructor; InsetsController always passes 0.
     */
    public final int kind;

    public CompatController(int kind) {
        this.kind = kind;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    public boolean isReversing() {
        return false;
    }

    public void reverseAnimation() {
    }

    public void hideSystemBars() {
    }

    public void setTransientBarsBehavior() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        // Before API 30 the decor view's layout flags lay the content behind the bars.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // True clears the three layout flags so content stays inside the bars; false sets them.
        // Other visibility bits are left as they were.
        updateSystemUiFlags(window, decorFitsSystemWindows ? flags : 0, decorFitsSystemWindows ? 0 : flags);
    }

    protected static void updateSystemUiFlags(Window window, int cleared, int added) {
        View decorView = window.getDecorView();
        // Clearing happens before adding, so a flag in both masks ends up set. InsetsController,
        // for example, clears IMMERSIVE and adds IMMERSIVE_STICKY in a single call.
        decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() & ~cleared) | added);
    }
}
