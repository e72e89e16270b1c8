/*
 * Returns a sample sentence for the requested language. It looks up the resource text for "zho" or
 * "eng", shows it in an editable dialog, and returns the edited text, or an empty string if the
 * dialog is cancelled.
 */
package tw.galdador.tts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galdador.newoner.android.R;

public class GetSampleText extends Activity {
	
	int resultCode = 0;
	Intent resultIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String language = extras.getString("language");

		String sampleText = "";
		if(language.equals("zho")){
		     sampleText = getString(R.string.zho);// sample text from the string resources

		}else if(language.equals("eng")){
		     sampleText = getString(R.string.eng);
		}else	{
			// Any other language gets result code -2 and an empty sample, but the dialog still
			// opens.
			resultCode = -2;
		}

		resultIntent.putExtra("sampleText", sampleText);
		final EditText input = new EditText(this);
		input.setText(resultIntent.getStringExtra("sampleText"));

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Text to Speak");
		dialog.setView(input);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resultIntent.putExtra("sampleText", input.getText().toString());
				// resultCode is 0 for zho and eng and -2 otherwise; both OK and cancel use it.
				setResult(resultCode, resultIntent);
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling discards whatever was typed.
				resultIntent.putExtra("sampleText", "");
				setResult(resultCode, resultIntent);
				finish();
			}
		});
		dialog.create().show();
	}


}
