/*
 * Thin static wrappers over the TalkingData game analytics SDK and JLibrary: initialise, tag the
 * player with an account, send named events and pass activity resume and pause through.
 */
package com.example.libtalksdk;

import android.app.Activity;
import android.app.Application;

import com.bun.miitmdid.core.JLibrary;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class TalkMgr {

    public static void initSkd(Application application, String appId, String channel){
        TalkingDataGA.init(application, appId, channel);
    }
    /**
     * Exceptions from JLibrary.InitEntry propagate to the caller unchanged.
     */
    public static void initEntry(Application application) throws Exception{
        JLibrary.InitEntry(application);
    }


    public static void setAccount(String userId){
        // The id is registered with the anonymous account type.
        TDGAAccount.setAccount(userId).setAccountType(TDGAAccount.AccountType.ANONYMOUS);
    }

    public static void onEvent(String event, Map<String , Object> keyValue){
        TalkingDataGA.onEvent(event, keyValue);
    }

    public static void onResume(Activity activity){
        TalkingDataGA.onResume(activity);
    }

    public static void onPause(Activity activity){
        TalkingDataGA.onPause(activity);
    }
}
