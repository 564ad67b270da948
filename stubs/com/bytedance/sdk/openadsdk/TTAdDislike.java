/** Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: the user's "not interested" choice on a native express ad. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
