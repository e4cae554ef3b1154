/*
 * Shows a share dialog with two image buttons and forwards each tap to the listener stored for
 * that button.
 */
package cn.garvitix.supercet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.garvitix.supercet.R;

public class CustomShareDialog extends Dialog implements android.view.View.OnClickListener {

	public CustomShareDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}

	ImageButton share_ib_person;
	ImageButton share_ib_persons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_share_dialog);
		
		share_ib_person = (ImageButton)findViewById(R.id.share_ib_person);
		share_ib_persons = (ImageButton)findViewById(R.id.share_ib_persons);
		
		share_ib_person.setOnClickListener(this);
		share_ib_persons.setOnClickListener(this);
	}
	
	View.OnClickListener click_person;
	View.OnClickListener click_persons;
	
	public void setOnClickPerson(View.OnClickListener click_person){
		this.click_person = click_person;
	}
	
	public void setOnClickPersons(View.OnClickListener click_persons){
		this.click_persons = click_persons;
	}

	@Override
	public void onClick(View v) {
		// Each listener is called without a null check, so both must be set before the dialog is
		// shown.
		switch (v.getId()) {
		case R.id.share_ib_person:
			click_person.onClick(v);
			break;
		case R.id.share_ib_persons:
			click_persons.onClick(v);
			break;
		}
	}
}
