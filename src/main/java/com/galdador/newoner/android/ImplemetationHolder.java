package com.galdador.newoner.android;

import android.speech.tts.TextToSpeech;

import org.pribeno.ROLocationManager;
import org.pribeno.rodata.ROClipBoardManager;
import org.pribeno.rodata.ROContentManager;
import org.pribeno.rodata.ROFriendManager;
import org.pribeno.rodata.ROImageManager;
import org.pribeno.rodata.ROPostItManager;
import org.pribeno.rodata.ROPreferencesManager;
import org.pribeno.rodata.ROReplyManager;
import org.pribeno.rodata.ROSectionManager;
import org.pribeno.rodata.ROSourceTreeManager;

/**
 * Holder of the older screens (OneMan and the pages it opens): the data managers, one new
 * instance per call, and the host's text-to-speech engine.
 */
public class ImplemetationHolder extends com.galdador.util.ImplemetationHolder {

	@Override
	public void init() {
		super.init();
		mTts = new TextToSpeech(com.galdador.logger.Utils.Utils.getAppContext(), null);
	}

	@Override
	public ROClipBoardManager getROClipBoardManager() {
		return new ROClipBoardManager(this);
	}

	@Override
	public ROContentManager getROContentManager() {
		return new ROContentManager(this);
	}

	@Override
	public ROFriendManager getROFriendManager() {
		return new ROFriendManager(this);
	}

	@Override
	public ROImageManager getROImageManager() {
		return new ROImageManager(this);
	}

	@Override
	public ROLocationManager getROLocationManager() {
		return new ROLocationManager(this);
	}

	@Override
	public ROPostItManager getROPostItManager() {
		return new ROPostItManager(this);
	}

	@Override
	public ROPreferencesManager getROPreferencesManager() {
		return new ROPreferencesManager(this);
	}

	@Override
	public ROReplyManager getROReplyManager() {
		return new ROReplyManager(this);
	}

	@Override
	public ROSectionManager getROSectionManager() {
		return new ROSectionManager(this);
	}

	@Override
	public ROSourceTreeManager getROSourceTreeManager() {
		return new ROSourceTreeManager(this);
	}

}
