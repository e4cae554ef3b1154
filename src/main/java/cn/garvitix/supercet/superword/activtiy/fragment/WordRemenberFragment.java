/*
 * Shows one word's memorisation card. onAttach stores the host activity as the RemenberLinstener,
 * and onCreate fetches the shared Mp3AudioController. onCreateView then reads the page index from
 * the arguments, asks the listener for the Word at that index and fills the text fields. It also
 * loads the word's image and voice path from SuperWord and wires the voice button to play that
 * path. onDestroyView frees the bitmap that onCreateView loaded.
 */
package cn.garvitix.supercet.superword.activtiy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.RemenberLinstener;
import cn.garvitix.supercet.superword.utils.Mp3AudioController;
import cn.garvitix.supercet.utils.Guide;
import cn.garvitix.supercet.utils.img.ImageTools;

@SuppressLint("ValidFragment")
public class WordRemenberFragment extends Fragment {
	private Guide mGuide;
    private RemenberLinstener mWordDataLinstener;
	private Bitmap mWordImage;
	private Mp3AudioController mAudioController;
	private String voicePath;

	/**
	 * Puts the page index into the arguments under "index", the key onCreateView reads back, so
	 * the value survives fragment re-creation.
	 */
	public static WordRemenberFragment getInstance(int pageIndex){
	    WordRemenberFragment fragment = new WordRemenberFragment();
	    Bundle bundle = new Bundle();
	    bundle.putInt("index",pageIndex);
	    fragment.setArguments(bundle);
	    return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	// If the activity does not implement RemenberLinstener, the cast exception is only
        	// printed and the field stays null.
        	mWordDataLinstener = (RemenberLinstener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The guide is offered every time the view is built, whenever Guide returns an instance.
	    mGuide = Guide.getInstance();
	    if(mGuide!=null){
	      mGuide.show(this,getActivity());  
	    }
	    int index = getArguments().getInt("index");
		View view = inflater
				.inflate(R.layout.word_smart_remenber_fragment, null);
		// When the listener has no word for this index, the inflated layout is returned with its
		// default contents.
		Word wordBean = mWordDataLinstener.getWord(index);
        if(wordBean!=null){
		TextView wordText = (TextView) view
				.findViewById(R.id.tv_remenber_word);
		TextView wordPhoneic = (TextView) view
				.findViewById(R.id.tv_remenber_word_phoneic);
		TextView explainText = (TextView) view
				.findViewById(R.id.tv_word_explain_text);
		        Button wordMusic = (Button) view
				.findViewById(R.id.btn_remenber_word_voice);
		TextView extendText = (TextView) view.findViewById(R.id.tv_extend_text);
		TextView exampleText = (TextView) view
				.findViewById(R.id.tv_example_text);
		ImageView mWordImgView = (ImageView) view
				.findViewById(R.id.iv_remenber_img);
	  // If loading fails, mWordImage stays null (onDestroyView clears it), and the ImageView
	  // shows no image.
	  try {
		  	mWordImage = SuperWord.getInstance().getImage(wordBean.getWord());	
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	  mWordImgView.setImageBitmap(mWordImage);
	  // The path is kept in a field so the click listener below reads it when the button is
	  // pressed.
	  voicePath=SuperWord.getInstance().getVoice(wordBean.getWord());
	  wordMusic.setOnClickListener(new View.OnClickListener() {
					
	  @Override
		public void onClick(View v) {
		  try {
			  // mAudioController is set in onCreate, which runs before onCreateView, so it is
			  // ready by the time a click arrives. Playback errors are only printed.
			  mAudioController.startAudio(voicePath);
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		}
	});
							
		wordText.setText(wordBean.getWord());
		wordPhoneic.setText(repairEmpty(wordBean.getPhonetic()));
		explainText.setText(repairEmpty(wordBean.getExplanation()));
		extendText.setText(repairEmpty(wordBean.getExtension()));
		// The example block is a header line, the example sentence, then the translation on its
		// own line. A null part becomes an empty line.
		exampleText.setText("【例句】\n");
		exampleText.append(repairEmpty(wordBean.getExample()));
		exampleText.append("\n" + repairEmpty(wordBean.getTranslation()));
        }
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is attached by the time onCreate runs, so getActivity gives the host
		// activity here.
		mAudioController = Mp3AudioController.getInstance(getActivity());
	}

	/**
	 * 代替空值 不然界面默认显示null
	 */
	private String repairEmpty(String text) {
		return (text == null) ? "" : text;
	}

	@Override
	public void onDestroyView() {
		    // The bitmap is freed and the field cleared, so a rebuilt view loads its own image and
		    // never reuses a destroyed one.
		    ImageTools.destroyBitmap(mWordImage);
		    mWordImage = null;
			super.onDestroyView();
	}
}
