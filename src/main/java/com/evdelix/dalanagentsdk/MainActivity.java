/*
 * Demo screen that drives the channel SDK through its static ChannelInterface facade. Each
 * lifecycle callback is forwarded to the SDK after the matching super call, and the other public
 * methods build argument lists or parameter maps for payment, role data upload, account switching,
 * login and several ad formats. Results come back through IDispatcherCb or ad listener callbacks,
 * which log them and sometimes show a toast. The role fields are shared state: onUploadUserInfo
 * overwrites roleID, roleName and serverId, and onPay later sends whatever values they hold. Back
 * presses go entirely to the SDK's exit flow, which may end the process through destroyGame.
 */
package com.evdelix.dalanagentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evdelix.ad.interfaces.AdLoadListener;
import com.evdelix.ad.interfaces.AdShowListener;
import com.evdelix.union.dl_base.adapter.ActionListenerAdapter;
import com.evdelix.union.dl_base.channelapi.ChannelInterface;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.utils.EncryptUtil;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.MapUtil;
import com.evdelix.union.dl_common.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Starting values only: onPay overwrites orderId and all the product fields before calling
     * buy, so these defaults are never sent.
     */
    private String orderId="test_order_id";
    private String userId;
    /**
     * Role fields are shared with onPay, which sends them as they stand; after onUploadUserInfo
     * runs, they hold its values instead of these defaults.
     */
    private String roleID="test_uid_in_game";
    private String roleName="test_user_name_in_game";
    private String serverId="test_server_id";
    private String productName="test_product_name";
    private String productID="test_product_id";
    private String payInfo="test pay info";
    private int productCount=22;
    private int  realPayMoney=20;

    /**
     * Found in onCreate and passed as the render target for the banner and native express ads, so
     * those methods depend on onCreate having run.
     */
    private ViewGroup mAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdContainer = findViewById(R.id.contain);

        ChannelInterface.onCreate(this);
        init();
    }

    private void init() {
    }

    /**
     * Builds an MD5 signature from the entries in the order MapUtil.sortMapByKey returns them.
     * Each entry becomes a key=value& pair, the final '&' is dropped, and appKey is appended
     * directly with no separator. For example, entries a=1 then b=2 with key K give the string
     * a=1&b=2K, which EncryptUtil.md5 then hashes. Values go through string concatenation, so a
     * null value appears as the text null.
     */
    public static String getSign(Map<String, Object> param, String appKey) {
        Map<String, Object> sortedParams = MapUtil.sortMapByKey(param);
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
            stringBuilder.append(entry.getKey()+"="+(entry.getValue())+"&");
        }
        // With an empty map the builder is still empty here, so deleting at index -1 throws
        // StringIndexOutOfBoundsException; the method needs at least one entry.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(appKey);
        LogUtil.e("original_sign = " + stringBuilder);
        return EncryptUtil.md5(stringBuilder.toString());
    }

    public void onPay(View view) {
        // Appending TimeUtil.now() to a fixed prefix gives each call its own order id, as long as
        // the time value changes between two taps.
        orderId= "123" + TimeUtil.now();
        productName="钻石";
        productID="201";
        payInfo="1钻石";
        productCount=1;
        realPayMoney=1;
        // Arguments are positional and include the current role fields. The callback treats
        // retCode 0 as success and any other code as failure, and it logs the returned JSON only
        // in the failure case.
        ChannelInterface.buy(this, orderId, roleID,roleName,"1",serverId, "11",
                productName, productID, payInfo, productCount, realPayMoney,
                "https://www.baidu.com+\"\"ff \\/ d!", "https://www.baidu.com", new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject content) {
                if (retCode == 0) {
                    LogUtil.e("支付成功");
                    Toast.makeText(MainActivity.this,"支付成功!!!",Toast.LENGTH_LONG).show();
                } else {
                    LogUtil.e("支付失败 retCode = " + retCode + "msg = " + content);
                    Toast.makeText(MainActivity.this,"支付失败!!!",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void onLogout(View view) {
        logout();
    }

    private void logout() {
        // Only retCode 22 counts as a successful logout; every other code is logged at debug level
        // as a failure, and nothing further happens.
        ChannelInterface.logout(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject content) {
                // 22: 退出登录成功
                if (retCode == 22) {
                    LogUtil.e("退出登录");
                } else {
                    LogUtil.d("退出登录失败");
                }
            }
        });
    }

    /**
     * Reports role data with action 1. As a side effect it rewrites roleID, roleName and serverId,
     * which changes the values a later onPay sends. serverID and serverName both carry the same
     * serverId string.
     */
    public void onUploadUserInfo(View view) {
        Map<String, Object> params = new HashMap<>();
        roleID="123";
        roleName="长安";
        serverId="1001";
//        =========== 必填 ===========
        params.put("action", 1);
        params.put("serverID", serverId); //当前用户角色所属区服ID，如果为一区，则填1
        params.put("serverName", serverId);//当前用户角色所属区服名称，如果为一区，则填1区
        params.put("roleID", roleID); //当前用户角色ID，模拟你的用户角色ID
        params.put("roleName", roleName); //当前用户角色名称，模拟你的用户角色名字
        params.put("roleLevel", 1); //用户当前等级
        params.put("vipLevel", 1); //用户当前VIP等级
        params.put("balance", 1); //用户游戏币数量
        params.put("partyName", "奇迹西游默认公会");  //帮派公会名
        params.put("role_create_time", TimeUtil.unixTime());  //用户创建时间
        params.put("role_update_time", TimeUtil.unixTime());  //用户更新时间
        Log.d(TAG, "uploadUserInfo params: " +params);
        ChannelInterface.uploadUserData(this, params);
    }
    /**
     * Builds the role keys shared with onUploadUserInfo, without vipLevel, balance and partyName,
     * tagged with action 2. onLevelUpdate is identical except for action 3, so the action key is
     * what separates these reports for uploadUserData.
     */
    public void onCreateRole(View view) {

        Map<String, Object> params = new HashMap<>();


//        =========== 必填 ===========
        params.put("serverID", "1"+userId); //当前用户角色所属区服ID，如果为一区，则填1
        params.put("serverName", "奇迹西游默认区服"+userId);//当前用户角色所属区服名称，如果为一区，则填1区
        params.put("roleID", "12##"+userId); //当前用户角色ID，模拟你的用户角色ID
        params.put("roleName", "奇迹西游默认用户名"+userId); //当前用户角色名称，模拟你的用户角色名字
        // The level is the remainder of the Unix time divided by 20, so it varies between calls.
        // For a time of 1000000005 it is 5, and for any non-negative time it falls in 0 to 19.
        params.put("roleLevel", TimeUtil.unixTime()%20); //用户当前等级
        params.put("role_create_time", TimeUtil.unixTime());  //用户创建时间
        params.put("role_update_time", TimeUtil.unixTime());  //用户更新时间
        params.put("action", 2);
        Log.d(TAG, "uploadUserInfo params: " +params);
        ChannelInterface.uploadUserData(this, params);
    }

    public void onLevelUpdate(View view) {

        Map<String, Object> params = new HashMap<>();
//        =========== 必填 ===========
        params.put("serverID", "1"+userId); //当前用户角色所属区服ID，如果为一区，则填1
        params.put("serverName", "奇迹西游默认区服"+userId);//当前用户角色所属区服名称，如果为一区，则填1区
        params.put("roleID", "12##"+userId); //当前用户角色ID，模拟你的用户角色ID
        params.put("roleName", "奇迹西游默认用户名"+userId); //当前用户角色名称，模拟你的用户角色名字
        params.put("roleLevel", TimeUtil.unixTime()%20); //用户当前等级
        params.put("role_create_time", TimeUtil.unixTime());  //用户创建时间
        params.put("role_update_time", TimeUtil.unixTime());  //用户更新时间
        params.put("action", 3);
        Log.d(TAG, "uploadUserInfo params: " +params);
        ChannelInterface.uploadUserData(this, params);
    }
    public void onSwitchAccount(View view) {
        ChannelInterface.switchAccount(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject content) {

            }
        });
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to
     * ChannelInterface with this activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChannelInterface.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }



    /**
     * super.onBackPressed is not called, so the back key does not close the activity by itself;
     * closing happens only through the exit callback below.
     */
    @Override
    public void onBackPressed() {
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject content) {
                //因为渠道可能存在两种退出游戏的UI：
                //1、渠道有自己的退出UI(返回码 25)
                //2、游戏有自己的退出UI(返回码 26)
                //如果是第1种方式，不需要自己写弹窗，渠道都封装好了。如果是第2种退出UI，需要自己写弹窗，参考下面流程处理
                Log.i(TAG, "exit, retCode: " + retCode + ", json: " + content);
                // Code 26 shows a local confirm dialog, code 25 reads the user's choice from
                // content, and any other code ends the game at once.
                switch (retCode) {
                    //玩家点击了游戏的退出按钮，弹框
                    case 26:
                        new AlertDialog.Builder(MainActivity.this)
                                .setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        destroyGame();//退出游戏
                                    }
                                })
                                .setMessage("这是Demo测试的退出UI，游戏需要自行实现。确定要退出游戏吗?")
                                .create().show();
                        break;
                    //渠道有退出UI
                    case 25:
                        //游戏根据 content 的判断用户的选择
                        Log.d(TAG, "渠道有退出UI，游戏根据 content 的判断用户的选择");

                        // optInt returns 33 when the content key is missing or cannot be read as
                        // an int, so an absent choice is treated like cancel and the game keeps
                        // running.
                        if (content.optInt("content", 33) == 33) {
                            //点击取消按钮，继续游戏
                            Log.i(TAG, "continue game");
                        } else {
                            //点击确定，退出游戏
                            Log.i(TAG, "quit game");
                            destroyGame();
                        }
                        break;
                    default:
                        //其他返回码直接退出游戏
                        destroyGame();
                        break;
                }
            }
        });
    }

    /**
     * finish only schedules teardown, and System.exit(0) ends the process straight after it. The
     * explicit ChannelInterface.onDestroy call is what lets the SDK see the destroy before the
     * process stops.
     */
    private void destroyGame() {
        Log.d(TAG, "destroyGame");
        ChannelInterface.onDestroy(this);
        finish();
        System.exit(0);//退出游戏
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ChannelInterface.onWindowFocusChanged(this,hasFocus);
    }


    /**
     * Banner settings are passed by key name in a map, with mAdContainer as the container; the
     * trailing nulls register no listeners for this ad.
     */
    public void showBannerAd(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("codeId","901121834");
        params.put("contain",mAdContainer);  //显示banner广告
        params.put("width",640);
        params.put("height", 320);
        params.put("closeIntervalTime", 30);
        ChannelInterface.showBannerAd(MainActivity.this, params,null,null,null);
    }

    public void showRewardAd(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("codeId","901121593");
        params.put("orientation",2);
        params.put("reward_name","金币");
        params.put("reward_amount",1);
        params.put("user_id", "user123");
        // Only onRewardVerify acts, logging the verify flag, amount and name run together; load
        // errors and the other show events are received and ignored.
        ChannelInterface.showRewardVideoAd(MainActivity.this, params, new AdLoadListener() {
            @Override
            public void onError(int code, String message) {

            }
        }, new AdShowListener() {
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                Log.e(TAG, "onRewardVerify: "+rewardVerify+rewardAmount+rewardName);
            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoError() {

            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdClose() {

            }
        }, null);
    }

    public void showFullScreenAd(View view) {
        //全面板-----
        Map<String, Object> params = new HashMap<>();
        params.put("codeId","901121184");
        params.put("orientation",1);
        ChannelInterface.showFullScreenAd(MainActivity.this, params, null,null,null);
    }

    /**
     * Requests one native express ad rendered into the same mAdContainer the banner uses, so both
     * ads share that view group.
     */
    public void showNativeExpressAd(View view) {
        //信息流-----
        Map<String, Object> params = new HashMap<>();
        params.put("nativeExpressContainer", mAdContainer);
        params.put("codeId","901121253");
        params.put("adCount",1);
        params.put("width",1080);
        params.put("height",1920);
        ChannelInterface.showNativeExpressAd(MainActivity.this, params,null,null,null);
    }

    public void reportAdPoint() {
        ChannelInterface.reportAdPoint("1","1","901121895");
    }


    /**
     * Starts a casual login; retCode 0 shows a success toast, and other codes are only logged.
     */
    public void casualGameLogin(View view) {
        ChannelInterface.casualGameLogin(this, new IDispatcherCb() {
                    @Override
                    public void onFinished(int retCode, JSONObject content) {
                        if (retCode == 0) {
                            LogUtil.d("登录成功");
                            Toast.makeText(MainActivity.this,"登录成功！",Toast.LENGTH_LONG).show();
                        } else {
                            LogUtil.d("登录失败");
                        }
                    }
                },
                //支持切换账号
                new ActionListenerAdapter() {
                    @Override
                    public void onAccountLogout() {
                        //切换账号操作
                        LogUtil.d("切换账号");
                        // On account logout the login flow restarts. Null is passed for the view
                        // because the method never reads it, and each restart registers a fresh
                        // pair of listeners.
                        casualGameLogin(null);
                    }
                });
    }


    /**
     * Forwards permission results so the SDK receives the outcome of permission requests made on
     * this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelInterface.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
