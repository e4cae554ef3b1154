/*
 * Fragment base class; its onCreate only forwards to the superclass, adding no behaviour.
 */
package cn.garvitix.supercet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * @usage 所有fragment的父类
 */
public class BaseFragment extends Fragment {

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}
}
