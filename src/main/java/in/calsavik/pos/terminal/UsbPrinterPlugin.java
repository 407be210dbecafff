/*
 * Gives the web layer four calls over Android's USB host API: listDevices, isConnected,
 * requestPermission and printRaw. A device is picked by its vendor and product ID, and the first
 * attached match is used. Asking for permission is asynchronous: the call is parked in a map keyed
 * "vendor:product", kept alive, and later settled by the receiver registered in load, which
 * reaches the map through the static accessors. printRaw runs on the calling thread: it opens the
 * device, claims the interface, waits, writes in 4096-byte chunks and closes, resolving only when
 * all bytes are sent.
 */
package in.calsavik.pos.terminal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import api.ApiCompat;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import receiver.IntentReceiver;

/**
 * Capacitor plugin that talks directly over Android's USB-host API.
 */
@CapacitorPlugin(name = "UsbPrinter")
public class UsbPrinterPlugin extends Plugin {

    /**
     * Private intent action used for the USB permission result.
     */
    private static final String ACTION_USB_PERMISSION =
        "example.pos.terminal.USB_PERMISSION";

    /**
     * Pause between claimInterface and the first write.
     */
    private static final long SETTLE_DELAY_MS = 60L;

    /**
     * Delay between chunked bulkTransfer calls.
     */
    private static final long CHUNK_DELAY_MS = 15L;

    /**
     * Per-transfer timeout.
     */
    private static final int WRITE_TIMEOUT_MS = 8000;

    /**
     * Entries are keyed by deviceKey. A later request for the same device replaces the earlier
     * entry, and the earlier call is rejected.
     */
    private final Map<String, PluginCall> pendingPermissionCalls =
        new ConcurrentHashMap<>();

    /**
     * Created and registered in load and unregistered in handleOnDestroy.
     */
    private BroadcastReceiver usbPermissionReceiver;

    // Accessors used by the permission receiver.
    public static Map pendingCalls(UsbPrinterPlugin plugin) {
        // Hands back the live map, not a copy, so removals by the receiver change the plugin's own
        // pending state.
        return plugin.pendingPermissionCalls;
    }

    public static String deviceKeyOf(UsbPrinterPlugin plugin, UsbDevice device) {
        return plugin.deviceKey(device);
    }

