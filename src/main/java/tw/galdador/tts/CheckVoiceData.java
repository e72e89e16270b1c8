/*
 * Answers a voice-data check. On creation it checks whether the uTTS data files exist under the
 * external storage directory, puts the outcome in an Intent and finishes at once. The Intent
 * carries the data root, the file list, the available and unavailable language codes, and a
 * passedAllChecks flag. The result code is CHECK_VOICE_DATA_PASS either way, so callers such as
 * uTTS must read passedAllChecks to learn whether data is missing.
 */
package tw.galdador.tts;

import app.text.CommonHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.io.File;
import java.util.ArrayList;

public class CheckVoiceData extends Activity {

	/**
	 * Slashes on both sides make UTTS_DATA_PATH end with a separator, so relative entries can be
	 * appended directly.
	 */
	private static final String TTSDir = "/uTTS4Acer/";
	/**
	 * Resolved once, when the class loads, from the external storage root. Each entry of
	 * baseDataFiles is a path relative to this directory; uTTS installs the voice data here.
	 */
	static final String UTTS_DATA_PATH = Environment.getExternalStorageDirectory()  + TTSDir;
	
	// What files to check for existence.
	private static final String[] baseDataFiles =
	{
	  "uTTSEngine.cfg",
	  "TTSData/ModelData/Bruce/CHN/tsi.bin", "TTSData/ModelData/Bruce/CHN/tdi.bin", "TTSData/ModelData/Bruce/CHN/tpi.bin",
	  "TTSData/ModelData/Bruce/CHN/mp.bin", "TTSData/ModelData/Bruce/CHN/sp.bin", "TTSData/ModelData/Bruce/CHN/pp.bin", "TTSData/ModelData/Bruce/CHN/dp.bin",
	  "TTSData/ModelData/Bruce/ENGW/tsi.bin", "TTSData/ModelData/Bruce/ENGW/tdi.bin", "TTSData/ModelData/Bruce/ENGW/tpi.bin",
	  "TTSData/ModelData/Bruce/ENGW/mp.bin", "TTSData/ModelData/Bruce/ENGW/sp.bin", "TTSData/ModelData/Bruce/ENGW/pp.bin", "TTSData/ModelData/Bruce/ENGW/dp.bin",
	  "TTSData/ModelData/Bruce/ENGW/aidx.bin", "TTSData/ModelData/Bruce/ENGW/apcm.bin",

	  "TTSData/ModelData/Theresa/CHN/tsi.bin", "TTSData/ModelData/Theresa/CHN/tdi.bin", "TTSData/ModelData/Theresa/CHN/tpi.bin",
	  "TTSData/ModelData/Theresa/CHN/mp.bin", "TTSData/ModelData/Theresa/CHN/sp.bin", "TTSData/ModelData/Theresa/CHN/pp.bin", "TTSData/ModelData/Theresa/CHN/dp.bin",
	  "TTSData/ModelData/Theresa/ENGW/tsi.bin", "TTSData/ModelData/Theresa/ENGW/tdi.bin", "TTSData/ModelData/Theresa/ENGW/tpi.bin",
	  "TTSData/ModelData/Theresa/ENGW/mp.bin", "TTSData/ModelData/Theresa/ENGW/sp.bin", "TTSData/ModelData/Theresa/ENGW/pp.bin", "TTSData/ModelData/Theresa/ENGW/dp.bin",
	  "TTSData/ModelData/Theresa/ENGW/aidx.bin", "TTSData/ModelData/Theresa/ENGW/apcm.bin",

	  "TTSData/ModelData/Angela/CHN/tsi.bin", "TTSData/ModelData/Angela/CHN/tdi.bin", "TTSData/ModelData/Angela/CHN/tpi.bin",
	  "TTSData/ModelData/Angela/CHN/mp.bin", "TTSData/ModelData/Angela/CHN/sp.bin", "TTSData/ModelData/Angela/CHN/pp.bin", "TTSData/ModelData/Angela/CHN/dp.bin",
	  "TTSData/ModelData/Angela/ENGW/tsi.bin", "TTSData/ModelData/Angela/ENGW/tdi.bin", "TTSData/ModelData/Angela/ENGW/tpi.bin",
	  "TTSData/ModelData/Angela/ENGW/mp.bin", "TTSData/ModelData/Angela/ENGW/sp.bin", "TTSData/ModelData/Angela/ENGW/pp.bin", "TTSData/ModelData/Angela/ENGW/dp.bin",
	  "TTSData/ModelData/Angela/ENGW/aidx.bin", "TTSData/ModelData/Angela/ENGW/apcm.bin",
	  
	  "TTSData/SharedData/S2P.dat", "TTSData/SharedData/NonLexiconMap.txt", "TTSData/SharedData/ChineseTNRules.dat",
	  "TTSData/SharedData/ChinesePOSProb.dat", "TTSData/SharedData/ChineseLexicon.dat",
	  "TTSData/SharedData/EnglishLexicon.dat", "TTSData/SharedData/PoYinEngDic.dat", 
	  "TTSData/SharedData/tagdata-keys.dat", "TTSData/SharedData/tagdata-vals.dat",
	};

