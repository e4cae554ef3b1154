/*
 * Shows an update prompt that cannot be cancelled, with a title, body text, two action labels and
 * a download area whose progress bar and status text can replace the button row. Views are looked
 * up in onCreate, which runs when the dialog is first shown, so every setter that touches a view
 * needs the dialog shown first. onClick routes taps on the two labels to the listeners stored by
 * setOkListener and setNoOkListener.
 */
package cn.garvitix.supercet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.supercet.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	public CustomDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
	}

	public static final String SLEF = "customdialog";
	TextView now;// 立即更新按钮
	TextView later;// 暂不更新
	TextView title;// 标题
	TextView content;// 内容
	LinearLayout progress_ll;
	FrameLayout progress_fl;
	ProgressBar progressBar;
	TextView down_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_update);
		setCancelable(false);
		this.now = (TextView) this.findViewById(R.id.version_now);
		this.later = (TextView) this.findViewById(R.id.version_later);
		this.title = (TextView) this.findViewById(R.id.version_title);
		this.content = (TextView) this.findViewById(R.id.version_content);
		progress_ll = (LinearLayout) findViewById(R.id.progress_ll);
		progress_fl = (FrameLayout) findViewById(R.id.progress_fl);
		progressBar = (ProgressBar)findViewById(R.id.pgb);
		down_tv = (TextView)findViewById(R.id.down_tv);
		
		this.now.setOnClickListener(this);
		this.later.setOnClickListener(this);
	}
	
	public void setValue(String value){
		down_tv.setText(value);
	}
	
	/**
	 * The maximum is set before the value, so a value above the old maximum is not clamped; for
	 * example, max 200 and progress 150 fill three quarters of the bar.
	 */
	public void setProgess(int max,int progess){
		progressBar.setMax(max);
		progressBar.setProgress(progess);
	}

	public void setDialogTitle(String title) {
		this.title.setText(title);
	}

	public void setDialogContent(String content) {
		this.content.setText(content);
	}

	public void setOkValue(String okValue) {
		this.now.setText(okValue);
	}

	public void setOnOkValue(String OnOkValue) {
		this.later.setText(OnOkValue);
	}

	/**
	 * Removing the button row from the layout also means neither action label can be tapped once
	 * progress is showing.
	 */
	public void showProgress() {
		progress_fl.setVisibility(View.VISIBLE);
		progress_ll.setVisibility(View.GONE);
	}
	
	View.OnClickListener okListener;
	View.OnClickListener noOkListener;
	
	public void setOkListener(View.OnClickListener okListener){
		this.okListener = okListener;
	}
	
	public void setNoOkListener(View.OnClickListener noOkListener){
		this.noOkListener = noOkListener;
	}

	@Override
	public void onClick(View v) {
		// The later label dismisses the dialog before its listener runs, while the now label
		// leaves it open, so the ok listener decides when to close it.
		switch (v.getId()) {
		case R.id.version_later:
			dismiss();
			if(noOkListener != null){
				noOkListener.onClick(v);
			}
			break;
		case R.id.version_now:
			if(okListener != null){
				okListener.onClick(v);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, so together with setCancelable(false) the dialog stays up
		// until code dismisses it.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			break;
		}
		// 返回true表示不向下传递按键动作
		return result;
	}
}
