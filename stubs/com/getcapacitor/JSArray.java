// Stand-in for Capacitor's JSArray: a JSON array of the web layer's values.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {
}