	/**
	 * These codes are what the result reports: when a file is missing, all 37 become
	 * unavailableVoices, while a passing check lists only "zho" as available.
	 */
	private static final String[] supportedLanguages =
	{
		  "afr", "bos", "zho", "hrv", "ces", "nld", "eng", "eng-USA", "eng-GBR", "epo",
		  "fin", "fra", "deu", "ell", "hin", "hun", "isl", "ind", "ita", "kur", "lat",
		  "mkd", "nor", "pol", "por", "ron", "rus", "srp", "slk", "spa", "spa-MEX", "swa",
		  "swe", "tam", "tur", "vie", "cym"
	};

	/**
	 * Joins the relative entry onto UTTS_DATA_PATH and reports whether anything exists there,
	 * either a file or a directory.
	 */
	private boolean fileExists(String index){
		boolean ret;
		File file = new File(CommonHelpers.appendTwoStrings(new StringBuilder(), UTTS_DATA_PATH, index));
		File path = new File(CommonHelpers.appendTwoStrings(new StringBuilder(), UTTS_DATA_PATH, index));
		ret = file.exists() || path.exists();
		return ret;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("dataRoot", UTTS_DATA_PATH);
		returnIntent.putExtra("dataFiles", baseDataFiles);
		returnIntent.putExtra("dataFilesInfo", baseDataFiles);
		boolean passedAllChecks = true;

		ArrayList<String> haveList = new ArrayList<String>();
		ArrayList<String> lackList = new ArrayList<String>();

		// Stops at the first missing file; one absence among the 58 entries fails the whole check.
		for (int i = 0; i < baseDataFiles.length; i++)
			if (!fileExists(baseDataFiles[i])){
				passedAllChecks = false;
				break;
			} 
				
		
		// Looks only for "zho" instead of adding every code, so a passing check reports that one
		// as available; "eng" and the rest appear in neither list.
		if (passedAllChecks) {
			for (int i = 0; i < supportedLanguages.length; i++){
				if(supportedLanguages[i].equals("zho")){
				haveList.add(supportedLanguages[i]);
				}
			}		
				
		} else{
			// On failure, every supported code, "zho" included, is listed as unavailable and
			// availableVoices stays empty.
			for (int i = 0; i < supportedLanguages.length; i++){
				lackList.add(supportedLanguages[i]);
			}
				
		}
		returnIntent.putStringArrayListExtra("availableVoices", haveList);
		returnIntent.putStringArrayListExtra("unavailableVoices", lackList);
		returnIntent.putExtra("passedAllChecks", passedAllChecks);
		// Sent even when passedAllChecks is false; finish returns the Intent to the caller
		// immediately.
		setResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, returnIntent);
		finish();
	}
	

}
