/*
 * Shortens the share text for the two microblog platforms before it is shared.
 */
package com.garvavia.any.phone.view.weibo;

import java.util.HashMap;

import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * 分享内容按平台调整：新浪微博、腾讯微博一条最多140字，超出的部分截去并以"..."结尾。
 */
public class ShareContentCustomize implements ShareContentCustomizeCallback {
	private static final int WEIBO_MAX = 140;

	@Override
	public void onShare(String platform, HashMap<String, Object> params) {
		if ("SinaWeibo".equals(platform) || "TencentWeibo".equals(platform)) {
			String text = (String) params.get("text");
			// Length counts Java chars. A 150-char text becomes its first 137 chars plus "...",
			// exactly 140; a text of 140 or fewer is left unchanged.
			if (text != null && text.length() > WEIBO_MAX) {
				params.put("text", text.substring(0, WEIBO_MAX - 3) + "...");
			}
		}
	}
}
