/*
 * Builds the account page: a header with the user's profile, order badges and totals sits above
 * four paged lists of liked goods, the user's collocations, followed users and fans. onViewCreated
 * binds views through initView, reads the user id and opens the likes tab, while onResume reloads
 * the profile through getUserInfo and setUserInfo. Each tab loader sends a RequestHelper call,
 * parses the JSON reply with Jackson and fills an ArrayList that its adapter reads by reference.
 * In onFinish the loader stops the list spinner, lowers the progress count and, after a successful
 * reply, rechecks the shared empty-state view. The follows and fans rows also read followIdSet,
 * which getAllFollowIds refills and the follow actions change, and taps on rows and header entries
 * add detail, order or settings pages over main_content.
 */
package com.Valvifen.Siren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.CollocationsAndGoods;
import com.Valvifen.Siren.Models.RelationItem;
import com.Valvifen.Siren.Models.UserInfo;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.UserInfoActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.SDCardUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView3;
import me.maxwin.view.XListView2;

public class MineFunctionFragment extends BaseFragment implements OnClickListener {

	/**
	 * Loading indicator with two reference counts, one raised by increaseProgressRef and one by
	 * increaseProgressLayoutRef. Every request here raises one count before it is sent and lowers
	 * the same count in its onFinish, and the isFirst flag of the list loaders picks which count
	 * is used.
	 */
	private ProgressLayoutView mProgressLayoutView = null;

	private ImageView portraitView = null;
	private TextView nicknameView = null;
	private TextView descView = null;

	private LinearLayout likenumLayoutView = null;
	private LinearLayout collocationsnumLayoutView = null;
	private LinearLayout followsnumLayoutView = null;
	private LinearLayout fansnumLayoutView = null;

	private RelativeLayout payLayoutView = null;
	private RelativeLayout confirmLayoutView = null;
	private RelativeLayout reviewLayoutView = null;
	private RelativeLayout cancelLayoutView = null;
	private RelativeLayout set_rl = null;
	private LinearLayout address_ll = null;
	private LinearLayout receipt_ll = null;

	private LikeGoodsAdapter mLikeGoodsAdapter = null;
	private CollocationAdapter mCollocationAdapter = null;

	/**
	 * One adapter class serves both relation lists; each instance gets its own array but both read
	 * followIdSet to label their buttons.
	 */
	private RelationItemAdapter followsAdapter = null;
	private RelationItemAdapter fansAdapter = null;

	// mode get data
	private ArrayList<CollocationsAndGoods> mLikeGoodsArray = new ArrayList<CollocationsAndGoods>();// 收藏单品
	// Entries of the likes pages dropped by the filter, still counted for paging.
	private int mLikeDroppedCount = 0;
	/**
	 * These arrays are handed to the adapters by reference in initView and are only cleared, added
	 * to or removed from, never reassigned, so a loader's changes reach the adapter after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CollocationItem> mCollocationArray = new ArrayList<CollocationItem>();// 购买搭配
	private ArrayList<RelationItem> followsArray = new ArrayList<RelationItem>();// 关注
	private ArrayList<RelationItem> fansArray = new ArrayList<RelationItem>();// 粉丝
	/**
	 * Uids the current user follows. getAllFollowIds clears and refills it, a follow or unfollow
	 * adds or removes one uid, and RelationItemAdapter reads it to choose each row's button label.
	 */
	private HashSet<Integer> followIdSet = new HashSet<Integer>();

	// layout view
	private XListView2 mLikeGridView = null;// 收藏单品
	private XListView2 mCollocationGridView = null;// 购买搭配
	private XListView2 followsListView = null;// 关注
	private XListView2 fansListView = null;// 粉丝

	/**
	 * This one header layout is added to all four lists in initView.
	 */
	private RelativeLayout mHeaderLayoutView = null;

	private TextView waitPayTv = null;
	private TextView stayTv = null;
	private TextView rejectTv = null;
	private TextView likeNumTv = null;
	private TextView collocatonSumTv = null;
	private TextView followsumTv = null;
	private TextView fansTv = null;

	/**
	 * Page size for the follows and fans requests; the likes and collocation loaders ask for 20
	 * per page instead.
	 */
	private final int PAGECOUNT = 10;

	private View likenumLineleView = null;
	private View collocationsnumLineView = null;
	private View followsnumLineView = null;
	private View fansnumLineView = null;

	private RelativeLayout mRelnodata = null;

	/**
	 * Request code for the profile activity started from the portrait; onActivityResult here does
	 * nothing beyond calling super.
	 */
	public static final int USER_INFO = 111;
	/**
	 * Read from shared preferences in onViewCreated, with 0 when nothing is stored, and sent with
	 * the profile request and the four list requests.
	 */
	private int mUserId = 0;

	/**
	 * Each tab flag turns true once setCurrentItem has loaded that tab. After that, tapping the
	 * tab only switches visibility instead of fetching the first page again.
	 */
	private boolean isLike = false;
	private boolean isDaPei = false;
	private boolean isGuanZu = false;

	private UserInfo mUserInfo;

	/**
	 * Badge counts recorded when the matching order entry is tapped, and setUserInfo hides a badge
	 * whose count still equals its recorded value. Starting at -1 lets any positive count show
	 * before the first tap.
	 */
	private int mWaitPay = -1;
	private int mStayCount = -1;
	private int mRejectCount = -1;

	/**
	 * Static flag read in onResume: when true, the page clears it and adds a fresh instance of
	 * this fragment instead of reloading the profile. onViewCreated also clears it.
	 */
	public static boolean again = false;
	/**
	 * Static flag set to true when a collocation row opens its detail page.
	 */
	public static boolean MINE_PAGE = false;
	/**
	 * Tab-loaded flag for the fans tab, set by setCurrentItem(3).
	 */
	private boolean isFenSi = false;
	private LinearLayout ll_gif;

	private ImageView mFrameIv;

