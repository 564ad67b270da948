/** Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a loaded splash ad and its show events. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
