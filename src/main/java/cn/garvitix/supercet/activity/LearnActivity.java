package cn.garvitix.supercet.activity;

import android.os.Bundle;

import cn.garvitix.supercet.BaseFragmentActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.fragment.fragment.MainFragmentForLearn;

/**
 * Hosts the learning list of one subject: the intent's extras (its "subjectId") become the
 * arguments of MainFragmentForLearn.
 */
public class LearnActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_big_category_layout_learn);
		if (savedInstanceState == null) {
			MainFragmentForLearn fragment = new MainFragmentForLearn();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, fragment).commit();
		}
	}
}
