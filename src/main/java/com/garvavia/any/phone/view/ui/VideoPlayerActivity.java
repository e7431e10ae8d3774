/*
 * Plays the address passed in the "path" extra full-screen in a VideoView, with a play/pause
 * button and the "title" extra as the caption. onCreate sets the window flags before
 * setContentView, cleans the path, wires the listeners and then starts playback. updatePausePlay
 * keeps the button icon and its label in step with isPlaying after each start or pause. A playback
 * error shows a toast and closes the screen, and reaching the end also closes it.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播/广播播放：全屏VideoView播放"path"(去掉换行)，控制条显示"title"，可暂停/继续。
 */
public class VideoPlayerActivity extends Activity {
	private VideoView mVideoView;
	private ImageButton mPlayPause;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView or the platform throws; the
		// keep-screen-on and fullscreen flags are set at the same point.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);
		// Every \r and \n anywhere in the string is removed, not only at the ends, so a value such
		// as "ab\r\ncd" becomes "abcd" before Uri.parse sees it.
		path = getIntent().getStringExtra("path").replaceAll("\r", "").replaceAll("\n", "");
		((TextView) findViewById(R.id.mediacontroller_file_name)).setText(getIntent().getStringExtra("title"));
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mPlayPause = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
				updatePausePlay();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			// Returning true marks the error as handled, so VideoView shows no dialog of its own
			// and does not call the completion listener.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ShowToast.Showtoasts(VideoPlayerActivity.this, getString(R.string.VideoView_error_title));
				finish();
				return true;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setVideoURI(Uri.parse(path));
		mVideoView.requestFocus();
		mVideoView.start();
		// Called right after start(); while the stream is still preparing, isPlaying is false, so
		// the play icon can show at first.
		updatePausePlay();
	}

	/**
	 * Both the icon and the label read isPlaying at call time; the layout must contain
	 * android.R.id.text1 or findViewById returns null.
	 */
	private void updatePausePlay() {
		mPlayPause.setImageResource(mVideoView.isPlaying() ? R.drawable.mediacontroller_pause_button
				: R.drawable.mediacontroller_play_button);
		((TextView) findViewById(android.R.id.text1)).setText(mVideoView.isPlaying() ? "暂停" : "播放");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
