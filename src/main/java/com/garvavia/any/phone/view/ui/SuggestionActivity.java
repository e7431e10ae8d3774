/*
 * Collects one feedback entry: a type picked with five toggle buttons, a required content text,
 * and optional phone and email, which are posted to url through SuggestToServer. The submit
 * listener reads the fields and starts the post, and mhandle reports the outcome with a toast.
 * Tapping the layout background hides the soft keyboard.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.util.SuggestToServer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 建议反馈界面
 */
public class SuggestionActivity extends Activity implements OnClickListener {
	/**
	 * The order must match typeIndex, set by the five type buttons; the title posted is
	 * type[typeIndex].
	 */
	private final static String[] type = { "故障投诉", "改善建议", "内容需求", "新手咨询",
			"其他" };

	/**
	 * Index into type of the selected feedback kind, 0 to 4; only the five type buttons change it.
	 */
	private int typeIndex = 0;
	private int position_line = 0;
	private ArrayList<String> array = new ArrayList<String>();
	private ImageButton ib_for_suggest_back;
	private EditText et_suggest_title;
	private EditText et_suggest_content;
	private EditText et_suggest_name;
	private EditText et_tel;
	private EditText et_mail;
	private SuggestToServer mRequest;
	private Button ib_suggest_submit;
	private LinearLayout ll_suggest;		
	/**
	 * Feedback endpoint passed to doPost on each submit.
	 */
	private String url = "http://m.portal.example/soms4/web/PHPUserinfo/feedback_interface.jsp";

	private ImageButton one_sug;
	private ImageButton two_sug;
	private ImageButton three_sug;
	private ImageButton four_sug;
	private ImageButton five_sug;

	private ProgressDialog mypDialog;
	private ProgressDialog mpd;
	private SharedPreferences msp;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest_show);
		ll_suggest = (LinearLayout)findViewById(R.id.ll_suggest);
		// One dialog serves every submit; it is cancelable, so the user may close it before the
		// reply arrives.
		mypDialog = new ProgressDialog(this);
		// 进度条样式
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 进度框的图像
		mypDialog.setIcon(R.drawable.show_top_zyq);
		// 进度条的标题
		mypDialog.setTitle(R.string.app_name);
		// 进度条的内容
		mypDialog.setMessage("正在提交请稍后...");
		// 进度是否不确定
		mypDialog.setIndeterminate(false);
		// 是否可以取消
		mypDialog.setCancelable(true);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_mail = (EditText) findViewById(R.id.et_mail);
		et_suggest_content = (EditText) findViewById(R.id.et_suggest_content);
		one_sug = (ImageButton) findViewById(R.id.ib_one_sug);
		two_sug = (ImageButton) findViewById(R.id.ib_two_sug);
		three_sug = (ImageButton) findViewById(R.id.ib_three_sug);
		four_sug = (ImageButton) findViewById(R.id.ib_four_sug);
		five_sug = (ImageButton) findViewById(R.id.ib_five_sug);
		// Keeps the initial highlight in step with typeIndex = 0.
		one_sug.setSelected(true);
		mRequest = new SuggestToServer();

		one_sug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the five listeners selects its own button and clears the other four, so
				// exactly one stays highlighted and it matches typeIndex.
				one_sug.setSelected(true);
				two_sug.setSelected(false);
				three_sug.setSelected(false);
				four_sug.setSelected(false);
				five_sug.setSelected(false);
				typeIndex = 0;
			}
		});
		two_sug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_sug.setSelected(false);
				two_sug.setSelected(true);
				three_sug.setSelected(false);
				four_sug.setSelected(false);
				five_sug.setSelected(false);
				typeIndex = 1;
			}
		});
		three_sug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_sug.setSelected(false);
				two_sug.setSelected(false);
				three_sug.setSelected(true);
				four_sug.setSelected(false);
				five_sug.setSelected(false);
				typeIndex = 2;
			}
		});
		four_sug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_sug.setSelected(false);
				two_sug.setSelected(false);
				three_sug.setSelected(false);
				four_sug.setSelected(true);
				five_sug.setSelected(false);
				typeIndex = 3;
			}
		});
		five_sug.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				one_sug.setSelected(false);
				two_sug.setSelected(false);
				three_sug.setSelected(false);
				four_sug.setSelected(false);
				five_sug.setSelected(true);
				typeIndex = 4;
			}
		});
		ib_suggest_submit = (Button) findViewById(R.id.ib_submit);
		ib_suggest_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_suggest_content.getText().toString();
				// Only an exactly empty string is refused; content of only spaces passes this test
				// and is sent.
				if ("".equals(content)) {
					new AlertDialog.Builder(SuggestionActivity.this)
							.setTitle("提示")
							.setMessage("建议内容不能为空")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					// The dialog is shown first; the post runs on a worker thread, and mhandle
					// shows its result on the UI thread.
					mypDialog.show();
					// All values are read here on the main thread; the worker thread uses only
					// these strings.
					final String title = type[typeIndex];
					final String phonenumber = et_tel.getText().toString();
					final String email = et_mail.getText().toString();
					new Thread() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 0;
							// Whatever doPost returns becomes msg.obj; mhandle treats null as a
							// network error.
							msg.obj = mRequest.doPost(url, title, content, phonenumber, email);
							mhandle.sendMessage(msg);
						}
					}.start();
				}
			}
		});

		ib_for_suggest_back = (ImageButton) findViewById(R.id.ib_back_to_more_suggest);
		ib_for_suggest_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		ll_suggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard only when some view has focus and is attached to a window,
				// since getCurrentFocus may return null.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					((InputMethodManager) SuggestionActivity.this
							.getSystemService(SuggestionActivity.this.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									SuggestionActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
	}

	private Handler mhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String code = (String) msg.obj;
				// The user may already have cancelled the dialog, hence the isShowing check.
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
				if (code == null) {
					Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
				} else {
					// Any response containing "success" anywhere counts as accepted; any other
					// non-null text gives the error toast.
					if (code.indexOf("success") != -1) {
						Toast.makeText(getApplicationContext(), "您的建议已经提交，感谢您的关注", Toast.LENGTH_SHORT)
								.show();
						// The text fields are cleared once the suggestion is accepted; after a
						// failure they keep what was typed. The selected typeIndex is kept.
						et_suggest_content.setText("");
						et_tel.setText("");
						et_mail.setText("");
					} else {
						Toast.makeText(getApplicationContext(), "网络出错了", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}

		}
	};

	/**
	 * Does nothing; each button above has its own listener.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the right-slide transition, and the key still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