	/**
	 * Inflates the page and stores the root in mView, the view that initView and onResume search
	 * for child views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_mine_function, container,
				false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views, listeners and adapters must exist before any loader runs, because the loaders'
		// callbacks use them.
		initView();

		again = false;

		mUserId = mSharedPreferences.getInt("user_id", 0);
		// Column width for the two-column grids: half the screen width minus 2 dp. With a width of
		// 1080 and 2 dp converting to 6, the column is 540 - 6 = 534, and CollocationAdapter
		// scales each cover to that width.
		mImageWidth = (ConstantsField.devicePixelsWidth / 2)
				- CommUtils.dp2px(mContext, 2.0F);
		// Opens the liked-goods tab and starts its first page load.
		setCurrentItem(0);
	}

	/**
	 * Finds every view, wires the tab switches, the load-more listeners and the row clicks, and
	 * attaches each adapter to its shared array; onViewCreated runs it before the first load.
	 */
	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);
		mHeaderLayoutView = (RelativeLayout) mView
				.findViewById(R.id.header_layout);
		portraitView = (ImageView) mView.findViewById(R.id.portrait);
		nicknameView = (TextView) mView.findViewById(R.id.nickname);
		descView = (TextView) mView.findViewById(R.id.desc);
		waitPayTv = (TextView) mView.findViewById(R.id.tv_wait_pay);
		stayTv = (TextView) mView.findViewById(R.id.stay_tv);
		rejectTv = (TextView) mView.findViewById(R.id.reject_tv);
		likeNumTv = (TextView) mView.findViewById(R.id.likenum_tv);
		collocatonSumTv = (TextView) mView
				.findViewById(R.id.collocation_sum_tv);
		followsumTv = (TextView) mView.findViewById(R.id.followsnum_tv);
		fansTv = (TextView) mView.findViewById(R.id.fansnum_tv);

		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
		ll_gif = (LinearLayout) mView.findViewById(R.id.ll_gif);
		likenumLayoutView = (LinearLayout) mView
				.findViewById(R.id.likenum_layout);
		collocationsnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.collocationsnum_layout);
		followsnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.followsnum_layout);
		fansnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.fansnum_layout);

		payLayoutView = (RelativeLayout) mView
				.findViewById(R.id.wait_pay_layout);
		confirmLayoutView = (RelativeLayout) mView
				.findViewById(R.id.stay_order_layout);
		reviewLayoutView = (RelativeLayout) mView
				.findViewById(R.id.reject_layout);
		cancelLayoutView = (RelativeLayout) mView.findViewById(R.id.all_layout);

		mojingLL = (LinearLayout) mView.findViewById(R.id.mojingLL);

		set_rl = (RelativeLayout) mView.findViewById(R.id.set_rl);
		address_ll = (LinearLayout) mView.findViewById(R.id.address_ll);
		receipt_ll = (LinearLayout) mView.findViewById(R.id.receipt_ll);

		mLikeGridView = (XListView2) mView.findViewById(R.id.fav_collocation_list);
		mCollocationGridView = (XListView2) mView.findViewById(R.id.collocation_item_list);

		followsListView = (XListView2) mView.findViewById(R.id.follows_list);
		fansListView = (XListView2) mView.findViewById(R.id.fans_list);

		likenumLineleView = (View) mView.findViewById(R.id.line_like);
		collocationsnumLineView = (View) mView.findViewById(R.id.line_collocation);
		followsnumLineView = (View) mView.findViewById(R.id.line_follow);

		mojingName = (TextView) mView.findViewById(R.id.mojingName);
		mojingMobile = (TextView) mView.findViewById(R.id.mojingMobile);

		fansnumLineView = (View) mView.findViewById(R.id.line_fans);

		mFrameIv = (ImageView) mView.findViewById(R.id.frameIv);
		View background = mView.findViewById(R.id.background);
		background.setBackgroundColor(0xffffffff);

		// Added to each of the four lists, so the profile block stays at the top of whichever list
		// is shown.
		mLikeGridView.addHeaderView(mHeaderLayoutView);
		mCollocationGridView.addHeaderView(mHeaderLayoutView);
		followsListView.addHeaderView(mHeaderLayoutView);
		fansListView.addHeaderView(mHeaderLayoutView);

		/*====================动画缩放==============================*/
		ScaleAnimation animation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Scales mFrameIv from 1 to 1.05 about its centre over 2.6 seconds. setFillAfter(true)
		// keeps the enlarged size once it ends, and all three listener callbacks are empty.
		animation.setDuration(2600);// 设置动画持续时间
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		animation.setFillAfter(true);
		mFrameIv.setAnimation(animation);

		// Pull-to-refresh is switched off further down, so only onLoadMore does any work. Each
		// list's loader is called with isFirst=false, which uses the layout progress count, and
		// isheader=false, which appends to the list.
		mLikeGridView
				.setXListViewListener(new XListView2.IXListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						// This passes isheader=false, so the request starts after the loaded
						// items and the liked list is appended to.
						getFavAll(false, false);
					}
				});
		mCollocationGridView
				.setXListViewListener(new XListView2.IXListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						getCollocationByUID(false, false);
					}
				});
		followsListView
				.setXListViewListener(new XListView2.IXListViewListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						getFollows(false, false);
					}
				});
		fansListView.setXListViewListener(new XListView2.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				getFans(false, false);
			}
		});

		// On the first tap, the empty-state view is hidden and the tab is loaded through
		// setCurrentItem. Later taps act only when this list is hidden: they show the list and its
		// underline and recheck the empty state from data already held, with no request.
		likenumLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isLike) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(0);

				} else {
					if (mLikeGridView.getVisibility() == View.GONE) {
						resetTab();
						likenumLineleView.setVisibility(View.VISIBLE);
						mLikeGridView.setVisibility(View.VISIBLE);
						isShowNoData(0);
					}
				}

			}
		});

		// Same pattern as the likes tab, for the collocations list at index 1.
		collocationsnumLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isDaPei) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(1);
				} else {
					if (mCollocationGridView.getVisibility() == View.GONE) {
						resetTab();
						collocationsnumLineView.setVisibility(View.VISIBLE);
						mCollocationGridView.setVisibility(View.VISIBLE);
						isShowNoData(1);
					}
				}

			}
		});
		// Same pattern for the follows list at index 2.
		followsnumLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isGuanZu) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(2);
				} else {
					if (followsListView.getVisibility() == View.GONE) {
						resetTab();
						followsnumLineView.setVisibility(View.VISIBLE);
						followsListView.setVisibility(View.VISIBLE);
						isShowNoData(2);
					}
				}

			}
		});

		// Same pattern for the fans list at index 3.
		fansnumLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isFenSi) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(3);
				} else {
					if (fansListView.getVisibility() == View.GONE) {
						resetTab();
						fansnumLineView.setVisibility(View.VISIBLE);
						fansListView.setVisibility(View.VISIBLE);
						isShowNoData(3);
					}
				}

			}
		});

		// These views go to this fragment's onClick, which switches on the view id.
		portraitView.setOnClickListener(this);

		payLayoutView.setOnClickListener(this);
		reviewLayoutView.setOnClickListener(this);
		cancelLayoutView.setOnClickListener(this);

		set_rl.setOnClickListener(this);
		address_ll.setOnClickListener(this);
		confirmLayoutView.setOnClickListener(this);
		receipt_ll.setOnClickListener(this);
		ll_gif.setOnClickListener(this);

		// All four lists page only through load-more at the bottom; refresh is disabled.
		mLikeGridView.setPullLoadEnable(true);
		mLikeGridView.setPullRefreshEnable(false);
		mCollocationGridView.setPullLoadEnable(true);
		mCollocationGridView.setPullRefreshEnable(false);

		followsListView.setPullLoadEnable(true);
		followsListView.setPullRefreshEnable(false);
		fansListView.setPullLoadEnable(true);
		fansListView.setPullRefreshEnable(false);

		// -------adapter-----

		mLikeGoodsAdapter = new LikeGoodsAdapter(mContext, mLikeGoodsArray);
		// Each adapter keeps the array it was given, so later changes made by the loaders and
		// delete handlers appear after notifyDataSetChanged.
		mLikeGridView.setAdapter(mLikeGoodsAdapter);
		mCollocationAdapter = new CollocationAdapter(mContext, mCollocationArray);
		mCollocationGridView.setAdapter(mCollocationAdapter);
		followsAdapter = new RelationItemAdapter(mContext, followsArray);
		followsListView.setAdapter(followsAdapter);
		fansAdapter = new RelationItemAdapter(mContext, fansArray);
		fansListView.setAdapter(fansAdapter);

		// The position indexes mLikeGoodsArray directly. The goods id goes in as a string under
		// goodsid, and a broadcast with hide_footbar asks the host to hide the bottom bar.
		mLikeGridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {

						FragmentTransaction fragmentTransaction = mFragmentManager
								.beginTransaction();

						GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("goodsid", "" + 
								mLikeGoodsArray.get(position).getId());
						bundle.putBoolean("hide_footbar", true);
						topicGoodsFragment.setArguments(bundle);
						fragmentTransaction.setCustomAnimations(
								R.anim.out_from_right, R.anim.out_from_left,
								R.anim.in_from_left, R.anim.in_from_right);
						fragmentTransaction.add(R.id.main_content,
								topicGoodsFragment);
						fragmentTransaction.commitAllowingStateLoss();

						Intent intent = new Intent("com.siren.siren.hide.foot.bar");
						intent.putExtra("hide_footbar", true);// 隐藏底部导航栏
						mContext.sendBroadcast(intent);

					}
				});
		// Passes the whole CollocationItem as a Serializable, sends the broadcast with
		// no_animation rather than hide_footbar, and sets the static MINE_PAGE flag.
		mCollocationGridView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {

						CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
						FragmentTransaction fragmentTransaction = mFragmentManager
								.beginTransaction();
						Bundle bundle = new Bundle();
						bundle.putSerializable("collocation_item",
								(Serializable) mCollocationArray.get(position));
						bundle.putBoolean("hide_footbar", false);
						collocationDetailFragment.setArguments(bundle);
						fragmentTransaction.setCustomAnimations(
								R.anim.out_from_right, R.anim.out_from_left,
								R.anim.in_from_left, R.anim.in_from_right);
						fragmentTransaction.add(R.id.main_content,
								collocationDetailFragment);
						fragmentTransaction.commitAllowingStateLoss();

						Intent intent = new Intent("com.siren.siren.hide.foot.bar");
						intent.putExtra("no_animation", true);
						mContext.sendBroadcast(intent);
						MINE_PAGE = true;
					}
				});
		// Acts only when the list holds entries, and opens that user's space page at index 2 with
		// the row's uid under user_id.
		followsListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {

						if (followsArray != null && followsArray.size() > 0) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();

							HomeSpaceFragment fragment = new HomeSpaceFragment();
							fragment.setCurrentIndex(2);
							Bundle bundle = new Bundle();
							bundle.putInt("user_id", followsArray.get(position).getUid());
							bundle.putBoolean("hide_footbar", false);
							fragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content, fragment);
							fragmentTransaction.commitAllowingStateLoss();

							Intent intent = new Intent("com.siren.siren.hide.foot.bar");
							intent.putExtra("hide_footbar", true);// 隐藏底部导航栏
							mContext.sendBroadcast(intent);
						}

					}
				});
		// Same as the follows click, but the user space page opens at index 3.
		fansListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view,
							int position, long id) {

						if (fansArray != null && fansArray.size() > 0) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();

							HomeSpaceFragment fragment = new HomeSpaceFragment();
							fragment.setCurrentIndex(3);
							Bundle bundle = new Bundle();
							bundle.putInt("user_id", fansArray.get(position).getUid());
							bundle.putBoolean("hide_footbar", false);
							fragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right, R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content, fragment);
							fragmentTransaction.commitAllowingStateLoss();

							Intent intent = new Intent("com.siren.siren.hide.foot.bar");
							intent.putExtra("hide_footbar", true);// 隐藏底部导航栏
							mContext.sendBroadcast(intent);
						}

					}
				});
	}

	/**
	 * Fetches the profile for mUserId. On RetCode 0 the reply is mapped to UserInfo and pushed
	 * into the header by setUserInfo; other codes go to makeToast, parse errors are only printed,
	 * and a network failure shows a toast. onResume calls it, and so do the order pages'
	 * callbacks.
	 */
	private void getUserInfo() {
		RequestHelper.getUserInfo(mContext, mUserId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								mUserInfo = null;
								// The whole reply object is mapped, not a sub-node, so the
								// UserInfo fields are read from the top level of the response.
								mUserInfo = om.readValue(jn.toString(),
										UserInfo.class);

								if (mUserInfo != null) {
									setUserInfo(mUserInfo);
								}

							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/**
	 * An empty name or registration time clears the text so values from an earlier profile do not
	 * remain. The portrait is loaded only when a URL is present.
	 */
	public void setUserInfo(UserInfo userInfo) {
		if (StringUtil.isEmpty(userInfo.getUsername())) {
			nicknameView.setText("");
		} else {
			nicknameView.setText(userInfo.getUsername());
		}
		if (StringUtil.isEmpty(userInfo.getRegtime())) {
			descView.setText("");
		} else {
			descView.setText("您于" + userInfo.getRegtime().trim() + "成为了我们尊贵的会员");
		}
		if (!StringUtil.isEmpty(userInfo.getPortrait())) {
			ImageLoaderUtil.loadRoundImgNoAvatar(mContext,
					userInfo.getPortrait(), portraitView);
		}
		// Each order badge shows only when its count is above 0 and differs from the count
		// recorded when that order list was last opened. For example, with pay0 = 3 the user opens
		// wait-pay, so mWaitPay = 3; the next refresh hides the badge, and it shows again only
		// when pay0 changes to another positive value such as 4.
		int pay0 = userInfo.getPay0(); // 待付款
		int pay1 = userInfo.getPay1(); // 待确认
		int bak_count = userInfo.getBak_count(); // 已拒绝
		int collocation = userInfo.getCollocationsnum();
		int guanzhuCount = userInfo.getFollowsnum();
		int fenshiCount = userInfo.getFansnum();
		int likeGoods = userInfo.getLike_goods();

		if (pay0 > 0 && pay0 != mWaitPay) {
			waitPayTv.setVisibility(View.VISIBLE);
			waitPayTv.setText(pay0 + "");
		} else {
			waitPayTv.setVisibility(View.GONE);
		}
		if (pay1 > 0 && pay1 != mStayCount) {
			stayTv.setVisibility(View.VISIBLE);
			stayTv.setText(pay1 + "");
		} else {
			stayTv.setVisibility(View.GONE);
		}
		if (bak_count > 0 && bak_count != mRejectCount) {
			rejectTv.setVisibility(View.VISIBLE);
			rejectTv.setText(bak_count + "");
		} else {
			rejectTv.setVisibility(View.GONE);
		}

		// Totals of zero or below are shown as 0.
		if (collocation > 0) {
			collocatonSumTv.setText(collocation + "");
		} else {
			collocatonSumTv.setText("0");
		}
		if (guanzhuCount > 0) {
			followsumTv.setText(guanzhuCount + "");
		} else {
			followsumTv.setText("0");
		}
		if (fenshiCount > 0) {
			fansTv.setText(fenshiCount + "");
		} else {
			fansTv.setText("0");
		}
		if (likeGoods > 0) {
			likeNumTv.setText(likeGoods + "");
		} else {
			likeNumTv.setText("0");
		}

		// 默认隐藏
		mojingName.setVisibility(View.GONE);

		// The service-line block is shown only when a phone number is present; the name view is
		// hidden in every case.
		if (StringUtil.isEmpty(userInfo.getMirtel())) {
			mojingMobile.setText("");
			mojingLL.setVisibility(View.GONE);
		} else {
			mojingLL.setVisibility(View.VISIBLE);
			mojingMobile.setText("服务热线：" + userInfo.getMirtel());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * One transaction and one bundle are made up front. Each case adds a page over main_content
	 * with the same slide animations and commits with state loss allowed. The order cases first
	 * copy the badge text into the matching recorded count, which setUserInfo uses to keep that
	 * badge hidden.
	 */
	@Override
	public void onClick(View v) {

		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.portrait:
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			// mUserInfo stays null until getUserInfo has succeeded, so the activity can receive
			// null here.
			bundle.putSerializable("user_info", mUserInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, USER_INFO);

			break;
		case R.id.reject_layout:
			// The text is parsed only when the badge is not empty. The recorded count then keeps
			// this badge hidden on later refreshes until the count changes.
			if (!"".equals(rejectTv.getText().toString())) {
				mRejectCount = Integer.parseInt(rejectTv.getText().toString());
			}
			RejectOrderFragment barterOrderFragment = new RejectOrderFragment(new CartFragment.FragmentCallBack() {

				@Override
				public void setOnCallBack() {
					// When the reject page calls back, the badge is hidden at once without
					// reloading the profile.
					rejectTv.setVisibility(View.GONE);
				}
			});
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, barterOrderFragment);
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case R.id.jifen_layout:

			CardFragment cardFragment = new CardFragment();
			cardFragment.setCurrentIndex(2);
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, cardFragment);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.set_rl: // 设置

			SetFragment setFragment = new SetFragment();
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, setFragment);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.wait_pay_layout: // 待付款
			if (!"".equals(waitPayTv.getText().toString())) {
				mWaitPay = Integer.parseInt(waitPayTv.getText().toString());
			}
			CommonOrder commonOrder1 = new CommonOrder(
					new CartFragment.FragmentCallBack() {

						@Override
						public void setOnCallBack() {
							// Reloads the profile so the badges and totals show changes made on
							// the order page.
							getUserInfo();
						}
					});
			// The order page gets index 0 here; the confirm case uses 1 and the all-orders case
			// uses -1.
			commonOrder1.setCurrentIndex(0);
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, commonOrder1);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.address_ll:

			AddressItemFragment addressItemFragment = new AddressItemFragment();
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, addressItemFragment);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.receipt_ll: // 发票

			OwnerRecepitFragment ownerRecepitFragment = new OwnerRecepitFragment();
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, ownerRecepitFragment);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.stay_order_layout: // 待确认
			if (!"".equals(stayTv.getText().toString())) {
				mStayCount = Integer.parseInt(stayTv.getText().toString());
			}
			CommonOrder commonOrder2 = new CommonOrder(
					new CartFragment.FragmentCallBack() {

						@Override
						public void setOnCallBack() {
							getUserInfo();
						}
					});
			commonOrder2.setCurrentIndex(1);
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, commonOrder2);
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case R.id.all_layout:

			// Made with the no-argument constructor, so no callback reloads the profile from this
			// page.
			CommonOrder commonOrder = new CommonOrder();
			commonOrder.setCurrentIndex(-1);
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, commonOrder);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		case R.id.ll_gif:

			CardFragment cardFragment2 = new CardFragment();
			cardFragment2.setCurrentIndex(0);
			fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
					R.anim.out_from_left, R.anim.in_from_left,
					R.anim.in_from_right);
			fragmentTransaction.add(R.id.main_content, cardFragment2);
			fragmentTransaction.commitAllowingStateLoss();

			break;
		default:
			break;
		}

	}

	/**
	 * When the static again flag is set, it is cleared first so the new instance does not repeat
	 * this branch; then detach(true) runs and a new MineFunctionFragment is added with a plain
	 * commit. Otherwise the profile header is reloaded, which happens on every return to this
	 * page.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (again) {
			again = false;
			detach(true);
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			MineFunctionFragment mineFunctionFragment = new MineFunctionFragment();
			ft.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
					R.anim.in_from_left, R.anim.in_from_right);
			ft.add(R.id.main_content, mineFunctionFragment);
			ft.commit();
		} else {
			getUserInfo();
		}
		View yanling = (View) mView.findViewById(R.id.MeAndLoveGirl);
		SDCardUtils.yanling(mContext, yanling);

	}

	/**
	 * Rechecks the empty-state view for one tab index; the loaders call it from onFinish after a
	 * successful reply.
	 */
	public void showView(int index) {

		isShowNoData(index);
	}

	/**
	 * Hides all four lists (GONE) and all four underlines (INVISIBLE, so the tab bar keeps its
	 * layout) before one tab is shown again.
	 */
	private void resetTab() {
		mLikeGridView.setVisibility(View.GONE);
		likenumLineleView.setVisibility(View.INVISIBLE);
		mCollocationGridView.setVisibility(View.GONE);
		collocationsnumLineView.setVisibility(View.INVISIBLE);
		followsListView.setVisibility(View.GONE);
		followsnumLineView.setVisibility(View.INVISIBLE);
		fansListView.setVisibility(View.GONE);
		fansnumLineView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Indices 0 to 3 select likes, collocations, follows and fans, and any other value does
	 * nothing. The request is asynchronous, so the list is shown at once and the empty-state check
	 * waits for the reply's onFinish.
	 */
	private void setCurrentItem(int index) {
		if (index == 0) {
			resetTab();
			getFavAll(true, true);
			isLike = true;
			likenumLineleView.setVisibility(View.VISIBLE);
			mLikeGridView.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			resetTab();
			getCollocationByUID(true, true);
			isDaPei = true;
			collocationsnumLineView.setVisibility(View.VISIBLE);
			mCollocationGridView.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			resetTab();
			getFollows(true, true);
			isGuanZu = true;
			followsnumLineView.setVisibility(View.VISIBLE);
			followsListView.setVisibility(View.VISIBLE);
		} else if (index == 3) {

			resetTab();
			getFans(true, true);
			isFenSi = true;
			fansnumLineView.setVisibility(View.VISIBLE);
			fansListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes the shared empty-state view only when the list for this index is visible, so a late
	 * reply for a hidden tab leaves the current tab alone. A null or empty array shows the view;
	 * any entry hides it.
	 */
	private void isShowNoData(int index) {

		if (index == 0) {
			if (mLikeGridView.getVisibility() == View.VISIBLE) {
				if (mLikeGoodsArray != null && mLikeGoodsArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 1) {
			if (mCollocationGridView.getVisibility() == View.VISIBLE) {
				if (mCollocationArray != null && mCollocationArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 2) {
			if (followsListView.getVisibility() == View.VISIBLE) {
				if (followsArray != null && followsArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 3) {
			if (fansListView.getVisibility() == View.VISIBLE) {
				if (fansArray != null && fansArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * @param isFirst
	 *            是否第一次加载
	 * @param isheader
	 *            headerview加载
	 */
	private void getFavAll(boolean isFirst, boolean isheader) {
		// isFirst picks which progress count is raised, and onFinish lowers the same one using the
		// same flag.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		// When appending, the offset is the number of items received, held or dropped by the
		// filter below, so it follows the server's position.
		if (!isheader) {
			offset = mLikeGoodsArray.size() + mLikeDroppedCount;
		}

		// Requests 20 liked entries starting at offset; a first-page call uses offset 0 together
		// with isheader=true.
		RequestHelper.getFavAll(mContext, mUserId, offset, 20,
				new AsyncHttpResponseHandler() {
					// Stays -1 unless a reply with RetCode 0 has been parsed, and onFinish
					// rechecks the empty state only when it has become 0.
					int h = -1;

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								CollocationsAndGoods[] resultArray = om
										.readValue(itemsJn.toString(),
												CollocationsAndGoods[].class);

								ArrayList<CollocationsAndGoods> ls = new ArrayList<CollocationsAndGoods>();
								ls.clear();
								// A first-page reply clears both the held items and the dropped
								// count before adding, so paging restarts from zero.
								if (isheader) {
									mLikeGoodsArray.clear();
									mLikeDroppedCount = 0;
								}
								if (resultArray != null) {
									for (CollocationsAndGoods collocationItem : resultArray) {
										// Keeps only non-null entries with liketype 1 and a
										// picture, and every other entry adds one to
										// mLikeDroppedCount. With 20 entries of which 3 fail, 17
										// are added and 3 are dropped, so the next load-more
										// starts at 17 + 3 = 20.
										if (collocationItem != null
												&& collocationItem
														.getLiketype() == 1
												&& collocationItem.getPic() != null) {
											mLikeGoodsArray.add(collocationItem);
											ls.add(collocationItem);
										} else {
											mLikeDroppedCount++;
										}

									}
								}
								h = 0;
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {

						// Whatever the outcome, load-more is re-enabled and the refresh or
						// load-more spinner is stopped according to isheader.
						mLikeGridView.setPullLoadEnable(true);
						if (isheader) {
							mLikeGridView.stopRefresh();
						} else {
							mLikeGridView.stopLoadMore();
						}
						if (isFirst) {
							mProgressLayoutView.decreaseProgressRef();
						} else {
							mProgressLayoutView.decreaseProgressLayoutRef();
						}

						// The adapter is notified here, in onFinish, so the list redraws even when
						// the request failed.
						mLikeGoodsAdapter.notifyDataSetChanged();
						if (h == 0) {
							showView(0);
						}

					}
				});
	}

	/**
	 * @param isFirst
	 *            是否第一次加载
	 * @param isheader
	 *            headerview加载
	 */
	private void getCollocationByUID(boolean isFirst, boolean isheader) {
		// Same progress-count pairing as getFavAll, chosen by isFirst.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		// The offset for load-more is the number of collocations held.
		if (!isheader) {
			offset = mCollocationArray.size();
		}

		RequestHelper.getCollocationByUID(mContext, mUserId, 0, offset, 20,
				new AsyncHttpResponseHandler() {
					int h = -1;

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								CollocationItem[] resultArray = om.readValue(
										itemsJn.toString(),
										CollocationItem[].class);
								// A first-page reply replaces the list; load-more replies are
								// appended, with null entries skipped.
								if (isheader) {
									mCollocationArray.clear();
								}
								if (resultArray == null
										|| resultArray.length == 0) {
								} else {
									for (CollocationItem collocationItem : resultArray) {
										if (collocationItem != null) {
											mCollocationArray
													.add(collocationItem);
										}

									}
								}
								// Unlike the likes loader, this adapter is notified inside
								// onSuccess, so it redraws only after a RetCode 0 reply.
								mCollocationAdapter.notifyDataSetChanged();
								h = 0;
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {

						// Load-more is re-enabled and the spinner stopped; the progress count
						// lowered matches the one chosen at the start.
						mCollocationGridView.setPullLoadEnable(true);
						if (isheader) {
							mCollocationGridView.stopRefresh();
						} else {
							mCollocationGridView.stopLoadMore();
						}
						if (isFirst) {
							mProgressLayoutView.decreaseProgressRef();
						} else {
							mProgressLayoutView.decreaseProgressLayoutRef();
						}

						if (h == 0) {
							showView(1);
						}

					}
				});
	}

	/**
	 * @param isFirst
	 *            是否第一次加载
	 * @param isheader
	 *            headerview加载
	 */
	private void getFollows(boolean isFirst, boolean isheader) {
		// Same progress-count pairing as the other loaders.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		if (!isheader) {
			offset = followsArray.size();
		}

		// The followed-id set is reloaded alongside each page so the row buttons match the current
		// follow state. Its own reply notifies both relation adapters when it arrives, which may
		// be before or after this page.
		getAllFollowIds();

		// Asks for PAGECOUNT (10) users per page from offset.
		RequestHelper.getFollows(mContext, mUserId, offset, PAGECOUNT,
				new AsyncHttpResponseHandler() {
					int h = -1;

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								RelationItem[] resultArray = om.readValue(
										itemsJn.toString(), RelationItem[].class);
								// A first-page reply clears the follows before adding; null
								// entries are skipped.
								if (isheader) {
									followsArray.clear();
								}
								if (resultArray == null
										|| resultArray.length == 0) {
								} else {

									for (RelationItem relationItem : resultArray) {
										if (relationItem != null) {
											followsArray.add(relationItem);
										}

									}
								}

								followsAdapter.notifyDataSetChanged();
								h = 0;
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {

						// The spinner is stopped according to isheader, then load-more is
						// re-enabled.
						if (isheader) {
							followsListView.stopRefresh();
						} else {
							followsListView.stopLoadMore();
						}
						followsListView.setPullLoadEnable(true);
						if (isFirst) {
							mProgressLayoutView.decreaseProgressRef();
						} else {
							mProgressLayoutView.decreaseProgressLayoutRef();
						}

						if (h == 0) {
							showView(2);
						}

					}
				});
	}

	/**
	 * @param isFirst
	 *            是否第一次加载
	 * @param isheader
	 *            headerview加载
	 */
	private void getFans(boolean isFirst, boolean isheader) {
		// Same progress-count pairing as the other loaders.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		if (!isheader) {
			offset = fansArray.size();
		}

		// Fan rows also need followIdSet to show whether the current user follows each fan.
		getAllFollowIds();

		RequestHelper.getFans(mContext, mUserId, offset, PAGECOUNT,
				new AsyncHttpResponseHandler() {
					int h = -1;

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								RelationItem[] resultArray = om.readValue(
										itemsJn.toString(), RelationItem[].class);
								// A first-page reply clears the fans before adding; null entries
								// are skipped.
								if (isheader) {
									fansArray.clear();
								}
								if (resultArray == null
										|| resultArray.length == 0) {
								} else {

									for (RelationItem relationItem : resultArray) {
										if (relationItem != null) {
											fansArray.add(relationItem);
										}

									}
								}
								fansAdapter.notifyDataSetChanged();
								h = 0;
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {

						if (isheader) {
							fansListView.stopRefresh();
						} else {
							fansListView.stopLoadMore();
						}
						fansListView.setPullLoadEnable(true);

						if (isFirst) {
							mProgressLayoutView.decreaseProgressRef();
						} else {
							mProgressLayoutView.decreaseProgressLayoutRef();
						}
						if (h == 0) {
							showView(3);
						}

					}
				});
	}

	/**
	 * The set is cleared before the request is sent, so rows drawn before the reply arrives show
	 * the follow label. On RetCode 0 the followed_uid of each item is added and both relation
	 * adapters redraw. getFollows and getFans each start this request.
	 */
	private void getAllFollowIds() {
		followIdSet.clear();
		RequestHelper.getAllFollowIds(mContext, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// A reply without an items node leaves the set empty.
						if (null != itemsJn) {
							for (JsonNode item : itemsJn)
								followIdSet.add(item.findValue("followed_uid")
										.asInt());
						}
						followsAdapter.notifyDataSetChanged();
						fansAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(mContext, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(mContext, "网络连接失败");
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Toggles the favorite state of one collocation: a flag of 0 sends an add request, and a flag
	 * of 1 sends a remove request. On RetCode 0 the icon on the tapped view is swapped directly,
	 * the flag flips, likenum moves by one and the item is written back at position, without
	 * notifying the adapter.
	 */
	private void updateFavCollocation(final ImageView mIsfavoriteView,
			final CollocationItem mCollocationItem, final int position) {

		mProgressLayoutView.increaseProgressRef();

		if (mCollocationItem.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(mContext, mCollocationItem.getId(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();

								if (retCode == 0) {
									mIsfavoriteView
											.setImageResource(R.drawable.mogou_like2);
									mCollocationItem.setIsfavorite(1);
									// 喜欢数加1
									mCollocationItem
											.setLikenum(mCollocationItem
													.getLikenum() + 1);
									// Writes the same object back at position; its fields have
									// already been changed in place.
									mCollocationArray.set(position,
											mCollocationItem);

								} else {
									CommUtils.makeToast(mContext, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(mContext, "网络连接失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		} else if (mCollocationItem.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(mContext,
					mCollocationItem.getId(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();

								if (retCode == 0) {
									mIsfavoriteView
											.setImageResource(R.drawable.mogou_like1);
									mCollocationItem.setIsfavorite(0);
									// 喜欢数减1
									mCollocationItem
											.setLikenum(mCollocationItem
													.getLikenum() - 1);
									// Same write-back after the favorite is removed and likenum
									// drops by one.
									mCollocationArray.set(position,
											mCollocationItem);
								} else {
									CommUtils.makeToast(mContext, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(mContext, "网络连接失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}

	}

	/**
	 * Gives the first character startSize dp and the rest endSize dp, both in the given colour.
	 * For "￥99" with 16 and 16, the sign covers [0,1) and the digits cover [1,3). An empty string
	 * takes the else branch, whose spans cover [0,0). Color.parseColor throws on a colour string
	 * it cannot parse.
	 */
	private SpannableStringBuilder getPriceFormat(String str, int startSize,
			int endSize, String color) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);

		if (str.length() >= 1) {
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(endSize, true), 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor(color)),
					0,
					1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor(color)),
					1,
					str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * Adapter for the liked goods. It counts rows from the array given to its constructor but
	 * binds them from mLikeGoodsArray, which is the same list passed in by initView.
	 */
	private class LikeGoodsAdapter extends BaseAdapter {
		private ArrayList<CollocationsAndGoods> collocationsAndGoodArr = null;
		private Context context = null;

		public LikeGoodsAdapter(Context context,
				ArrayList<CollocationsAndGoods> collocationsAndGoods) {
			// Rows are inflated with the application context.
			this.context = context.getApplicationContext();
			this.collocationsAndGoodArr = collocationsAndGoods;
		}

		@Override
		public int getCount() {
			return collocationsAndGoodArr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the element, so click handlers read the
			// backing array by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			GViewHolder holder = null;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collocation_item, null, false);

				holder.coverView = (ScaleImageView3) convertView
						.findViewById(R.id.cover);
				holder.xiajia = (ScaleImageView3) convertView
						.findViewById(R.id.xiajia);
				holder.isfavorite_layout = (LinearLayout) convertView
						.findViewById(R.id.isfavorite_layout);
				holder.isFavoriteView = (ImageView) convertView
						.findViewById(R.id.txt_isfavorite);
				holder.txt_info_layout = (LinearLayout) convertView
						.findViewById(R.id.txt_info_layout);
				holder.txt_isfavorite_layout = (LinearLayout) convertView
						.findViewById(R.id.txt_isfavorite_layout);
				holder.txt_brand = (TextView) convertView
						.findViewById(R.id.txt_brand);
				holder.txt_title = (TextView) convertView
						.findViewById(R.id.txt_title);
				holder.txt_price = (TextView) convertView
						.findViewById(R.id.txt_price);
				holder.deleteLikeGoodsIV = convertView
						.findViewById(R.id.deleteLikeGoods);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// A position outside mLikeGoodsArray returns the row as it is, without binding.
			if (position < mLikeGoodsArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				final CollocationsAndGoods collocationsAndGood = mLikeGoodsArray
						.get(position);

				if (collocationsAndGood.getIsfavorite() == 1) {
					holder.isFavoriteView
							.setImageResource(R.drawable.mogou_like2);
				} else {
					holder.isFavoriteView
							.setImageResource(R.drawable.mogou_like1);
				}

				// The heart icon and the delete view both remove the item from the likes through
				// deleteLikeGoods.
				holder.isFavoriteView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteLikeGoods(collocationsAndGood.getId(), position);
					}
				});

				holder.deleteLikeGoodsIV.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteLikeGoods(collocationsAndGood.getId(), position);

					}
				});

				// In this list the delete control and the text block are shown, and the favorite
				// block is hidden.
				holder.deleteLikeGoodsIV.setVisibility(View.VISIBLE);
				holder.txt_info_layout.setVisibility(View.VISIBLE);
				holder.isfavorite_layout.setVisibility(View.GONE);
				holder.txt_title.setText(collocationsAndGood.getTitle());
				holder.txt_brand.setText(collocationsAndGood.getBrand());
				// The price is prefixed with a currency sign and formatted by getPriceFormat at 16
				// dp throughout in one dark colour.
				holder.txt_price.setText(getPriceFormat("￥"
						+ collocationsAndGood.getPrice(), 16, 16, "#3A3A3A"));

				final GViewHolder holder1 = holder;
				ImageLoaderUtil.loadNetImage(collocationsAndGood.getPic(),
						holder.coverView, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// Once the cover has loaded, an sj value of "0" hides the xiajia
								// overlay. Any other value shows the overlay drawable with the
								// cover's layout params, so it covers the same area.
								if (collocationsAndGood.getSj().equals("0")) {
									holder1.xiajia.setVisibility(View.GONE);
								} else {
									holder1.xiajia.setVisibility(View.VISIBLE);
									ViewGroup.LayoutParams view2Rl = holder1.coverView
											.getLayoutParams();
									holder1.xiajia.setLayoutParams(view2Rl);
									holder1.xiajia
											.setImageResource(R.drawable.xiajia);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						}, null);
			}
			return convertView;
		}

		/**
		 * Child views of one row, stored as the row's tag so a recycled row skips findViewById.
		 */
		private class GViewHolder {
			ScaleImageView3 coverView;
			ScaleImageView3 xiajia;
			LinearLayout isfavorite_layout;
			ImageView isFavoriteView;
			LinearLayout txt_info_layout;
			LinearLayout txt_isfavorite_layout;
			TextView txt_brand;
			TextView txt_title;
			TextView txt_price;
			View deleteLikeGoodsIV;
		}
	}

	/**
	 * Adapter for the user's collocations, bound to mCollocationArray. Each row can toggle its
	 * favorite state or delete the collocation.
	 */
	private class CollocationAdapter extends BaseAdapter {
		private ArrayList<CollocationItem> collocationItemArray = null;
		private Context context = null;

		public CollocationAdapter(Context context,
				ArrayList<CollocationItem> collocationItemArray) {
			this.context = context.getApplicationContext();
			this.collocationItemArray = collocationItemArray;
		}

		@Override
		public int getCount() {
			return collocationItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			GViewHolder holder = null;

			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView3) convertView
						.findViewById(R.id.cover);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.isFavoriteView = (ImageView) convertView
						.findViewById(R.id.isfavorite);
				holder.deleteCollocationIV = (ImageView) convertView
						.findViewById(R.id.deleteCollocationIV);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// The row position is stored on the favorite icon's tag.
			holder.isFavoriteView.setTag(position);

			convertView.setVisibility(View.VISIBLE);
			final CollocationItem collocationItem = collocationItemArray
					.get(position);

			// The cover height keeps the cover's aspect ratio at the column width, and a zero
			// width is skipped so the division cannot divide by zero. With mImageWidth 534 and a
			// 600 by 800 cover, the height is 534 * 800 / 600 = 712.
			if (collocationItem.getCover_width() != 0) {
				FrameLayout.LayoutParams imageLayout = (FrameLayout.LayoutParams) holder.coverView
						.getLayoutParams();
				imageLayout.width = mImageWidth;
				imageLayout.height = (mImageWidth * collocationItem
						.getCover_height()) / collocationItem.getCover_width();
				holder.coverView.setLayoutParams(imageLayout);
			}

			holder.titleView.setText(collocationItem.getTitle());

			if (collocationItem.getIsfavorite() == 1) {
				holder.isFavoriteView.setImageResource(R.drawable.mogou_like2);
			} else {
				holder.isFavoriteView.setImageResource(R.drawable.mogou_like1);
			}

			holder.deleteCollocationIV.setVisibility(View.VISIBLE);

			final GViewHolder holder1 = holder;
			// The listeners capture this row's item and position, so they are replaced each time
			// the row is bound.
			holder.isFavoriteView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateFavCollocation(holder1.isFavoriteView,
							collocationItem, position);
				}
			});

			holder.deleteCollocationIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteSelfCollocation(collocationItem.getId(), position);
				}
			});

			// The cover image is loaded into the recycled view on every bind.
			ImageLoaderUtil.loadNetImage(collocationItem.getCover(),
					holder.coverView);
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView3 coverView;
			TextView titleView;
			ImageView isFavoriteView;
			ImageView deleteCollocationIV;
		}
	}

	/**
	 * Deletes one of the user's collocations on the server by id. On success the first entry with
	 * that id is removed, the list redraws and the empty state is rechecked. The progress count is
	 * raised before the call and lowered in onFinish.
	 */
	private void deleteSelfCollocation(final int cid, final int position) {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.deleteMyCollocation(mContext, cid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								CommUtils.makeToast(mContext, "OK");
								// The entry whose id matches the deleted outfit is removed. The
								// collocation count label then shows the number of loaded items.
								for (int i = 0; i < mCollocationArray.size(); i++) {
									if (mCollocationArray.get(i).getId() == cid) {
										mCollocationArray.remove(i);
										break;
									}
								}
								mCollocationAdapter.notifyDataSetChanged();
								collocatonSumTv.setText(mCollocationArray
										.size() + "");
								isShowNoData(1);
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mProgressLayoutView.decreaseProgressRef();
					}
				});
	}

	/**
	 * Removes a liked goods item by id on the server. Unlike the other requests here, this one
	 * leaves the progress counts unchanged.
	 */
	private void deleteLikeGoods(final int cid, final int position) {
		RequestHelper.removeFavGoods(mContext, cid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();

							if (retCode == 0) {
								CommUtils.makeToast(mContext, "OK");
								// The entry whose id matches the removed goods is taken out. The
								// count label then reflects only the loaded liked items, with 0
								// shown when the list becomes empty.
								for (int i = 0; i < mLikeGoodsArray.size(); i++) {
									if (mLikeGoodsArray.get(i).getId() == cid) {
										mLikeGoodsArray.remove(i);
										break;
									}
								}
								mLikeGoodsAdapter.notifyDataSetChanged();
								if (mLikeGoodsArray.size() > 0) {
									likeNumTv.setText(mLikeGoodsArray.size()
											+ "");
								} else {
									likeNumTv.setText("0");
								}
								isShowNoData(0);
							} else {
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext, "网络连接失败");
					}
				});
	}

	/**
	 * Used for both the follows and the fans list; each row shows a portrait, a nickname and a
	 * follow button whose label comes from followIdSet.
	 */
	private class RelationItemAdapter extends BaseAdapter {
		private ArrayList<RelationItem> relationItemArray = null;
		private Context context = null;

		public RelationItemAdapter(Context context,
				ArrayList<RelationItem> relationItemArray) {
			this.context = context.getApplicationContext();
			this.relationItemArray = relationItemArray;
		}

		@Override
		public int getCount() {
			return relationItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GViewHolder holder = null;

			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.relation_item, null, false);
				holder.portraitView = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.nicknameView = (TextView) convertView
						.findViewById(R.id.nickname);
				holder.followView = (TextView) convertView
						.findViewById(R.id.follow);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			final RelationItem relationItem = relationItemArray.get(position);
			ImageLoaderUtil.loadRoundImg(context, relationItem.getPortrait(),
					holder.portraitView);
			holder.nicknameView.setText(relationItem.getNickname());

			// The label depends on whether the row's uid is in the followed set, not on which list
			// the row is in, so a fan the user follows shows the unfollow label.
			if (followIdSet.contains(relationItem.getUid())) {
				holder.followView.setText("取消关注");
			} else {
				holder.followView.setText("关注");
			}

			// Tapping the button calls updateFollow with this row's item and button.
			final GViewHolder holder1 = holder;
			holder.followView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateFollow(relationItem, holder1.followView);

				}
			});

			return convertView;
		}

		private class GViewHolder {
			ImageView portraitView;
			TextView nicknameView;
			TextView followView;
		}
	}

	/**
	 * Column width set in onViewCreated; it stays 0 until then.
	 */
	private int mImageWidth = 0;

	/**
	 * A user who is already followed goes through a confirmation dialog first; any other user is
	 * followed at once.
	 */
	private void updateFollow(final RelationItem relationItem,
			final TextView followView) {
		if (followIdSet.contains(relationItem.getUid())) {
			removeFollowDialog(relationItem, followView);
		} else {
			mProgressLayoutView.increaseProgressRef();

			RequestHelper.addFollow(mContext, relationItem.getUid(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();

								if (retCode == 0) {
									// On success the uid joins the set and the user is appended to
									// followsArray, so the follows tab shows them without
									// reloading. Both adapters redraw so that every row for this
									// uid updates.
									followIdSet.add(relationItem.getUid());

									followsArray.add(relationItem);
									followsAdapter.notifyDataSetChanged();
									fansAdapter.notifyDataSetChanged();
									followView.setText("取消关注");

									// The follows total is raised by parsing its label, so "5"
									// becomes "6".
									followsumTv.setText(Integer.valueOf(
											followsumTv.getText().toString())
											+ 1 + "");
									isShowNoData(2);
								} else {
									CommUtils.makeToast(mContext, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(mContext, "网络连接失败");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							mProgressLayoutView.decreaseProgressRef();
						}
					});
		}
	}

	/**
	 * Asks for confirmation; only the positive button sends the unfollow request, and the negative
	 * button just closes the dialog.
	 */
	private void removeFollowDialog(final RelationItem relationItem,
			final TextView followView) {
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确定要取消关注吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mProgressLayoutView.increaseProgressRef();

								RequestHelper.removeFollow(mContext,
										relationItem.getUid(),
										new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(
													String response) {
												try {
													ObjectMapper om = new ObjectMapper();
													JsonNode jn = om
															.readTree(response);
													int retCode = jn.findValue(
															"RetCode")
															.asInt();

													if (retCode == 0) {
														// Undoes a follow: the uid leaves the set, the item
														// leaves followsArray, both adapters redraw and the
														// row's label returns to follow.
														followIdSet
																.remove(relationItem
																		.getUid());
														followsArray
																.remove(relationItem);
														followsAdapter
																.notifyDataSetChanged();
														fansAdapter
																.notifyDataSetChanged();
														followView
																.setText("关注");
														// After an unfollow the label drops by one from the
														// number it holds.
														int followsNum = Integer.valueOf(followsumTv
																.getText().toString()) - 1;
														// A result below 1 is shown as 0, so the label never
														// goes negative.
														if (followsNum > 0) {
															followsumTv
																	.setText(followsNum
																			+ "");
														} else {
															followsumTv
																	.setText("0");
														}
														isShowNoData(2);
													} else {
														CommUtils.makeToast(
																mContext,
																retCode);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													Throwable error,
													String content) {
												CommUtils.makeToast(mContext,
														"网络连接失败");
											}

											@Override
											public void onFinish() {
												super.onFinish();
												mProgressLayoutView
														.decreaseProgressRef();
											}
										});
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * Service-line block and its views, bound in initView and filled by setUserInfo.
	 */
	private LinearLayout mojingLL;
	private TextView mojingName;
	private TextView mojingMobile;

}
