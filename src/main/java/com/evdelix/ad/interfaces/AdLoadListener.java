/*
 * Callback for an ad that failed to load, given an error code and a message.
 */
package com.evdelix.ad.interfaces;

public interface AdLoadListener {

    void onError(int code, String message);
}
