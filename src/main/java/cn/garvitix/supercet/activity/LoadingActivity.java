/*
 * Splash screen that refreshes its background image, checks for a newer app version, signs in the
 * stored user and then routes on. onCreate starts the download service and update check, and a
 * thread fetches the newest Version after a one-second pause before posting VALIDATA. A deprecated
 * version shows the forced update dialog. Otherwise validate() sends a user with no stored Person
 * to LoginActivity, or logs in in the background and posts SUCCESS, FAIL or NONET for the handler
 * to route. A separate thread downloads the splash image and saves its path under LOADING, so
 * setLoading can show it on a later launch.
 */
package cn.garvitix.supercet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.bean.Load;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.bean.ResponseCode;
import cn.garvitix.supercet.bean.Result;
import cn.garvitix.supercet.bean.Version;
import cn.garvitix.supercet.db.PersonDB;
import cn.garvitix.supercet.update.VersionManager;
import cn.garvitix.supercet.utils.CacheUtils;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.utils.UrlUtils;
import cn.garvitix.supercet.utils.download.DownLoadingService;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.NetDownUtil;
import cn.garvitix.supercet.view.ViewUtils;
import cn.garvitix.supercet.ycreader.activity.InfoGarviTix;

import java.io.File;

public class LoadingActivity extends BaseActivity{
	Person p = null;
	Version mNewVersion = null;
	TextView mLoadingVersion;
	RelativeLayout mMainRlLoading = null;
	CacheUtils<Person> mCacheUtils = null;
	Drawable mDrawable = null;
	/**
	 * Shared-preference key under which imageLoad stores the local path of the splash image.
	 */
	public static final String LOADING = "loading";
	public static final String VERSION_KEY = "version";
	/**
	 * Message code posted once the version lookup has finished, whether or not it succeeded.
	 */
	public static final int VALIDATA = 202;
	TelephonyManager mTelephonyManager;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				
				if(mNewVersion != null){
					intent.putExtra(VERSION_KEY,mNewVersion);
				}
				
