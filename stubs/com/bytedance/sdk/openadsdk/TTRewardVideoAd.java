/** Stand-in for the Pangle (bytedance openadsdk) ad SDK, which no registry serves: a loaded reward video and its play events. */
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd {

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
