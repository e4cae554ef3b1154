/*
 * Shows a word book or a new-word book as one list in which String letter headers sit between Word
 * rows, with a wheel of initial letters beside it. Loading goes through WordsNaturalControl; when
 * it ends, the adapter gets the list, the last viewed position is restored and the wheel is built.
 * Turning the wheel puts the chosen initial in a floating TextView added through WindowManager.
 * 500 ms after the last change the overlay is hidden and the list jumps to that letter, while list
 * scrolling records the position and keeps the wheel in step. The title button swaps between the
 * two books, and each word row can be revealed, played aloud, added or removed.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.BaseWordActicity;
import cn.garvitix.supercet.superword.BaseWordFragmentActivity;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.LoadingLinstener;
import cn.garvitix.supercet.superword.utils.Mp3AudioController;
import cn.garvitix.supercet.superword.view.OnWheelChangedListener;
import cn.garvitix.supercet.superword.view.WheelView;
import cn.garvitix.supercet.superword.view.adapter.ArrayWheelAdapter;
import cn.garvitix.supercet.utils.Guide;

import java.io.IOException;
import java.util.List;

public class WordsNaturalActivity extends BaseWordActicity {

	/**
	 * One shared instance, so removeCallbacks can cancel a pending hide-and-jump before it is
	 * posted again.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	private TextView mDialogText;
	private WindowManager mWindowManager;

	/**
	 * Stays false until the posted runnable in initLayout adds the overlay; onScroll and onDestroy
	 * check it so they never touch an overlay that is not yet attached.
	 */
	private boolean mReady;

	private ListView mListView;
	/**
	 * True while the letter overlay is visible; removeWindow clears it.
	 */
	private boolean mShowing;

	private Handler mHandler = new Handler();

	private String[] mLetters;
	private WheelView mWheelView;

	private LayoutInflater mInflate;

	private ListWordAdapter mListWordAdapter;

	private WordsNaturalControl mWordsNaturalControl;
	/**
	 * Null until the first loadingEnd callback, so the list scroll listener returns early before
	 * that.
	 */
	private WordsNaturalControl.NatrueBooks mNatrueBooks;

	private ActivityType mType;

	private TextView mTitleOptionText;

	private Mp3AudioController mAudioController;

	private Resources mResources;

	private char mPrevLetter;// 上一个首字母缩写

	/**
	 * SINGLE_TOP reuses an instance already at the top of the task, and the type travels as a
	 * Serializable extra, which enums always are.
	 */
	public static void startSlef(Activity context, ActivityType type) {
		Intent intent = new Intent(context, WordsNaturalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(BaseWordFragmentActivity.ACTIVITY_TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.word_natural_activity);

		setMyTitleRight(R.drawable.word_natural_change_selector);

		// Must run before initData: changeBooks uses the title option text, the adapter and the
		// overlay view created here.
		initLayout();
		initData();

		mAudioController = Mp3AudioController.getInstance(this);

		Guide.getInstance().show(this);
	}

	private void initData() {
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		ActivityType type = (ActivityType) getIntent().getSerializableExtra(
				BaseWordFragmentActivity.ACTIVITY_TYPE);

		mWordsNaturalControl = new WordsNaturalControl(this);

		changeBooks(type);

	}

	/**
	 * Shared by startup and the title toggle; any hide-and-jump still pending is cancelled first,
	 * so a letter chosen in the old book cannot move the newly loaded list.
	 */
	private void changeBooks(ActivityType type) {

		mType = type;
		setTitle(type);

		mHandler.removeCallbacks(mRemoveWindow);
		removeWindow();

		mWordsNaturalControl.loadingWord(mType, new LoadingLinstener() {
			@Override
			public void loadingEnd(WordsNaturalControl.NatrueBooks natrueBooks) {
				mNatrueBooks = natrueBooks;
				mListWordAdapter.setDatas(mNatrueBooks.getSortlist());
				// 根据上次浏览位置滚动到上次的单词位置
				mListView.setSelection(mNatrueBooks.getLastPostion());
				// 设置字母轮询器
				intWheelLetter(mNatrueBooks);
			}
		});

	}

	private void setTitle(ActivityType type) {
		setMyTitle(type.name);
		mTitleOptionText.setText(type.optionStr);
	}

	/**
	 * Rebuilds the wheel adapter from the loaded book's letter array, whose entries are read by
	 * first character in onScroll.
	 */
	private void intWheelLetter(WordsNaturalControl.NatrueBooks natrueBooks) {
		mLetters = natrueBooks.getSortPostion();

		mWheelView = (WheelView) findViewById(R.id.wheelview_word_initial);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				mLetters);
		adapter.setItemResource(R.layout.word_natural_wheel_item);
		adapter.setItemTextResource(R.id.tv_wheel_item);

		mWheelView.setViewAdapter(adapter);
		mWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onScroll(newValue);
			}
		});
	}

	@Override
	public void MyOnClick(View v) {
		super.MyOnClick(v);
		switch (v.getId()) {
		case R.id.btn_title_right_image:
			// 切换 新词 和 单词本
			if (mWheelView != null) {
				// The wheel is reset to the first letter without animation before the other book
				// loads.
				mWheelView.setCurrentItemPostion(0, false);
			}
			// Toggles between the two types, and the title icon shows which book is now open.
			if (mType == ActivityType.wordBooks) {
				changeBooks(ActivityType.newWordBooks);
				setMyTitleRight(R.drawable.word_natural_change_new_selector);
			} else {
				changeBooks(ActivityType.wordBooks);
				setMyTitleRight(R.drawable.word_natural_change_selector);
			}
			break;

		default:
			break;
		}
	}

	private void initLayout() {

		mInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = getResources();

		mTitleOptionText = (TextView) findViewById(R.id.tv_title_option);

		mListView = (ListView) findViewById(R.id.list_word);
		mListWordAdapter = new ListWordAdapter(this);
		mListView.setAdapter(mListWordAdapter);

		inflateWindows();

		// The overlay is added in a posted runnable rather than directly, so it is attached only
		// after onCreate has returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						LayoutParams.FLAG_NOT_TOUCHABLE
								| LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mNatrueBooks == null) {
					return;
				}

				// Each scroll stores the first visible row as the position to restore, then passes
				// it with the wheel to the control to move the wheel.
				mNatrueBooks.setLastPostion(firstVisibleItem);
				mWordsNaturalControl.setCurrentWheelPostion(mWheelView,
						mNatrueBooks, firstVisibleItem);
			}
		});
	}

	/**
	 * Called from the wheel listener with the new index. The overlay turns visible only when it is
	 * hidden and the initial differs from the previous one, but its text and the 500 ms hide are
	 * refreshed on every change. Changes at 0, 200 and 400 ms therefore give one hide-and-jump at
	 * 900 ms.
	 */
	public void onScroll(int letterIndex) {

		if (mReady) {
			// letterIndex is the wheel's newValue and indexes the same array the wheel adapter was
			// built from, so it stays in range.
			char firstLetter = mLetters[letterIndex].charAt(0);
			if (!mShowing && firstLetter != mPrevLetter) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(((Character) firstLetter).toString());
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 500);
			// Kept for RemoveWindow, which scrolls the list to this letter's position. It starts
			// as the default char.
			mPrevLetter = firstLetter;
		}
	}

	private void inflateWindows() {
		mDialogText = (TextView) mInflate.inflate(
				R.layout.wx_word_list_show_char, null);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs only from the delayed post in onScroll; it hides the overlay and then moves the list to
	 * the header position of the last chosen letter.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();

			mListView.setSelection(mNatrueBooks.getLetterPostion(mPrevLetter));
		}
	}

	@Override
	protected void onPause() {

		// The control's data is saved on every pause, before the superclass call.
		mWordsNaturalControl.saveData();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// mReady is set where the overlay is added.
		if (mReady) {
			mWindowManager.removeView(mDialogText);
		}
		Mp3AudioController.releaseMedia();
		super.onDestroy();
	}

	/**
	 * Rows are either Word objects or String letter headers, in the order given by the loaded
	 * book's sorted list; item ids are simply the positions.
	 */
	class ListWordAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private List<Object> mDatas;

		public ListWordAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setDatas(List<Object> list) {
			mDatas = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HandlerView handlerView;
			// A recycled view keeps its HandlerView in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				handlerView = new HandlerView();
				View view = mInflater.inflate(R.layout.word_natural_list_item,
						null);
				handlerView.word = (TextView) view
						.findViewById(R.id.tv_word_text);
				handlerView.letter = (TextView) view
						.findViewById(R.id.tv_letter_item);
				handlerView.letterContainer = (LinearLayout) view
						.findViewById(R.id.lnear_letter_item_container);
				handlerView.explain = (TextView) view
						.findViewById(R.id.tv_explain_text);
				handlerView.overImage = (ImageButton) view
						.findViewById(R.id.imgbtn_over_image);
				handlerView.itemOptionbtn = (ImageButton) view
						.findViewById(R.id.imgbtn_item_option);
				handlerView.wordItemLayout = (LinearLayout) view
						.findViewById(R.id.linear_word_item);
				convertView = view;
				convertView.setTag(handlerView);
			} else {
				handlerView = (HandlerView) convertView.getTag();
			}

			if (mDatas != null) {
				Object itemdata = mDatas.get(position);
				if (itemdata instanceof Word) {
					Word word = (Word) itemdata;

					// Stripes use the raw position, headers included, so position 3 gets the
					// item_bg colour and position 4 the txt_choose colour.
					if (position % 2 == 1) {
						handlerView.word
								.setBackgroundColor(mResources
										.getColor(R.color.wx_word_natural_item_bg));
						handlerView.overImage
								.setBackgroundColor(mResources
										.getColor(R.color.wx_word_natural_item_bg));
					} else {
						handlerView.word
								.setBackgroundColor(mResources
										.getColor(R.color.wx_word_natural_item_txt_choose));
						handlerView.overImage.setBackgroundColor(mResources
								.getColor(R.color.wx_word_natural_item_txt_choose));
					}

					// A new listener is made on every bind, so a recycled row's buttons act on the
					// word and position it now shows.
					itemOnClickListener itemOnClickListener = new itemOnClickListener(
							handlerView, word, position);

					// The reset is needed because a recycled view may still hold a slid cover, an
					// open explanation or header visibility from an earlier row.
					handlerView.resetWordText();
					handlerView.word.setText(word.getWord());
					handlerView.explain.setText(word.getExplanation());
					handlerView.overImage.setOnClickListener(itemOnClickListener);
					handlerView.itemOptionbtn.setOnClickListener(itemOnClickListener);

					// Visibility is restored first because the button may have been hidden in a
					// row this view showed before.
					handlerView.itemOptionbtn.setVisibility(View.VISIBLE);

					if (mType == ActivityType.newWordBooks) {
						handlerView.itemOptionbtn
								.setImageResource(R.drawable.word_natural_item_reduce_selector);
					} else {
						handlerView.itemOptionbtn
								.setImageResource(R.drawable.word_natural_item_add_selector);

						// In the word book the add button is hidden for words the control reports
						// as already in the new-word book.
						if (mWordsNaturalControl.isExitNewWord(word)) {
							handlerView.itemOptionbtn
									.setVisibility(View.GONE);
						}
					}
				}
				if (itemdata instanceof String) {
					String letter = (String) itemdata;
					handlerView.resetLetterText();
					handlerView.letter.setText(letter);
				}
			}
			return convertView;
		}

		/**
		 * Captures the HandlerView, word and position at bind time for the cover and option
		 * buttons.
		 */
		class itemOnClickListener implements View.OnClickListener {

			private HandlerView handlerView;
			private Word word;
			private int position;

			public itemOnClickListener(HandlerView handlerView,
					Word word, int position) {
				this.handlerView = handlerView;
				this.word = word;
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imgbtn_over_image:
					// The cover slides away and the explanation shows before the audio is tried,
					// so a failed voice lookup or playback only prints a stack trace.
					createAnimation(v);
					showAnswer(handlerView);
					try {
						final String voicePath = SuperWord.getInstance()
								.getVoice(word.getWord());
						mAudioController.startAudio(voicePath);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.imgbtn_item_option:
					// The button is hidden only after delWord or addWord returns; if either
					// throws, it stays visible and the exception is printed.
					try {
						if (mType == ActivityType.newWordBooks) {
							mWordsNaturalControl.delWord(word,
									position);
							handlerView.itemOptionbtn.setVisibility(View.GONE);
						} else {
							mWordsNaturalControl.addWord(word,
									position);
							handlerView.itemOptionbtn.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

		}

		/**
		 * View holder for one row, whose word and header parts are shown or hidden by the two
		 * reset methods.
		 */
		class HandlerView {
			public TextView word;
			public ImageButton overImage;
			public TextView explain;
			public ImageButton itemOptionbtn;
			public LinearLayout wordItemLayout;
			public LinearLayout letterContainer;
			public TextView letter;

			public void resetWordText() {
				// Clearing the animation cancels the fill-after slide, so the cover is back over
				// the explanation and clickable again.
				overImage.clearAnimation();

				overImage.setClickable(true);
				wordItemLayout.setVisibility(View.VISIBLE);
				explain.setVisibility(View.GONE);

				letter.setVisibility(View.GONE);
				letterContainer.setVisibility(View.GONE);
			}

			public void resetLetterText() {
				overImage.clearAnimation();
				wordItemLayout.setVisibility(View.GONE);

				letter.setVisibility(View.VISIBLE);
				letterContainer.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The cover stops taking clicks once the answer is open, until resetWordText runs at the
		 * next bind.
		 */
		private void showAnswer(HandlerView handlerView) {
			handlerView.overImage.setClickable(false);

			handlerView.explain.setVisibility(View.VISIBLE);
		}

		/**
		 * Moves the view right by its own width in absolute pixels over 500 ms: a 120 px cover
		 * ends 120 px to the right. Fill-after keeps it there.
		 */
		private void createAnimation(View view) {
			TranslateAnimation anima = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, view.getWidth(),
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			anima.setDuration(500);
			anima.setFillAfter(true);
			view.startAnimation(anima);
		}
	}

	/**
	 * Each type carries the title text shown by setTitle and the label put in the title option
	 * text.
	 */
	public enum ActivityType {
		newWordBooks("生词本", "删除生词"), wordBooks("单词本", "添加到\n生词本");

		public String name;

		public String optionStr;

		ActivityType(String name, String optionStr) {
			this.name = name;
			this.optionStr = optionStr;
		}
	}
}
