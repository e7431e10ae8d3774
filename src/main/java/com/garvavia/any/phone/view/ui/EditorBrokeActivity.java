/*
 * Edits a report (title, body, column, author and attached files) and submits it as an upload
 * task. The form starts from an RSSBean passed as the "bean" extra, or from a fresh one with the
 * stored user name as author. saveBean copies the fields back before the bean leaves this screen.
 * Submitting writes two draft XML files, queues a TaskInfo pointing at the first one in
 * MainService.allTask, sets the service's server address and starts the service. ProgramTask loads
 * the column choices in the background, then fills the spinner and preselects the bean's saved
 * column.
 */
package com.garvavia.any.phone.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.ProgramInfo;
import com.garvavia.any.phone.data.bean.RSSBean;
import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.service.MainService;
import com.garvavia.any.phone.data.util.ProgramHandlet;
import com.garvavia.any.phone.data.util.SendRequestManager;
import com.garvavia.any.phone.view.util.ShowToast;
import com.umeng.analytics.MobclickAgent;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 写爆料: 标题, 内容, 栏目, 作者, 图片和视频; 提交时写草稿xml并交给 MainService 上传
 */
public class EditorBrokeActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code used to recognise the image picker's result in onActivityResult.
	 */
	private static final int SELECT_PIC = 1;

	private EditText name, count, author;
	private Spinner type;
	private TextView files;
	private Button selectpic, selectvid;
	private Button submit;
	private RSSBean bean;
	private List<ProgramInfo> programs = new ArrayList<ProgramInfo>();
	/**
	 * Server address read from preferences. It is used for the column download and handed to the
	 * service on submit.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);
		SharedPreferences prefs = getSharedPreferences(RingUpActivity.PREFERENCES_NAME, MODE_PRIVATE);
		address = prefs.getString("mobileServerIpAddress", "");

		((ImageButton) findViewById(R.id.top_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("我要爆料");
		findViewById(R.id.top_search).setVisibility(View.GONE);
		name = (EditText) findViewById(R.id.Name);
		count = (EditText) findViewById(R.id.count);
		author = (EditText) findViewById(R.id.author);
		type = (Spinner) findViewById(R.id.type);
		files = (TextView) findViewById(R.id.text);
		selectpic = (Button) findViewById(R.id.selectpic);
		selectvid = (Button) findViewById(R.id.selectvid);
		submit = (Button) findViewById(R.id.submit);
		selectpic.setOnClickListener(this);
		selectvid.setOnClickListener(this);
		submit.setOnClickListener(this);

		bean = (RSSBean) getIntent().getSerializableExtra("bean");
		if (bean == null) {
			bean = new RSSBean();
			bean.setList(new ArrayList<String>());
			bean.setAuthor(prefs.getString("user_name", ""));
		}
		name.setText(bean.getTitle());
		count.setText(bean.getContent());
		author.setText(bean.getAuthor());
		showFiles();
		new ProgramTask().execute();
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

	/**
	 * Shows only file names, one per line. The final trim drops the trailing newline, and an empty
	 * list gives an empty text.
	 */
	private void showFiles() {
		StringBuffer sb = new StringBuffer();
		for (String path : bean.getList()) {
			sb.append(new File(path).getName()).append("\n");
		}
		files.setText(sb.toString().trim());
	}

	/** 界面上的内容存入 bean */
	private void saveBean() {
		bean.setTitle(name.getText().toString().trim());
		bean.setContent(count.getText().toString().trim());
		bean.setAuthor(author.getText().toString().trim());
		// The spinner position indexes programs directly. Until ProgramTask fills the list, or
		// when it came back empty, the bean keeps its previous type.
		int pos = type.getSelectedItemPosition();
		if (pos >= 0 && pos < programs.size())
			bean.setType(programs.get(pos).getpId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.selectpic:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, SELECT_PIC);
			break;
		// The current form state is saved into the bean and handed to the camera screen, and this
		// screen then finishes.
		case R.id.selectvid:
			saveBean();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", bean);
			Intent intent = new Intent(this, CameraTranscribeTest.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful picker results that carry a URI are handled, so cancelling leaves the
		// attachment list unchanged.
		if (requestCode == SELECT_PIC && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// A content URI is resolved to a file path through the DATA column; for any other
			// scheme, the URI path is used as is.
			if ("content".equals(uri.getScheme())) {
				Cursor cursor = getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						path = cursor.getString(0);
					cursor.close();
				}
			}
			// Only paths that name an existing regular file are attached, so URIs that could not
			// be resolved are dropped without notice.
			if (path != null && new File(path).isFile()) {
				bean.getList().add(path);
				showFiles();
			}
		}
	}

	private void submit() {
		saveBean();
		bean.setAction("upload");
		bean.setMode("broke");
		// The timestamp uses the device's default time zone and locale.
		bean.setDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The same generated id names both the task and its two draft files.
		String taskName = CameraTranscribeTest.getUUID();
		File dir = new File(Environment.getExternalStorageDirectory(), "JWZT/CaoGao");
		// The result of mkdirs is not checked; a missing folder surfaces as an exception from
		// writeDraft.
		dir.mkdirs();
		File xml = new File(dir, taskName + ".xml");
		try {
			// If either draft cannot be written, nothing is queued and the screen stays open.
			writeDraft(xml, false);
			// 随包上传的副本, 附件只写文件名(即包内的名字)
			writeDraft(new File(dir, taskName + "-copy.xml"), true);
		} catch (Exception e) {
			e.printStackTrace();
			ShowToast.Showtoasts(this, "保存草稿失败");
			return;
		}
		TaskInfo task = new TaskInfo();
		task.setTask_name(taskName);
		task.setTask_title(bean.getTitle());
		task.setDataXmlPath(xml.getPath());
		// The task joins the static queue before the service is started.
		MainService.allTask.add(task);
		MainService.serverAddress = address;
		startService(new Intent(this, MainService.class));
		ShowToast.Showtoasts(this, "已加入上传队列");
		finish();
	}

	/** 写成 RSSHandler 读的草稿; 元素之间不留空白 */
	private void writeDraft(File file, boolean namesOnly) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		XmlSerializer xs = Xml.newSerializer();
		xs.setOutput(out, "UTF-8");
		xs.startDocument("UTF-8", true);
		xs.startTag(null, "rss");
		tag(xs, "action", bean.getAction());
		tag(xs, "mode", bean.getMode());
		tag(xs, "title", bean.getTitle());
		tag(xs, "node", bean.getType());
		tag(xs, "content", bean.getContent());
		tag(xs, "username", bean.getAuthor());
		tag(xs, "datetime", bean.getDatetime());
		xs.startTag(null, "files");
		for (String path : bean.getList()) {
			tag(xs, "path", namesOnly ? new File(path).getName() : path);
		}
		xs.endTag(null, "files");
		xs.endTag(null, "rss");
		xs.endDocument();
		out.close();
	}

	/**
	 * Null text is written as an empty element rather than left out, so every field element
	 * appears in the draft.
	 */
	private void tag(XmlSerializer xs, String tag, String text) throws Exception {
		xs.startTag(null, tag);
		xs.text(text == null ? "" : text);
		xs.endTag(null, tag);
	}

	/** 读栏目列表 programList.xml, 没有时先从服务器下载 */
	public class ProgramTask extends AsyncTask<Object, Object, List<ProgramInfo>> {
		@Override
		protected List<ProgramInfo> doInBackground(Object... params) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"Anyang/program/programList.xml");
			if (!file.exists())
				SendRequestManager.sendProgramRequest(address);
			try {
				ProgramHandlet handler = new ProgramHandlet();
				FileInputStream in = new FileInputStream(file);
				SendRequestManager.parse(in, handler);
				in.close();
				return handler.getValue();
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<ProgramInfo>();
			}
		}

		@Override
		protected void onPostExecute(List<ProgramInfo> result) {
			// Runs on the UI thread and replaces programs, so saveBean's index check works against
			// the loaded list.
			programs = result;
			List<String> names = new ArrayList<String>();
			int selected = 0;
			for (int i = 0; i < programs.size(); i++) {
				names.add(programs.get(i).getpName());
				// Finds the saved column by id; if there is no match or no saved type, the first
				// entry stays selected.
				if (bean.getType() != null && bean.getType().equals(programs.get(i).getpId()))
					selected = i;
			}
			if (programs.size() == 0)
				ShowToast.Showtoasts(EditorBrokeActivity.this, "栏目获取失败");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditorBrokeActivity.this,
					android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			type.setAdapter(adapter);
			type.setSelection(selected);
		}
	}
}
