package tw.galdador.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The speech engine's setup screens, started from the intents the host sends them. */
@RunWith(RobolectricTestRunner.class)
public class TtsScreensTest {

	/** The host's intent for the action, sent to the screen the manifest declares for it. */
	static Intent fromHost(String action, Class<?> expected) {
		Intent intent = new Intent(action);
		ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(expected.getName(), screen.activityInfo.name);
		return intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
	}

	/** CheckVoiceData started from the intent, and its answer. */
	static Intent check(Intent intent) {
		CheckVoiceData check = Robolectric.buildActivity(CheckVoiceData.class, intent).setup().get();
		assertTrue(check.isFinishing());
		assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadowOf(check).getResultCode());
		return shadowOf(check).getResultIntent();
	}

	@Test
	public void voiceDataIsCheckedAndInstalledWhereTheCheckLooks() throws Exception {
		uTTS setup = Robolectric.buildActivity(uTTS.class, fromHost(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, uTTS.class)).setup().get();
		Intent request = shadowOf(setup).getNextStartedActivityForResult().intent;
		assertEquals(CheckVoiceData.class.getName(), request.getComponent().getClassName());
		Intent answer = check(request);
		assertFalse(answer.getBooleanExtra("passedAllChecks", true));
		assertTrue(answer.getStringArrayListExtra("unavailableVoices").contains("zho"));
		assertEquals(List.of(), answer.getStringArrayListExtra("availableVoices"));

		// uTTS installs the bundled voice data into the directory the check reads
		shadowOf(setup).receiveResult(request, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, answer);
		assertEquals("Installing VoiceData ... ", ShadowToast.getTextOfLatestToast());
		assertTrue(setup.isFinishing());
		String root = answer.getStringExtra("dataRoot");
		assertTrue(new File(root, "README.txt").isFile());
		// the bundle holds no voice files, so the check still reports them missing
		Intent hostCheck = fromHost(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, CheckVoiceData.class);
		assertFalse(check(hostCheck).getBooleanExtra("passedAllChecks", true));

		// with every data file in place the check passes, with Chinese only
		for (String name : answer.getStringArrayExtra("dataFiles")) {
			File file = new File(root, name);
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		Intent passed = check(hostCheck);
		assertTrue(passed.getBooleanExtra("passedAllChecks", false));
		assertEquals(List.of("zho"), passed.getStringArrayListExtra("availableVoices"));
		uTTS again = Robolectric.buildActivity(uTTS.class).setup().get();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, passed);
		assertEquals("VoiceData has been installed... ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sampleTextForEachLanguage() {
		String[][] cases = { { "zho", "0", "這是語音引擎的範例句子。" }, { "eng", "0", "This is a sample sentence for the speech engine." },
				{ "fra", "-2", "" } };
		for (String[] each : cases) {
			Intent intent = fromHost(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT, GetSampleText.class).putExtra("language", each[0]);
			GetSampleText screen = Robolectric.buildActivity(GetSampleText.class, intent).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.isFinishing());
			assertEquals(each[0], Integer.parseInt(each[1]), shadowOf(screen).getResultCode());
			assertEquals(each[2], shadowOf(screen).getResultIntent().getStringExtra("sampleText"));
		}
	}
}
