/*
 * Shows a three-page intro pager and, when the button on its last page is pressed, moves on to a
 * screen picked by an int code from the launching Intent. onCreate reads that code and wires the
 * views in findView. initData then inflates one page per drawable and attaches MyPagerAdapter,
 * which sets each page's image and button visibility when the pager asks for it.
 */
package cn.garvitix.supercet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigaActivity extends BaseActivity implements View.OnClickListener{

	
	List<View> views = new ArrayList<View>(3) ;
	int[] resourceId = new int[3] ;
	
	LayoutInflater inflater ;
	
	ViewPager viewPager;
	public int code ;
	
	public static final String KEY = "naviga" ;
	public static final String CODE = "code" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_aviga);
		// findView must run first, because initData uses the inflater and the ViewPager it
		// assigns.
		findView() ;
		initData() ;
		// Runs in onCreate, so the KEY value is written as soon as the pager is shown, whether or
		// not the user ever reaches the button.
		FileUtil.addSharedPreferencesMsg(this, KEY, "1") ;
	}

	private void initData() {
		resourceId[0] =  R.drawable.main_naviga;
		resourceId[1] = R.drawable.main_naviga_two;
		resourceId[2] = R.drawable.main_naviga_three;
		
		// Inflates one page view per drawable and gives each page's button this activity as
		// listener. Only the last page's button is made visible later, by instantiateItem.
		for (int i = 0; i < resourceId.length; i++) {
			
			View view = inflater.inflate(R.layout.naviga_item, null);
			
			Button button = (Button) view.findViewById(R.id.naviga_bnt_ok) ;
			button.setOnClickListener(this);
			views.add(view) ;
		}
		
		viewPager.setAdapter(new MyPagerAdapter()) ;
		
	}

	private void findView() {
		inflater = LayoutInflater.from(this) ;
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A missing extra gives 0, which matches no branch in onClick, so the button then only
		// finishes this screen.
		code = this.getIntent().getIntExtra(CODE, 0) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.naviga_bnt_ok:
			if(200 == code){
				// Copies the launching Intent so its extras, CODE included, pass on unchanged;
				// only the target class is replaced. 201 and 500 go to LoginActivity, and any
				// other value starts nothing before finish.
				Intent intent = new Intent(this.getIntent()) ;
				intent.setClass(this, MainActivity.class) ;
				startActivity(intent);
			}else if(201 == code || 500 == code){
				Intent intent = new Intent(this.getIntent()) ;
				intent.setClass(this, LoginActivity.class) ;
				startActivity(intent);
			}
			finish();
			overridePendingTransition(R.anim.activity_right_to_center, R.anim.activity_center_to_left) ;
			break;

		default:
			break;
		}
	}
	
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the views inflated in initData, reused rather than created here. The
			// button is shown only where position equals resourceId.length-1, which is position 2
			// of 0..2.
			View view = views.get(position) ;
			ImageView img = (ImageView) view.findViewById(R.id.naviga_iv_image);
			Button button = (Button) view.findViewById(R.id.naviga_bnt_ok);
			if(resourceId.length-1 == position){
				button.setVisibility(View.VISIBLE) ;
			}else{
				button.setVisibility(View.INVISIBLE) ;
			}
			img.setImageResource(resourceId[position]) ;
			container.addView(view) ;
			
			return views.get(position);
		}
		
	}
}
