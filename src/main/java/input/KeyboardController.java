/*
 * Keeps the one view it is built with, in a public final field.
 */
package input;

import android.view.View;

/**
 * The soft-keyboard controller of a window's decor view.
 */
public final class KeyboardController {
    public final View view;

    public KeyboardController(View view) {
        this.view = view;
    }
}
