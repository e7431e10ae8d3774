/*
 * Runs a server call on a new thread and hands the result string to the registered screens on the
 * main thread. The login fields and the listener list are static, so they are shared state. Set
 * them before startThread.
 */
package com.garvavia.any.phone.data.service;

import android.os.Handler;
import android.os.Looper;

import com.garvavia.any.phone.data.IWeiboActivity;
import com.garvavia.any.phone.data.util.SendRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料用户登录: 在后台线程请求服务器, 然后在界面线程调用各界面的 refresh(1, 结果)
 * 结果 "1" 成功, "3" 连接失败, 其它为用户名或密码不正确
 */
public class ThreadService {
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String serverAddress;

	/**
	 * The fields are read at the moment of this call, not later.
	 */
	public static void startThread() {
		request(allActivity, serverAddress, "Login", "username", username, "password", password);
	}

	/**
	 * 后台发送请求, 结果交给 all 中各界面的 refresh(1, 结果) 后清空 all (EnrollAccService 也用)
	 */
	static void request(final List<IWeiboActivity> all, final String addr,
			final String function, final String... form) {
		// Bound to the main looper, so refresh runs on the UI thread whichever thread calls
		// request.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String result = SendRequestManager.sendResultRequest(addr,
						function, form);
				handler.post(new Runnable() {
					public void run() {
						// The list is copied and cleared before notifying. A screen can
						// re-register inside refresh without being wiped or disturbing the loop,
						// and each registered screen gets one call per request.
						List<IWeiboActivity> list = new ArrayList<IWeiboActivity>(all);
						all.clear();
						for (IWeiboActivity activity : list) {
							activity.refresh(1, result);
						}
					}
				});
			}
		}.start();
	}
}
