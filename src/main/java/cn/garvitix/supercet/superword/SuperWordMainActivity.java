/*
 * Entry screen of the word module. startSelf packs a DownLoadFile and a title into the intent, and
 * onCreate reads them back and hands the file to the shared SuperWord instance. Clicks route to
 * the natural, smart or plan screens, but only while SuperWord reports data; otherwise a toast is
 * shown. The plan-check button appears only once the user record has a plan id, and onDestroy
 * releases SuperWord.
 */
package cn.garvitix.supercet.superword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.activtiy.LearnPlanActivity;
import cn.garvitix.supercet.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.supercet.superword.activtiy.WordsSmartActivity;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.UserLearnRecord;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.ViewUtils;

import java.util.List;

/**
 * 启动超级记忆界面
 * 
 */
public class SuperWordMainActivity extends BaseWordActicity  {
	// 中间需要使用的常量
	public static List<Object> mSortNatureWords;
	/**
	 * This is also the intent extra key under which startSelf stores the DownLoadFile and
	 * getIntentData reads it back.
	 */
	public static String flag = "SuperWordMainActivity";
	
	private SuperWord mSuperWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the title helpers run, since they look up their
		// views in this layout.
		setContentView(R.layout.word_main_activity);
		setMyTitleRight(R.drawable.wx_word_share_style);
		
		setMyTitle("超级智能词霸");
		initData();
		initLayout();
	}
	
	private void initData(){
		// getExtras() is assumed non-null, as startSelf always adds a title extra; a non-empty
		// title replaces the default one.
		String title = this.getIntent().getExtras().getString(android.content.Intent.EXTRA_TITLE);
		if(title != null && !"".equals(title)){
			setMyTitle(title);
		}
		DownLoadFile dfile = getIntentData();
		 
		mSuperWord = SuperWord.getInstance();
		mSuperWord.init(this, dfile);

	}
	private DownLoadFile getIntentData(){
		Intent intent = getIntent();
		DownLoadFile dfile = null;
		if (intent != null) {
			dfile = (DownLoadFile) intent.getSerializableExtra(flag);
		}
		return dfile;
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Runs on every resume, so a plan id recorded while another screen was in front changes
		// the button visibility here.
		isShowPlanButton();
	}

	/**
	 * 是否显示智能学习才能点的图标
	 */
	private void isShowPlanButton() {

		UserLearnRecord userRecord = mSuperWord.mUserRecord;
		View view = findViewById(R.id.imgbtn_check_plan);
		ImageButton imageb = (ImageButton) findViewById(R.id.imgbtn_smart_mode);
		// 没有学习计划的
		if (userRecord.getPlanId() == null) {
			imageb.setImageResource(R.drawable.word_main_smart_selector);
			view.setVisibility(View.GONE);
		} else {
			imageb.setImageResource(R.drawable.word_main_smart_selector);
			view.setVisibility(View.VISIBLE);
		}
	}
	

	
	private void initLayout(){
		findViewById(R.id.tv_word_title).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the title opens a one-item checklist bound to
				// ConsWords.IgnoreGroup4; each tick writes the flag at once, and the OK button
				// only closes the dialog.
				new AlertDialog.Builder(SuperWordMainActivity.this).setTitle("需要跳过的组")
				.setMultiChoiceItems(new String[]{"标准组第四步"}, new boolean[]{ConsWords.IgnoreGroup4},
						new DialogInterface.OnMultiChoiceClickListener() {
							
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						switch (which){
						case 0:
							ConsWords.IgnoreGroup4 = isChecked;
							break;
						}
					}
				}).setPositiveButton("确定", null).show();
				return false;
			}
		});
	}
	@Override
	public void MyOnClick(View view) {
		// Back is handled before the empty-data check, so leaving works even without data.
		if(view.getId() == R.id.btn_word_back){
			finish();
		}else if(mSuperWord.isDataEmpty()){
			CustomToast.showToast(this, "数据为空请退出重新初始化", Toast.LENGTH_SHORT);
		}else{
			
			switch(view.getId()){
			case R.id.imgbtn_natural_mode:
				WordsNaturalActivity.startSlef(this, WordsNaturalActivity.ActivityType.wordBooks);
				break;
			case R.id.imgbtn_smart_mode:
				// Without a plan the smart button opens plan setup first; with one it goes
				// straight to smart learning.
				if (mSuperWord.hasFirst()) {
					LearnPlanActivity.startSlef(this);
				} else {
					WordsSmartActivity.startSlef(this);
				}
				break;
			case R.id.imgbtn_check_plan:
				LearnPlanActivity.startSlef(this);
				break;
			case R.id.btn_title_right_image:
				ViewUtils.ShareWeixin(this,getResources().getString(R.string.share_content) , R.drawable.share_logo);
				break;
			}
		}
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The key action is not checked, so both the press and the release of back reach this
		// branch; the static list is cleared and the event still goes on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			SuperWordMainActivity.mSortNatureWords = null;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * 启动入口
	 * @param activity
	 * @param dfile
	 * @param title
	 */
	public static void startSelf(Activity activity,DownLoadFile dfile,String title) {
		Intent intent = new Intent(activity, SuperWordMainActivity.class);
		intent.putExtra(flag, dfile);
		intent.putExtra(android.content.Intent.EXTRA_TITLE, title);
		activity.startActivity(intent);
	}
	@Override
	protected void onDestroy() {

		mSuperWord.destory();
		super.onDestroy();
	}
}
