/*
 * Shows an HTML book whose pages are stored encrypted, unzipping its archive first when needed.
 * startSlef finds the downloaded zip in DownLoadFile's cache and derives the extraction folder and
 * index.htm path from it. It records or refreshes the book in BookInfoBeanDB, then launches this
 * activity with those paths as intent extras. initData either unzips on a background thread and
 * reports back through the handler, or loads at once. loadData decrypts index.htm into
 * index_tmp.htm beside it and points the WebView at that copy, which leaving by the back button or
 * back key deletes.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.db.BookInfoBeanDB;
import cn.garvitix.supercet.utils.MyBookInfoUtil;
import cn.garvitix.supercet.utils.ZIP;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.wanxue.encryption.FileEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("HandlerLeak") 
public class HtmlActivity extends BaseActivity implements View.OnClickListener{
    
    public static final String ISEXIST       = "isExist";                             //解压后的文件是否存在
    public static final String TARFILE       = "tarFile";                             //解压之后的文件存放路径
    public static final String ZIPFILE       = "zipFile";                             //zip压缩包存放路径
    public static final String URL           = "url";                            //html路径
    public static final String TITLE         = "title";                          //html标题
    public static final String HEAD          = "file:///";                             //固定头
    public static final String TMP_HTML      = "index_tmp.htm";                        //临时文件（解密）
    public static final String MAIN          = "index.htm";                            //主要加载文件
    
	WebView htmlWv;
	/**
	 * Runs on the main thread, so the WebView is only touched here once the unzip thread reports
	 * SUCCESS; FAIL only shows the ZIP_ERROR toast and leaves the page empty.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESS:
					loadData(url);
					break;
				case FAIL:
					CustomToast.showToast(HtmlActivity.this, getResources().getString(R.string.ZIP_ERROR), Toast.LENGTH_SHORT);
					break;
			}
		};
	};
	Button sunHtmlShare,back;
	InputMethodManager inputMethodManager;
	ProgressBar htmlPbLoading;
	MyBookInfoUtil info;
	TextView registerTvOne;
	String title = null;
	private String zipFile = null;             //zip文件
	private String tarFile = null;             //解压之后文件
	private String url = null;                 //html路径
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_html);
        findView();
        setLisener();
        initData();
        
    }
	private void initData() {
	    Intent intent = getIntent();
        url = intent.getStringExtra(URL);
        title = intent.getStringExtra(TITLE);
        zipFile = intent.getStringExtra(ZIPFILE);
        tarFile = intent.getStringExtra(TARFILE);
        // The default of true means an intent without this extra skips unzipping and loads the url
        // directly.
        boolean isExist = intent.getBooleanExtra(ISEXIST, true);
        registerTvOne.setText(title);

        // Unzipping can be slow, so it runs off the UI thread and hands the outcome back as a
        // message rather than calling loadData itself.
        if (!isExist) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        ZIP.unzip(zipFile, tarFile);
                        handler.sendEmptyMessage(SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(FAIL);
                    }

                };
            }.start();
        }else{
        	loadData(url);
        }
	            
	}
	
	private void loadData(String url) {
	    InputStream is = null;
        OutputStream os = null;
        
		try { 
		    is = new FileInputStream(url);
		    // When no folder came with the intent, it is taken from url's directory:
		    // "/a/b/index.htm" gives "/a/b". A url without '/' makes substring throw, which ends
		    // in the catch below.
		    if(tarFile == null){
                tarFile = url.substring(0,url.lastIndexOf('/'));
            }
		    os = new FileOutputStream(tarFile+ File.separator +TMP_HTML);
		    byte[] buffer = new byte[1024];
		    int len;
		    while((len = is.read(buffer)) != -1 ){
		        FileEncryption.decrypt(buffer);
		        os.write(buffer, 0, len);
		    }
		    
		    htmlWv.loadUrl(HEAD+tarFile+File.separator+TMP_HTML);
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.showToast(this, e.getMessage(), Toast.LENGTH_SHORT);
		}finally{
		    try{
		        if(is != null)
		            is.close();
		        if(os != null)
		            os.close();
		    }catch(IOException ex){
		        ex.printStackTrace();
		    }
		}
	}
	    
	
	private void setLisener() {
		back.setOnClickListener(this);
		sunHtmlShare.setOnClickListener(this);
		// Hides the progress bar once the page has finished loading; because a WebViewClient is
		// set, links open inside this WebView rather than another app.
		htmlWv.setWebViewClient(new WebViewClient() {  
            public void onPageFinished(WebView view, String url) {  
                htmlPbLoading.setVisibility(View.INVISIBLE);  
            }  
        }); 
		// Returning true marks every long press as handled, so the WebView's own long-press
		// behaviour does not run.
		htmlWv.setOnLongClickListener(new View.OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        
                        return true;
                    }
                });
	}
	
	private void findView() {
		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		htmlWv = (WebView) findViewById(R.id.html_wv);
		sunHtmlShare = (Button) findViewById(R.id.sun_html_share);
		htmlPbLoading = (ProgressBar) findViewById(R.id.html_pb_loading);
		back = (Button) findViewById(R.id.back);
		registerTvOne = (TextView) findViewById(R.id.register_tv_one);
		
		 //设置WebView属性
		WebSettings webSettings = htmlWv.getSettings();
        webSettings.setSupportZoom(true);          //支持缩放
        webSettings.setBuiltInZoomControls(true);  //设置支持缩放
        webSettings.setUseWideViewPort(true);	   //调整到适合webview的大小
        
        // Scroll bar style and layout algorithm are each set twice; the later calls win, leaving
        // SCROLLBARS_INSIDE_INSET and NORMAL in effect.
        htmlWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        htmlWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);   
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);	//缩放至屏幕的大小 
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Passing true also clears the disk cache; once destroy() has run, the WebView must not be
        // used again.
        htmlWv.clearCache(true);
        htmlWv.removeAllViews();
        htmlWv.destroy();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			try{
				// Removes the decrypted copy that loadData wrote before the screen closes; a
				// delete failure is only logged and finish() still runs.
				File tmp_file = new File(tarFile+File.separator+TMP_HTML);
				if(tmp_file.exists())
					tmp_file.delete();
			}catch(Exception e){
			    e.printStackTrace();
			}
			finish();
			break;
		case R.id.sun_html_share:
			ViewUtils.ShareWeixin(HtmlActivity.this, getResources().getString(R.string.share_content), R.drawable.share_logo);
			break;
		}
	}
	 
	/**
	 * Opens the downloaded book for itemContent, or does nothing when its cached zip is missing or
	 * not a regular file. An empty zip is deleted without opening anything.
	 */
	public static void startSlef(Activity acitivity,Content itemContent,Person p) {
	    
	    DownLoadFile dfile = DownLoadFile.Instance(itemContent);
	    File file = null;
        try {
          String name = dfile.getFileName();
          String outPath = dfile.getCacheDir();
          file = dfile.getCacheFile();

        if (file.exists() && file.isFile()) {
            if (file.length() <= 0) {
                file.delete();
            } else {
                boolean isExist = true;
                // The archive name minus its extension becomes the folder: cache dir "/c" and
                // "book.zip" give "/c/book/index.htm". A name with no '.' makes substring throw
                // and lands in the catch.
                name = name.substring(0, name.lastIndexOf("."));

                outPath = outPath + "/" + name;
                File outFile = new File(outPath, MAIN);

                // With no extracted index.htm, the folder is created and isExist=false tells the
                // activity to unzip first.
                if (!outFile.exists()) {
                    isExist = false;
                    outFile.getParentFile().mkdirs();
                }

                // Without a Person the username stays null. An existing record is still updated
                // for that id, but a new one is saved only for a signed-in user.
                String username = null;
                if (p != null)
                    username = p.getUsername();
                if (BookInfoBeanDB.getBookInfoBean(acitivity, itemContent.getId(), username) != null) {
                    BookInfoBeanDB.updateBookInfoBean(acitivity, itemContent.getId(), username);
                } else {
                    if (p != null) {
                        BookInfoBean info = new BookInfoBean();
                        info.setPath(outFile.getAbsolutePath());
                        info.setTitle(itemContent.getName());
                        info.setCover(itemContent.getCover());
                        info.setId(itemContent.getId());
                        info.setType("html");
                        info.setUsername(p.getUsername());
                        BookInfoBeanDB.saveBookInfoBean(acitivity, info);
                    }

                }

                Intent intent = new Intent(acitivity, HtmlActivity.class);
                String title = itemContent.getName();
                intent.putExtra(URL, outFile.getAbsolutePath());
                intent.putExtra(TITLE, title);
                intent.putExtra(TARFILE, outFile.getParentFile().getAbsolutePath());
                intent.putExtra(ZIPFILE, file.getAbsolutePath());
                intent.putExtra(ISEXIST, isExist);
                acitivity.startActivity(intent);
            }
        }
        } catch (Exception e) {
            if(file != null){
                file.delete();
            }
            CustomToast.showToast(acitivity, acitivity.getResources().getString(R.string.ZIP_ERROR),Toast.LENGTH_LONG);
            e.printStackTrace();
        }
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back key removes the decrypted copy too; super.onKeyDown then performs the
            // default back handling.
            File tmp_file = new File(tarFile+File.separator+TMP_HTML);
            if(tmp_file.exists())
                tmp_file.delete();
                break;

            default:
                
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}
