/*
 * Hosts one CollocationFragment and takes over the Back key. initView adds the fragment under the
 * TAB_NEAR_SHOP tag only if no fragment with that tag exists, so a restored activity does not get
 * a second copy. On Back, two or more fragments mean the top-most non-null one is detached. With
 * exactly one, a broadcast asks for the foot bar to be shown or hidden, and the static
 * ENTER_LAST_PAGE flag picks which.
 */
package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.fragment.BaseFragmentActivity;
import com.Valvifen.Siren.fragment.CollocationFragment;

import java.util.List;

public class CollocationActivity extends BaseFragmentActivity 
{
	/**
	 * When true, the next Back with a single fragment broadcasts the show-foot-bar action without
	 * animation and resets the flag to false.
	 */
	public static boolean ENTER_LAST_PAGE = false;
	
	private FragmentManager mFragmentManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragmnet);
		initView();
	}
	
	private void initView() 
	{
		mFragmentManager = getSupportFragmentManager(); 
		if (mFragmentManager.findFragmentByTag(MainActivity.TAB_NEAR_SHOP) == null) {
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			CollocationFragment collocationFragment = new CollocationFragment();
			fragmentTransaction.add(R.id.main_content, collocationFragment , MainActivity.TAB_NEAR_SHOP);
			fragmentTransaction.commit();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			List<Fragment> list = mFragmentManager.getFragments();
			if(list.size() >= 2)
			{
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				Fragment fragment = null;
				// Scans from the end and stops at the first non-null entry, e.g. [A, B, null]
				// picks B.
				for (int i = list.size() - 1; i >= 0 && fragment == null; i--)
					fragment = list.get(i);
				if (fragment != null)
						ft.detach(fragment);
				list.remove(fragment);
				removeNullFragment(list);
				// commitAllowingStateLoss lets the detach go through even after the activity's
				// state has been saved.
				ft.commitAllowingStateLoss();
				for (int i = 0; i < list.size(); i++)
				{
					if(list.get(i) == null)
					{
						ft = mFragmentManager.beginTransaction();
						list.remove(i--);
						ft.commitAllowingStateLoss();
					}
				}
				return true;
			}
			else if(list.size() == 1)
			{
				if(ENTER_LAST_PAGE)
				{
					ENTER_LAST_PAGE = false;
					Intent intent = new Intent("com.siren.siren.show.foot.bar");
					intent.putExtra("no_animation",true);
					sendBroadcast(intent);
					return true;
				}
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				// Otherwise asks for the foot bar to be hidden, passing TAB_TAG_UNITY as the page;
				// Back is consumed in both branches.
				intent.putExtra("page", MainActivity.TAB_TAG_UNITY);
				sendBroadcast(intent);
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 删除空数据
	 * @param list
	 */
	private void removeNullFragment(List<Fragment> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			// Decrements i after a removal so the element that shifted into slot i is checked too,
			// e.g. [null, null, A] loses both nulls.
			if(list.get(i) == null)
				list.remove(i--);
		}
	}
}
