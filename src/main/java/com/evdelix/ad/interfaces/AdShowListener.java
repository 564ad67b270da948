/*
 * Callbacks for a shown ad: reward check with amount and name, video skip, end or error, bar
 * click, show, click and close.
 */
package com.evdelix.ad.interfaces;

import android.view.View;

public interface AdShowListener {

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    void onSkippedVideo();

    void onVideoComplete();

    void onVideoError();

    void onAdVideoBarClick();

    void onAdShow(View view, int type);

    void onAdClicked(View view, int type);

    void onAdClose();
}
