package in.calsavik.pos.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app with Robolectric as the Android host, attaches one USB receipt printer, and does
 * the web page's part: listDevices, requestPermission (the user allows), printRaw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Printer.Connection.class, Printer.Prompt.class})
public class Example {
    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Printer.attach("/dev/bus/usb/001/002", 3624, false, 0x01);

        System.out.println("listDevices: " + call(activity, "listDevices", new JSObject()));
        JSObject printer = new JSObject().put("vendorId", 1208).put("productId", 3624);
        System.out.println("requestPermission: " + call(activity, "requestPermission", printer));

        byte[] receipt = "\u001b@Hello from the POS\n\u001dV\u0000".getBytes(StandardCharsets.US_ASCII);
        printer.put("data", Base64.encodeToString(receipt, Base64.NO_WRAP));
        System.out.println("printRaw: " + call(activity, "printRaw", printer));
        System.out.println("printer received: "
            + new String(Printer.received.toByteArray(), StandardCharsets.US_ASCII)
                .replace("\u001b", "<ESC>").replace("\u001d", "<GS>").replace("\u0000", "<NUL>").replace("\n", "<LF>"));
    }

    private static Object call(MainActivity activity, String method, JSObject options) {
        PluginCall call = new PluginCall(options);
        activity.getBridge().callPluginMethod("UsbPrinter", method, call);
        shadowOf(Looper.getMainLooper()).idle();
        return call.getResult() != null ? call.getResult() : "rejected: " + call.getErrorMessage();
    }
}
