/*
 * Handles USB permission results. It reads the device from the broadcast, takes the plugin call
 * waiting under that device's key out of the plugin's map, and resolves it with the granted flag.
 * Any kind other than 1 ignores the broadcast. Removing the entry means each call is resolved at
 * most once.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import in.calsavik.pos.terminal.UsbPrinterPlugin;

/**
 * Kind 1: the USB permission result, which resolves the call kept for its device.
 */
public final class IntentReceiver extends BroadcastReceiver {
    public final int kind;
    public final UsbPrinterPlugin plugin;

    public IntentReceiver(int kind, UsbPrinterPlugin plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1 -> {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // remove rather than get, so the map no longer holds the call once this broadcast
                // has answered it.
                PluginCall call = (PluginCall) UsbPrinterPlugin.pendingCalls(plugin)
                    .remove(UsbPrinterPlugin.deviceKeyOf(plugin, device));
                // The result is null when no call waits for this device, for example one already
                // answered; the broadcast is then dropped.
                if (call != null) {
                    JSObject response = new JSObject();
                    // A missing extra reads as false, so the page is told the permission was not
                    // granted.
                    response.put("granted", intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                    call.resolve(response);
                }
            }
        }
    }
}
