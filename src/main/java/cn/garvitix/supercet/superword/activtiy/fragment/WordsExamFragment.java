/*
 * Shows one multiple-choice question for a word. onCreateView takes the Word from the host
 * SmartListener, preferring the recorded answer from getSelectResult. If there is none, it falls
 * back to getWord and marks the word unanswered with selectOption -1. generateOption inflates one
 * row per Option. Unanswered rows share one click listener, and answered words are drawn with the
 * result already revealed. The first click reveals the phonetic and detail layout, colours the
 * chosen and correct rows, disables every row and reports the choice through SelectResult. Option
 * numbers (answer, selectOption, row ids) are 1-based, while list positions are 0-based.
 */
package cn.garvitix.supercet.superword.activtiy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.bean.Option;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.SmartListener;
import cn.garvitix.supercet.utils.Guide;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WordsExamFragment extends Fragment  {
	private Resources mResource=null;
	/**
	 * Option rows in list order, so position i holds option number i+1. The click listener walks
	 * it to disable all rows.
	 */
	private List<View> optionViews;
	private Guide mGuide=null;
	TextView mWordText;
	TextView mExplainText;
	TextView mPhoneicText;
	TextView mExampleText;
	TextView mTranslateText;
	View mlayout;
	/**
	 * Flag image of the correct option's row, found in generateOption and made visible on the
	 * first click.
	 */
	private View mFlag;
    private SmartListener mSmartListener;
	private int index;
    
    public static WordsExamFragment getInstance(int pageIndex) {
	    WordsExamFragment fragment = new WordsExamFragment();
	    Bundle bundle = new Bundle();
	    bundle.putInt("index",pageIndex);
	    fragment.setArguments(bundle);
	    return fragment;
	}
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	mSmartListener = (SmartListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mResource = getActivity().getResources();
        mGuide = Guide.getInstance();
        if(mGuide!=null){
          mGuide.show(this,getActivity());  
        }
        index = getArguments().getInt("index");
        // A null result is treated as not yet answered.
        Word word = mSmartListener.getSelectResult(index);
        if(word==null){
        	word = mSmartListener.getWord(index);
        	// -1 is the "unanswered" marker that generateOption checks to decide between clickable
        	// rows and a revealed result.
        	word.setSelectOption(-1);
        }
		View view = inflater.inflate(R.layout.word_exam_fragment, null);
		// Only pages 0 and 1 get the fixed ids 100 and 101; other pages keep the id from the
		// layout.
		if(index==0){
		view.setId(100);}
		else if(index==1){
		view.setId(101);}
		mWordText = (TextView) view.findViewById(R.id.tv_exam_word_text);
		mPhoneicText = (TextView) view.findViewById(R.id.tv_exam_phoneic);
		mExplainText = (TextView) view.findViewById(R.id.tv_exam_explain);
		mExampleText = (TextView) view.findViewById(R.id.tv_exam_example);
		mTranslateText = (TextView) view.findViewById(R.id.translate);
		mlayout = view.findViewById(R.id.linear_word_message);
		mWordText.setText(word.getWord());
		// Unlike the memorise card, null fields are passed to setText unchanged.
		mPhoneicText.setText(word.getPhonetic());
		mExplainText.setText(word.getExplanation());
		mExampleText.setText(word.getExample());
		mTranslateText.setText(word.getTranslation());
		generateOption(inflater,view,word);
		return view;
	}
    private void generateOption(LayoutInflater inflater,View layout,Word word){
    	//该题已经做过，直接显示答案
        if(word.getSelectOption()!=-1){
        	mPhoneicText.setVisibility(View.VISIBLE);
        	mlayout.setVisibility(View.VISIBLE);
        }
    	optionViews = new ArrayList<View>();
    	LinearLayout optionLayout = (LinearLayout) layout.findViewById(R.id.linear_exam_option);
    	List<Option> options = word.getOptions();
    	// One listener instance serves all rows, so its isOnclick flag lets only the first click
    	// on any row count.
    	OptionOnClikListener optionOnClikListener = new OptionOnClikListener();
    	for(int i=0;i<options.size();i++){
    		
    		View child = inflater.inflate(R.layout.word_exam_option_item,null);
    		TextView option=(TextView)child.findViewById(R.id.tv_option_text);
    		ImageView flag=(ImageView)child.findViewById(R.id.iv_option_flag);
    		option.setText(options.get(i).getOptionText());
    		// getAnswer is 1-based. For example, answer 3 matches row index 2, which gets the
    		// right-answer flag.
    		if(word.getAnswer()-1 == i){
    			flag.setImageResource(R.drawable.word_exam_right_flag);
    			mFlag = flag;
    			if(word.getSelectOption()!=-1){mFlag.setVisibility(View.VISIBLE);}
    			}
    		else{
    			flag.setImageResource(R.drawable.word_exam_erorr_flag);
    		}
    		optionViews.add(child);
    		if(word.getSelectOption() == -1){
    			child.setOnClickListener(optionOnClikListener);
        	    child.setTag(word);
        	    // The row id is the 1-based option number. onClick compares it with getAnswer and
        	    // stores it as selectOption, and the tag carries the word to the listener.
        	    child.setId(i+1);
        	}else{ 
        		// For an answered word, only the chosen row shows its flag and selected state; the
        		// correct row's flag was already shown above.
        		if(word.getSelectOption() == i+1){
	        		flag.setVisibility(View.VISIBLE);
	        		child.setSelected(true);
	        	}
        		// The correct row always gets the right colour, and the chosen row is then
        		// coloured by whether it matches. For example, answer 2 and choice 4 give row
        		// index 1 the right colour and row index 3 the error colour.
        		if(word.getAnswer()-1 == i){
        			option.setTextColor(mResource.getColor(R.color.wx_word_exam_right_txt));
        		}
        		if(word.getSelectOption()-1 == i){
        			if(word.getAnswer()==word.getSelectOption()){
        				option.setTextColor(mResource.getColor(R.color.wx_word_exam_right_txt));
        			}else{
        				option.setTextColor(mResource.getColor(R.color.wx_word_exam_erorr_txt));
        			}
        			
        		}
        	}
    		optionLayout.addView(child);
    	}
    }
 
    /**
     * Colours the text of one option row. colorId is a colour resource resolved through the
     * activity's Resources.
     */
    private void showChoiceColor(View v,int colorId){
    	TextView option=(TextView)v.findViewById(R.id.tv_option_text);
    	option.setTextColor(mResource.getColor(colorId));
    	
    }
    private void showAnswer(){
    	mPhoneicText.setVisibility(View.VISIBLE);
    	mlayout.setVisibility(View.VISIBLE);
    }
    /**
     * Handles the first tap on any option row of this question.
     */
    class OptionOnClikListener implements View.OnClickListener{
    	private boolean isOnclick=false;
    	@Override
		public void onClick(View v) {
			synchronized (this) {
				// isOnclick is never reset, so every click after the first returns at once. The
				// rows are also made unclickable below.
				if(!isOnclick){
				isOnclick=true;
    		    showAnswer();
    		    if(mFlag!=null){
    		    	mFlag.setVisibility(View.VISIBLE);
    		    	mFlag.getParent();
    		    }
    		    Word mWord = (Word) v.getTag();  	 
    		    v.setSelected(true);
    		    View flag = v.findViewById(R.id.iv_option_flag);
    		    flag.setVisibility(View.VISIBLE);
    		    // v.getId() is the 1-based option number assigned in generateOption, so it
    		    // compares directly with getAnswer.
    		    if(v.getId()==mWord.getAnswer()){
    		    	showChoiceColor(v, R.color.wx_word_exam_right_txt);		
    		    }else{
    		    	showChoiceColor(v, R.color.wx_word_exam_erorr_txt);
    		    }
    		    // Every row is disabled, and the correct row gets the right colour too, so a wrong
    		    // pick shows both the error and the answer.
    		    for(int i=0;i<optionViews.size();i++){
    		    	View optionView = optionViews.get(i);
    		    	optionView.setClickable(false);
    		    	if(mWord.getAnswer()-1 == i){
    		    		showChoiceColor(optionView, R.color.wx_word_exam_right_txt);
    		    	}
    		    }
    		    // The 1-based choice is stored on the word before the word is handed to
    		    // SelectResult.
    		    mWord.setSelectOption(v.getId());
    		    mSmartListener.SelectResult(mWord);
			}else{return;} 
		}
    	}
    }
}
