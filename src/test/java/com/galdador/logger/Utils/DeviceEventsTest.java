package com.galdador.logger.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.galdador.interfaces.IBatteryLowStatusHandler;
import com.galdador.interfaces.IScreenOnOffStatusHandler;
import com.galdador.ndkutil.AESUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The device events BaseReceiver hands on, and the native key. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
	final List<String> seen = new ArrayList<String>();
	final IScreenOnOffStatusHandler screenHandler = on -> seen.add("screen " + on);
	final IBatteryLowStatusHandler batteryHandler = low -> seen.add("battery low " + low);

	@Test
	public void receiverPassesScreenAndBatteryEventsToHandlers() {
		BaseReceiver.setOnScreenOnOffStatusHandler(screenHandler);
		BaseReceiver.setOnBatteryLowStatusHandler(batteryHandler);
		BaseReceiver receiver = new BaseReceiver();
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(Utils.getIsDeviceScreenOff());
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BATTERY_LOW));
		receiver.onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_VOLTAGE, 3800));
		assertFalse(Utils.getIsDeviceScreenOff());
		assertEquals(3800, Utils.getPowerVoltage());
		assertEquals(List.of("screen false", "screen true", "battery low true"), seen);
	}

	@Test
	public void nativeKeyEncryptsWhatTheAppStoresButNotTheGivenConfiguration() {
		String stored = AESUtil.encrypt("{\"Email\":\"a@b.c\"}");
		assertEquals("{\"Email\":\"a@b.c\"}", AESUtil.decrypt(stored));
		assertEquals("", AESUtil.decrypt("bm90IGVuY3J5cHRlZCB3aXRoIHRoaXMga2V5IQ=="));
	}
}
