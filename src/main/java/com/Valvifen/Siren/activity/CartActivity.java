/*
 * Hosts the cart as a stack of fragments in one activity, starting with a CartFragment built from
 * the finish and show extras. The back key pops the top fragment through detach, and a broadcast
 * with CART_CLOSE_OTHER_FRAMGENT detaches everything above the bottom fragment at once. Both paths
 * work on the fragment manager's current list and then drop null entries from it.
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
import com.Valvifen.Siren.fragment.CartFragment;
import com.Valvifen.Siren.fragment.GoodsListFragment;

import java.util.List;

/**
 * 购物车的处理逻辑：购物车是用Activity做的，页面跳转通过Fragmnet进行切换
 */
public class CartActivity extends BaseFragmentActivity {
	private FragmentManager mFragmentManager;

	/**
	 * Set from the finish extra. When only one fragment remains, back closes the activity instead
	 * of falling through to default handling.
	 */
	private boolean mIsFinish;
	private boolean mIsShow;
	IntentFilter intentFilter = new IntentFilter();

	public static final String CART_CLOSE_OTHER_FRAMGENT = "com.siren.siren.cart.close.other.fragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		Bundle budnle = getIntent().getExtras();
		if (null != budnle) {
			mIsFinish = budnle.getBoolean("finish");
			mIsShow = budnle.getBoolean("show");
		}
		mFragmentManager = this.getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The first fragment is added only on a fresh start; after recreation the fragment manager
		// restores the existing fragments itself.
		if (savedInstanceState == null) {
			CartFragment fragment = new CartFragment(mIsFinish);
			// Arguments are set only when show is true; otherwise the fragment gets just the
			// finish flag through its constructor.
			if (mIsShow) {
				Bundle b = new Bundle();
				b.putBoolean("show", mIsShow);
				b.putBoolean("finish", mIsFinish);
				fragment.setArguments(b);
			}
			ft.add(R.id.main_content, fragment);
			ft.commit();
		}
		intentFilter.addAction(CART_CLOSE_OTHER_FRAMGENT);
		// Registered here and unregistered in onDestroy, so the receiver is active for the
		// lifetime of the activity.
		this.registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (CART_CLOSE_OTHER_FRAMGENT.equals(intent.getAction())) {
				List<Fragment> fragments = mFragmentManager.getFragments();
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				// Detaches from the top down until one fragment is left. For example, with four
				// fragments, indices 3, 2 and 1 are detached in a single transaction.
				while (fragments.size() >= 2) {
					if (fragments.size() >= 2) {
						Fragment fragment = fragments.get(fragments.size() - 1);
						if (fragment != null) fragmentTransaction.detach(fragment);
						fragments.remove(fragment);
					}
				}
				fragmentTransaction.commitAllowingStateLoss();
				// 清除已被销毁的Fragmnet
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i) == null) {
						fragmentTransaction = mFragmentManager
								.beginTransaction();
						fragments.remove(i);
						i--;
						fragmentTransaction.commitAllowingStateLoss();
					}
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			List<Fragment> fragments = mFragmentManager.getFragments();
			// When the top fragment is a GoodsListFragment whose noDetach returns true, the back
			// key is consumed without popping anything.
			if (fragments.get(fragments.size()-1) != null && fragments.get(fragments.size()-1) instanceof GoodsListFragment && ((GoodsListFragment)fragments.get(fragments.size()-1)).noDetach()) {
				return true;
			}
			if (detach(fragments)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when back was handled. With one fragment and mIsFinish set, it finishes the
	 * activity; with one fragment and mIsFinish unset, it returns false so default handling runs;
	 * with more than one, it pops the top fragment.
	 */
	private boolean detach(List<Fragment> fragments) {
		if (fragments.size() == 1 && mIsFinish)
			finish();
		else if (fragments.size() == 1) {
			return false;
		} else {
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			Fragment fragment = fragments.get(fragments.size() - 1);
			fragmentTransaction.detach(fragment);
			fragments.remove(fragment);
			fragmentTransaction.commitAllowingStateLoss();
			// 清除已被销毁的Fragmnet
			for (int i = 0; i < fragments.size(); i++) {
				if (fragments.get(i) == null) {
					fragmentTransaction = mFragmentManager.beginTransaction();
					fragments.remove(i);
					i--;
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
			// Once the stack is back to its bottom fragment, a broadcast asks for the foot bar to
			// be shown without animation.
			if (fragments.size() == 1) {
				Intent intentFootBar = new Intent("com.siren.siren.show.foot.bar");
				intentFootBar.putExtra("no_animation", true);
				sendBroadcast(intentFootBar);
			}
		}
		return true;
	}

}
