/** Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a loaded full screen video and its play events. */
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
