/*
 * Groups platform calls that each exist only from the API level named on them, so nothing here
 * checks the level and the caller must do that before calling either method.
 */
package api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;

/**
 * Calls that exist only from a given API level on.
 */
public final class ApiCompat {
    /** API 26 and later: keeps Android's autofill out of the web view. */
    public static void configureWebView(WebView webView) {
        // NO_EXCLUDE_DESCENDANTS keeps every child view of the web view out of autofill as well,
        // not just the web view itself.
        webView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
    }

    /** API 33 and later: the receiver's action is private to the app, so it is not exported. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
