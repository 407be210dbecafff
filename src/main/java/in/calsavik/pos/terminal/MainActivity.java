/*
 * Hosts the Capacitor web app full screen. onCreate registers the USB printer plugin, lets content
 * draw behind the system bars, hides them, and installs a window insets listener on the decor
 * view. The insets controller class is chosen by Android version, and the bar setup runs again
 * each time the window regains focus. Debuggable builds also let the WebView load mixed content.
 */
package in.calsavik.pos.terminal;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;

import com.getcapacitor.BridgeActivity;

import compat.CompatController;

import input.KeyboardController;

import insets.InsetsController;
import insets.InsetsControllerApi26;
import insets.InsetsControllerApi35;
import insets.ViewInsets;

import ui.WindowInsetsListener;

public class MainActivity extends BridgeActivity {
    public static final int DEFAULT_MODE = 0;

    public final void configureSystemBars() {
        Window window = getWindow();

        // Turning off decor fitting makes content extend under the bars; the insets listener set
        // in onCreate then receives the bar and keyboard insets.
        CompatController.setDecorFitsSystemWindows(window, false);

        View decorView = window.getDecorView();
        KeyboardController keyboard = new KeyboardController(decorView);
        int sdk = Build.VERSION.SDK_INT;
        CompatController insetsController;
        // API 35+, API 30+ and API 26+ each get their own branch; the last argument is 1 for the
        // two newest and 0 for the older ones.
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            insetsController = new InsetsControllerApi35(window, keyboard, 1);
        } else if (sdk >= Build.VERSION_CODES.R) {
            insetsController = new InsetsController(window, keyboard, 1);
        } else if (sdk >= Build.VERSION_CODES.O) {
            insetsController = new InsetsControllerApi26(window, keyboard, 0);
        } else {
            insetsController = new InsetsController(window, keyboard, 0);
        }

        // Hiding comes before the swipe behavior is set, on the same controller.
        insetsController.hideSystemBars();
        insetsController.setTransientBarsBehavior();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Capacitor builds its bridge in super.onCreate, so the plugin must be registered before
        // that call to be reachable from JavaScript.
        registerPlugin(UsbPrinterPlugin.class);
        super.onCreate(savedInstanceState);
        configureSystemBars();
        ViewInsets.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new WindowInsetsListener(this));
        // The FLAG_DEBUGGABLE bit is set only on debuggable builds, so release builds keep the
        // WebView's default mixed-content rule.
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            getBridge().getWebView().getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            api.ApiCompat.configureWebView(getBridge().getWebView());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean isFocused) {
        super.onWindowFocusChanged(isFocused);
        // Bars can come back while the window lacks focus, so hiding is reapplied on each regain;
        // losing focus does nothing.
        if (isFocused) {
            configureSystemBars();
        }
    }
}
