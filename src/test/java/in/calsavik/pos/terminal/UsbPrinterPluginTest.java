/*
 * Drives UsbPrinterPlugin through the Bridge as the web page would, with printers attached by
 * Printer and its Connection and Prompt shadows. Each test checks a method's result or its exact
 * rejection message: listDevices, isConnected, requestPermission both when permission is already
 * held and through the result broadcast, printRaw's chunking and failures, and the receiver's
 * lifetime. Every test starts with a clean Printer state and a fresh MainActivity.
 */
package in.calsavik.pos.terminal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Printer.Connection.class, Printer.Prompt.class})
public class UsbPrinterPluginTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        Printer.reset();
        // setup takes the activity through its start-up, by which point the plugin is loaded and
        // its receiver registered; the receiver test relies on this.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private PluginCall call(String method, JSObject options) {
        PluginCall call = new PluginCall(options);
        controller.get().getBridge().callPluginMethod("UsbPrinter", method, call);
        // Returned without running the looper, so a result that comes from a broadcast is missing
        // until the test idles the main looper.
        return call;
    }

    private static JSObject ids(int productId) {
        return new JSObject().put("vendorId", 1208).put("productId", productId);
    }

    private PluginCall print(int productId, byte[] data) {
        // DEFAULT breaks lines every 76 characters, so these tests also cover decoding text that
        // contains line breaks.
        return call("printRaw", ids(productId).put("data", Base64.encodeToString(data, Base64.DEFAULT)));
    }

    @Test
    public void listDevicesListsEveryDeviceWithItsPermission() throws Exception {
        Printer.attach("/dev/bus/usb/001/002", 1, true, 0x01);
        Printer.attach("/dev/bus/usb/001/003", 2, false, 0x01);

        JSONArray devices = call("listDevices", new JSObject()).getResult().getJSONArray("devices");

        assertEquals(2, devices.length());
        for (int i = 0; i < 2; i++) {
            JSONObject device = devices.getJSONObject(i);
            int productId = device.getInt("productId");
            assertEquals(1208, device.getInt("vendorId"));
            // The order of devices is not assumed: the product id picks the expected name, 1 for
            // 002 and 2 for 003.
            assertEquals("/dev/bus/usb/001/00" + (productId + 1), device.getString("deviceName"));
            assertEquals("Receipt printer " + productId, device.getString("productName"));
            // Only product 1 was attached with permission.
            assertEquals(productId == 1, device.getBoolean("hasPermission"));
        }
    }

    @Test
    public void isConnectedNeedsAttachedPermittedPrinter() throws Exception {
        Printer.attach("/dev/bus/usb/001/002", 1, true, 0x01);
        Printer.attach("/dev/bus/usb/001/003", 2, false, 0x01);

        assertTrue(call("isConnected", ids(1)).getResult().getBoolean("connected"));
        assertFalse(call("isConnected", ids(2)).getResult().getBoolean("connected"));
        // A missing productId is rejected rather than resolved as not connected.
        assertEquals("vendorId and productId are required",
            call("isConnected", new JSObject().put("vendorId", 1208)).getErrorMessage());
    }

    @Test
    public void requestPermissionResolvesAtOnceOrFromTheResultBroadcast() throws Exception {
        Printer.attach("/dev/bus/usb/001/002", 1, true, 0x01);
        Printer.attach("/dev/bus/usb/001/003", 2, false, 0x01);
        Printer.attach("/dev/bus/usb/001/004", 3, false, 0x01);
        // Already permitted, so the call resolves before any looper run.
        assertTrue(call("requestPermission", ids(1)).getResult().getBoolean("granted"));

        PluginCall allowed = call("requestPermission", ids(2));
        // The call is kept alive and unresolved until the result broadcast arrives on the main
        // looper.
        assertTrue(allowed.isKeptAlive());
        assertNull(allowed.getResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed.getResult().getBoolean("granted"));

        // From here on, Prompt answers with a refusal and gives no permission.
        Printer.userAllows = false;
        PluginCall denied = call("requestPermission", ids(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(denied.getResult().getBoolean("granted"));

        // Two requests for one device before the looper runs: the first is rejected as replaced,
        // and only the second gets the broadcast's answer.
        PluginCall replaced = call("requestPermission", ids(3));
        PluginCall latest = call("requestPermission", ids(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission request replaced by a newer one for this device", replaced.getErrorMessage());
        assertFalse(latest.getResult().getBoolean("granted"));

        // Product 9 was never attached, and the message names both ids.
        assertEquals("Printer not attached (vendorId=1208 productId=9)",
            call("requestPermission", ids(9)).getErrorMessage());
    }

    @Test
    public void printRawWritesChunksOf4096ToTheBulkOutEndpoint() throws Exception {
        Printer.attach("/dev/bus/usb/001/002", 1, true, 0x01);
        // i * 31 cut to a byte gives varied bytes, so a reordered or shifted chunk fails the array
        // check.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }

        JSObject result = print(1, data).getResult();

        assertTrue(result.getBoolean("success"));
        assertEquals(10000, result.getInt("bytesWritten"));
        // 10000 = 4096 + 4096 + 1808: full chunks of 4096 and then the remainder.
        assertEquals(List.of(4096, 4096, 1808), Printer.transferLengths);
        assertArrayEquals(data, Printer.received.toByteArray());
    }

    @Test
    public void printRawRejectsEachFailureWithItsOwnMessage() {
        Printer.attach("/dev/bus/usb/001/002", 1, true, 0x01);
        Printer.attach("/dev/bus/usb/001/003", 2, false, 0x01);
        // Address 0x81 has bit 7 set, which makes the endpoint IN, so this printer has no endpoint
        // to write to.
        Printer.attach("/dev/bus/usb/001/004", 3, true, 0x81);
        byte[] data = new byte[5000];

        assertEquals("vendorId, productId and data are required", call("printRaw", ids(1)).getErrorMessage());
        assertEquals("No USB permission for this printer — pair it again from Printer Setup",
            print(2, data).getErrorMessage());
        assertEquals("Printer has no usable USB interface (no bulk-OUT endpoint found)",
            print(3, data).getErrorMessage());
        // The single character A is not valid base-64, so decoding throws, and the message carries
        // the exception's text.
        assertEquals("printRaw failed: java.lang.IllegalArgumentException: bad base-64",
            call("printRaw", ids(1).put("data", "A")).getErrorMessage());
        // The second transfer fails; the first 4096 bytes had already gone out, so the message
        // gives offset 4096.
        Printer.failingTransfer = 1;
        assertEquals("USB write failed at offset 4096 — printer may be offline or out of paper",
            print(1, data).getErrorMessage());
    }

    @Test
    public void loadRegistersTheReceiverUnexportedAndDestroyUnregistersIt() {
        Printer.attach("/dev/bus/usb/001/002", 1, false, 0x01);
        // The plugin's receiver is the first one registered with the application, and its flags
        // show that it is not exported.
        assertEquals(Context.RECEIVER_NOT_EXPORTED,
            shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().get(0).flags);
        // Destroying the activity must unregister the receiver, so the later permission broadcast
        // reaches no one.
        controller.pause().stop().destroy();

        // The printer was attached without permission, so the request goes to Prompt; with no
        // receiver left, the call never gets a result.
        PluginCall call = call("requestPermission", ids(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(call.getResult());
    }
}
