/*
 * Base fragment that caches the host activity, the fragment manager, a private "siren"
 * SharedPreferences and the DAOManager instance for subclasses to use. It pairs each resume and
 * pause with ImageLoaderUtil resume or pause and with a MobclickAgent page start or end, keyed by
 * the concrete class name. detach drops the most recent fragment from the manager's list and
 * broadcasts a show or hide action for the foot bar.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.Valvifen.Siren.orm.DAOManager;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragment extends Fragment {
	protected Activity mContext;
	protected View mView = null;
	protected FragmentManager mFragmentManager = null;
	protected SharedPreferences mSharedPreferences;
	protected DAOManager mDaoManager;

	@Override
	public void onAttach(Activity activity) {
		// mContext is set before super.onAttach, so it is already usable when onCreate runs.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields stay null until onCreate runs, so subclasses must not read them in
		// onAttach.
		mFragmentManager = getFragmentManager();
		mSharedPreferences = getActivity().getSharedPreferences("siren",
				Activity.MODE_PRIVATE);
		mDaoManager = DAOManager.getInstance(getActivity());
	}

	@Override
	public void onResume() {

		ImageLoaderUtil.resume();
		// The runtime subclass name is used, so each subclass is tracked as its own page. Start in
		// onResume and end in onPause keep the two calls paired.
		String clazz = this.getClass().getName();
		MobclickAgent.onPageStart(clazz);
		super.onResume();
	}

	@Override
	public void onPause() {

		ImageLoaderUtil.pause();
		String clazz = this.getClass().getName();
		MobclickAgent.onPageEnd(clazz);
		super.onPause();
	}

	/**
	 * Assumes the manager's fragment list is non-empty, because it takes the entry at size - 1 as
	 * the fragment to detach. The boolean only chooses which foot bar broadcast is sent.
	 */
	protected void detach(boolean showFootBar) {
		List<Fragment> fragments = mFragmentManager.getFragments();
		Fragment fragment = fragments.get(fragments.size() - 1);

		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.detach(fragment);
		fragments.remove(fragment);
		fragmentTransaction.commitAllowingStateLoss();

		// After a null entry is removed, k-- makes the loop check the element that shifted into
		// slot k.
		for (int k = 0; k < fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragments.remove(k);
				k--;
				fragmentTransaction.commitAllowingStateLoss();
			}
		}

		if (showFootBar) {
			Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
			// Both actions carry no_animation=true, so the receiver is asked to toggle the bar
			// without animating.
			intentFootBar.putExtra("no_animation", true);
			getActivity().sendBroadcast(intentFootBar);
		} else {
			Intent intentFootBar = new Intent("com.siren.siren.hide.foot.bar");
			intentFootBar.putExtra("no_animation", true);
			getActivity().sendBroadcast(intentFootBar);
		}
	}

}
