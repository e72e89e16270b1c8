/*
 * Help screen: the close button opens CustomLogin with a fade transition and finishes this
 * activity. The checkbox saves its state to the CustPrefs preferences under "help".
 */
package com.galdador.newone.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galdador.newoner.android.R;

public class Help extends Activity {

	private final String TAG = Help.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.help);
	
	    final Button btnclose = (Button) findViewById(R.id.btn_close);
		((Button) btnclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(Help.this, CustomLogin.class);
				Help.this.startActivity(intent);
				Help.this.finish();
				// Called right after startActivity and finish so the fade replaces the default
				// transition.
				Help.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				
			}
		});
		
		final CheckBox checkBox = (CheckBox) findViewById(R.id.ckb_help);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Mode 0 is MODE_PRIVATE.
				SharedPreferences settings = getSharedPreferences("CustPrefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Stores the inverse of the box, so ticking it writes false.
				editor.putBoolean("help", !checkBox.isChecked());
				editor.commit();
				
			}
		});
		
	}
}
