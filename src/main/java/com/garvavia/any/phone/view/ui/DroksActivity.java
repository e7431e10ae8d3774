/*
 * Lists upload tasks and mirrors their progress. At creation it copies each task in
 * MainService.allTask into the local list in the creating state. A broadcast receiver then feeds
 * each later status message through update(). Tapping a row toggles pause or resume by changing
 * both the task's taskStatus flag and its displayed state. The receiver is registered in onCreate
 * and unregistered in onDestroy, so updates keep arriving while the screen is paused.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.service.MainService;
import com.garvavia.any.phone.view.adapter.FileUpAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的爆料: 上传任务列表, 由 MainService 的广播更新
 */
public class DroksActivity extends Activity {
	/**
	 * Action the progress broadcasts must carry. The intent holds a TaskInfo under "info" and a
	 * message code under "what".
	 */
	public static final String ACTION = "com.garvavia.cn.main.UploadManagerReceiver";

	private ImageButton back;
	private Button broke;
	private TextView title;
	private ListView lv;
	private FileUpAdapter adapter;
	private List<TaskInfo> list = new ArrayList<TaskInfo>();
	private UploadManagerReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileup);

		back = (ImageButton) findViewById(R.id.top_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		title = (TextView) findViewById(R.id.top_title);
		title.setText("我的爆料");
		// 有登录用户时直接去写爆料, 否则先登录
		broke = (Button) findViewById(R.id.top_search);
		broke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty stored user name counts as not logged in.
				String user = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE)
						.getString("user_name", "");
				Intent intent = new Intent();
				if (!"".equals(user))
					intent.setClass(DroksActivity.this, EditorBrokeActivity.class);
				else
					intent.setClass(DroksActivity.this, RingUpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Iterates a copy, so changes made to the shared static list during the loop cannot
		// disturb the iteration.
		for (TaskInfo task : new ArrayList<TaskInfo>(MainService.allTask)) {
			update(task, -1);
		}
		lv = (ListView) findViewById(R.id.lv);
		adapter = new FileUpAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskInfo task = list.get(position);
				// State 1 (uploading) pauses; states 2 (paused) and 4 (failed) resume. Any other
				// state only triggers a redraw.
				if (task.getTask_statu() == 1) {
					// 暂停: MainService 停止发送这个任务
					for (TaskInfo t : new ArrayList<TaskInfo>(MainService.allTask)) {
						if (t.getTask_name().equals(task.getTask_name()))
							t.setTaskStatus(1);
					}
					task.setTaskStatus(1);
					task.setTask_statu(2);
				} else if (task.getTask_statu() == 2 || task.getTask_statu() == 4) {
					// 继续: 重新排队, MainService 从服务器的断点接着发送
					task.setTaskStatus(0);
					task.setTask_statu(1);
					// startService runs on every resume; if the service is already running, it
					// simply receives another start request.
					MainService.allTask.add(task);
					startService(new Intent(DroksActivity.this, MainService.class));
				}
				adapter.notifyDataSetChanged();
			}
		});

		receiver = new UploadManagerReceiver();
		registerReceiver(receiver, new IntentFilter(ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 按任务名更新列表中的任务; what 为 MainService 的消息: 0 打包完成, 1 上传中, 2 中断, 3 文件不存在, 4 完成, 6 失败
	 */
	private void update(TaskInfo info, int what) {
		// Matches by task name; if several rows share a name, the last one found is used.
		TaskInfo task = null;
		for (TaskInfo t : list) {
			if (t.getTask_name().equals(info.getTask_name()))
				task = t;
		}
		// An unknown name adds the incoming object itself as a new row.
		if (task == null) {
			task = info;
			list.add(task);
		}
		// Sizes are copied only when present, then defaulted to "0", so a row never keeps null
		// sizes after an update.
		if (info.getTask_length() != null)
			task.setTask_length(info.getTask_length());
		if (info.getTask_upsize() != null)
			task.setTask_upsize(info.getTask_upsize());
		if (task.getTask_length() == null)
			task.setTask_length("0");
		if (task.getTask_upsize() == null)
			task.setTask_upsize("0");
		// 状态: -1 正在创建，1 正在上传，2 暂停，3 上传完成，4 上传失败
		switch (what) {
		case -1:
			task.setTask_statu(-1);
			break;
		case 0:
		case 1:
			// 已暂停的任务不因停止前的进度消息变回上传中
			if (task.getTaskStatus() == 0)
				task.setTask_statu(1);
			break;
		case 2:
			task.setTask_statu(2);
			break;
		// Completion sets the uploaded size equal to the total length, so a length of "5000" gives
		// an upsize of "5000" and the progress shows full.
		case 4:
			task.setTask_upsize(task.getTask_length());
			task.setTask_statu(3);
			break;
		case 3:
		case 6:
			task.setTask_statu(4);
			break;
		}
	}

	public class UploadManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without a TaskInfo are ignored. A missing "what" defaults to -1, the
			// creating state.
			TaskInfo info = (TaskInfo) intent.getSerializableExtra("info");
			if (info != null) {
				update(info, intent.getIntExtra("what", -1));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
