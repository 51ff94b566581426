/*
 * Hosts the Unity game and links it to a login and payment SDK: Unity calls the public methods by
 * name, and each one that touches the SDK or builds a dialog posts its work to the UI thread.
 * Login results go back to Unity through OnLoginFinish, which packs the id into a pipe-separated
 * string for the "Global" object. The lifecycle callbacks send resume and pause timestamps and the
 * exit event to that same object. The Handler field shows a restart dialog when a login result is
 * "0". onCreate warns when memory is low and may start another copy of this activity, depending on
 * how many activities its task holds.
 */
package com.alderel.wxsgz.guopan;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.cy.utils.CyConstants;
import com.cy.xxsdk.ChuangYou;
import com.cy.xxsdk.CyXXListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	private long mTimeBefore = 0;
	private long mTimeAfter = 0;
	private long exitTime = 0;
	protected boolean initFinish;
	
	/**
	 * Message codes for mHandler; only HIDE_FLOATVIEW does any work, and SHOW_FLOATVIEW is
	 * accepted but ignored.
	 */
	private final int SHOW_FLOATVIEW = 1;
	private final int HIDE_FLOATVIEW = 2;

	protected static final String TAG = "MJLW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 激活设置屏幕,以正常运行程序，不至于锁屏状态。
		
		// GetAvailMemory truncates to whole megabytes, so this fires below 50 MB. For example,
		// 52,428,799 bytes gives 49. The dialog does not block, so onCreate goes on to the
		// needStartApp check at once, and the OK button only finishes the activity.
		if (GetAvailMemory() < 50) {

			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			    	   finish();
			       }
			   });
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("当前可用内存过小，可能影响游戏的正常运行，请清理内存以获得更好的游戏体验。");
			builder.show();
		}		
		// True when this app's task holds exactly one activity or no matching task is found; in
		// that case a second MainActivity is started on top.
		if (needStartApp()) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
	}
	
	public long GetAvailMemory() {// 获取android当前可用内存大小(MB)  
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
        MemoryInfo mi = new MemoryInfo();  
        am.getMemoryInfo(mi);  
	    // Integer division drops the remainder, for example 157,286,400 bytes / 1,048,576 = 150.
	    return mi.availMem / (1024 * 1024);  
    }  
 
	/**
	 * activity启动时被调用,判断是否需要再启动本activity
	 * 
	 * @return false表示本应用的任务中已有多个activity; 其余情况(任务中只有一个activity或未找到本应用的任务)返回true
	 */
	private boolean needStartApp() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Up to 1024 tasks are listed, and the first task whose base activity belongs to this
		// package decides the result.
		List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1024);

		if (!appTask.isEmpty()) {
			String ourAppPackageName = this.getPackageName();

			int size = appTask.size();

			for (int i = 0; i < size; i++) {
				RunningTaskInfo runningTaskInfo = appTask.get(i);

				if (ourAppPackageName.equals(runningTaskInfo.baseActivity.getPackageName())) {
					// For example, numActivities of 2 returns false, so onCreate starts nothing.
					return runningTaskInfo.numActivities == 1;
				}
			}
		}

		return true;
	}
	
	// unity回调获取渠道ID
	public String GetChannelID() {
		Log.d(TAG,"InGetChannelIDitSDK");
		Log.d(TAG, "GetChannelID-------------- " + CyConstants.MARKETID);
		// Concatenating with "" turns MARKETID into a String whatever its type.
		return "" + CyConstants.MARKETID;
	}

	// unity回调SDK初始化
	public void InitSDK() {
		// The SDK init runs on the current activity's UI thread rather than on the calling thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.e("MJLW", "InitSDK--------------------SDK基本信息----------------------------");
				ChuangYou.getInstance().initSDK(MainActivity.this);
			}

		});
	}

	// 切换账号
	public void OnSwitchAccount() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChuangYou.getInstance().login(new CyXXListener() {

					@Override
					public void onFinish(String param) {
						// param为"0"表示登录失败

						Log.d("MJLW", "OnSwitchAccount---------------------" + param);
						// Success needs a non-null, non-empty value other than "0", and that value
						// is forwarded as the open id. A null param skips both branches and ends
						// at the toast.
						if (param != null && param.length() > 0 && !param.equals("0") && !param.equals("")) {
							Log.d("MJLW", "登陆成功====================");
							OnLoginFinish(param);
						} else if ("0".equals(param)) {

							// On "0", the dialog's OK finishes this activity and then relaunches
							// the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP.
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("系统提示");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
									Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 设置启动模式
									startActivity(i);
								}
							});
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setMessage("需要重启客户端完成当前操作");
							builder.show();
						} else {
							Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		});

	}

	// 登陆
	public void OnLogin() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("OnReLogin-------------", "调用sdk---------------------");
				ChuangYou.getInstance().login(new CyXXListener() {

					@Override
					public void onFinish(String param) {
						// param为"0"表示登录失败

						Log.d("MJLW", "---------------------" + param);
						if (param != null && param.length() > 0 && !param.equals("0") && !param.equals("")) {
							Log.d("MJLW", "登陆成功====================");
							OnLoginFinish(param);
						} else if ("0".equals(param)) {
							// Unlike OnSwitchAccount, the "0" case goes through mHandler, whose
							// dialog cannot be cancelled and kills the process after relaunching.
							mHandler.sendEmptyMessage(HIDE_FLOATVIEW);
						} else {
							Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		});
	}

	public void OnLoginFinish(String openID) {
		Log.d(TAG, "result登陆---------------" + openID);
		Log.d("MJLW", "OnLoginFinish-------------------" + openID);
		// Builds "openID|111111111111111111|7", for example "abc" becomes
		// "abc|111111111111111111|7", and passes it to Global.SendLoginInfo.
		String m_strLogin = openID + "|" + "111111111111111111" + "|" + 7;

		UnityPlayer.UnitySendMessage("Global", "SendLoginInfo", m_strLogin);
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so messages
	 * sent from the SDK callbacks are handled there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Builder builder = null;
			switch (msg.what) {
			case HIDE_FLOATVIEW:
				Log.e("---------------", "AAAAAAAA--------");
				builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("系统提示");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The relaunch intent is issued before the process is killed, so the
						// restart is requested first and this process ends afterwards.
						Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 设置启动模式
						startActivity(i);

						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("需要重启客户端完成当前操作");
				builder.show();
				break;
			case SHOW_FLOATVIEW:
				break;
			}
		}
	};

	// 退出SDK登陆框
	public void OnExit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "onExit登陆---------------");
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage("确认要退出么？");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Order: SDK logout, then dismiss and finish, then bring the Home screen
						// forward, and finally System.exit(0) ends the process.
						ChuangYou.getInstance().logout();
						dialog.dismiss();
						finish();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}

		});
	}
	
	// 断线重连
	public void OnReLogin() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("OnReLogin-------------","调用sdk的登陆---------------------");
				
				// No SDK call is made here; the open id already cached in CyConstants goes through
				// the same three-way split as OnLogin.
				String openid = CyConstants.openid;
				if(openid!=null&&openid.length()>0&&!openid.equals("")&&!openid.equals("0")){
					Log.d("MJLW", "loginsuccess===================="+openid);	
					Log.d("MJLW", 	"登陆成功====================");
					OnLoginFinish(openid);
				}else if("0".equals(openid)){
					mHandler.sendEmptyMessage(HIDE_FLOATVIEW);
				}
				else{
					Log.e("MJLW", "InitSDK--------------------33333-----------------------");
					Toast.makeText(getApplicationContext(), "参数错误", Toast.LENGTH_SHORT).show();
				}
		  } });
		}

	/** 用户切入会触发该函数 */
	@Override
	protected void onResume() {
		super.onResume();   //Call the superclass method first

		Log.d(TAG, 	"onResume:" + String.valueOf(mTimeBefore));
		if (UnityPlayer.currentActivity != null && initFinish) {
	           Log.d(TAG, "切入前台");
	     }
		// mTimeAfter holds epoch milliseconds and is sent to Unity as a decimal string; onPause
		// overwrites the same field.
		mTimeAfter = Calendar.getInstance().getTimeInMillis();
		UnityPlayer.UnitySendMessage("Global","OnRunInResume",String.valueOf(mTimeAfter));
	}

	/** 用户切出会触发该函数 */
	@Override
	protected void onPause() {
		super.onPause();
		
		 if (UnityPlayer.currentActivity != null && initFinish) {
	           Log.d(TAG, "切入后台");
	        }
		
		mTimeAfter = Calendar.getInstance().getTimeInMillis();
		UnityPlayer.UnitySendMessage("Global","OnRunInPause",String.valueOf(mTimeAfter));
		Log.d(TAG, 	"onPause:" + String.valueOf(mTimeAfter));
	}

	/**
	 * 游戏退出时调用
	 */
	
	protected void onDestroy() {
		
		// The message is sent before super.onDestroy() runs, while the Unity player is still in
		// place.
		UnityPlayer.UnitySendMessage("Global", "OnExitGame",
		"onDestroy");

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 接收unity传过来的参数　调用SDK的支付的方法
	public void Pay(final String serverID, final String price,final String goodsName, final String goodsDesc) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// goodsDesc is not passed on, and the SDK receives price first, then serverID,
				// then goodsName, which differs from this method's parameter order.
				ChuangYou.getInstance().pay(price, serverID,goodsName);
			}
		});
	}

	/**
	 * Returns four pipe-separated fields, "deviceID|model|brand|mac". For example, with no id and
	 * no MAC it returns "UnKnown|X1|Y|".
	 */
	public String getBasicInfo() {
		Log.d(TAG, "获取设备id---------------------------------");
		StringBuffer sb = new StringBuffer();

		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = telephonyManager.getDeviceId();

		// A missing or blank id, or the one fixed value checked here, is reported as "UnKnown" so
		// the first field is never empty.
		if (deviceID == null || deviceID.equals("") || deviceID.equals("000000000000000")) {
			deviceID = "UnKnown";
		}

		String deviceName = Build.MODEL;
		Log.d(TAG, "" + deviceName + "---------------------设备名称------------");
		String deviceBrand = Build.BRAND;
		Log.d(TAG, "" + deviceBrand + "---------------------deviceBrand------------");

		sb.append(deviceID + "|" + deviceName + "|" + deviceBrand);

		sb.append("|" + GetMacAddressString());

		Log.d(TAG, "" + sb.toString() + "---------------------------设备信息");
		return sb.toString();
	}

	private String GetMacAddressString() {
		Log.d(TAG, "获取设备地址---------------------");
		WifiManager wifiManager = (WifiManager) this.getSystemService(
				Context.WIFI_SERVICE);
		// Stays "" when the Wi-Fi service, the connection info or the MAC is absent, which leaves
		// the last field of getBasicInfo empty.
		String deviceMacAddr = "";
		if (wifiManager != null) {

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				if (wifiInfo.getMacAddress() == null
						|| wifiInfo.getMacAddress().equals("")) {
					deviceMacAddr = "";
				} else
					deviceMacAddr = wifiInfo.getMacAddress();
			}
		}

		return deviceMacAddr;
	}
}
