/*
 * Hosts a stack of fragments in main_content, starting with a NearShopListFragment on a fresh
 * launch, and handles Back by detaching the top fragment itself. Whenever the stack drops to one
 * fragment, or certain screens are closed, it broadcasts "com.siren.siren.show.foot.bar" with
 * no_animation so that a footer bar is shown again. A receiver registered in onCreate and
 * unregistered in onDestroy listens for CATEGORY_CLOSE_OTHER_FRAMGENT and detaches every fragment
 * above the first.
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
import com.Valvifen.Siren.fragment.GoodsListFragment;
import com.Valvifen.Siren.fragment.NearShopGoodsFragment;
import com.Valvifen.Siren.fragment.NearShopListFragment;

import java.util.List;

public class NearShopActivity extends BaseFragmentActivity {
	private FragmentManager mFragmentManager;
	public static final String CATEGORY_CLOSE_OTHER_FRAMGENT = "com.siren.siren.category.close.other.fragment";
	IntentFilter intentFilter = new IntentFilter();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		mFragmentManager = getSupportFragmentManager();
		// After recreation the FragmentManager restores the existing fragments, so the list
		// fragment is added only on a fresh start.
		if (savedInstanceState == null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			NearShopListFragment fragment = new NearShopListFragment();
			ft.add(R.id.main_content, fragment);
			ft.commit();
		}

		intentFilter.addAction(CATEGORY_CLOSE_OTHER_FRAMGENT);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			List<Fragment> fragments = mFragmentManager.getFragments();
			//关闭店铺详情下的商品详情
			if (fragments.get(fragments.size() - 1) != null && fragments.size() == 3
					&& fragments.get(fragments.size() - 2) instanceof NearShopGoodsFragment) {
					detach(fragments);
					Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
					intentFootBar.putExtra("no_animation", true);
					sendBroadcast(intentFootBar);
					return true;
				
			}	
		   
		 //关闭商品列表
	     if(fragments.get(fragments.size() - 1) != null
				&& fragments.size() == 2
				&& fragments.get(fragments.size() - 1) instanceof GoodsListFragment){
		           // A GoodsListFragment can refuse to close: if noDetach() is true, Back is
		           // consumed and nothing changes.
		           if(((GoodsListFragment)fragments.get(fragments.size()-1)).noDetach()){
		        		return true;
		           }
                    detach(fragments);
    				Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
    				intentFootBar.putExtra("no_animation", true);
    				sendBroadcast(intentFootBar);
    				return true;
	  
	        }
	   //关闭顶层fragment
			if (detach(fragments)) {
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false when only one fragment is present. Otherwise it detaches the last entry,
	 * removes it from the list and commits with state loss allowed, so it still works after the
	 * state has been saved. Then it drops null entries, where i-- rechecks the element that shifts
	 * into the freed index.
	 */
	private boolean detach(List<Fragment> fragments) {
		boolean result = true;
		if (fragments.size() == 1) {
			result = false;
		} else {
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			Fragment fragment = fragments.get(fragments.size() - 1);
			fragmentTransaction.detach(fragment);
			fragments.remove(fragment);
			fragmentTransaction.commitAllowingStateLoss();
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) == null) {
					fragmentTransaction = mFragmentManager.beginTransaction();
					fragments.remove(i);
					i--;
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
			if (fragments.size() == 1) {
				Intent intent = new Intent("com.siren.siren.show.foot.bar");
				intent.putExtra("no_animation", true);
				sendBroadcast(intent);
			}
		}

		return result;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (CATEGORY_CLOSE_OTHER_FRAMGENT.equals(action)) {
				List<Fragment> fragments = mFragmentManager.getFragments();
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				// Each removal also decrements i, so the loop strips entries while two or more
				// remain. Starting from three: two removals leave one, then the loop ends. Null
				// top entries are removed from the list without being detached.
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.size() >= 2) {
						Fragment fragment = fragments.get(fragments.size() - 1);
						if (fragment != null) fragmentTransaction.detach(fragment);
						fragments.remove(fragment);
						i--;
					}
				}
				// One commit covers every detach queued in the loop above.
				fragmentTransaction.commitAllowingStateLoss();
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i) == null) {
						fragmentTransaction = mFragmentManager.beginTransaction();
						fragments.remove(i);
						i--;
						fragmentTransaction.commitAllowingStateLoss();
					}
				}
			}
		}
	};

}
