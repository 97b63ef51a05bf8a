/*
 * Holds the view id and the two caller tags that getPostScript compares to choose its message.
 */
package com.bosch.citi.lite.client.util;

public class CITIConstants {
    public static final String CITI_VIEW_ID = "com.bosch.citi.lite.client.citiview";
    public static final String NATIVE_METHOD = "Native_Call";
    public static final String API_METHOD = "API_Call";

    private CITIConstants() {

    }
}
