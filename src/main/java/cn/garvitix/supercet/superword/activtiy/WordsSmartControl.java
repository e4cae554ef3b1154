/*
 * Holds the current GroupStep and sits between the activity and LearnProgressManager. loadingData
 * reads the saved step in an AsyncTask, shows the activity's progress bar meanwhile, and hands the
 * words to the LoadingLinstener on the UI thread. Most getters dereference mCurrentStep, so they
 * fail if called before loading completes. getWord also remembers the last requested index, and
 * saveUserRecord writes that index from a new thread.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.LearnProgressManager;
import cn.garvitix.supercet.superword.bean.GroupStep;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.LoadingLinstener;

import java.sql.SQLException;
import java.util.List;

public class WordsSmartControl {
    
	private LearnProgressManager mLearnProgressManager ;
	private GroupStep mCurrentStep;
	private int wordPostion;
	private Activity mContext;
    
	public WordsSmartControl(Context context){
		// The context must be an Activity; anything else fails this cast.
		this.mContext = (Activity) context;
		mLearnProgressManager = LearnProgressManager.getInstance();
	}
	
	/** 获取数据 */
	public void loadingData(LoadingLinstener loadingLinstener){
	   new LoaderDataThread(loadingLinstener).execute();
	}
	
	class LoaderDataThread extends AsyncTask<String, Integer, List<Word>>{
		
		private View wordLoading ;
		private LoadingLinstener loadingLinstener ;
		public LoaderDataThread ( LoadingLinstener loadingLinstener ){
			this.loadingLinstener = loadingLinstener;
		}

		@Override
		protected void onPreExecute() {
			 // Needs the activity's content view to be set already, since the progress bar is
			 // looked up in it.
			 wordLoading = mContext.findViewById(R.id.progressBar1);
			 wordLoading.setVisibility(View.VISIBLE);
			 super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<Word> result) {
			wordLoading.setVisibility(View.GONE);
			if( loadingLinstener != null){
				loadingLinstener.loadingEnd2(result);
			}
		}
		
		@Override
		protected List<Word> doInBackground(String... params) {
			// Assigned on the background thread and read afterwards on the UI thread by the
			// callback and the getters.
			mCurrentStep = mLearnProgressManager.loadingRecord();
			return mCurrentStep.getWords();
		}
		
		
		
	}

	
	/** 进入下一步 */
	public GroupStep NextStep() {
		try {
			// On SQLException the previous step is returned unchanged.
			mCurrentStep = mLearnProgressManager.NextStep();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCurrentStep;
	}
	
	public int getWordSize(){
		return mCurrentStep.getWords().size();
	}

	public Word getWord(int index) {
		this.wordPostion =  index;
		// Returns null only when nothing is loaded; an index outside the word list still throws.
		if( mCurrentStep == null || mCurrentStep.getWords() == null)
			return null;
		return mCurrentStep.getWords().get(index);
	}
	
	public ConsWords.LearnState getLearnState(){
		return mCurrentStep.getLearnState();
	}
	
	/** 保存结果 */
	public void SelectResult (Word word){
		mCurrentStep.addOption(word);
	}

	public boolean isNext(int mCurrentPostion) {
		return mCurrentStep.isNext(mCurrentPostion);
	}

	public int getResultSize() {
		return mCurrentStep.getOptionWord().size();
	}

	/** 保存学习记录 */
    public void saveUserRecord(){
    	// Each call starts a new thread, and locking on the activity runs concurrent saves one at
    	// a time. wordPostion is read when the thread runs, so a later getWord call can change the
    	// saved value.
    	new Thread(){
    		@Override
    		public void run() {
    			synchronized (mContext) {
    				mLearnProgressManager.saveUserRecord(wordPostion);
				}	
    		};
    	}.start();
    }

    public int getProgress() {
    	return mLearnProgressManager.getProgress();
    }

   /** 通过选择下标获得结果 */
	public Word getSelectResult(int index) {
		// Returns null when no answers exist or the index is beyond them; with 3 answers, index 3
		// gives null.
		if( mCurrentStep.getOptionWord() == null || mCurrentStep.getOptionWord().size() <= index ){
			return null;
		}
		return  mCurrentStep.getOptionWord().get(index);
	}
	
	/** 上次学习的位置 */
	public int getPreRecordPosion(){
		return mLearnProgressManager.getPreRecordPosion();
	}

	public String getGourpName() {
		return mCurrentStep.getGroupLevel().name;
	}

	public int getCurrentStepPostion() {
		return mCurrentStep.getPostion();
	}
}
