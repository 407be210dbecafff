/*
 * Starts MainActivity under Robolectric and checks how the window is set up. The decor does not
 * fit system windows, and the bars are hidden but can be shown by a swipe. Autofill is kept out of
 * the web view, and mixed content is allowed only in a debuggable app. Bars hide again when focus
 * returns, insets pad the web view, and InsetsController's flag path works. NeverAllowWebView
 * makes every web view's settings start at never-allow, so the tests can see whether the app
 * changed the mode.
 */
package in.calsavik.pos.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;

import input.KeyboardController;

import insets.InsetsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.NeverAllowWebView.class)
public class MainActivityTest {
    /** A WebView whose mixed-content mode starts at never-allow, so that a change shows. */
    @Implements(WebView.class)
    public static class NeverAllowWebView extends ShadowWebView {
        /**
         * One settings object per shadow, so what the app sets is what the test reads back.
         */
        private final WebSettings settings = new RoboWebSettings();

        {
            // The instance initializer runs as each shadow is made, before the app can touch the
            // settings.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        @Implementation
        @Override
        protected WebSettings getSettings() {
            return settings;
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity posted to the main looper before the test checks any state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertBarsHidden(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        assertFalse(insets.isVisible(WindowInsets.Type.statusBars()));
        assertFalse(insets.isVisible(WindowInsets.Type.navigationBars()));
    }

    @Test
    public void startLaysTheWindowFullScreenAndConfiguresTheWebView() {
        MainActivity activity = start();
        Window window = activity.getWindow();

        assertFalse(window.decorFitsSystemWindows());
        assertBarsHidden(window);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            window.getInsetsController().getSystemBarsBehavior());
        WebView webView = activity.getBridge().getWebView();
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, webView.getImportantForAutofill());
        // A build that is not debuggable leaves the never-allow mode the shadow started with.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void debuggableBuildAllowsMixedContent() {
        // Sets the debuggable flag before start, so MainActivity sees it when it configures the
        // web view.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW,
            start().getBridge().getWebView().getSettings().getMixedContentMode());
    }

    @Test
    public void regainedFocusHidesTheBarsAgain() {
        MainActivity activity = start();
        Window window = activity.getWindow();
        // Shows the bars as a swipe would, and confirms they are visible, so the focus callback
        // has something to undo.
        window.getInsetsController().show(WindowInsets.Type.systemBars());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        // Calls the focus callback directly, as the window would when it gains focus again.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertBarsHidden(window);
    }

    @Test
    public void windowInsetsPadTheWebView() {
        MainActivity activity = start();

        // Top 24 and bottom 48 as system-bar insets; WindowInsetsListener reads them back through
        // the getSystemWindowInset getters.
        WindowInsets result = activity.getWindow().getDecorView().dispatchApplyWindowInsets(
            new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());

        WebView webView = activity.getBridge().getWebView();
        assertEquals(24, webView.getPaddingTop());
        assertEquals(48, webView.getPaddingBottom());
        // Left and right are both 0, so checking their sum covers both.
        assertEquals(0, webView.getPaddingLeft() + webView.getPaddingRight());
        assertTrue(result.isConsumed());
    }

    @Test
    public void beforeApi30TheBarsHideThroughSystemUiFlags() {
        Window window = start().getWindow();
        View decorView = window.getDecorView();
        // This replaces every flag the activity set, so the exact value checked below shows that
        // IMMERSIVE was cleared and nothing else was added.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Mode 0 forces the flag path whatever API level the test runs at.
        InsetsController controller = new InsetsController(window, new KeyboardController(decorView), 0);

        controller.hideSystemBars();
        controller.setTransientBarsBehavior();

        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decorView.getSystemUiVisibility());
    }
}
