/*
 * Logs a user into the game server on a worker thread and marks them online; a rejected login is
 * posted to a handler, which registers the account and tries once more. Both paths store the
 * server's user id in CyConstants.userId for later online and offline calls.
 */
package com.cy.utils;

import android.os.Handler;
import android.os.Message;

public class LoginUtils {

	/***
	 * 2.进行登陆
	 * 
	 * @param userName
	 */
	public static void userLogin(final String userName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String re = CommitUtils.login(userName, "111111");

				// Replies are semicolon-separated with the status first; "1000" counts as success
				// and the second field is the numeric user id, e.g. "1000;42" sets userId to 42. A
				// null or empty reply does nothing.
				if (re != null && !re.equals("")) {
					System.out.println(re + "第一次先登陆");
					String[] ss = re.split(";");
					System.out.println(ss[0] + "ss[0]");
					if (ss[0].equals("1000")) {
						// 3.登陆成功后，进行上线标识
						CyConstants.userId = Integer.parseInt(ss[1]);
						String res = CommitUtils.user_On(CyConstants.GAME_TYPE,
								CyConstants.userId, "",
								CyConstants.MARKETID+"");
						System.out.println(res + "登陆成功，上线成功");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = userName;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = userName;
						handler.sendMessage(msg);
					}
				}
			}

		}).start();

	}

	/***
	 * 登陆失败后，再进行注册，再进行登陆
	 */
	public static void userRegister(final String userName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("登陆失败后，调用 注册");
				String result = CommitUtils.register(userName, "111111", "",
						CyConstants.MARKETID, CyConstants.GAME_TYPE, "1");
				System.out.println(result + "注册结果");
				// A null result stops here; if the retried login after a successful register is
				// rejected, no further registration is attempted.
				if (result == null) return;
				String[] ss = result.split(";");
				if (ss[0].equals("1000")) {
					String re = CommitUtils.login(userName, "111111");
					System.out.println(re + "注册成功，登陆结果");
					if (re != null && !re.equals("")) {
						String[] ss1 = re.split(";");
						// 再次登陆成功
						if (ss1[0].equals("1000")) {
							System.out.println("再次登陆成功" + ss1[1]);
							CyConstants.userId = Integer.parseInt(ss1[1]);
							String res = CommitUtils.user_On(
									CyConstants.GAME_TYPE, CyConstants.userId,
									"",CyConstants.MARKETID + "");
							System.out.println(res + "上线结果 ");
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 登陆失败（what == 1）时进行注册
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;

			case 1:
				String username = (String) msg.obj;
				userRegister(username);
				break;

			case 2:
				break;

			default:
				break;
			}
		}
	};

}
