/*
 * Registers a user by passing the stored name, password and email to ThreadService.request under
 * the Register function.
 */
package com.garvavia.any.phone.data.service;

import com.garvavia.any.phone.data.IWeiboActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 爆料用户注册: 在后台线程请求服务器, 然后在界面线程调用各界面的 refresh(1, 结果)
 * 结果 "1" 成功, "3" 连接失败, "10" 用户已存在, "11" 邮箱已使用
 */
public class EnrollAccService {
	public static List<IWeiboActivity> allActivity = new ArrayList<IWeiboActivity>();
	public static String username;
	public static String password;
	public static String emailStr;
	public static String serverAddress;

	/**
	 * Set username, password, emailStr and serverAddress, and add listeners to allActivity, before
	 * calling this. The list is emptied once the result is delivered.
	 */
	public static void startThread() {
		ThreadService.request(allActivity, serverAddress, "Register", "username", username,
				"password", password, "email", emailStr);
	}
}
