/*
 * Holds one shared Gson JsonParser for parsing JSON text app-wide.
 */
package com.weltelor.android;

import com.google.gson.JsonParser;

public class Constants {

    public static final JsonParser _jsonParser = new JsonParser();
}
