package com.evdelix.dynamicload;

import android.app.Activity;

/**
 * The host activity of the dynamic-load plugin; GdtHostPartners hands a new one to g_2.
 */
public class DLProxyActivity extends Activity {
}
