/*
 * Runs the app's main screen as a TabHost whose tabs each host a separate activity, with a custom
 * foot bar of layouts acting as the tab buttons. A tap on the foot bar goes through onClick to
 * setCurrentPage, which clears and re-checks the icons, broadcasts a close-other-fragment action
 * to the chosen tab, records LAST_TAG and switches tabs; the mine tab first requires a login
 * through LoginActivity. Other activities drive the screen by broadcasting the hide, show and
 * add-cart actions that mReceiver handles. At start it also sets the cart badge from local or
 * server data and, once CommDef.UPGRADE_CDOE is non-zero, binds UpgradeServcie to check the
 * upgrade state.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.Valvifen.Siren.IUpgradeInterface;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.UpgradeUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends TabActivity implements View.OnClickListener {
	//action	
	public static final String ACTION_HIDE_FOOT_BAR = "com.siren.siren.hide.foot.bar";
	/**
	 * These actions and ACTION_HIDE_FOOT_BAR are registered in onCreate; MineActivity sends
	 * ACTION_SHOW_FOOT_BAR when back returns it to its root fragment.
	 */
	public static final String ACTION_SHOW_FOOT_BAR = "com.siren.siren.show.foot.bar";
	public static final String ACTION_ADD_CART = "com.siren.siren.add.cart";
	
	//intent
	private static String LAST_TAG;
	/**
	 * Content intents for the tabs, built in prepareIntent; they must exist before setupIntent
	 * passes them to buildTabSpec.
	 */
	private Intent mHomeIntent;
	private Intent mCategoryItent;
	private Intent mClothIntent;
	private Intent mCartIntent;
	private Intent mMineIntent;
	private Intent mCollocation;
	private Intent mNearShop;
	
	//view
	private LinearLayout home_layout;
	private ImageView iv_home;
	private LinearLayout category_layout;
	private ImageView iv_near;
	private LinearLayout cloth_layout;
	private ImageView iv_cloth;	
	private RelativeLayout cart_layout;
	private ImageView iv_cart;
	private LinearLayout mine_layout;
	private ImageView iv_mine;
	private LinearLayout mFootBar;
	
	/**
	 * Badge over the cart icon, shown or hidden only by setCartCount.
	 */
	private ImageView cartRedCircle;
	private SharedPreferences mSharedPreferences;
	/**
	 * Looked up from the same id as mFootBar, so both fields refer to one view; the code animates
	 * through one field and sets visibility through either.
	 */
	private LinearLayout foot_bar;
	
	//other useful view
	private View body;
	
	//tag 
	public static String TAB_TAG_HOME = "home";
	/**
	 * Tags given to setCurrentTabByTag; each must match a tag added in setupIntent or the tab
	 * switch finds nothing.
	 */
	public static String TAB_NEAR_SHOP = "near_shop";
	public static String TAB_TAG_UNITY = "unity";
	public static String TAB_TAG_MIME = "mime";
	public static String TAB_TAG_CART = "cart";
	public static String TAB_TAG_COLLOCATION = "collocation";
	/**
	 * Not a tab tag: it is the value of the "page" extra that prepareIntent checks on the
	 * launching intent.
	 */
	public static String TAB_TAG_TOPIC_GOODS = "goods";
	
	//tab host
	public static TabHost mTabHost;
	
	//upgrade interface
	private IUpgradeInterface iUpgradeInterface;
	/**
	 * True only when bindService returned true, so onDestroy unbinds only a binding that exists.
	 */
	private boolean mServiceBound = false;

	/**
	 * Static, like LAST_TAG and mTabHost, so it is shared by every instance; it holds the view id
	 * last handled by setCurrentPage and starts as home_layout.
	 */
	private static int mCurTabId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//no title==========
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before setContentView because Android rejects feature
		// requests once content has been added.
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.main);
		
		//load resources==========================
		prepareAnim();
		// prepareIntent must run before setupIntent, which assigns mTabHost and adds tabs built
		// from these intents.
		prepareIntent();
		setupIntent();
		// prepareView must run before setCartCount, which reads mSharedPreferences and
		// cartRedCircle set there.
		prepareView();
		
		//register receiver================================
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_HIDE_FOOT_BAR);
		intentFilter.addAction(ACTION_SHOW_FOOT_BAR);
		intentFilter.addAction(ACTION_ADD_CART);
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, intentFilter);
		
		//set cart number
		setCartCount();
		//init current id
		mCurTabId = R.id.home_layout;
		// Home is the first tab added, so it is the one shown at start; these records are set to
		// match it.
		LAST_TAG = TAB_TAG_HOME;
		
		//check upgrade======================================
		if (CommDef.UPGRADE_CDOE == 0) {			
			// While CommDef.UPGRADE_CDOE is 0, message 233 is reposted every 1500 ms and mHandler
			// binds the service once the value changes.
			mHandler.sendEmptyMessageDelayed(233, 1500L);
		} else {
			Intent bindIntent = new Intent(this, UpgradeServcie.class);
			mServiceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void prepareAnim() {

	}

	private void prepareView() {
		//init shared preference
		mSharedPreferences = getSharedPreferences("siren", 0);
		
		//icons on the foot bar
		iv_home = (ImageView) findViewById(R.id.iv_home);
		// The near-shop icon sits in category_layout, which opens the TAB_NEAR_SHOP tab.
		iv_near = (ImageView) findViewById(R.id.iv_category);
		iv_cloth = (ImageView) findViewById(R.id.iv_cloth);
		iv_cart = (ImageView) findViewById(R.id.iv_cart);
		cartRedCircle = (ImageView) findViewById(R.id.cartRedCircle);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		
		//foot bar view
		mFootBar = (LinearLayout) findViewById(R.id.foot_bar);
		// 204 of 255 leaves the foot bar background about 80% opaque.
		mFootBar.getBackground().setAlpha(204);
		
		//foot bar tabs layout
		home_layout = (LinearLayout) findViewById(R.id.home_layout);
		category_layout = (LinearLayout) findViewById(R.id.category_layout);
		cloth_layout = (LinearLayout) findViewById(R.id.cloth_layout);
		cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
		mine_layout = (LinearLayout) findViewById(R.id.mine_layout);
		
		//body content
		body = findViewById(android.R.id.tabcontent);
		
		foot_bar = (LinearLayout) findViewById(R.id.foot_bar);
		
		//set listeners on the foot bar tabs layout
		home_layout.setOnClickListener(this);
		category_layout.setOnClickListener(this);
		cloth_layout.setOnClickListener(this);
		cart_layout.setOnClickListener(this);
		mine_layout.setOnClickListener(this);		
	}
	
	private void prepareIntent() {
		mHomeIntent = new Intent(this, HomeActivity.class);
		mCategoryItent = new Intent(this, CategoryActivity.class);
		mClothIntent = new Intent(this, ClothActivity.class);
		mClothIntent.putExtra("main_enter", true);
		mCartIntent = new Intent(this, CartActivity.class);
		mMineIntent = new Intent(this, MineActivity.class);
		mCollocation = new Intent(this, CollocationActivity.class);
		mNearShop = new Intent(this, NearShopActivity.class);
		
		//return to topic information activity
		if(null != getIntent().getExtras()) {
			String page = getIntent().getExtras().getString("page");
			if(null != page && page.equals(TAB_TAG_TOPIC_GOODS)) {
				mHomeIntent.putExtras(getIntent().getExtras());
			}			
		}
	}
	
	private void setupIntent() {
		mTabHost = getTabHost();
		
		// Tabs are added in order home, near shop, cloth (tag unity), mine, cart, collocation;
		// collocation has no foot bar layout and is opened only from mReceiver.
		mTabHost.addTab(buildTabSpec(TAB_TAG_HOME, R.string.home, R.drawable.home_two, mHomeIntent));
		mTabHost.addTab(buildTabSpec(TAB_NEAR_SHOP, R.string.near_shop, R.drawable.category_two, mNearShop));
		mTabHost.addTab(buildTabSpec(TAB_TAG_UNITY, R.string.cloth, R.drawable.cloth_two, mClothIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MIME, R.string.mine, R.drawable.mine_two, mMineIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_CART, R.string.cart, R.drawable.cart_two, mCartIntent));

		mTabHost.addTab(buildTabSpec(TAB_TAG_COLLOCATION, R.string.collcation, R.drawable.collocation_item, mCollocation));
	}
	
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
    	return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	

	@Override
	public void onClick(View v) {
		// Clears all icons first so setCurrentPage only has to check the chosen one.
		resteTabImage();
		setCurrentPage(v);
	}
	
	/**
	 * Resets the home, near, cart and mine icons; the cloth icon is not changed here.
	 */
	private void resteTabImage() {
		iv_home.setImageResource(R.drawable.home_two);
		iv_near.setImageResource(R.drawable.near_two);
		iv_cart.setImageResource(R.drawable.cart_two);
		iv_mine.setImageResource(R.drawable.mine_two);
	}
	
	/**
	 * Re-checks the icon of the tab in LAST_TAG after onClick cleared them all, for taps that do
	 * not end on a regular tab; a tag with no branch here, such as unity, leaves every icon
	 * unchecked.
	 */
	private void setLastTabImage() {
		if (TAB_TAG_HOME.equals(LAST_TAG)) {
			iv_home.setImageResource(R.drawable.home_check);
		} else if (TAB_NEAR_SHOP.equals(LAST_TAG)) {
			iv_near.setImageResource(R.drawable.near_check);
		} else if (TAB_TAG_MIME.equals(LAST_TAG)) {
			iv_mine.setImageResource(R.drawable.mine_check);
		} else if (TAB_TAG_CART.equals(LAST_TAG)) {
			iv_cart.setImageResource(R.drawable.cart_check);
		}
	}
	
	private void setCurrentPage(View v) {
		Intent closeOtherFragment = new Intent();
		int id = v.getId();
		
		// A logged-out tap on mine keeps the current tab: its icon is restored and LoginActivity
		// starts with request code 156, which onActivityResult handles.
		if (R.id.mine_layout == id) {
			if (!CommUtils.isLogin(this)) {
				setLastTabImage();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 156);
				return;
			}
		}
		
		// The cloth tab hides the foot bar and leaves LAST_TAG and mCurTabId unchanged, so a later
		// showFootBar, through setLastTag, returns to the tab open before it.
		if (R.id.cloth_layout == id) {
			setLastTabImage();
			if (foot_bar.getVisibility() == View.VISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.cart_pop_down_out_fast);
				foot_bar.setAnimation(anim);
				mFootBar.setVisibility(View.GONE);
			}
			mTabHost.setCurrentTabByTag(TAB_TAG_UNITY);
			return;
		}
		switch (id) {
		case R.id.unit_layout:
			mTabHost.setCurrentTabByTag(TAB_TAG_UNITY);
			break;
		case R.id.home_layout:
			iv_home.setImageResource(R.drawable.home_check);
			// Each tab sends its own close-other-fragment action so the activity in that tab can
			// drop back to its root; MineActivity handles the mine one.
			closeOtherFragment.setAction("com.siren.siren.home.close.other.fragment");
			sendBroadcast(closeOtherFragment);
			
			MainActivity.LAST_TAG = TAB_TAG_HOME;
			mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
			break;
		case R.id.category_layout:
			iv_near.setImageResource(R.drawable.near_check);
			closeOtherFragment.setAction("com.siren.siren.category.close.other.fragment");
			sendBroadcast(closeOtherFragment);
			
			MainActivity.LAST_TAG = TAB_NEAR_SHOP;
			mTabHost.setCurrentTabByTag(TAB_NEAR_SHOP);
			break;
		case R.id.cart_layout:
			iv_cart.setImageResource(R.drawable.cart_check);
			closeOtherFragment.setAction("com.siren.siren.cart.close.other.fragment");
			sendBroadcast(closeOtherFragment);
			
			MainActivity.LAST_TAG = TAB_TAG_CART;
			mTabHost.setCurrentTabByTag(TAB_TAG_CART);
			break;

		case R.id.mine_layout:
			iv_mine.setImageResource(R.drawable.mine_check);
			closeOtherFragment.setAction(MineActivity.MINE_CLOSE_OTHER_FRAMGENT);
			sendBroadcast(closeOtherFragment);
			
			MainActivity.LAST_TAG = TAB_TAG_MIME;
			mTabHost.setCurrentTabByTag(TAB_TAG_MIME);
			break;
		default:
			break;
		}

		// Reached for every id except the cloth and logged-out mine returns, including ids that
		// match no case.
		mCurTabId = id;
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_HIDE_FOOT_BAR.equals(intent.getAction())) {
				hideFootBar(context);	
				
				//from activity call main activity to switch, so hide the footbar
				if (TAB_TAG_UNITY.equals(intent.getStringExtra("page"))) {
					setCurrentPage(cloth_layout);
				} else if (TAB_TAG_COLLOCATION.equals(intent.getStringExtra("page"))) {
					mTabHost.setCurrentTabByTag(TAB_TAG_COLLOCATION);
				} else if (TAB_TAG_MIME.equals(intent.getStringExtra("page"))) {
					mTabHost.setCurrentTabByTag(TAB_TAG_MIME);
				}
				
			} else if (ACTION_SHOW_FOOT_BAR.equals(intent.getAction())) {
				intent.getBooleanExtra("no_animation", false);
				boolean hideFootbar = intent.getBooleanExtra("hide_footbar", false);
				
				// Logout sends the user back to the home tab.
				if (intent.getBooleanExtra("main_logout", false)) {
					resteTabImage();
					setCurrentPage(home_layout);
				} else if (intent.getBooleanExtra("login", false)) {
					String page = intent.getStringExtra("page");
					resteTabImage();
					if (TAB_TAG_CART.equals(page)) {
						setCurrentPage(mine_layout);
						Intent suggestIntent = new Intent(context, FeedbackActivity.class);
						startActivity(suggestIntent);
					}
				} else {
				
					// Closes the activities tracked by the application, forces the home tab and
					// asks its HomeActivity to open the topic goods fragment; the early return
					// skips showFootBar so the foot bar keeps its state.
					if (intent.getBooleanExtra("enter_topic", false)) {
						//close all activity information, collection activity ... stay in topic goods
						resteTabImage();
						SirenApplication.getApplication().closeBaseActivity();						
						
						iv_home.setImageResource(R.drawable.home_check);
						LAST_TAG = TAB_TAG_HOME;					
						mTabHost.setCurrentTabByTag(TAB_TAG_HOME);
						Activity a = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
						
						//perform enter topic goods
						if (null != a && a instanceof HomeActivity) {
							((HomeActivity) a).enterTopicGoodsFragment();
						}
						
						return;
					} else if (intent.getBooleanExtra(TAB_NEAR_SHOP, false)) {
						//from near shop
						resteTabImage();
						setCurrentPage(category_layout);
					}
				}
				// Every show path except enter_topic ends here: the bar is shown unless
				// hide_footbar is true, and setLastTag switches to LAST_TAG.
				showFootBar(context, hideFootbar);
			} else if (ACTION_ADD_CART.equals(intent.getAction())) {
				setCartCount();
			}
		}
	};
	
	private void showFootBar(Context context, boolean hideFootbar) {
		// The pop-up animation is attached only while the bar is hidden, so a bar already showing
		// does not replay it.
		if(!hideFootbar) {			
			if (foot_bar.getVisibility() == View.GONE || foot_bar.getVisibility() == View.INVISIBLE) {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.cart_pop_up_in_fast);
				foot_bar.setAnimation(anim);
			}
		}
		
		if (hideFootbar) {
			mFootBar.setVisibility(View.GONE);
		} else {
			if(mFootBar.getVisibility() == View.INVISIBLE || mFootBar.getVisibility() == View.GONE) {
				mFootBar.setVisibility(View.VISIBLE);
			}
		}
		
		setLastTag();
	}
	
	private void hideFootBar(Context context) {
		// Acting only on a visible bar keeps a repeated hide from replaying the animation.
		if (foot_bar.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.cart_pop_down_out_fast);
			foot_bar.setAnimation(anim);
			foot_bar.setVisibility(View.GONE);
		}
	}

	public void setCartCount() {
		// A non-empty local cart shows the badge at once with no request; otherwise a logged-in
		// user's count is fetched from the server.
		if(getLocalData().size() > 0) {
			cartRedCircle.setVisibility(View.VISIBLE);
		} else {
			if (CommUtils.isLogin(this)) {
				RequestHelper.getCarCoutn(MainActivity.this, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(content);
							// The badge shows only for RetCode 0 with mCount above 0; RetCode 0
							// with mCount 0, any other RetCode, or a missing field (findValue
							// returns null and the call on it throws into the catch) all hide it.
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								int count = jn.findValue("mCount").asInt();
								if (count > 0) {
									cartRedCircle.setVisibility(View.VISIBLE);
								} else {
									cartRedCircle.setVisibility(View.INVISIBLE);
								}
							} else {
								cartRedCircle.setVisibility(View.INVISIBLE);
							}
						} catch (Exception e) {
							cartRedCircle.setVisibility(View.INVISIBLE);
						}
					}
				});
			} else {
				// Logged out with an empty local cart means no badge.
				cartRedCircle.setVisibility(View.INVISIBLE);
			}
		}		
	}

	/**
	 * Parses the JSON array stored under cart_json; the default "[]" gives an empty list, null
	 * elements are skipped, and any parse failure also yields an empty list.
	 */
	private ArrayList<Productids> getLocalData() {
		ArrayList<Productids> ls = new ArrayList<Productids>();
		Productids[] resultArray = null;
		ls.clear();
		
		try {
			String productidsJson = mSharedPreferences.getString("cart_json", "[]");
			//product array
			ObjectMapper om = new ObjectMapper();
			resultArray = om.readValue(productidsJson, Productids[].class);
			LogUtil.i("xx", "======getLocalData======resultArray" + resultArray.length);
			//replace the array to the list
			for(int i = 0; i < resultArray.length; ++i) {
				if(resultArray[i] != null) {
					ls.add(resultArray[i]);
				}				
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ls;
	}
	
	/**
	 * Set the last tag
	 */
	public static void setLastTag() {
		if (mCurTabId < R.id.cloth_layout) {
		}
		
		// A null LAST_TAG falls back to home.
		if (null == LAST_TAG) {
			LAST_TAG = TAB_TAG_HOME;
		}
		
		// Uses the static mTabHost, so this must not run before setupIntent has assigned it.
		mTabHost.setCurrentTabByTag(LAST_TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		
		// The service is unbound whenever bindService succeeded, even before onServiceConnected.
		if(mServiceBound) {
			unbindService(serviceConnection);			
		}
		
		// Drops pending 233 messages so the polling loop stops and cannot bind after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 233) {
				// Same check as onCreate: keep polling every 1500 ms until the value is non-zero.
				if (CommDef.UPGRADE_CDOE == 0) {
					//check again later
					mHandler.sendEmptyMessageDelayed(233, 1500L);
				} else {
					// Clears any duplicate pending messages before binding, so the service is
					// bound only once per loop.
					mHandler.removeCallbacksAndMessages(null);
					
					Intent bindIntent = new Intent(MainActivity.this, UpgradeServcie.class);
					mServiceBound = bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	};
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface can return null, which is checked before use.
			iUpgradeInterface = IUpgradeInterface.Stub.asInterface(service);
			if(iUpgradeInterface != null) {
				try {
					boolean upgradeState = iUpgradeInterface.getUpgradeState();
					LogUtil.i("tag", "========upgradeState= " + upgradeState);
					// UpgradeUtil is created, with this activity and false, only when the service
					// reports a false upgrade state and the named cache directory already exists.
					if (!upgradeState) {
						File mCacheDir = StorageUtils.getOwnCacheDirectory(MainActivity.this, "MoGou");	
						if(mCacheDir.exists()) {
							new UpgradeUtil(MainActivity.this, false);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();				
				}				
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Completes the login begun in setCurrentPage: on success with request code 156 the mine
		// tab opens; if the user is still not logged in, nothing changes.
		if ((requestCode == 156) && resultCode == RESULT_OK) {
			if (CommUtils.isLogin(this)) {
				resteTabImage();
				setCurrentPage(mine_layout);
			}
		}
	}
}
