package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.SendRequestManager;

import citystub.CityServer;
import citystub.FeedbackHandler;
import citystub.RouteSpy;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** SetupActivity as home cell 27 opens it: "INEED" holds the phone directory column. */
	private static SetupActivity openSetup(ArrayList<ListTitleBean> phones) {
		Intent intent = new Intent().putExtra("INEED", phones);
		return Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
	}

	private static Intent click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static int iconOf(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachRowOpensItsScreen() {
		ArrayList<ListTitleBean> phones = new ArrayList<ListTitleBean>();
		ListTitleBean bean = new ListTitleBean();
		bean.setName("便民电话");
		phones.add(bean);
		SetupActivity setup = openSetup(phones);
		int[] rows = { R.id.acc_layout, R.id.broke_layout, R.id.collect_layout, R.id.history_layout,
				R.id.about_layout, R.id.opinion_layout, R.id.telt_layout };
		Class<?>[] screens = { AccountActivity.class, BrokeSetupActivity.class, ShowCollectionActivity.class,
				ShowHistoryActivity.class, AboutOurActivity.class, SuggestionActivity.class, PhoneActivity.class };
		Intent intent = null;
		for (int i = 0; i < rows.length; i++) {
			intent = click(setup, rows[i]);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		ArrayList<?> handed = (ArrayList<?>) intent.getSerializableExtra("INEED");
		assertEquals("便民电话", ((ListTitleBean) handed.get(0)).getName());
	}

	@Test
	public void pushSwitchFlips() {
		SetupActivity setup = openSetup(new ArrayList<ListTitleBean>());
		SharedPreferences sp = setup.getSharedPreferences("tuisong", Context.MODE_PRIVATE);
		ImageView icon = (ImageView) setup.findViewById(R.id.more_pubsh);
		String[] states = { "guan", "kai", "guan" };
		int[] icons = { R.drawable.more_close, R.drawable.more_open, R.drawable.more_close };
		for (int i = 0; i < states.length; i++) {
			assertEquals(null, click(setup, R.id.notice_layout));
			assertEquals(states[i], sp.getString("tuisongkaiguan", null));
			assertEquals(icons[i], iconOf(icon));
		}

		// settings opened again show the stored state, and a push while it is off opens nothing
		setup = openSetup(new ArrayList<ListTitleBean>());
		assertEquals(R.drawable.more_close, iconOf((ImageView) setup.findViewById(R.id.more_pubsh)));
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "停水通知").putExtra("cn.jpush.android.EXTRA", "{\"news_id\":\"1022\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("JSPUSHISRIGHT", Context.MODE_PRIVATE).getBoolean("ISOK", false));
	}

	/** Row i of the account list as the adapter draws it now. */
	private static CheckedTextView row(ListView lv, int i) {
		return (CheckedTextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ctvName);
	}

	@Test
	public void accountBindsAndUnbinds() {
		Intent intent = click(openSetup(new ArrayList<ListTitleBean>()), R.id.acc_layout);
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lvPlats);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("新浪微博", row(lv, 0).getText().toString());
		assertEquals("腾讯微博", row(lv, 1).getText().toString());
		assertFalse(row(lv, 0).isChecked() || row(lv, 1).isChecked());

		shadowOf(lv).performItemClick(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(row(lv, 1).isChecked());
		assertFalse(row(lv, 0).isChecked());
		assertNotEquals("腾讯微博", row(lv, 1).getText().toString());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// the binding outlives the screen
		AccountActivity again = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lvPlats);
		assertTrue(row(lv2, 1).isChecked());
		shadowOf(lv2).performItemClick(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(row(lv2, 1).isChecked());
		assertEquals("腾讯微博", row(lv2, 1).getText().toString());
	}

	@Test
	public void aboutShowsServerPicture() throws Exception {
		Intent intent = click(openSetup(new ArrayList<ListTitleBean>()), R.id.about_layout);
		AboutOurActivity a = Robolectric.buildActivity(AboutOurActivity.class, intent).setup().get();
		ImageView iv = (ImageView) a.findViewById(R.id.iv_about_our);
		TestSupport.waitFor("about picture", () -> iv.getDrawable() instanceof BitmapDrawable);
		// the sample picture at Urls.ABOUTOUR is 120 x 80
		assertEquals(120, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		assertEquals(80, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
	}

	@Test
	public void feedbackReachesServerOrIsRefusedWhenEmpty() throws Exception {
		Intent intent = click(openSetup(new ArrayList<ListTitleBean>()), R.id.opinion_layout);
		SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class, intent).setup().get();
		EditText content = (EditText) a.findViewById(R.id.et_suggest_content);
		EditText tel = (EditText) a.findViewById(R.id.et_tel);
		int sent = FeedbackHandler.RECEIVED.size();

		a.findViewById(R.id.ib_submit).performClick();
		assertEquals("建议内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(sent, FeedbackHandler.RECEIVED.size());

		a.findViewById(R.id.ib_three_sug).performClick();
		content.setText("希望增加夜间模式");
		tel.setText("13800000009");
		// a slow server does not hold up the screen: the post runs off the UI thread
		RouteSpy slow = RouteSpy.install("/soms4/web/PHPUserinfo/feedback_interface.jsp", 1500);
		try {
			long start = System.currentTimeMillis();
			a.findViewById(R.id.ib_submit).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(System.currentTimeMillis() - start < 1000);
			TestSupport.waitFor("feedback toast", () -> "您的建议已经提交，感谢您的关注".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			slow.remove();
		}
		assertEquals(sent + 1, FeedbackHandler.RECEIVED.size());
		Map<String, String> got = FeedbackHandler.RECEIVED.get(sent);
		assertEquals("内容需求", got.get("title"));
		assertEquals("希望增加夜间模式", got.get("content"));
		assertEquals("13800000009", got.get("phonenumber"));
		assertEquals("", content.getText().toString());
		assertEquals("", tel.getText().toString());
	}

	private static BrokeSetupActivity openBrokeSetup(ActivityController<BrokeSetupActivity>[] keep) {
		Intent intent = click(openSetup(new ArrayList<ListTitleBean>()), R.id.broke_layout);
		keep[0] = Robolectric.buildActivity(BrokeSetupActivity.class, intent).setup();
		return keep[0].get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void recordingSettingsAreStored() {
		ActivityController<BrokeSetupActivity>[] c = new ActivityController[1];
		BrokeSetupActivity a = openBrokeSetup(c);
		assertEquals("高清", text(a, R.id.ratioText));
		a.findViewById(R.id.radio0).performClick();
		a.findViewById(R.id.radio_rate_1).performClick();
		a.findViewById(R.id.radio_pic_0).performClick();
		c[0].pause().stop().destroy();

		// the keys CameraTranscribeTest reads, and BrokeSetupActivity shows on return
		SharedPreferences sp = a.getSharedPreferences("JWZT_SetUpConfiguration", Context.MODE_PRIVATE);
		assertEquals("标清", sp.getString("videoSize", ""));
		assertEquals("500 K", sp.getString("videoCode", ""));
		assertEquals("低清", sp.getString("savepic", ""));
		BrokeSetupActivity back = openBrokeSetup(c);
		assertTrue(((android.widget.RadioButton) back.findViewById(R.id.radio0)).isChecked());
		assertTrue(((android.widget.RadioButton) back.findViewById(R.id.radio_rate_1)).isChecked());
		assertTrue(((android.widget.RadioButton) back.findViewById(R.id.radio_pic_0)).isChecked());
		assertEquals("500 K", text(back, R.id.rateText));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void updateFetchesProgramListOrFails() throws Exception {
		ActivityController<BrokeSetupActivity>[] c = new ActivityController[1];
		BrokeSetupActivity a = openBrokeSetup(c);
		File list = new File(Environment.getExternalStorageDirectory(), "Anyang/program/programList.xml");
		// a slow server does not hold up the screen: the request runs off the UI thread
		RouteSpy slow = RouteSpy.install(SendRequestManager.SERVLET, 1500);
		try {
			long start = System.currentTimeMillis();
			a.findViewById(R.id.updateTime).performClick();
			assertTrue(System.currentTimeMillis() - start < 1000);
			TestSupport.waitFor("update toast", () -> "栏目更新成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			slow.remove();
		}
		assertTrue(list.length() > 0);
		assertEquals("【" + a.getModifiedTime() + "】", text(a, R.id.timeText));
		assertTrue(text(a, R.id.timeText).matches("【\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d】"));
		c[0].pause();
		String shown = text(a, R.id.timeText);
		assertEquals(shown, a.getSharedPreferences("JWZT_SetUpConfiguration", Context.MODE_PRIVATE).getString("time", ""));

		CityServer.stop();
		try {
			c[0].resume();
			a.findViewById(R.id.updateTime).performClick();
			TestSupport.waitFor("failure toast", () -> "栏目更新失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(shown, text(a, R.id.timeText));
		} finally {
			CityServer.start();
		}
	}
}
