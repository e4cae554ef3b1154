/*
 * Runs a word-learning screen: a vertical pager shows one fragment per word of the current step, a
 * left list shows the same words, and a three-thread pool plays each word's audio. Data comes from
 * WordsSmartControl, which loads the saved step asynchronously; the loading callback fills the
 * list, restores the position and attaches the pager adapter. The activity also implements
 * SmartListener, so the pager adapter asks it for the word count, the learn state and the fragment
 * for each page, and these calls are forwarded to the control. In the remember state the list and
 * exam button are shown, and in the exam state both are hidden. The exam button, or an upward
 * swipe on the last page, moves to the next step, which resets the position and re-attaches the
 * adapter.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.BaseWordFragmentActivity;
import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.activtiy.fragment.WordRemenberFragment;
import cn.garvitix.supercet.superword.activtiy.fragment.WordsExamFragment;
import cn.garvitix.supercet.superword.bean.GroupStep;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.LoadingLinstener;
import cn.garvitix.supercet.superword.listener.SmartListener;
import cn.garvitix.supercet.superword.utils.Mp3AudioController;
import cn.garvitix.supercet.superword.utils.test.TestUtils;
import cn.garvitix.supercet.utils.DebugTool;
import cn.garvitix.supercet.utils.Guide;
import cn.garvitix.supercet.view.CustomNoticeDialog;
import cn.garvitix.supercet.view.view_pager.VerticalPagerAdapter;
import cn.garvitix.supercet.view.view_pager.VerticalViewPager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WordsSmartActivity extends BaseWordFragmentActivity implements SmartListener {
	
	private VerticalViewPager mVerticalViewPager ;
	private VoiceTask mVoiceTask = null;
	
	private ListView mListView;
	private TextView mTitleView ;
   
	private WordsSmartControl mControl;
	private VerticalPagerAdapter mVerticalPagerAdapter ;
	
	
	/** 启动WordsSmartActivity */
	public static void startSlef(Activity activity) {
		Intent smartIntent = new Intent(activity, WordsSmartActivity.class);
		smartIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(smartIntent);
	}

	private int mCurrentPostion ;
    private MyListAdapter mMyListAdapter;
    
    /**
     * Starts at 100 and is rescaled by screen size in calculationH.
     */
    private int mGesturesDistance = 100;
    //测试按钮
    private View mExamBtn; 
    
    
	
	
	private Resources mRes = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_smart_layout_activity);
		mRes = getResources();
        mAudioController = Mp3AudioController.getInstance(this);
        calculationH();
		initLayout();
		initData();
		// The loading callback runs later on the UI thread, so the position passed here is still
		// the field's initial 0.
		test = new TestUtils(this , mCurrentPostion , mVerticalViewPager);
    	test.setTestButton(mExamBtn);
	}
	
	
	private void calculationH(){
		// wh is the smaller screen side.
		int wh = InfoApp.SCREENT_H <InfoApp.SCREENT_W ?InfoApp.SCREENT_H:InfoApp.SCREENT_W;
		// Integer division runs before the multiply: a 1080 side gives (1080/720)*100 = 100, 1440
		// gives 200, and any side under 720 gives 0.
		mGesturesDistance = (wh / 720) * mGesturesDistance;
	}
	
	
	TestUtils test;
	
	private void initData() {
		mControl = new WordsSmartControl(this);
		mGuide = Guide.getInstance();
		mMyListAdapter = new MyListAdapter(this);
		mListView.setAdapter(mMyListAdapter);
		mVerticalPagerAdapter = new MyVerticalPagerAdapter(getSupportFragmentManager(), this);
		mListView.setOnItemClickListener(new MyOnItemClickLinstener());
		mVerticalViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Returning false lets the pager handle the gesture normally; only a qualifying upward
		// swipe is consumed.
		mVerticalViewPager.setOnTouchListener(new View.OnTouchListener() {
			float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// The cast drops the fractional part of the down Y.
					lastY = (int) event.getY();
					break;
				}
				// Example: down at Y 500 and up at Y 350 moves 150 px upward, which passes the 100
				// px check if this is the last page and the control allows leaving it.
				case MotionEvent.ACTION_UP:
					// 在最后一页上滑进入下一步
					if (lastY - event.getY() > 100.0F
							&& mCurrentPostion == (getWordSize() - 1)
							&& mControl.isNext(mCurrentPostion)) {
						nextStep();
						return true;
					}
					break;
				}
				return false;
			}
		});
		
   		// Runs on the UI thread after the background load has set the control's current step, so
   		// the delegating getters are usable from here on.
   		mControl.loadingData(new LoadingLinstener() {
			@Override
			public void loadingEnd2(List<Word> datas) {
				mMyListAdapter.setWords(datas);
				// Restored before changeUI, which checks for position 0.
				mCurrentPostion = mControl.getPreRecordPosion();
				// Created before changeUI, because changeUI may queue it straight away.
				mVoiceTask = new VoiceTask();
				mListView.setTextFilterEnabled(true);
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mListView.setItemChecked(0, true);
				mMyListAdapter.setSelect(0);
				changeUI();
				mVerticalViewPager.setAdapter(mVerticalPagerAdapter);
				// In the remember state the restored position goes back one word, unless it is
				// already 0; at 0 changeUI has already queued the voice task.
				if( currentLearnState() == ConsWords.LearnState.remenber && mCurrentPostion >0 ){
					mCurrentPostion--;
					mVoicePool.execute(mVoiceTask);
				}
				// Example: a restored position of 5 in the remember state becomes 4, its audio is
				// queued, and the pager jumps there without animation.
				mVerticalViewPager.setCurrentItem(mCurrentPostion,false);
				DebugTool.syso("WordsSmartActivity","----loadingData:"+getFragment(0));
				if(mGuide != null)
		            mGuide.show(getFragment(0),WordsSmartActivity.this);
		 
				
			}
		});
	}
	private Guide mGuide = null;
	

	/** 初始化UI */
	private void initLayout() {
		mTitleView = (TextView) findViewById(R.id.tv_smart_title);
		mVerticalViewPager = (VerticalViewPager) this.findViewById(R.id.vertical_view_pager);
		mlistLeftView = findViewById(R.id.linear_word_left_list);
		mExamBtn = findViewById(R.id.btn_smart_exam);
		mListView = (ListView) findViewById(R.id.lv_left_word);
	}

	/** WordsSmartControl中请求数据 */
	public void nextStep() {
		mCurrentPostion = 0;
		GroupStep current = mControl.NextStep();
		changeUI();
		mMyListAdapter.setWords(current.getWords());
		mVerticalViewPager.setAdapter(mVerticalPagerAdapter);
	}
	/** 更改标题和测试按钮可见性 */
	private void changeUI() {
		if (mControl.getCurrentStepPostion() < 2) {
			mTitleView.setText( mControl.getGourpName());
		} else {
			mTitleView.setText("错词补充记忆");
		}
		switch (currentLearnState()) {
		case remenber:
			if( mCurrentPostion == 0){
				mListView.setItemChecked(0, true);
				mMyListAdapter.setSelect(0);
				mVoicePool.execute(mVoiceTask);
			}
			mlistLeftView.setVisibility(View.VISIBLE);
			mExamBtn.setVisibility(View.VISIBLE);
			break;
		case exam:
			mlistLeftView.setVisibility(View.GONE);
			mExamBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * With three threads, several voice tasks can overlap, and each reads mCurrentPostion when it
	 * runs, not when it was queued.
	 */
	ExecutorService mVoicePool = Executors.newFixedThreadPool(3);
	private Mp3AudioController mAudioController;

	/** Activity 生命周期 */
	@Override
	protected void onPause() {
		// The control writes the record on its own background thread, so this call does not block
		// the pause.
		mControl.saveUserRecord();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Mp3AudioController.releaseMedia();
		super.onDestroy();
	}
    
	/**
	 * The exam button goes straight to the next step without the last-page and isNext checks that
	 * the swipe uses.
	 */
	public void MyOnClick(View view) {
		switch (view.getId()) {
		case R.id.btn_smart_back:
			onBackPressed();
			break;
		case R.id.btn_smart_exam:
			nextStep();
			break;
		}
	}

	/**
	 * Row view holder stored in each row's tag so recycled rows skip findViewById.
	 */
	public class HandlerView {
		public TextView wordText;
	}

	/** MyListAdapter */
	class MyListAdapter extends BaseAdapter {
		List<Word> words;
		private LayoutInflater mLayoutInflater;
		private int mSelectItem;

		private MyListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		public void setSelect(int selected) {
			mSelectItem = selected;
		}

		public int getSelect() {
			return mSelectItem;
		}

		public void setWords(List<Word> ws) {
			words = ws;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (words != null) {
				count = words.size();
			}
			return count;
		}

		@Override
		public Object getItem(int location ) {
			return words.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(int location, View convertView, ViewGroup parent ) {
			HandlerView handlerView;
			// Rows are inflated once and then recycled through convertView.
			if (convertView == null) {
				handlerView = new HandlerView();
				convertView = mLayoutInflater.inflate(R.layout.word_smart_left_word_item, null);
				handlerView.wordText = (TextView) convertView.findViewById(R.id.tv_smart_left_word);
				convertView.setTag(handlerView);
			} else {
				handlerView = (HandlerView) convertView.getTag();
			}
			Word word = words.get(location);
	        handlerView.wordText.setText(word.getWord());
			// Both branches set background, text color and alpha, because a recycled row keeps the
			// styling of whatever row it showed before. Unselected odd rows and even rows use
			// different backgrounds.
			if (mSelectItem == location) {
				 convertView.setBackgroundColor(mRes.getColor(R.color.wx_word_title_bg_default));
				 handlerView.wordText.setTextColor(mRes.getColor(R.color.main_white));
                 handlerView.wordText.setAlpha(0.6f);
			} else {
				if (location % 2 == 1) {
					convertView.setBackgroundColor(mRes.getColor(R.color.wx_word_natural_item_bg));
				} else
					convertView.setBackgroundColor(mRes.getColor(R.color.wx_word_natural_item_txt_choose));
				handlerView.wordText.setTextColor(mRes.getColor( R.color.wx_word_natural_item_txt_default));
				handlerView.wordText.setAlpha(1f);
			}
			return convertView;
		}
	}

	/**
	 * These SmartListener methods forward to the control, whose step exists only after loading has
	 * finished.
	 */
	@Override
	public int getWordSize() {
		return mControl.getWordSize();
	}

	@Override
	public ConsWords.LearnState currentLearnState() {
		return mControl.getLearnState();
	}

	@Override
	public void SelectResult(Word word) {
		mControl.SelectResult(word);
	}

	@Override
	public Word getWord(int index) {
		return mControl.getWord(index);
	}

	@Override
	public Word getSelectResult(int index) {
		return mControl.getSelectResult(index);
	}

	/**
	 * Returns null for any learn state other than remenber and exam.
	 */
	@Override
	public Fragment getFragment(int pageIndex) {
		Fragment fragment = null;
		switch (currentLearnState()) {
		case remenber:
			fragment = WordRemenberFragment.getInstance(pageIndex);
			break;
		case exam:
			fragment = WordsExamFragment.getInstance(pageIndex);
			break;
		}
		return fragment;
	}

	class MyOnPageChangeListener implements VerticalViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Saves the control's last requested word index, which is not necessarily this page's
		 * index.
		 */
		@Override
		public void onPageSelected(int index) {
			mControl.saveUserRecord();
			mListView.setItemChecked(index, true);
			mMyListAdapter.setSelect(index);
			// Example: index 7 scrolls the list so row 3 is at the top, leaving the selected row
			// fifth from the top.
			if (index >= 4) {
				mListView.setSelection(index - 4);
			}
			mCurrentPostion = index;
			if (currentLearnState() == ConsWords.LearnState.remenber) {
				mVoicePool.execute(mVoiceTask);
			}
			// May pull the pager back to an earlier page right after this selection.
			isflipOver();
			mGuide.show(getFragment(index),WordsSmartActivity.this);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Moves the pager with animation; the page listener then updates the list check state.
	 */
	class MyOnItemClickLinstener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			mMyListAdapter.setSelect(position);
			mVerticalViewPager.setCurrentItem(position);
			mCurrentPostion = position;
		}
	}
	
	@Override
	public void onBackPressed() {
		test.remove();
		CustomNoticeDialog noticeDialog = new CustomNoticeDialog(this , R.style.theme_dialog);
		noticeDialog.setTipTitle("当前正在测试您确定退出?");
		noticeDialog.setCancelStr(getResources().getString(R.string.notice_cancel));
		noticeDialog.setSureStr(getResources().getString(R.string.notice_sure));
		noticeDialog.setOnDialogClickListener(new CustomNoticeDialog.OnDialogClickListener() {
			@Override
			public void onClick(View view, boolean ischoice) {
				if (ischoice) {
					finish();
				}
			}
		});
		noticeDialog.showDialog();
	}

	/**
	 * Reads the word at the current position when it runs, asks SuperWord for that word's audio
	 * path and plays it. Any exception, including a null word before data exists, is printed and
	 * ignored. Its getWord call also updates the control's remembered index, which saveUserRecord
	 * stores.
	 */
	class VoiceTask implements Runnable {

		@Override
		public void run() {
			try {
				String word = mControl.getWord(mCurrentPostion).getWord();
				String path = SuperWord.getInstance().getVoice(word);
				mAudioController.startAudio(path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public int getCurrentItem() {
		return mCurrentPostion;
	}

	/** 不能进入下一条时滚动到已作答的位置 */
	private void isflipOver() {
	    if(!mControl.isNext(mCurrentPostion)){
			mVerticalViewPager.setCurrentItem(mControl.getResultSize(), true);
		}
	}

	private View mlistLeftView;
	
	/**
	 * Pages come from the listener's getFragment, and the count is the current step's word count.
	 */
	public class MyVerticalPagerAdapter extends VerticalPagerAdapter {
		
		private SmartListener smartListener;
		
		public MyVerticalPagerAdapter(FragmentManager fm , SmartListener linstener) {
			super(fm);
			smartListener = linstener;
		}

		@Override
		public Fragment getItem(int pageIndex) {
			return smartListener.getFragment(pageIndex);
		}

		@Override
		public int getCount() {
			return smartListener.getWordSize();
		}

		@Override
		public int getItemPosition(Object object) {
			   //这个方法用来更新 viewpager 的数据集合的
	        return POSITION_NONE;
	    }
	}

}
