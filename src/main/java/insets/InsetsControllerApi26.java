/*
 * Adds nothing to InsetsController; all behavior, including the mode switch, comes from the base
 * class.
 */
package insets;

import android.view.Window;

import input.KeyboardController;

/**
 * The insets controller for API 26 to 29.
 */
public final class InsetsControllerApi26 extends InsetsController {
    public InsetsControllerApi26(Window window, KeyboardController keyboard, int mode) {
        super(window, keyboard, mode);
    }
}
