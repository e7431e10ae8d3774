/*
 * Full-screen player for the stream URL passed in the "playUrl" extra. onCreate sets the window
 * flags, strips line breaks from the URL, binds the views, installs the player listeners and then
 * starts playback. A cover image is hidden once the player is prepared or reports an error, and
 * the activity finishes when playback completes. The back key opens a confirmation dialog that
 * nulls videoView and finishes.
 */
package com.garvavia.any.phone.view.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garvavia.any.phone.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @className: RtspActivity
 * @description: 播放直播
 *
 */
public class RtspActivity extends Activity
{
	/**
	 * Set to null by the exit dialog, which is why onResume checks it before resuming.
	 */
	private VideoView videoView;
	private String rtspUrl = null;
	private ImageView imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // 隐藏标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // 保持屏幕常亮并设置全屏
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    getWindow().setFlags(   
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN,    
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		// requestWindowFeature above must be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		setContentView(R.layout.play_move);//加载 界面文件
		// getStringExtra returns null when "playUrl" is missing, so callers must supply it. A
		// value ending in \r\n loses both characters here.
		rtspUrl = getIntent().getStringExtra("playUrl").replaceAll("\r", "").replaceAll("\n", "");
		
		findView();//寻找控件
		
		initView();//初始化控件
		//播放直播
		play(rtspUrl);
	}
	
	//友盟统计周期
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		if(videoView!=null)
		{
			videoView.resume();
		}
		MobclickAgent.onResume(this);
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO) 
	@Override  
	public void onBackPressed() 
	{      
		super.onBackPressed();
		this.finish();
	} 
	
	/**
	* 寻找控件 
	*/
	private void findView() 
	{
		videoView = (VideoView) findViewById(R.id.rtsp_player);
		imageview=(ImageView)findViewById(R.id.videoimageview);
	}
	
	/**************************************初始化界面控件*********************************************/
	private void initView() 
	{
		// The anonymous subclass adds nothing to the stock MediaController.
		videoView.setMediaController(new MediaController(this){});//设置播放控制按钮
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
			@Override
			public void onPrepared(MediaPlayer mp) 
			{
				//准备完成后隐藏封面图
				videoView.setBackgroundDrawable(null);
				imageview.setVisibility(View.GONE);
			}
		});
		// Returning false lets VideoView go on handling the touch, so taps still show its
		// controller.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//保持全屏
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				return false;
			}
		});
		//播放出错
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.setBackgroundDrawable(null);
				imageview.setVisibility(View.GONE);
				// Returning false means VideoView continues with its own error handling after the
				// cover is hidden.
				return false;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
		        //播放完成后关闭界面
				RtspActivity.this.finish();
			}
		});
	}
	
	private void play(String rstpUrl) 
	{
		videoView.setVideoURI(Uri.parse(rtspUrl));
		videoView.requestFocus();
		videoView.start();
		// start() only asks for playback, and isPlaying() is true only once playback has actually
		// begun.
		if(videoView.isPlaying())
		{
			System.out.println(rtspUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{  
		// A repeat count of 0 means holding the key shows the dialog only once. This method
		// returns false for every key and never calls super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RtspActivity.this)
					.setTitle("是否退出播放");
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setNeutralButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Clearing videoView before finish makes the null check in onResume
							// skip resume().
							videoView = null;
							RtspActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		return false;
	}
}
