// Stand-in for Capacitor's PluginCall: one call from the web layer, with its options and its answer.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject result;
    private String errorMessage;
    private boolean keepAlive;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    public Integer getInt(String name) {
        Object value = data.opt(name);
        return value instanceof Integer ? (Integer) value : null;
    }

    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public void resolve(JSObject data) {
        result = data;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    public void reject(String message, Exception exception) {
        // The exception is dropped, unlike Capacitor, which passes it on with the message.
        reject(message);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeptAlive() {
        return keepAlive;
    }

    /** What the call was resolved with, or null. */
    public JSObject getResult() {
        return result;
    }

    /** The reject message, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
