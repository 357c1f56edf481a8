/*
 * Hosts a stack of fragments in R.id.main_content and adds a CategoryFragment only on a fresh
 * start, because after recreation the fragment manager restores its own fragments. Both the back
 * key and the CATEGORY_CLOSE_OTHER_FRAMGENT broadcast shrink the stack from the top, and both
 * leave at least one fragment. Leaving a second level that is a GoodsListFragment, or coming back
 * down to one fragment by back press, sends a "show foot bar" broadcast with no_animation set.
 */
package com.Valvifen.Siren.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.BaseFragmentActivity;
import com.Valvifen.Siren.fragment.CategoryFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;

import java.util.List;

public class CategoryActivity extends BaseFragmentActivity {

	private FragmentManager mFragmentManager;
	/**
	 * Action the receiver listens for; sending it collapses the stack down to its bottom fragment.
	 */
	public static final String CATEGORY_CLOSE_OTHER_FRAMGENT = "com.siren.siren.category.close.other.fragment";
	IntentFilter intentFilter = new IntentFilter();

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (CATEGORY_CLOSE_OTHER_FRAMGENT.equals(intent.getAction())) {
				FragmentTransaction ft;
				List<Fragment> fragments = mFragmentManager.getFragments();
				ft = mFragmentManager.beginTransaction();
				// 从栈顶开始移除多余的fragment
				while (fragments.size() >= 2) {
					if (fragments.size() >= 2) {
						Fragment fragment = fragments.get(fragments.size() - 1);
						if (fragment != null) ft.detach(fragment);
						fragments.remove(fragment);
					}
				}
				ft.commitAllowingStateLoss();
				// i-- keeps the index on the element that slid into the removed slot, so two nulls
				// in a row are not skipped.
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i) == null) {// 移除列表中为null的fragment
						ft = mFragmentManager.beginTransaction();
						fragments.remove(i);
						i--;
						ft.commitAllowingStateLoss();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		FragmentTransaction ft;
		mFragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			ft = mFragmentManager.beginTransaction();
			CategoryFragment categoryFragment = new CategoryFragment();
			ft.add(R.id.main_content, categoryFragment);
			ft.commit();
		}

		intentFilter.addAction(CATEGORY_CLOSE_OTHER_FRAMGENT);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				List<Fragment> fragments = mFragmentManager.getFragments();
				// This case applies only when a GoodsListFragment sits directly above the bottom
				// fragment; noDetach() returning true lets that fragment keep the back press for
				// itself.
				if (fragments.get(fragments.size() - 1) != null
						&& fragments.get(fragments.size() - 1) instanceof GoodsListFragment
						&& fragments.size() == 2) {
					if (((GoodsListFragment) fragments.get(fragments.size() - 1)).noDetach()) {
						return true;
					}
					// 返回上一级后显示底部菜单
					detach(fragments);
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
					return true;
				}
				  // A false result means only one fragment is left, so the press falls through to
				  // the default back handling below.
				  if (detach(fragments)) {
					  return true;
				  }
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean detach(List<Fragment> fragments) {
		boolean result = true;
		FragmentTransaction ft;
		// 不能全部移除fragment 必须保持至少有一个fragmnet
		if (fragments.size() == 1) {
			result = false;
		}else {
			ft = mFragmentManager.beginTransaction();
			Fragment fragment = fragments.get(fragments.size() - 1);
			// fragmnet栈先进后出原则
			ft.detach(fragment);
			// Dropping it from the list keeps the size check at the end in step with what was just
			// detached.
			fragments.remove(fragment);
			ft.commitAllowingStateLoss();
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) == null) {// 移除列表中为null的fragment
					ft = mFragmentManager.beginTransaction();
					fragments.remove(i);
					i--;
					ft.commitAllowingStateLoss();
				}
			}
			// 如果只剩余1个fragment刷新一下底部工具栏
			if (fragments.size() == 1) {
				Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
				intentFootBar.putExtra("no_animation", true);
				sendBroadcast(intentFootBar);
			}
		}
		return result;
	}
}
