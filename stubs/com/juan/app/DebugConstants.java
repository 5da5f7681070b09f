// Stand-in for the maker's app library class com.juan.app.DebugConstants (not served by any registry):
// the global switch for debug logging.
package com.juan.app;

public class DebugConstants {
    public static boolean DEBUG = false;
}
