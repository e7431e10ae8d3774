/*
 * Login screen that sends the typed account and password, together with a server address kept in
 * shared preferences, to ThreadService and then handles the result code given to refresh. onCreate
 * writes a fixed server address into the preferences, and checkLogin reads it back. checkLogin
 * then shows the progress dialog through LoginThread and, when both fields are non-empty,
 * registers this activity with ThreadService, sets its static credentials and calls startThread().
 * refresh reads the code from param[1]. On "1" it saves the address and credentials, then either
 * returns RESULT_OK or opens EditorBrokeActivity; every other code cancels the dialog and shows a
 * message. The field pd is shared between checkLogin and refresh, so refresh expects checkLogin to
 * have run first.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.IWeiboActivity;
import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.service.ThreadService;
import com.umeng.analytics.MobclickAgent;

/****
 * 登录
 */
public class RingUpActivity extends Activity implements IWeiboActivity,View.OnClickListener 
{
	//定义类的常量
	public static final int UI_REFRESH_STATUS = 1;
	
	private EditText accountEdi;
	private EditText passWordEdi;
	private Button ringUp;
	private Button register;
	private ImageView back;
	private InputMethodManager imm;
	
	/**
	 * Read from preferences in checkLogin and written back to the same key when refresh gets code
	 * "1".
	 */
	private String address;
	/**
	 * Value of the "SETTING" extra; when it is "JWZT", a successful login returns a result to the
	 * caller instead of opening EditorBrokeActivity.
	 */
	private String setting;
	/**
	 * Stays null until LoginThread.run() creates it, so every pd.cancel() in checkLogin and
	 * refresh needs a prior checkLogin call.
	 */
	public ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringup);
		//获取上一个页面跳转过来的值
		setting = getIntent().getStringExtra("SETTING"); 
		System.out.println("RingUpActivity SETTING:"+setting);
		
		//用于隐藏软键盘
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		//保存服务器地址
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // This runs on every onCreate and overwrites any saved address, so checkLogin reads a
        // non-empty address afterwards.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("mobileServerIpAddress", "m.portal.example:8282");
        editor.commit();
		//调用初始化方法
		findView();
	}
	
	
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计页面使用情况
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 当软键盘出现时，点击输入框以外的区域软键盘自动消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Only ACTION_DOWN hides the keyboard, and every event is still passed to super.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			System.out.println("down");
			//关掉软键盘
			if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null)
			{
				// The getCurrentFocus() checks above avoid a NullPointerException when no view has
				// focus or the view is not attached to a window.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 初始化界面
	 */
	private void findView()
	{
		accountEdi=(EditText)findViewById(R.id.login_edit_account);
		
		passWordEdi=(EditText)findViewById(R.id.login_edit_pwd);
		//登录按钮
		ringUp=(Button)findViewById(R.id.login_btn_login);
		//注册按钮
		register=(Button)findViewById(R.id.login_btn_reg);
		//返回按钮
		back=(ImageView)findViewById(R.id.backBut);
		back.setOnClickListener(this);
		ringUp.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.backBut://返回
			finish();
			break;
		case R.id.login_btn_reg://注册
			Intent intent=new Intent(RingUpActivity.this,EnrollAccActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn_login://登录
			checkLogin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录：点击登录后，首先判断输入的帐号是否为空，密码是否为空
	 */
	public void checkLogin()
	{
		LoginThread lThread=new LoginThread();
		// run() is called directly rather than on a new Thread, so the dialog is created and shown
		// on the UI thread before any field is checked.
		lThread.run();
		SharedPreferences prefs=getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		address=prefs.getString("mobileServerIpAddress", "");
		String userName=accountEdi.getText().toString();
		String password=passWordEdi.getText().toString();
		System.out.println("登录地址:"+address+"用户名:"+userName);
		// The checks run in order address, user name, password, and the first empty one decides
		// which message is shown.
		if(address!=""&&!("").equals(address))
		{
			if(userName!=""&&!("").equals(userName))
			{
					if(password!=""&&!("").equals(password))
					{
						// The static fields are set before startThread() so the work it starts
						// sees these credentials and this activity in allActivity.
						ThreadService.allActivity.add(RingUpActivity.this);
						ThreadService.username=userName;
						ThreadService.password=password;
						ThreadService.serverAddress=address;
						ThreadService.startThread();
					}
					else
					{
						pd.cancel();
						showDialog("提示","对不起，请输入密码！");
					}
			}
			else
			{
				pd.cancel();
				showDialog("提示","对不起，请输入用户名！");
			}
		}
	}
	/**
	 * Only builds and shows pd; checkLogin runs it synchronously.
	 */
	public class LoginThread implements Runnable
	{
		@Override
		public void run() 
		{
			pd = new ProgressDialog(RingUpActivity.this);
	        pd.setMessage("正在登录...");
	        pd.show();
		}
	}
	
	/**
	 * 显示对话框 
	 * @param title
	 * @param mess 
	 */
	public void showDialog(String title,String mess)
	{
		// Both buttons have empty handlers, so either one just closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(mess)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		})
		.show();
	}

	/**
	 * One preferences file holds the server address, the user name and the password.
	 */
	public static final String PREFERENCES_NAME = "JWZT_Configuration";
	
	@Override
	public void init(TaskInfo taskInfo) {
		
	}

	@Override
	public void refresh(Object... param) 
	{
		// Only param[1] is used, so at least two parameters are required. Joining it with "" means
		// an Integer 1 and the String "1" both match, while null becomes "null" and falls into the
		// last branch.
		String result = param[1] + "";
		System.out.println("#登录认证返回的结果为："+result);
		if("1".equals(result))
		{
			pd.cancel();
			//将地址，用户名，密码保存到XML
			SharedPreferences preferences=getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);  
	        SharedPreferences.Editor editor = preferences.edit();  
	        // The saved name and password are read from the fields at callback time, not at the
	        // moment they were sent.
	        editor.putString("mobileServerIpAddress", address);
	        editor.putString("user_name", accountEdi.getText().toString());
	        editor.putString("password", passWordEdi.getText().toString());
	        boolean committed = editor.commit();
	        System.out.println("XML 生成的结果为："+committed);
	        if("JWZT".equals(setting))
	        {
	        	System.out.println("++++++++++++++++++++");
	        	Intent intent = new Intent();
	            // The result intent is empty, so the caller learns only RESULT_OK.
	            setResult(RESULT_OK, intent);  
	        	finish();
	        }
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, EditorBrokeActivity.class);
		        startActivity(intent);
		        finish();
			}
		}
		else if("3".equals(result))
		{
			pd.cancel();
			showDialog("提示","服务器连接失败,请检查您的网络.");
		}
		else if("7".equals(result))
		{
			pd.cancel();
			showDialog("提示","该用户已经存在.");
		}
		else if("8".equals(result))
		{
			pd.cancel();
			showDialog("提示","该邮箱已被注册.");
		}
		else
		{
			pd.cancel();
			// Any code other than 1, 3, 7 or 8 is reported as a wrong user name or password.
			showDialog("提示","您输入的用户名或密码不正确，请重新输入.");
		}
	}

	
	
}
