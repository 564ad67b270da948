/*
 * Reads the config asset fully into memory in 1 KB chunks, decodes it as UTF-8 and parses it, so
 * the file must hold a single JSON object. Any read or parse failure is logged and becomes null.
 */
package com.evdelix.plugin_core.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The channel configuration (assets/evdelix_chameleon/channel_config.json), with SDK_VERSION
 * taken from the sdk_version meta-data when the file has none.
 */
public class ConfigUtils {
    private static final String CONFIG_PATH = "evdelix_chameleon/channel_config.json";

    /**
     * null when the file cannot be read or parsed.
     */
    public static JSONObject getConfigJson(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_PATH);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                // read returns -1 at the end of the stream, and only the bytes actually read on
                // each pass are copied.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The stream is closed even when reading fails. The exception still reaches the
                // outer catch.
                in.close();
            }
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            if (!config.has("SDK_VERSION")) {
                String sdkVersion = XmlUtils.getXmlTagWithKey(context, "sdk_version");
                // A missing meta-data key is stored as an empty string, so every returned object
                // has SDK_VERSION.
                config.put("SDK_VERSION", sdkVersion == null ? "" : sdkVersion);
            }
            return config;
        } catch (Exception e) {
            LogUtil.e("ConfigUtils read " + CONFIG_PATH + " failed: " + e.getMessage());
            return null;
        }
    }
}
