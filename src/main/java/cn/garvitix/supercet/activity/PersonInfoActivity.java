/*
 * Shows a static info page: the app version from ViewUtils.getVersion and a logo whose three text
 * views and centre view are recoloured. A back button finishes the screen. onCreate binds and
 * styles the views in findView before attaching the listener.
 */
package cn.garvitix.supercet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.view.ViewUtils;

/**
 * 显示信息页面
 *
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
	Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_info);
		findView();
		setLisener();
	}

	/**
	 * 为控件设置监听
	 */
	private void setLisener() {
		mBack.setOnClickListener(this);

	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		TextView infoVersion = (TextView) findViewById(R.id.info_version);// 显示当前APP的版本信息
		infoVersion.setText(ViewUtils.getVersion(this));
		mBack = (Button) findViewById(R.id.back);
		
		TextView first = (TextView) findViewById(R.id.cet_logo_tv_first);
		TextView two = (TextView) findViewById(R.id.cet_logo_tv_two);
		TextView bottom = (TextView) findViewById(R.id.cet_logo_tv_bottom);
		View center =  findViewById(R.id.cet_logon_v_center);
		// One color resource is shared by all three logo texts, while the centre view takes a red
		// shape drawable as its background.
		int color = getResources().getColor(R.color.cet_logo_info);
		first.setTextColor(color);
		two.setTextColor(color);
		bottom.setTextColor(color);
		center.setBackgroundResource(R.drawable.cet_logo_shape_red);
		
		
		
	}

	/**
	 * 开启当前Activity
	 * @param activity 当前的所属的Activity
	 */
	public static void startSelf(Activity activity) {
		Intent intent = new Intent(activity, PersonInfoActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Only the back button is registered, so any other id falls to the empty default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
