/*
 * Adds nothing to InsetsController; the mode passed in alone decides which path hides the bars.
 */
package insets;

import android.view.Window;

import input.KeyboardController;

/**
 * The insets controller for API 35 and later.
 */
public final class InsetsControllerApi35 extends InsetsController {
    public InsetsControllerApi35(Window window, KeyboardController keyboard, int mode) {
        super(window, keyboard, mode);
    }
}
