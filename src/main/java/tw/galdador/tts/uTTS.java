/*
 * Launcher activity that makes sure the uTTS voice data is installed. onCreate starts
 * CheckVoiceData for a result with request code 0. onActivityResult reads its passedAllChecks flag
 * and, when the flag is false, runs installVoiceData, which copies the bundled zip asset to
 * external storage and unpacks it into the data directory. After a CHECK_VOICE_DATA_PASS result
 * the activity finishes, whether or not it installed anything.
 */
package tw.galdador.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.galdador.newoner.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class uTTS extends Activity {

	
	/**
	 * Copies the asset zip to the external storage root, then extracts each entry under the
	 * directory CheckVoiceData checks (<root>/uTTS4Acer/). An IOException is printed and ends the
	 * install partway, leaving the files already written in place.
	 */
	public void installVoiceData(){
		String dataPath = CheckVoiceData.UTTS_DATA_PATH;
		// UTTS_DATA_PATH ends in a slash, which File drops, so getParent yields the external
		// storage root, where the zip is staged.
		String root = new File(dataPath).getParent() + "/";
		try
		{
			// Removes any zip left from an earlier run before the fresh copy is written.
			new File(root + "uTTS_voice_data.zip").delete();
			File file = new File(root);
			// canWrite is also false when the directory does not exist, so this one check covers
			// both cases.
			if(!file.canWrite())
			{
			    Toast.makeText(this, "Can Not Write Data to sdcard device!", Toast.LENGTH_LONG).show();;
				return;
			}
			InputStream inputStream = getResources().getAssets().open("uTTS_voice_data.zip");      
			try {
			OutputStream fops = new FileOutputStream(root + "uTTS_voice_data.zip");
			try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer))>0){
				fops.write(buffer, 0, length);
			}	   
			fops.flush();
			} finally {
			fops.close();
			}
			} finally {
			inputStream.close();
			}

		     file = new File(dataPath);
		     // mkdir creates only the last path level; that works here because its parent is the
		     // root that just passed the write check.
		     if(!file.exists() && !file.mkdir())
	         {
				    Toast.makeText(this, "Can Not Create Directory for VoiceData!", Toast.LENGTH_LONG).show();;
		    	 return;
	         }
			ZipFile zipFile = new ZipFile(root + "uTTS_voice_data.zip");
			try {
			Enumeration<?> enumeration = zipFile.entries();

			while (enumeration.hasMoreElements())
			{
				ZipEntry compressed = (ZipEntry)enumeration.nextElement();
				if (compressed.isDirectory())
				{
					// Entry names are relative, so appending them to dataPath, which ends in a
					// slash, places them under the data directory.
					File folder = new File(dataPath+compressed.getName());
			       // An existing folder is kept; mkdir fails if its parent is missing, which
			       // aborts the whole install.
			       if(!folder.isDirectory() && !folder.mkdir())
			          {
						    Toast.makeText(this, "Can Not Create SubDirectory for VoiceData!", Toast.LENGTH_LONG).show();;

						    return;
			          }
				}
				else
				{
			          InputStream zipFileStream = zipFile.getInputStream(compressed);

			          String strParol = compressed.getName();
			          File aRealFile = new File(dataPath + strParol);
			          // The canonical path is split into directory and file name so that mkdirs
			          // can create any missing parents. File entries therefore do not depend on
			          // their directory entries appearing earlier in the zip.
			          String strRealFile = aRealFile.getCanonicalPath();
			          String strNewFileName = strRealFile.substring(strRealFile.lastIndexOf(File.separator)+1);
			          
			          String andPath = strRealFile.substring(0, strRealFile.lastIndexOf(File.separator));
			          File andDir = new File(andPath);
			          andDir.mkdirs();                                    
			          File newFile = new File(andPath,strNewFileName);

			          // createNewFile does nothing if the file already exists; the
			          // FileOutputStream then truncates it, so a reinstall overwrites the old
			          // data.
			          newFile.createNewFile();
			          FileOutputStream fileoutputstream = new FileOutputStream(newFile);             

			          try {
			          int lastChar;
			          byte[] tempByte = new byte[16384];
			          while ((lastChar = zipFileStream.read(tempByte)) > 0)
			          {
			            fileoutputstream.write(tempByte, 0, lastChar);
			          }
			          zipFileStream.close();               
			          } finally {
			          fileoutputstream.close();
			          }
				}
			 }                                                                                                                       
			} finally {
				zipFile.close();
			}
		}
		catch(IOException errorException)
		{
			errorException.printStackTrace();
		}
		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one used in onCreate. Any result code other than
		// CHECK_VOICE_DATA_PASS leaves this activity open.
		if (requestCode == 0) 
		{
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				boolean passedAllChecks = data.getBooleanExtra("passedAllChecks", false);
				if (!passedAllChecks){
					Toast.makeText(this, "Installing VoiceData ... ", Toast.LENGTH_LONG).show();
					installVoiceData();
				}else{
					Toast.makeText(this, "VoiceData has been installed... ", Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent checkIntent = new Intent();
		checkIntent.setClassName(uTTS.this, "tw.galdador.tts.CheckVoiceData");
		startActivityForResult(checkIntent, 0);
		setContentView(R.layout.main);

	}
}
