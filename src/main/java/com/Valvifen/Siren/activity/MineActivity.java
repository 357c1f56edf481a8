/*
 * Hosts the mine tab's fragments in main_content, with MineFunctionFragment as the root that later
 * fragments stack above. A MINE_CLOSE_OTHER_FRAMGENT broadcast, sent by MainActivity when the mine
 * tab is tapped or by onSlidingMenuViewClick, detaches every fragment above the root. The back key
 * detaches only the top fragment, and when that leaves a single fragment it asks MainActivity to
 * show its foot bar.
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
import com.Valvifen.Siren.fragment.MineFunctionFragment;
import com.Valvifen.Siren.util.LogUtil;

import java.util.List;

public class MineActivity extends BaseFragmentActivity {
	//close other fragment
	public static final String MINE_CLOSE_OTHER_FRAMGENT = "com.siren.siren.mine.close.other.fragment";
	
	//fragment manager
	private FragmentManager mFragmentManager;
	
	IntentFilter intentFilter = new IntentFilter();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		
		//add the mine function fragment
		mFragmentManager = getSupportFragmentManager();
		// Only on a fresh start; after recreation the fragment manager restores the root itself,
		// and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			MineFunctionFragment mineFunctionFragment = new MineFunctionFragment();
			ft.add(R.id.main_content, mineFunctionFragment);
			ft.commit();
		}
		
		//register receiver
		intentFilter.addAction(MINE_CLOSE_OTHER_FRAMGENT);
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * The menu button of the older mine pages (activity.MineFragment, CardFragment, OrderObjFragment,
	 * AddressItemFragment): back to the root function list, which stands where their sliding menu was.
	 */
	public void onSlidingMenuViewClick() {
		sendBroadcast(new Intent(MINE_CLOSE_OTHER_FRAMGENT));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MINE_CLOSE_OTHER_FRAMGENT.equals(intent.getAction())) {
				// Detaches from the top down in one transaction until one fragment is left,
				// removing each from the list as it goes; with root, A and B, B then A are
				// detached and the size ends at 1.
				List<Fragment> fragments = mFragmentManager.getFragments();
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				Fragment fragment;
				
				while(fragments.size() >= 2) {
					if(fragments.size() >= 2) {
						fragment = fragments.get(fragments.size() - 1);
						// A null slot is removed from the list without a detach.
						if (fragment != null) fragmentTransaction.detach(fragment);
						fragments.remove(fragment);
					}				
				}
				fragmentTransaction.commitAllowingStateLoss();
				
				// Null slots still in the list are then dropped; each removal commits an empty
				// transaction.
				for(int i = fragments.size() - 1; i >= 0; i--)
					if(fragments.get(i) == null) {
						fragmentTransaction = mFragmentManager.beginTransaction();
						fragments.remove(i);
						fragmentTransaction.commitAllowingStateLoss();
					}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while there is a fragment above the root to detach; with only the root
		// left, detach returns false and default handling runs.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
		    switch (event.getKeyCode()) {
		    case KeyEvent.KEYCODE_BACK:
		    	List<Fragment> fragments = mFragmentManager.getFragments();
		    	LogUtil.i("tag", "================fragments.size()=" + fragments.size());
		    	if(fragments.size() == 0) {
		    		break;
		    	}
		    	
		    	if (fragments.get(fragments.size() - 1) == null) {
		    		if (detach(fragments)) {
		    			return true;
		    		}
		    	} else {
		    		// A GoodsListFragment on top can consume back itself through noDetach before
		    		// anything is detached.
		    		if (fragments.get(fragments.size() - 1) instanceof GoodsListFragment) {
		    			GoodsListFragment fragment = (GoodsListFragment)fragments.get(fragments.size() - 1);
		    			if (fragment.noDetach()) {
		    				return true;
		    			} else if (detach(fragments)) {
		    				return true;
		    			}
		    		} else if (detach(fragments)) {
		    			return true;
		    		}
		    	}
		    	break;
		    }
		}
	    
	    return super.onKeyDown(keyCode, event);
	}

	private boolean detach(List<Fragment> fragments) {
		boolean result = false;
		Fragment fragment;
		FragmentTransaction fragmentTransaction;
		
		// One fragment means only the root remains, so false lets back pass through.
		if(fragments.size() == 1) {
			result = false;
		} else {
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragment = fragments.get(fragments.size() - 1);
			if (fragment != null) fragmentTransaction.detach(fragment);
			fragments.remove(fragment);
			fragmentTransaction.commitAllowingStateLoss();
			
			for(int k = fragments.size() - 1; k >= 0; k--) {
				if(fragments.get(k) == null) {
					fragmentTransaction = mFragmentManager.beginTransaction();
					fragments.remove(k);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
			
			// Back at the root, MainActivity is told to show its foot bar again.
			if(fragments.size() == 1) {
				Intent intentFootBar = new Intent(MainActivity.ACTION_SHOW_FOOT_BAR);// always show footbar
				intentFootBar.putExtra("no_animation", true);
				sendBroadcast(intentFootBar);	
			}
			
			result = true;
		}
		
		return result;
	}
}
