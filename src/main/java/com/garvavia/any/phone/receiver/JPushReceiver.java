/*
 * Saves a pushed message and its article id in shared preferences and sets a flag. It then brings
 * the main screen forward, all on the receiving thread.
 */
package com.garvavia.any.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvavia.any.phone.view.ui.MainActivity;

import org.json.JSONObject;

/**
 * 接收 JPush 的自定义消息（cn.jpush.android.intent.MESSAGE_RECEIVED）：把消息内容和文章 id 存入 "message"，置 JSPUSHISRIGHT/ISOK，
 * 再打开首页，由 MainActivity.dealJPush 查找并显示该文章。设置里关闭推送（tuisong/tuisongkaiguan 为 guan）时不做任何事。
 */
public class JPushReceiver extends BroadcastReceiver {
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the exact value "guan" turns handling off; a missing preference counts as on.
		if ("guan".equals(context.getSharedPreferences("tuisong", Context.MODE_PRIVATE).getString("tuisongkaiguan", null))) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String newsId = null;
		try {
			// The extra holds JSON. If it is missing, malformed or has no news_id, newsId stays
			// null and the message text is still stored.
			newsId = new JSONObject(bundle.getString(EXTRA_EXTRA)).optString("news_id", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes at once, so the values are saved before MainActivity is started below.
		context.getSharedPreferences("message", Context.MODE_PRIVATE).edit()
				.putString("content", bundle.getString(EXTRA_MESSAGE))
				.putString("news_id", newsId).commit();
		context.getSharedPreferences("JSPUSHISRIGHT", Context.MODE_PRIVATE).edit()
				.putBoolean("ISOK", true).commit();
		Intent main = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP removes
		// screens above an existing MainActivity instead of stacking another one.
		main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(main);
	}
}
