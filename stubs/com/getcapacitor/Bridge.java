// Stand-in for Capacitor's Bridge: holds the WebView and the plugins, and runs the web layer's
// plugin calls.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Context context;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    Bridge(Context context, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.context = context;
        this.webView = webView;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Runs the @PluginMethod methodName of the plugin named pluginName, as the web layer does. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("Plugin " + pluginName + " is not registered");
            return;
        }
        try {
            Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
            if (method.isAnnotationPresent(PluginMethod.class)) {
                // This stub invokes the method at once on the calling thread, while Capacitor's
                // Bridge posts each plugin call to its own background handler thread.
                method.invoke(plugin, call);
                return;
            }
        } catch (NoSuchMethodException e) {
            // rejected below, as an unknown method
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        call.reject("Method " + methodName + " not found in plugin " + pluginName);
    }

    void destroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }
}
