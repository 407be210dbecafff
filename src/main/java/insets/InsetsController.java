/*
 * Makes a window immersive in one of two ways, chosen by mode at construction. hideSystemBars
 * hides the status and navigation bars, and setTransientBarsBehavior lets a swipe show them for a
 * while. Mode 1 uses WindowInsetsController. Any other mode sets the decor view's flags through
 * CompatController.updateSystemUiFlags. The keyboard controller is only stored.
 */
package insets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import compat.CompatController;

import input.KeyboardController;

/**
 * Hides the status and navigation bars. Mode 1 (API 30 and later) goes through the window's
 * insets controller; mode 0 through the decor view's system-UI flags.
 */
public class InsetsController extends CompatController {
    public final Window window;
    public final KeyboardController keyboard;
    /**
     * Any value other than 1 takes the flag path, so 0 and unknown values behave the same.
     */
    public final int mode;

    public InsetsController(Window window, KeyboardController keyboard, int mode) {
        super(0);
        this.window = window;
        this.keyboard = keyboard;
        this.mode = mode;
    }

    @Override
    public final void hideSystemBars() {
        switch (mode) {
            // Window.getInsetsController exists from API 30 on, so mode 1 needs at least that
            // level.
            case 1 -> window.getInsetsController().hide(WindowInsets.Type.systemBars());
            // Only adds the two hide flags; other bits, such as the layout flags from
            // setDecorFitsSystemWindows, stay set.
            default -> updateSystemUiFlags(window, 0, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public final void setTransientBarsBehavior() {
        switch (mode) {
            case 1 -> window.getInsetsController().setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // Swaps IMMERSIVE for IMMERSIVE_STICKY, so bars shown by a swipe hide again by
            // themselves.
            default -> updateSystemUiFlags(window, View.SYSTEM_UI_FLAG_IMMERSIVE, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
