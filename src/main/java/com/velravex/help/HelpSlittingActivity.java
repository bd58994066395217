/*
 * Shows the dialog_help_slitting layout as its own screen and finishes when onClickClose is
 * invoked with the clicked view.
 */
package com.velravex.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velravex.R;

public class HelpSlittingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help_slitting);
	}
	
	public void onClickClose(View v) {
		finish();
	}
}
