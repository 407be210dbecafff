/*
 * Passes the listener to the view unchanged; a later call replaces the view's earlier listener.
 */
package insets;

import android.view.View;

public final class ViewInsets {
    public static void setOnApplyWindowInsetsListener(View view, View.OnApplyWindowInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
