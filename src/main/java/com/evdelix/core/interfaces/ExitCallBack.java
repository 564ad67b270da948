/*
 * Outcome of the exit dialog in EvdelixSdkApi.exit: the positive button calls onContinueGame and
 * the negative one onExitGame.
 */
package com.evdelix.core.interfaces;

public interface ExitCallBack {

    void onContinueGame();

    void onExitGame();
}