				// The "code" extra tells the next screen how startup ended: 200 after a successful
				// login, 500 after a failed login or no network, 201 when no user was stored.
				intent.putExtra("code", 200);
				// All cached entries are dropped before the signed-in user is cached as "person";
				// a caching error is only logged and navigation still proceeds.
				CacheUtils.deleteAllCache();
				try{
					mCacheUtils.addCache("person", InfoApp.USER);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				startNext(intent);
				finish();
				break;
			case FAIL:
				Intent intent1 = new Intent(LoadingActivity.this,LoginActivity.class);
				if(mNewVersion != null){
					intent1.putExtra(VERSION_KEY,mNewVersion);
				}
				intent1.putExtra("code", 500);
				startNext(intent1);
				finish();
				overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
				break;
			case NONET:
				Intent intent2 = new Intent(LoadingActivity.this, MainActivity.class);
				
				if(mNewVersion != null){
					intent2.putExtra(VERSION_KEY,mNewVersion);
				}
				
				// The NONET path still opens MainActivity, with InfoApp.USER set to the stored
				// Person marked offline by validate().
				intent2.putExtra("code", 500);
				startNext(intent2);
				finish();
				break;
			
		    case VALIDATA:
		        if(mNewVersion != null){
		            // For a deprecated version only the update dialog is shown and validate() is
		            // not called, so login and navigation do not happen from here.
		            if(mNewVersion.getIsDeprecated()){
		                Intent inten = new Intent();
		                inten.putExtra(VERSION_KEY,mNewVersion);
		               
		                ViewUtils.showUpdateVersion(LoadingActivity.this,inten,true);
		            }else{
		                validate();
		            }
            
		        }else{
		              validate();
		        } 
		        break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When UrlUtils.BASEURL differs from the expected base address, a long toast marks the
		// build as a test environment.
		if(!"http://app.example/data/rest/".equals(UrlUtils.BASEURL)){
			Toast.makeText(this, "测试环境", Toast.LENGTH_LONG).show();
		}
		DownLoadingService.startSlef(this);         //后台服务
		new VersionManager(this).checkUpdate();     //版本更新检测
		// Must run before findView(), which applies mDrawable as the background only if it was
		// loaded here.
		setLoading();                               //设置动态加载
		setContentView(R.layout.cet_loading);
		findView();
		initLoading();
		final String version = ViewUtils.getVersion(this);
		mLoadingVersion.setText(version);
		
		new Thread(){
		    
            @Override
            public void run() {
                try{
                    // The one-second pause keeps the splash visible. Errors in the version lookup
                    // leave mNewVersion null, and VALIDATA is still sent, so startup always
                    // continues.
                    Thread.sleep(1000);
                    mNewVersion = Version.getNewVersion(version);
                }catch(Exception e){
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(VALIDATA);
            }
        }.start();
		
		
	}
	
	@SuppressWarnings("deprecation")
    private void setLoading() {
	    // Uses the path saved by an earlier imageLoad; with no saved path or a missing file, the
	    // layout's own background stays.
	    String path = FileUtil.getSharedPreferencesMsg(this, LOADING);
	    if(path != null){
	        File f = new File(path);
	        if(f.exists()){
	            mDrawable = new BitmapDrawable(f.getAbsolutePath());    
	        }
	    }
	}
	
	private void initLoading() {
        new Thread(){
            
            @Override
            public void run() {
                imageLoad();
            }
            
        }.start();
        
    } 
    
    /**
     * Only acts when the server answers SUCCESS with a non-empty image URL and external storage is
     * mounted. The file name is the text after the last '/', e.g. ".../img/splash.png" gives
     * "splash.png". A new name clears the image folder, downloads the file and saves its path; an
     * existing file just has its path saved again. On error, a partly written file is deleted.
     */
    private void imageLoad() {
        File imageFile = null;
        try {
            Result<Load> result = Load.getLoading();
            if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
                
                Load load = result.getInfo();
                if(load != null){
                    String value = load.getValue();
                    if(!StringUtils.isNull(value)){
                        int start = value.lastIndexOf("/")+1;
                        String fileName = value.substring(start);
                        
                        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
                        if(sdCardExist){
                            String sdDir = FileUtil.getBooLoadingImageDir();
                            imageFile = new File(sdDir,fileName);
                            if(!imageFile.exists()){
                                FileUtil.deleteAllList(imageFile.getParentFile());
                                String path = imageFile.getAbsolutePath();
                                NetDownUtil.down(value, path);
                                FileUtil.addSharedPreferencesMsg(this, LOADING, path);
                            }else{
                                FileUtil.addSharedPreferencesMsg(this, LOADING, imageFile.getAbsolutePath());
                            }
                        }
                    }             
                }
            }
        } catch (Exception e) {
            if(imageFile != null && imageFile.exists()){
                imageFile.delete();
            }
            e.printStackTrace();
        }
    }  
    /**
     * Reads the status bar height from the platform's internal dimension resource by reflection;
     * any failure returns 0.
     */
    public int getStartBarHeight(){     
        Class<?> c = null;         
        Object obj = null;         
        int statusBarResId = 0;         
        try {             
            c = Class.forName("com.android.internal.R$dimen");             
            obj = c.newInstance();             
            statusBarResId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());         
            return getResources().getDimensionPixelSize(statusBarResId); 
                } 
                catch (Exception e1) {             
                    e1.printStackTrace();         
                }         
                return 0;
        }
    /**
     * Computes screen metrics through InfoApp once at startup and assigns pixel values to
     * InfoGarviTix's static layout fields, including the status bar height.
     */
    private void initInfoGarviTix(){
       
        InfoApp.initScreenInfo(this);
        
        InfoApp.dip2pxX(this,12);
        InfoApp.dip2pxY(this,20);
        InfoApp.dip2pxTextSize(this,14);
        
        InfoApp.dip2px2(this,20,1);
        InfoApp.dip2px2(this,15,2);
        InfoApp.dip2px2(this,25,3);
        InfoApp.dip2px2(this,10,4);
        InfoApp.dip2px2(this,25,5); 
        InfoApp.dip2px2(this,20,6); 
        InfoApp.dip2px2(this,60,7); 
        InfoApp.dip2px2(this,6,8); 
        InfoApp.dip2px2(this,26,9); 
        InfoApp.dip2px2(this,19,10); 
        InfoApp.dip2px2(this,59,11); 
        InfoApp.dip2px2(this,7,12); 
        InfoApp.dip2px2(this,89,13); 
        InfoApp.dip2px2(this,10,14); 

        InfoGarviTix.topMargin = InfoApp.dip2px(this, 30);
        InfoGarviTix.bottomMargin = InfoApp.dip2px(this, 20);
        InfoGarviTix.dip_title_startY = InfoApp.dip2px(this,27);
        InfoGarviTix.dip_dotted_startY = InfoApp.dip2pxY2(this, 25);
        InfoGarviTix.dotted_strokeWidth = InfoApp.dip2px(this, 2);
        InfoGarviTix.statusBarH = getStartBarHeight();
    
    }
	//View加载
	@SuppressWarnings("deprecation")
	private void findView() {
		
		mCacheUtils = new CacheUtils<Person>();
		
		mMainRlLoading = (RelativeLayout) findViewById(R.id.main_rl_loading);
		if(mDrawable != null){
	        mMainRlLoading.setBackgroundDrawable(mDrawable);
		}
		mLoadingVersion = (TextView) findViewById(R.id.loading_version);
		mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		initInfoGarviTix();
	}
	
	/**
	 * Entry point of the login step; its outcome reaches the handler as SUCCESS, FAIL or NONET, or
	 * it opens LoginActivity directly when no Person is stored.
	 */
	private void validate() {
		p = PersonDB.getPerson(this);
		if (p == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			if(mNewVersion != null){
				intent.putExtra(VERSION_KEY,mNewVersion);
			}
			intent.putExtra("code", 201);
			startNext(intent);
			finish();
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left);
		} else {
			new Thread() {
				
				@Override
				public void run() {
					try {
						// Logs in with the stored Person and the device id; on success the
						// returned Person receives the stored password before becoming
						// InfoApp.USER.
						Result<Person> result = Person.Login(p,mTelephonyManager.getDeviceId());
						if (result.getCode().equals(ResponseCode.SUCCESS.getCode())) {
							Person newPerson = result.getInfo();
							newPerson.setPassword(p.getPassword());
							
							InfoApp.USER = newPerson;
							handler.sendEmptyMessage(SUCCESS);
						} else {
							Message msg = new Message();
							msg.what = FAIL;
							msg.obj = result.getDesc();
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						
						// Any exception, including a network failure, is treated as offline: the
						// stored Person becomes InfoApp.USER with isOnline false.
						p.setIsOnline(false);
						InfoApp.USER = p;
						handler.sendEmptyMessage(NONET);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	/**
	 * Until the guide has been seen (NavigaActivity writes its "naviga" preference), the guide
	 * opens instead and then starts the screen that the intent's "code" names.
	 */
	private void startNext(Intent intent) {
		if (FileUtil.getSharedPreferencesMsg(this, NavigaActivity.KEY) == null) {
			intent.setClass(this, NavigaActivity.class);
		}
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
               // A first press, or one more than INTERVAL_TIME after the last, only shows the
               // "press again" toast and records the time; a second press within the interval ends
               // the process with System.exit(-1).
               if(System.currentTimeMillis() - exitTime > INTERVAL_TIME)
                    {
                        CustomToast.showToast(LoadingActivity.this, R.string.press_again, Toast.LENGTH_SHORT);
                        exitTime = System.currentTimeMillis();
                    }
                else { 
                       System.exit(-1);
                       overridePendingTransition(R.anim.activity_left_to_center, R.anim.activity_center_to_right);
                    }

                break;

            default:
                break;
        }
        // super.onKeyDown is never called, so the default back handling does not run from here.
        return false;
    }
}
