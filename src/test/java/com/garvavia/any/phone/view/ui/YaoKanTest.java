package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;

import citystub.RouteSpy;
import citystub.YaokanHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YaoKanTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** RegisterActivity as YaoKanActivity's "注册" opens it. */
	private RegisterActivity openRegister() {
		YaoKanActivity yaokan = Robolectric.buildActivity(YaoKanActivity.class).setup().get();
		yaokan.findViewById(R.id.tv_register).performClick();
		Intent intent = shadowOf(yaokan).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private static void fill(Activity a, String tel, String code, String pwd) {
		((EditText) a.findViewById(R.id.et_tel)).setText(tel);
		((EditText) a.findViewById(R.id.et_code)).setText(code);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
	}

	private static void toastIs(final String text) throws InterruptedException {
		TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeRequest() throws Exception {
		RegisterActivity a = openRegister();
		a.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

		fill(a, "13800000001", "", "");
		a.findViewById(R.id.btn_code).performClick();
		toastIs("验证码已发送至13800000001");
		// the empty number sent nothing: only its own toast and the server's answer were shown
		assertEquals(2, ShadowToast.shownToastCount());
		assertNotNull(YaokanHandler.issuedCode("13800000001"));
	}

	@Test
	public void register() throws Exception {
		String tel = "13800000002";
		// signs that would split or change a form value arrive as typed
		String pwd = "a&b=c+d%2 e";
		RegisterActivity a = openRegister();
		fill(a, tel, "", "");
		a.findViewById(R.id.btn_code).performClick();
		TestSupport.waitFor("code issued", () -> YaokanHandler.issuedCode(tel) != null);
		String code = YaokanHandler.issuedCode(tel);

		fill(a, "", code, pwd);
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		fill(a, tel, code, "");
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		fill(a, tel, "", pwd);
		a.findViewById(R.id.btn_register).performClick();
		assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());

		String wrong = (code.charAt(0) == '9' ? "0" : String.valueOf((char) (code.charAt(0) + 1))) + code.substring(1);
		fill(a, tel, wrong, pwd);
		a.findViewById(R.id.btn_register).performClick();
		toastIs("短信验证码错误");
		assertNull(shadowOf(a).peekNextStartedActivity());

		RouteSpy commits = RouteSpy.install("/soms4/servlet/YaokanServlet", 0);
		fill(a, tel, code, pwd);
		a.findViewById(R.id.btn_register).performClick();
		TestSupport.waitFor("shake-watch app started", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Urls.SHARE_PACKAGR, started.getComponent().getPackageName());
		assertEquals(Urls.SHARE_CLASS, started.getComponent().getClassName());
		SharedPreferences sp = a.getSharedPreferences("yaokan", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		assertNotNull(uid);
		assertEquals(tel, sp.getString("username", null));
		assertEquals(pwd, sp.getString("password", null));
		assertEquals(tel, started.getStringExtra("username"));
		assertEquals(uid, started.getStringExtra("uid"));
		toastIs(uid + ":注册成功");
		assertEquals(pwd, YaokanHandler.registeredPassword(tel));
		TestSupport.waitFor("account committed", () -> YaokanHandler.committed(tel) != null);
		assertEquals(uid, YaokanHandler.committed(tel)[0]);
		assertEquals(pwd, YaokanHandler.committed(tel)[1]);
		// the password goes in the request's body, not its address
		commits.remove();
		assertEquals(1, commits.queries.size());
		assertFalse(commits.queries.get(0), commits.queries.get(0).contains("password"));
	}

	@Test
	public void yaokanOpensRegisterOrShakeWatch() {
		YaoKanActivity a = Robolectric.buildActivity(YaoKanActivity.class).setup().get();
		a.findViewById(R.id.btn_denglu).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.getSharedPreferences("yaokan", Context.MODE_PRIVATE).edit().putString("username", "13800000003")
				.putString("mobile", "13800000003").putString("uid", "20001").commit();
		a.findViewById(R.id.btn_denglu).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Urls.SHARE_CLASS, started.getComponent().getClassName());
		assertEquals("20001", started.getStringExtra("uid"));
		assertEquals("13800000003", started.getStringExtra("username"));
	}
}
