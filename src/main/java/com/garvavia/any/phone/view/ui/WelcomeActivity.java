/*
 * Checks at start-up whether a cached copy of the main XML exists. If it does, LoadMainService is
 * started and MainActivity opens at once; if not, the XML is downloaded on a background thread
 * first. toMain is the single exit on both paths.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.service.LoadMainService;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;

import java.io.File;

/**
 * 启动页：首次安装时下载栏目列表，已有缓存时由 LoadMainService 在后台更新，然后进入首页。
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// The cache file is named by the hashCode of Urls.BASIC_URL under Urls.getDir, e.g. a hash
		// of 12345 gives getDir + "12345.xml", and a negative hash gives a name starting with "-".
		File file = new File(Urls.getDir + String.valueOf(Urls.BASIC_URL.hashCode()) + ".xml");
		if (file.exists()) {
			startService(new Intent(this, LoadMainService.class));
			toMain();
		} else {
			new AsyncTask<Object, Object, Integer>() {
				@Override
				protected Integer doInBackground(Object... params) {
					return DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL);
				}

				@Override
				protected void onPostExecute(Integer result) {
					toMain();
				}
			}.execute();
		}
	}

	private void toMain() {
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// finish() drops the splash screen from the back stack, so Back from MainActivity does not
		// return to it.
		finish();
	}
}
