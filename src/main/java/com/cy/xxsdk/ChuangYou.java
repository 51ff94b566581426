/*
 * Wraps the GPApi SDK in a lazily created singleton: initSDK stores the activity and loads the app
 * id, key and server URL from the properties asset, login chains the SDK login to the game-server
 * login, pay starts a purchase whose result is only logged, and logout reports the user offline.
 * The activity and listener live in fields that later calls share.
 */
package com.cy.xxsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cy.utils.CommitUtils;
import com.cy.utils.CyConstants;
import com.cy.utils.FileUtils;
import com.cy.utils.LoginUtils;
import com.cy.utils.OrderUtils;
import com.flamingo.sdk.access.GPApiFactory;
import com.flamingo.sdk.access.GPPayResult;
import com.flamingo.sdk.access.GPSDKGamePayment;
import com.flamingo.sdk.access.GPSDKInitResult;
import com.flamingo.sdk.access.GPUserResult;
import com.flamingo.sdk.access.IGPPayObsv;
import com.flamingo.sdk.access.IGPSDKInitObsv;
import com.flamingo.sdk.access.IGPUserObsv;

@SuppressLint("HandlerLeak")
public class ChuangYou {
    Activity activity;
    CyXXListener listener;

    public static ChuangYou _instance;

    private ChuangYou() {
    }


    public static ChuangYou getInstance() {
        if (_instance == null)
            _instance = new ChuangYou();

        return _instance;
    }

    /**
     * Must run before login or pay, which read the stored activity; the id, key and URL come from
     * appinfo.properties, so a missing key passes null on, and the init result is only logged.
     */
    public void initSDK(final Activity activity) {
        this.activity = activity;
        GPApiFactory.getGPApi().setLogOpen(false);
        String APP_ID = FileUtils.getProperty(activity, "appid");
        String APP_KEY = FileUtils.getProperty(activity, "appkey");
        CommitUtils.URL = FileUtils.getProperty(activity, "url");
        GPApiFactory.getGPApi().initSdk(activity, APP_ID, APP_KEY, new IGPSDKInitObsv() {

            @Override
            public void onInitFinish(GPSDKInitResult initResult) {
                Log.e("guoguo", "GPSDKInitResult mInitErrCode: " + initResult.mInitErrCode);
            }
        });
    }

    /**
     * The listener is kept on the singleton and read back through getInstance(), so a later login
     * call replaces it.
     */
    public void login(CyXXListener listener) {
        this.listener = listener;
        GPApiFactory.getGPApi().login(activity, new IGPUserObsv() {

            @Override
            public void onFinish(GPUserResult result) {
                // A non-zero SDK error reports "0" to the listener instead of a uid.
                if (result.mErrCode != 0) {
                    ChuangYou.getInstance().listener.onFinish("0");
                    return;
                }
                String uid = GPApiFactory.getGPApi().getLoginUin();

                Log.e("guoguo", uid + "---登陆结果");

                // The game-server login gets the uid prefixed with "gp#" and runs on its own
                // thread, so the listener below is called before that login finishes; openid keeps
                // the bare uid for payments.
                LoginUtils.userLogin("gp#" + uid);
                CyConstants.openid = uid;
                ChuangYou.getInstance().listener.onFinish(uid);
            }
        });
    }

    public void setServer(String serverId) {
    }

    /**
     * money must parse as a float or Float.valueOf throws; the serial number joins a new trade
     * number T and openid 12345 as "T||12345", or "T||" before login, and the item id is the
     * current time in milliseconds.
     */
    public void pay(String money, String extrs, String productName) {

        GPSDKGamePayment payParam = new GPSDKGamePayment();
        payParam.mItemName = productName;
        payParam.mPaymentDes = "货币";
        payParam.mItemPrice = Float.valueOf(money);
        payParam.mCurrentActivity = activity;
        payParam.mSerialNumber = OrderUtils.getOutTradeNo() + "||" + CyConstants.openid;
        payParam.mItemId = System.currentTimeMillis() + "";
        payParam.mReserved = extrs;
        Log.e("guoguo", payParam.mReserved);
        GPApiFactory.getGPApi().buy(payParam, new IGPPayObsv() {

            @Override
            public void onPayFinish(GPPayResult payResult) {
                Log.e("guoguo", "支付结果 " + payResult);
                // The SDK error code becomes the message's what value, which the handler maps to a
                // log line; nothing is reported back to the game.
                handler.sendEmptyMessage(payResult.mErrCode);
            }
        });
    }

    public boolean checkIsLogin() {
        return false;
    }

    public void switchAccount() {
    }

    public void destroySDK() {

    }

    /**
     * The offline report runs on a worker thread reading CyConstants.userId, which is not cleared
     * here, while the SDK logout and openid reset happen right away.
     */
    public void logout() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = CommitUtils.user_Off(CyConstants.GAME_TYPE,
                        CyConstants.userId);
                Log.i("guoguo", "下线结果 " + result);
            }
        }).start();
        onQuitGame();
        CyConstants.openid = "";
    }

    public void onQuitGame() {
        GPApiFactory.getGPApi().logout();
        Log.e("guoguo", "LogOut --- name:" + GPApiFactory.getGPApi().getAccountName());
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    Log.i("guoguo", "succ");
                    break;
                }
                case 1: {
                    Log.i("guoguo", "用户被限制");
                    break;
                }
                case 2: {
                    Log.i("guoguo", "余额不足");
                    break;
                }
                case 3: {
                    Log.i("guoguo", "该订单已经完成");
                    break;
                }
                case 4: {
                    Log.i("guoguo", "用户取消");
                    break;
                }
                case 5: {
                    Log.i("guoguo", "服务器错误");
                    break;
                }
                case 6: {
                    Log.i("guoguo", "后台正在轮循购买");
                    break;
                }
                case 7: {
                    Log.i("guoguo", "后台购买成功");
                    break;
                }
                case 8: {
                    Log.i("guoguo", "后台购买超时");
                    break;
                }
                case 1000: {
                    Log.i("guoguo", "其他错误");
                    break;
                }
                case -1: {
                    Log.i("guoguo", "无登陆");
                    break;
                }
                case -2: {
                    Log.i("guoguo", "参数错误");
                    break;
                }
                default: {
                    Log.i("guoguo", "fail ");
                    break;
                }
            }
        }
    };
}
