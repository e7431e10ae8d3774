/*
 * Lets the user choose video resolution, bit rate and picture quality with radio buttons, and
 * start a program-list update. Each choice is copied into a TextView label. onPause saves the four
 * labels' text to SharedPreferences, and onCreate reads it back into the labels and, through
 * JudgeRadio, into the checked buttons. The stored values are therefore button display texts,
 * which JudgeRadio compares with fixed strings. The update button runs SendRequestManager off the
 * main thread and, on success, shows when the program list file was last modified.
 */
package com.garvavia.any.phone.view.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.util.SendRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BrokeSetupActivity extends Activity
{	
	private ImageButton back,search;
	private TextView title;
	private TextView ratioTextView,rateTextView,picTextView,timeTextView;
	private RadioGroup radioGroup_rate,radioGroup_pic;
	private RadioButton radioButton0,radioButton1;
	private RadioButton radioButton_rate_0,radioButton_rate_1,radioButton_rate_2;
	private RadioButton radioButton_pic_0,radioButton_pic_1,radioButton_pic_2;
	private Button timeButton;
	/**
	 * Name of the preference file that holds the keys videoSize, videoCode, savepic and time.
	 */
	public static final String PREFERENCES_NAME="JWZT_SetUpConfiguration";
	private SharedPreferences MyPreferences;
	private String videoSize,videoCode,savepic;
	
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brokesetup);
		// StrictMode exists from API 9, so only devices above FROYO (API 8) set it. The thread
		// policy only logs disk and network access on this thread, while the VM policy kills the
		// process when a SQLite object leaks.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.FROYO)
		{        	
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectDiskReads() 
            .detectDiskWrites() 
            .detectNetwork() 
            .penaltyLog() 
            .build()); 
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectLeakedSqlLiteObjects() 
            .penaltyLog() 
            .penaltyDeath() 
            .build()); 
		}
		findView();
		// A key that was never stored reads as "", which shows as a blank label; an empty
		// videoSize is displayed as "高清" instead.
		MyPreferences=getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		videoSize=MyPreferences.getString("videoSize", "");
		videoCode=MyPreferences.getString("videoCode", "");
		savepic=MyPreferences.getString("savepic", "");
		if(videoSize.equals(""))
			ratioTextView.setText("高清");
		else
			ratioTextView.setText(videoSize);
		rateTextView.setText(videoCode);
		picTextView.setText(savepic);
		timeTextView.setText(MyPreferences.getString("time", ""));
		// Must run after findView and after the labels are set. Checking a button inside a
		// RadioGroup fires rateListener or picListener, which overwrite the label with that
		// button's text; for example, an empty videoCode checks radio_rate_2, and the label then
		// shows that button's text.
		JudgeRadio();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saves the displayed label text on every pause; commit writes synchronously before the
		// method continues.
		MyPreferences.edit().putString("videoSize", ratioTextView.getText().toString()).putString("videoCode", rateTextView.getText().toString())
				.putString("savepic", picTextView.getText().toString()).putString("time", timeTextView.getText().toString()).commit();
		MobclickAgent.onPause(this);
	}
	
	private void findView()
	{
		back=(ImageButton)findViewById(R.id.top_back);
		back.setOnClickListener(backClickListener);
		
		title=(TextView)findViewById(R.id.top_title);
		title.setText("爆料设置");
		
		search=(ImageButton)findViewById(R.id.top_search);
		search.setOnClickListener(searchClickListener);
		
		ratioTextView=(TextView)findViewById(R.id.ratioText);
		radioButton0=(RadioButton)findViewById(R.id.radio0);
		radioButton1=(RadioButton)findViewById(R.id.radio1);
		radioButton0.setOnClickListener(ratioClikListener);
		radioButton1.setOnClickListener(ratioClikListener);
		
		rateTextView=(TextView)findViewById(R.id.rateText);
		radioGroup_rate=(RadioGroup)findViewById(R.id.radioGroup2);
		radioGroup_rate.setOnCheckedChangeListener(rateListener);
		radioButton_rate_0=(RadioButton)findViewById(R.id.radio_rate_0);
		radioButton_rate_1=(RadioButton)findViewById(R.id.radio_rate_1);
		radioButton_rate_2=(RadioButton)findViewById(R.id.radio_rate_2);
		
		picTextView = (TextView) findViewById(R.id.pictureText);
		radioGroup_pic=(RadioGroup)findViewById(R.id.radioGroup3);
		radioGroup_pic.setOnCheckedChangeListener(picListener);
		radioButton_pic_0 = (RadioButton) findViewById(R.id.radio_pic_0);
		radioButton_pic_1 = (RadioButton) findViewById(R.id.radio_pic_1);
		radioButton_pic_2 = (RadioButton) findViewById(R.id.radio_pic_2);
		
		timeTextView=(TextView)findViewById(R.id.timeText);
		timeButton=(Button)findViewById(R.id.updateTime);
		timeButton.setOnClickListener(updateListener);
	}
	
	private View.OnClickListener backClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener searchClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent=new Intent();
			intent.setClass(BrokeSetupActivity.this,SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	/**
	 * The handler itself checks the tapped resolution button, unchecks the other, and copies the
	 * tapped button's text into the label.
	 */
	private View.OnClickListener ratioClikListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId()) {
			case R.id.radio0:
				radioButton0.setChecked(true);
				ratioTextView.setText(radioButton0.getText());
				radioButton1.setChecked(false);
				break;
			case R.id.radio1:
				radioButton1.setChecked(true);
				ratioTextView.setText(radioButton1.getText());
				radioButton0.setChecked(false);
				break;
			}
		}
	};
	
	/**
	 * Three separate checks; an id that matches none of the three buttons leaves the label
	 * unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener rateListener=new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.radio_rate_0)
				rateTextView.setText(radioButton_rate_0.getText());
			if (checkedId == R.id.radio_rate_1)
				rateTextView.setText(radioButton_rate_1.getText());
			if (checkedId == R.id.radio_rate_2)
				rateTextView.setText(radioButton_rate_2.getText());
		}
	};
	
	private RadioGroup.OnCheckedChangeListener picListener=new RadioGroup.OnCheckedChangeListener()
	{
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			if (checkedId == R.id.radio_pic_0)
				picTextView.setText(radioButton_pic_0.getText());
			if (checkedId == R.id.radio_pic_1)
				picTextView.setText(radioButton_pic_1.getText());
			if (checkedId == R.id.radio_pic_2)
				picTextView.setText(radioButton_pic_2.getText());
		}
	};
	
	private View.OnClickListener updateListener=new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// The request runs on a worker thread; its result is shown on the UI thread.
			new AsyncTask<Object, Object, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Object... params)
				{
					// The boolean result of the request is passed to onPostExecute on the UI
					// thread.
					return SendRequestManager.sendProgramRequest("mobile.example:8282");
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					// On success the label shows the file time in brackets; if the file is
					// missing, getModifiedTime returns "" and the brackets are empty.
					if(result==true)
					{
						timeTextView.setText("【"+getModifiedTime()+"】");
						DisplayToast("栏目更新成功");
					}
					else
					{
						DisplayToast("栏目更新失败");
					}
				}
			}.execute();
		}
	};
	
	/**
	 * Formats the last-modified time of Anyang/program/programList.xml under external storage as
	 * year-month-day hour:minute:second, or returns "" if the file does not exist.
	 */
	public String getModifiedTime()
	{
		String timestr="";
		Calendar cal = Calendar.getInstance();
		File file=Environment.getExternalStorageDirectory();
		String path=file.getAbsolutePath()+"/Anyang/program/programList.xml";
		File program=new File(path);
		if(program.exists())
		{
			long time=program.lastModified();
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cal.setTimeInMillis(time);
			timestr=formatter.format(cal.getTime());
		}
		return timestr;
	}
	
	public void DisplayToast(String message)
	{
	    Toast toast=Toast.makeText(this, message, Toast.LENGTH_SHORT);
	    // Places the toast at the top of the screen, 220 pixels down.
	    toast.setGravity(Gravity.TOP, 0, 220);
	    toast.show();
	}
	
	private void JudgeRadio()
	{
		// "标清" checks radio0 and "高清" checks radio1; any other value, including an empty one,
		// leaves both buttons as the layout defines them.
		if("标清".equals(videoSize))
		{
			radioButton0.setChecked(true);
			radioButton1.setChecked(false);
		}
		else if("高清".equals(videoSize))
		{
			radioButton0.setChecked(false);
			radioButton1.setChecked(true);
		}
		// An unmatched bit rate, including an empty one, falls through to the third button.
		if("300 K".equals(videoCode))
			radioButton_rate_0.setChecked(true);
		else if("500 K".equals(videoCode))
			radioButton_rate_1.setChecked(true);
		else
			radioButton_rate_2.setChecked(true);
		// An unmatched picture setting, including an empty one, falls through to the middle
		// button.
		if("低清".equals(savepic))
			radioButton_pic_0.setChecked(true);
		else if("高清".equals(savepic))
			radioButton_pic_2.setChecked(true);
		else
			radioButton_pic_1.setChecked(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen with the right-slide animation, and the event is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
