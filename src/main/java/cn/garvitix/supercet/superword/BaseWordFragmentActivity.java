/*
 * Plain FragmentActivity base that only adds a shared intent-extra key string.
 */
package cn.garvitix.supercet.superword;

import android.support.v4.app.FragmentActivity;

/**
 * 单单使用FragmentActivity的基类
 */
public class BaseWordFragmentActivity extends FragmentActivity {

	public static String ACTIVITY_TYPE = "type";
}
