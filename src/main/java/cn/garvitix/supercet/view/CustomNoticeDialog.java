/*
 * Builds a centred confirm dialog with a tip text, an optional image and two buttons. The setters
 * only store values, and initView reads them when onCreate runs, so they take effect only if
 * called before the dialog is first shown. Both buttons report to one OnDialogClickListener with a
 * flag telling which was tapped, and then cancel the dialog.
 */
package cn.garvitix.supercet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvitix.supercet.R;

public class CustomNoticeDialog extends Dialog {
	Context mContext;
	private Button sureTv, cancelTv;// 确定/取消按钮
	private TextView tipTv;// 显示提示标题
	private ImageView tipImg;//显示提示图片
	/**
	 * These defaults are used when no setter is called before the dialog is created.
	 */
	private String tipTitle = "确定退出吗?", sureStr = "确定", cancelStr = "取消";//tip文字
    /**
     * The value -1 means unset: no image is shown and the title keeps the layout's colour.
     */
    private int imgResId = -1,titleColorId = -1;//资源id
    /**
     * Zero or less keeps the layout's text size.
     */
    private float fontSize = 0;

	public CustomNoticeDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cet_main_notice_dialog);
		initView();
	}

	private void initView() {
		//实例化必要的数据
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both dimensions wrap the content, so the window is sized by the layout and then centred.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度设置为wrap_content
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		sureTv = (Button) findViewById(R.id.exit_sure_imgbtn);
		cancelTv = (Button) findViewById(R.id.exit_cancel_imgbtn);
		tipTv = (TextView) findViewById(R.id.exit_tips);
		tipImg = (ImageView)findViewById(R.id.iv_notice_tipimg);
		sureTv.setText(sureStr);
		cancelTv.setText(cancelStr);
		tipTv.setText(tipTitle);
		// The image view is hidden whenever no image resource was given.
		if(imgResId != -1){
			tipImg.setImageResource(imgResId);
			tipImg.setVisibility(View.VISIBLE);
		}else{
			tipImg.setVisibility(View.GONE);
		}
		if(titleColorId != -1){
			tipTv.setTextColor(mContext.getResources().getColor(titleColorId));
		}
		if(fontSize > 0){
			// The value is taken in sp, the default unit of TextView.setTextSize(float).
			tipTv.setTextSize(fontSize);
		}
		// The listener runs first, with false for cancel and true for confirm; cancel() then
		// closes the dialog even when no listener was set.
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnDialogClickListener != null){
					mOnDialogClickListener.onClick(v, false);
				}
				CustomNoticeDialog.this.cancel();
			}
		});
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnDialogClickListener != null){
					mOnDialogClickListener.onClick(v, true);
				}
				CustomNoticeDialog.this.cancel();
			}
		});
	}
	public void setTipTitle(String tipTitle){
		this.tipTitle = tipTitle;
	}
	public void setSureStr(String sureStr){
		this.sureStr = sureStr;
	}
	public void setCancelStr(String cancelStr){
		this.cancelStr = cancelStr;
	}
	/**********
	 *以下为按钮点击事件
	 **********/
	OnDialogClickListener mOnDialogClickListener;
	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
		mOnDialogClickListener = onDialogClickListener;
	}
	/**********
	 * 以下为可以设置的属性方法
	 **********/
	public void setTipImg(int imgResId){//设置提示界面图片
		this.imgResId = imgResId;
	}
	public void setTipColor(int titleColorId){//设置提示文字颜色
		this.titleColorId = titleColorId;
	}
	public void setTipTxtSize(float fontSize){
		this.fontSize = fontSize;
	}
	public interface OnDialogClickListener{//点击dialog的某个按钮后的相应逻辑处理,flag 为确定和取消的标识，true表示确定
		void onClick(View v,boolean flag);
	}
	public void showDialog(){
		setCanceledOnTouchOutside(true);
		show();
	}
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 15 sp at scale
		// 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (spValue * fontScale + 0.5f);
	}
}