    private UsbManager usbManager() {
        return (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
    }

    private String deviceKey(UsbDevice device) {
        if (device == null) return null;
        // Vendor 1208 and product 514 give "1208:514"; two attached devices with the same IDs
        // share one key.
        return device.getVendorId() + ":" + device.getProductId();
    }

    private UsbDevice findDevice(UsbManager manager, int vendorId, int productId) {
        // Returns the first match in the device map's iteration order; null when nothing matches.
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId) {
                return d;
            }
        }
        return null;
    }

    /**
     * Picks the first interface that has a bulk OUT endpoint; printRaw then asks the same
     * interface for its endpoint, so both lookups agree.
     */
    private UsbInterface findPrinterInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (findBulkOutEndpoint(iface) != null) {
                return iface;
            }
        }
        return null;
    }

    private UsbEndpoint findBulkOutEndpoint(UsbInterface iface) {
        for (int i = 0; i < iface.getEndpointCount(); i++) {
            UsbEndpoint ep = iface.getEndpoint(i);
            // Bulk type with OUT direction means host-to-device transfers, the kind bulkTransfer
            // writes with.
            if (
                ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK &&
                ep.getDirection() == UsbConstants.USB_DIR_OUT
            ) {
                return ep;
            }
        }
        return null;
    }

    @Override
    public void load() {
        usbPermissionReceiver = new IntentReceiver(1, this);
        // The filter admits only the private permission action that requestPermission puts into
        // its PendingIntent.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // API 33 and up register through ApiCompat; older versions use the plain two-argument
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ApiCompat.registerReceiver(
                getContext(),
                usbPermissionReceiver,
                filter
            );
        } else {
            getContext().registerReceiver(usbPermissionReceiver, filter);
        }
    }

    @Override
    public void handleOnDestroy() {
        super.handleOnDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered, so the catch lets destroy finish.
            getContext().unregisterReceiver(usbPermissionReceiver);
        } catch (IllegalArgumentException ignored) {
            // Already unregistered or never registered — fine.
        }
    }

    /**
     * Enumerate every USB device the OS knows about, with its permission state.
     */
    @PluginMethod
    public void listDevices(PluginCall call) {
        try {
            UsbManager manager = usbManager();
            JSArray devices = new JSArray();

            // Lists every attached device, not only printers, so the user can pick one;
            // productName may be null.
            for (UsbDevice device : manager.getDeviceList().values()) {
                JSObject item = new JSObject();
                item.put("vendorId", device.getVendorId());
                item.put("productId", device.getProductId());
                item.put("deviceName", device.getDeviceName());
                item.put("productName", device.getProductName());
                item.put("hasPermission", manager.hasPermission(device));
                devices.put(item);
            }

            JSObject response = new JSObject();
            response.put("devices", devices);
            call.resolve(response);
        } catch (Exception err) {
            // Any failure, such as a missing USB service, becomes one rejection with the exception
            // text.
            call.reject("listDevices failed: " + err, err);
        }
    }

    /**
     * Check, without prompting the user, whether the given device is attached
     * and permission has been granted for it.
     */
    @PluginMethod
    public void isConnected(PluginCall call) {
        try {
            // getInt yields null when the key is missing, so the null checks catch absent
            // arguments.
            Integer vendorId = call.getInt("vendorId");
            Integer productId = call.getInt("productId");
            if (vendorId == null || productId == null) {
                call.reject("vendorId and productId are required");
                return;
            }

            UsbManager manager = usbManager();
            UsbDevice device = findDevice(manager, vendorId, productId);

            JSObject response = new JSObject();
            response.put(
                "connected",
                device != null && manager.hasPermission(device)
            );
            call.resolve(response);
        } catch (Exception err) {
            call.reject("isConnected failed: " + err, err);
        }
    }

    /**
     * Trigger the OS permission prompt for a specific device. Resolves
     * `{granted: true}` immediately if permission is already granted;
     * otherwise shows the system dialog and resolves later via
     * `usbPermissionReceiver`.
     */
    @PluginMethod
    public void requestPermission(PluginCall call) {
        try {
            Integer vendorId = call.getInt("vendorId");
            Integer productId = call.getInt("productId");
            if (vendorId == null || productId == null) {
                call.reject("vendorId and productId are required");
                return;
            }

            UsbManager manager = usbManager();
            UsbDevice device = findDevice(manager, vendorId, productId);
            if (device == null) {
                call.reject(
                    "Printer not attached (vendorId=" + vendorId +
                    " productId=" + productId + ")"
                );
                return;
            }

            // Already granted devices resolve at once with no dialog and no pending entry.
            if (manager.hasPermission(device)) {
                JSObject response = new JSObject();
                response.put("granted", true);
                call.resolve(response);
                return;
            }

            // FLAG_MUTABLE is added on Android 12+; FLAG_UPDATE_CURRENT is used on all versions.
            int pendingFlags = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;

            Intent intent = new Intent(ACTION_USB_PERMISSION);
            // Naming this package keeps the result broadcast inside the app. The system writes the
            // device and grant result into the intent, which is why it must be mutable on Android
            // 12+.
            intent.setPackage(getContext().getPackageName());
            // Request code 0 with FLAG_UPDATE_CURRENT means every request shares one
            // PendingIntent; telling devices apart relies on the map key instead.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getContext(),
                0,
                intent,
                pendingFlags
            );

            // The map holds at most one call per key: a second request for "1208:514" rejects the
            // first and waits in its place.
            PluginCall replaced = pendingPermissionCalls.put(deviceKey(device), call);
            if (replaced != null) {
                replaced.reject("Permission request replaced by a newer one for this device");
            }
            // Keeps the call alive in Capacitor after this method returns, so it can be resolved
            // when the broadcast arrives.
            call.setKeepAlive(true);
            // Returns at once; the grant or denial comes back only through the permission
            // receiver.
            manager.requestPermission(device, pendingIntent);
        } catch (Exception err) {
            call.reject("requestPermission failed: " + err, err);
        }
    }

    /**
     * Open the device, claim its printer interface, write the raw bytes
     * in chunks with an inter-chunk delay, then close. Resolves or rejects
     * when the write completes.
     *
     * Args:
     * - `vendorId` (int) — USB Vendor ID.
     * - `productId` (int) — USB Product ID.
     * - `data` (string, base64) — ESC/POS byte stream.
     */
    @PluginMethod
    public void printRaw(PluginCall call) {
        final Integer vendorId = call.getInt("vendorId");
        final Integer productId = call.getInt("productId");
        final String dataBase64 = call.getString("data");

        if (vendorId == null || productId == null || dataBase64 == null) {
            call.reject("vendorId, productId and data are required");
            return;
        }

        final UsbManager manager = usbManager();
        final UsbDevice device = findDevice(manager, vendorId, productId);

        if (device == null) {
            call.reject(
                "Printer not attached (vendorId=" + vendorId +
                " productId=" + productId + ")"
            );
            return;
        }

        // No prompt here; requestPermission must have been granted first.
        if (!manager.hasPermission(device)) {
            call.reject(
                "No USB permission for this printer — pair it again from Printer Setup"
            );
            return;
        }

        UsbInterface iface = findPrinterInterface(device);
        if (iface == null) {
            call.reject(
                "Printer has no usable USB interface (no bulk-OUT endpoint found)"
            );
            return;
        }

        UsbEndpoint endpoint = findBulkOutEndpoint(iface);
        if (endpoint == null) {
            call.reject("Printer interface has no bulk-OUT endpoint");
            return;
        }

        // openDevice gives null when the device cannot be opened; this return happens before the
        // try, so close is never called on null.
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null) {
            call.reject("Could not open USB connection to printer");
            return;
        }

        try {
            // Forcing the claim detaches a kernel driver bound to the interface, if one is
            // present.
            boolean forceClaim = true;
            if (!connection.claimInterface(iface, forceClaim)) {
                call.reject(
                    "Could not claim USB interface — printer may be in use elsewhere"
                );
                return;
            }

            // Bad base64 throws IllegalArgumentException, caught below as "printRaw failed". Empty
            // data skips the loop and resolves with bytesWritten 0.
            byte[] data = Base64.decode(dataBase64, Base64.DEFAULT);

            try {
                // Sleeps on the calling thread; an interrupt just ends the wait early.
                Thread.sleep(SETTLE_DELAY_MS);
            } catch (InterruptedException ignored) {
                // Sleep interrupted — proceed to write anyway.
            }

            int offset = 0;
            // 10000 bytes go out as 4096, 4096 and 1808 from offsets 0, 4096 and 8192, with a
            // pause between chunks but none after the last.
            while (offset < data.length) {
                int chunkLen = Math.min(
                    4096,
                    data.length - offset
                );
                byte[] chunk = new byte[chunkLen];
                System.arraycopy(data, offset, chunk, 0, chunkLen);

                // Each transfer blocks for up to 8000 ms. Only a negative result counts as
                // failure, and the rejection names the offset where the chunk began; otherwise the
                // offset advances by the full chunk length.
                int written = connection.bulkTransfer(
                    endpoint,
                    chunk,
                    chunkLen,
                    WRITE_TIMEOUT_MS
                );
                if (written < 0) {
                    call.reject(
                        "USB write failed at offset " + offset +
                        " — printer may be offline or out of paper"
                    );
                    return;
                }
                offset += chunkLen;
                if (offset < data.length) {
                    try {
                        Thread.sleep(CHUNK_DELAY_MS);
                    } catch (InterruptedException ignored) {
                        // ditto — proceed with next chunk.
                    }
                }
            }

            // Reached only when every chunk succeeds; the finally below still closes the
            // connection after every return that follows a successful open.
            connection.releaseInterface(iface);

            JSObject response = new JSObject();
            response.put("success", true);
            // Reports the decoded byte count, not the base64 text length.
            response.put("bytesWritten", data.length);
            call.resolve(response);
        } catch (Exception err) {
            call.reject("printRaw failed: " + err, err);
        } finally {
            connection.close();
        }
    }
}
