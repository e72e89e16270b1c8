package com.galdador.newone.android.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdador.customize.ImplemetationHolder;
import com.galdador.fragments.MemberFragment;
import com.galdador.newone.android.OneConfig;
import com.libs.framworks.MyThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import host.AppHost;

/** The member page's jobs as MemberFragment submits them: UserAccountThread against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountThreadTest {
	ImplemetationHolder holder;

	@Before
	public void setUp() throws Exception {
		holder = AppHost.holder();
	}

	/** Runs the form's request on its own thread, as submitAccountForm does, and gives the handler's message. */
	Message submit(int page, String email, String password, String name) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Email", email);
		params.put("Password", password);
		params.put("Name", name);
		params.put("PaymentChannel", "Customer");
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		MyThread thread = new MyThread(new UserAccountThread(RuntimeEnvironment.getApplication(), handler, page, params, holder));
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return reply[0];
	}

	@Test
	public void memberLogsInIsKeptAndLogsOut() throws Exception {
		assertEquals(512, submit(MemberFragment.MEMBER_LOGIN, "member@example.com", "member123", "").what);
		assertEquals("1002", holder.getOneConfig().getMemberToken());
		assertEquals("99999", new OneConfig(holder).getOneUser().getLevel());
		assertTrue(holder.isPayUser());

		// SettingsFragment.toggleLogin's logout
		holder.getOneConfig().setOneUser(null);
		assertEquals("", holder.getOneConfig().getMemberToken());
		assertNull(new OneConfig(holder).getOneUser());
		assertFalse(holder.isPayUser());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		Message reply = submit(MemberFragment.MEMBER_LOGIN, "reader@example.com", "wrong", "");
		assertEquals(1280, reply.what);
		assertEquals("帳號或密碼錯誤，請重新輸入", reply.obj);
		assertNull(holder.getOneConfig().getOneUser());
	}

	@Test
	public void newReaderRegistersAndAsksForAForgottenPassword() throws Exception {
		String email = "new" + System.nanoTime() + "@example.com";
		assertEquals(512, submit(MemberFragment.MEMBER_REGISTER, email, "pass1234", "新讀者").what);
		assertEquals(email, holder.getOneConfig().getOneUser().getEmail());
		assertTrue(AppHost.server().users().stream().anyMatch(u -> email.equals(u.get("Email")) && "新讀者".equals(u.get("Name"))));

		assertEquals(512, submit(MemberFragment.MEMBER_FORGET_PASSWORD, email, "", "").what);
		Message unknown = submit(MemberFragment.MEMBER_FORGET_PASSWORD, "nobody@example.com", "", "");
		assertEquals(1280, unknown.what);
		assertEquals("查無此 Email 的會員", unknown.obj);
	}
}
