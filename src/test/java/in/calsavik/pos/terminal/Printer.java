/*
 * Test fixtures for the USB printer. attach builds a printer with one bulk endpoint and adds it to
 * Robolectric's UsbManager shadow. Connection writes every bulk transfer into shared static
 * buffers, or fails a chosen one. Prompt answers a permission request at once by sending the
 * result PendingIntent. The statics live for the whole JVM, so tests call reset before using them.
 */
package in.calsavik.pos.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/** USB receipt printers and the system's permission prompt, on Robolectric's USB shadows. */
public final class Printer {
    /**
     * Length of each successful bulk transfer, in order; its size is also the index of the next
     * transfer.
     */
    public static final List<Integer> transferLengths = new ArrayList<>();
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Index of the transfer that fails; -1 matches no index, so every transfer succeeds. With 1,
     * the first 4096-byte chunk goes through and the second fails.
     */
    public static int failingTransfer = -1;
    /**
     * Prompt's answer; when false, no permission is given and the broadcast reports it as not
     * granted.
     */
    public static boolean userAllows = true;

    public static void reset() {
        transferLengths.clear();
        received.reset();
        failingTransfer = -1;
        userAllows = true;
    }

    /** Attaches a printer whose one endpoint has this address (bit 7 set: IN). */
    public static void attach(String name, int productId, boolean permitted, int endpointAddress) {
        UsbInterface iface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // A bulk endpoint with a maximum packet size of 64; the address alone sets its direction.
        iface.setEndpoints(new Parcelable[] {
            new UsbEndpoint(endpointAddress, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[] {iface});
        // Vendor id 1208 is the same for every attached printer; tests pick a printer by it and by
        // the product id.
        UsbDevice device = new UsbDevice.Builder(name, 1208, productId, 0, 0, 0, "Maker",
                "Receipt printer " + productId, "1.00", new UsbConfiguration[] {config}, "S1",
                false, false, false, false, false)
            .build(new IUsbSerialReader.Stub() {
                @Override
                public String getSerial(String packageName) {
                    return "S1";
                }
            });
        // permitted sets whether the app already holds USB permission for the device when it is
        // attached.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
            .addOrUpdateUsbDevice(device, permitted);
    }

    /** The printer's end of a connection: records each bulk transfer, or fails one. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Fails before recording anything, so a failed transfer leaves no length or bytes
            // behind.
            if (transferLengths.size() == failingTransfer) {
                return -1;
            }
            transferLengths.add(length);
            received.write(buffer, 0, length);
            // Returning the full length tells the caller the whole chunk was written.
            return length;
        }
    }

    /** The system's permission prompt: the user answers at once; the result is broadcast. */
    @Implements(UsbManager.class)
    public static class Prompt extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) throws Exception {
            if (userAllows) {
                // Granting before broadcasting means a later permission check already sees the
                // user's answer.
                grantPermission(device);
            }
            // Sends the plugin's PendingIntent with the device and the answer; the receiver only
            // gets it once the main looper runs.
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, userAllows));
        }
    }
}
