/*
 * Shows a progress bar with a status line in a dialog that cannot be cancelled. Its views exist
 * only after onCreate, so setValue and setProgess work once the dialog has been shown.
 */
package cn.garvitix.supercet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.supercet.R;

public class CustomDownDialog extends Dialog implements View.OnClickListener {


	public CustomDownDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}


	ProgressBar bar;
	TextView downText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_down_dialog);
		setCancelable(false);
		bar = (ProgressBar)findViewById(R.id.pgb);
		downText = (TextView)findViewById(R.id.down_tv);
	}
	
	public void setValue(String value){
		downText.setText(value);
	}
	
	/**
	 * The maximum is set first so that the progress value is measured against the new range.
	 */
	public void setProgess(int max,int progess){
		bar.setMax(max);
		bar.setProgress(progess);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
