// Stand-in for Capacitor's Plugin: the base of a native plugin that the web layer calls.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Bridge bridge;

    public Context getContext() {
        return bridge.getContext();
    }

    public Bridge getBridge() {
        return bridge;
    }

    public void load() {
    }

    public void handleOnDestroy() {
    }
}
