/*
 * Shows one user's profile page: a header with portrait, nickname, counters and a follow button,
 * above four tabs of server-paged lists (favourites, the user's collocations, follows and fans).
 * Each tab has its own ArrayList, adapter and XListView2. onViewCreated reads the arguments,
 * initView binds views and listeners, and getUserInfo fills the header and, when it finishes,
 * calls setCurrentItem to load the chosen tab. Every list load also calls getAllFollowIds, which
 * rebuilds followIdSet, the ids the logged-in user follows; the header button and every relation
 * row read it for their labels. One header view is moved between the four list headers, and each
 * request raises a counter on mProgressLayoutView that its onFinish lowers again.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.CollocationsAndGoods;
import com.Valvifen.Siren.Models.RelationItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.PLA_AdapterView.OnItemClickListener;
import me.maxwin.view.ScaleImageView3;
import me.maxwin.view.XListView2;
import me.maxwin.view.XListView2.IXListViewListener;

/**
 * Uses mView, mContext and mFragmentManager, which are not declared in this class and so come from
 * BaseFragment; mView is only set in onCreateView, so everything that finds views must run after
 * it.
 */
public class HomeSpaceFragment extends BaseFragment {
	/**
	 * Request code checked in onActivityResult: a result carrying this code together with
	 * RESULT_OK reloads the header and then the current tab.
	 */
	private static final int USER_INFO = 1;
	/**
	 * Page size for every list request. The next page's offset is the number of items already
	 * held (for favourites, already received), e.g. after two full pages the offset is 40.
	 */
	private static final int PAGECOUNT = 20;
	private SharedPreferences mSharePreferences;
	private ImageView portraitView = null;
	private TextView nicknameView = null;
	private TextView descView = null;
	/**
	 * Header follow button. getAllFollowIds sets its label or hides it on one's own profile, and
	 * its clicks go to updateFollow(int, TextView) with the shown userId.
	 */
	private TextView followView = null;

	/**
	 * The four tab buttons. setCurrentItem and the tab taps give the selected one a white
	 * background and show its triangle, and resetTab turns all four back to transparent.
	 */
	private LinearLayout likenumLayoutView = null;
	private LinearLayout collocationsnumLayoutView = null;
	private LinearLayout followsnumLayoutView = null;
	private LinearLayout fansnumLayoutView = null;

	/**
	 * Header counters filled by getUserInfo. Each favourites page also overwrites likenumView with
	 * its mCount, and successful follow changes move followsumTv and fansTv by one.
	 */
	private TextView likenumView = null;
	private TextView collocationsnumView = null;
	private TextView followsumTv = null;
	private TextView fansTv = null;

	private ImageView likenumTriangleView = null;
	private ImageView collocationsnumTriangleView = null;
	private ImageView followsnumTriangleView = null;
	private ImageView fansnumTriangleView = null;

	/**
	 * One list per tab. Only the selected one is visible, and resetTab sets all four to GONE
	 * before a tab is shown.
	 */
	private XListView2 collocationItemListView = null;
	private XListView2 favCollocationListView = null;
	private XListView2 followsListView = null;
	private XListView2 fansListView = null;
	private CartCountView cartCountView = null;
	private ImageView cartView = null;

	/**
	 * Header containers for the lists. headerLayoutView is a single view that is moved into
	 * whichever container belongs to the visible list, since a view can have only one parent.
	 */
	private RelativeLayout headerLayoutView = null;
	private RelativeLayout favCollocationHeaderView = null;
	private RelativeLayout collocationItemHeaderView = null;
	private RelativeLayout followsHeaderView = null;
	private RelativeLayout fansHeaderView = null;
	/**
	 * Shown again by every resetTab call.
	 */
	private RelativeLayout topicBarView = null;

	private ProgressLayoutView mProgressLayoutView = null;
	/**
	 * Taken from the hide_footbar argument (default true). detach uses it to pick which foot bar
	 * broadcast, if any, to send.
	 */
	private boolean mHideFootbar = true;

	/**
	 * Each adapter is built over the matching list field and keeps that same list object. Code
	 * here therefore changes the list directly and then calls notifyDataSetChanged.
	 */
	private CollocationsAndGoodsAdapter favCollocationAdapter = null;
	private CollocationItemAdapter collocationItemAdapter = null;
	private RelationItemAdapter followsAdapter = null;
	private RelationItemAdapter fansAdapter = null;

	/**
	 * Favourites kept after getFavAll's filter. The item click handler and
	 * CollocationsAndGoodsAdapter.getView both index this list directly.
	 */
	private ArrayList<CollocationsAndGoods> collocationsAndGoodsArray = new ArrayList<CollocationsAndGoods>();
	// Favourites returned by the server so far, filtered entries included.
	private int favReceivedCount = 0;
	/**
	 * Appended page by page by getCollocationByUID; its size is also the next load-more offset.
	 */
	private ArrayList<CollocationItem> collocationItemArray = new ArrayList<CollocationItem>();
	/**
	 * Follows and fans of the shown user, paged the same way. The row follow toggle on one's own
	 * profile also adds and removes follows entries locally.
	 */
	private ArrayList<RelationItem> followsArray = new ArrayList<RelationItem>();
	private ArrayList<RelationItem> fansArray = new ArrayList<RelationItem>();

	/**
	 * Profile being shown, read from the user_id argument (0 when absent) and sent with every user
	 * and list request.
	 */
	private int userId = 0;
	/**
	 * Logged-in user's id from the siren preferences, 0 when none is stored. On 0 getAllFollowIds
	 * makes no request, and the relation rows hide the follow button for rows carrying this id.
	 */
	private int myselfUserId = 0;
	/**
	 * Ids the logged-in user follows. getAllFollowIds rebuilds it, and the follow toggles add or
	 * remove one id after a successful reply.
	 */
	private HashSet<Integer> followIdSet = new HashSet<Integer>();
	/**
	 * One no-data hint shared by all four tabs. isShowNoData sets it for the tab whose list is
	 * visible.
	 */
	private RelativeLayout mRelnodata = null;
	/**
	 * Tab index to open. setCurrentIndex and tab taps write it, and it takes effect on the next
	 * setCurrentItem(mCurrentItem), in onViewCreated or when getUserInfo finishes.
	 */
	private int mCurrentItem = 0;
	/**
	 * From the argument of that name (false when absent). It is passed on to the cart, goods and
	 * profile fragments opened here, and when true detach sends no foot bar broadcast.
	 */
	private boolean coollocationDetail;
	/**
	 * Each flag becomes true the first time its tab is loaded through setCurrentItem, and nothing
	 * here sets it back to false. After that a tap on the tab only shows the list again, and new
	 * data comes from pull refresh or load more.
	 */
	private boolean isLike = false;
	private boolean isDaPei = false;
	private boolean isGuanZu = false;
	private boolean isFenSi = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stores the inflated layout in mView; initView and the click handlers find every child
		// view through it.
		mView = inflater.inflate(R.layout.fragment_home_page, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be set before the fragment is shown, since getBoolean is called on the
		// bundle right away. Missing keys fall back to the defaults given here, or to 0 and false.
		Bundle bundle = this.getArguments();
		mHideFootbar = bundle.getBoolean("hide_footbar", true);
		userId = bundle.getInt("user_id");
		mSharePreferences = mContext.getSharedPreferences("siren",
				Context.MODE_PRIVATE);
		// A missing key gives 0, which the rest of the class treats as not logged in.
		myselfUserId = mSharePreferences.getInt("user_id", 0);
		coollocationDetail = bundle.getBoolean("coollocationDetail");
		// initView must run before getUserInfo, because the request raises a counter on
		// mProgressLayoutView and its reply writes into the header views that initView finds.
		initView();
		getUserInfo();
		setCurrentItem(mCurrentItem);
	}

	/**
	 * Rebuilds followIdSet from the server. Then it refreshes both relation lists and sets the
	 * header follow button to hidden on one's own profile, otherwise to "取消关注" if the shown user
	 * is followed and "关注" if not.
	 */
	private void getAllFollowIds() {
		// With no stored user id, no request is sent and the button always offers "关注".
		if (myselfUserId == 0) {
			followView.setVisibility(View.VISIBLE);
			followView.setText("关注");
		} else {
			mProgressLayoutView.increaseProgressRef();
			// Cleared before the request so that the reply replaces the set rather than adding to
			// it, and ids that are no longer followed drop out.
			followIdSet.clear();
			RequestHelper.getAllFollowIds(mContext,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								// Jackson's findValue searches the whole tree and returns the
								// first field with that name at any depth, or null. A missing
								// RetCode therefore throws on asInt, and the catch skips the
								// update.
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									JsonNode itemsJn = jn.findValue("items");
									if (itemsJn != null) {
										for (JsonNode item : itemsJn) {
											followIdSet.add(item.findValue(
													"followed_uid").asInt());
										}
									}
									// Both adapters read followIdSet in getView, so they are
									// redrawn to relabel every row's follow button.
									followsAdapter.notifyDataSetChanged();
									fansAdapter.notifyDataSetChanged();
									// On one's own profile there is nothing to follow, so the
									// button is hidden but still takes up its space.
									if (userId == myselfUserId) {
										followView
												.setVisibility(View.INVISIBLE);
									} else {
										followView
												.setVisibility(View.VISIBLE);
										if (followIdSet.contains(userId)) {
											followView.setText("取消关注");
										} else {
											followView.setText("关注");
										}
									}
								} else {
									CommUtils
											.makeToast(mContext, retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(mContext,
									"网络连接失败");
						}

						@Override
						public void onFinish() {
							mProgressLayoutView.decreaseProgressRef();
						}

					});
		}
	}

	/**
	 * Loads the shown user's nickname, counters and portrait into the header. A non-zero RetCode
	 * shows a toast with the code instead.
	 */
	private void getUserInfo() {
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.getUserInfo(mContext, userId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								nicknameView.setText(jn.findValue("nickname")
										.asText());
								collocationsnumView.setText(jn.findValue(
										"collocationsnum").asText());
								followsumTv.setText(jn.findValue("followsnum")
										.asText());
								fansTv.setText(jn.findValue("fansnum").asText());
								likenumView.setText(jn.findValue("like_goods")
										.asText());
								// Loads the portrait URL from the reply into portraitView as a
								// rounded image.
								ImageLoaderUtil
										.loadRoundImg(mContext, jn
												.findValue("portrait")
												.asText(), portraitView);
							} else {
								CommUtils.makeToast(mContext,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						mProgressLayoutView.decreaseProgressRef();
						// onFinish runs after either success or failure, so the tab in
						// mCurrentItem is loaded, and its list reset to the first page, even when
						// the header request fails.
						setCurrentItem(mCurrentItem);
					}
				});
	}

	/**
	 * Public entry that only updates the no-data hint for the given tab index.
	 */
	public void showView(int index) {
		isShowNoData(index);
	}

	protected void setCurrentIndex(int currentItem) {
		mCurrentItem = currentItem;
	}

	/**
	 * Switches to tab 0 to 3 and starts a fresh first-page load for it (offset 0, isFirst true).
	 * Each branch resets all tabs, sets that tab's loaded flag, moves headerLayoutView into that
	 * list's header container and highlights the tab. Any other index only paints the header
	 * white.
	 */
	private void setCurrentItem(int index) {
		headerLayoutView.setBackgroundColor(Color.WHITE);

		if (index == 0) {
			resetTab();
			// The request goes out before the tab is shown. Its reply updates the list and, once
			// it succeeds, the no-data hint.
			getFavAll(true, true);
			isLike = true;
			favCollocationHeaderView.addView(headerLayoutView);
			likenumLayoutView.setBackgroundColor(Color.WHITE);
			likenumTriangleView.setVisibility(View.VISIBLE);
			favCollocationListView.setVisibility(View.VISIBLE);
			favCollocationListView.setBackgroundColor(Color.WHITE);
		} else if (index == 1) {
			resetTab();
			getCollocationByUID(true, true);
			isDaPei = true;
			collocationItemHeaderView.addView(headerLayoutView);
			collocationsnumLayoutView.setBackgroundColor(Color.WHITE);
			collocationsnumTriangleView.setVisibility(View.VISIBLE);
			collocationItemListView.setVisibility(View.VISIBLE);
			collocationItemListView.setBackgroundColor(Color.WHITE);
		} else if (index == 2) {
			resetTab();
			getFollows(true, true);
			isGuanZu = true;
			followsHeaderView.addView(headerLayoutView);
			followsnumLayoutView.setBackgroundColor(Color.WHITE);
			followsnumTriangleView.setVisibility(View.VISIBLE);
			followsListView.setVisibility(View.VISIBLE);
			followsListView.setBackgroundColor(Color.WHITE);
		} else if (index == 3) {
			resetTab();
			getFans(true, true);
			isFenSi = true;
			fansHeaderView.addView(headerLayoutView);
			fansnumLayoutView.setBackgroundColor(Color.WHITE);
			fansnumTriangleView.setVisibility(View.VISIBLE);
			fansListView.setVisibility(View.VISIBLE);
			fansListView.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * 根据当前显示列表的数据显示或隐藏无数据提示
	 * 
	 * @param index
	 */
	private void isShowNoData(int index) {
		// Each branch acts only while its own list is visible, so a reply for a hidden tab leaves
		// the hint alone. For example, fans data arriving while the follows tab is shown changes
		// nothing.
		if (index == 0) {
			if (favCollocationListView.getVisibility() == View.VISIBLE) {
				if (collocationsAndGoodsArray != null
						&& collocationsAndGoodsArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 1) {
			if (collocationItemListView.getVisibility() == View.VISIBLE) {
				if (collocationItemArray != null
						&& collocationItemArray.size() > 0) {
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
	 * isFirst picks which progress counter is raised, the first-load one or the one used by pull
	 * gestures, and onFinish lowers the same one. isheader true reloads from offset 0 and replaces
	 * the list on success; false appends the next page.
	 */
	private void getFavAll(boolean isFirst, final boolean isheader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		final int offset;
		if (isheader) {
			offset = 0;
		} else {
			// Appending continues after what the server has returned, filtered items included,
			// e.g. 20 items received gives offset 20 with limit PAGECOUNT.
			offset = favReceivedCount;
		}
		// Refreshes followIdSet alongside each list load. This sends a second request with its own
		// progress count when a user id is stored.
		getAllFollowIds();
		RequestHelper.getFavAll(mContext, userId, offset, PAGECOUNT,
				new AsyncHttpResponseHandler() {
					// Becomes 0 only after a reply with RetCode 0 has been handled without an
					// exception. onFinish updates the no-data hint only then, so a failure or
					// parse error leaves the hint as it was.
					int h = -1;

					@SuppressWarnings("unused")
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								// mCount is shown as the favourites counter, and any value of 0 or
								// below is shown as "0".
								int count = jn.findValue("mCount").asInt();
								if (count > 0) {
									likenumView.setVisibility(View.VISIBLE);
									likenumView.setText(count + "");
								} else {
									likenumView.setText("0");
								}
								// If items is missing, itemsJn is null and toString throws. The
								// catch then skips the whole update, and the list keeps its old
								// rows.
								CollocationsAndGoods[] resultArray = om
										.readValue(
												itemsJn.toString(),
												CollocationsAndGoods[].class);
								ArrayList<CollocationsAndGoods> ls = new ArrayList<CollocationsAndGoods>();
								ls.clear();
								// The list and favReceivedCount are cleared only after the reply
								// has parsed, so a failed refresh keeps the rows already shown.
								if (isheader) {
									collocationsAndGoodsArray.clear();
									favReceivedCount = 0;
								}
								favReceivedCount += resultArray.length;
								for (CollocationsAndGoods collocationItem : resultArray) {
									if (collocationItem != null) {
										// Keeps an entry unless it is liketype 1 with no pic or
										// liketype 0 with no cover. For example, liketype 1 with
										// pic null is dropped, liketype 0 with a cover is kept,
										// and liketype 2 is always kept.
										if ((collocationItem.getLiketype() != 1 || collocationItem
												.getPic() != null)
												&& (collocationItem
														.getLiketype() != 0 || collocationItem
														.getCover() != null)) {
											collocationsAndGoodsArray
													.add(collocationItem);
											ls.add(collocationItem);
										}
									}
								}
								favCollocationAdapter.notifyDataSetChanged();
								h = 0;
								// Load more stays enabled while the list has rows, even when this
								// page added none; in that case the "no more data" toast is shown.
								// It is disabled only when the whole list is empty, which also
								// shows the no-data hint.
								if (collocationsAndGoodsArray != null
										&& collocationsAndGoodsArray.size() > 0) {
									// 有数据显示列表
									if (ls != null && ls.size() > 0) {
										favCollocationListView
												.setPullLoadEnable(true);
									} else {
										favCollocationListView
												.setPullLoadEnable(true);
										CommUtils.makeToast(
												SirenApplication.getContext(),
												getString(R.string.nomoredata));
									}
								} else {
									// 没有数据显示提示
									favCollocationListView.setPullLoadEnable(false);
								}
							} else {
								CommUtils.makeToast(mContext,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						if (isheader) {
							favCollocationListView.stopRefresh();
						} else {
							favCollocationListView.stopLoadMore();
						}
						if (isFirst) {
							mProgressLayoutView.decreaseProgressRef();
						} else {
							mProgressLayoutView.decreaseProgressLayoutRef();
						}
						if (h == 0) {
							showView(0);
						}
					}
				});
	}

	/**
	 * Same flow as getFavAll, but for the user's own collocations. The offset is the current list
	 * size, and only null entries are dropped.
	 */
	private void getCollocationByUID(boolean isFirst, final boolean isheader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		final int offset;
		if (isheader) {
			offset = 0;
		} else {
			// For example, after one full page of 20 rows, the next request asks for offset 20
			// with limit PAGECOUNT.
			offset = collocationItemArray.size();
		}
		getAllFollowIds();
		RequestHelper.getCollocationByUID(mContext, userId, 1, offset,
				PAGECOUNT, new AsyncHttpResponseHandler() {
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
								// The clear waits for a parsed reply, so a failed pull refresh
								// leaves the old rows in place.
								if (isheader)
									collocationItemArray.clear();
								for (CollocationItem collocationItem : resultArray) {
									if (collocationItem != null) {
										collocationItemArray
												.add(collocationItem);
									}
								}
								collocationItemAdapter.notifyDataSetChanged();
								h = 0;
								// An empty page after earlier pages keeps load more on and shows
								// the "no more data" toast. An empty list disables load more.
								if (collocationItemArray != null
										&& collocationItemArray.size() > 0) {
									if (resultArray != null
											&& resultArray.length > 0) {
										// 有数据显示
										collocationItemListView
												.setPullLoadEnable(true);
									} else {
										// 没有更多数据
										collocationItemListView
												.setPullLoadEnable(true);
										CommUtils.makeToast(
												SirenApplication.getContext(),
												getString(R.string.nomoredata));
									}
								} else {
									// 没有数据显示提示
									collocationItemListView.setPullLoadEnable(false);
								}

							} else {
								CommUtils.makeToast(mContext,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						if (isheader) {
							collocationItemListView.stopRefresh();
						} else {
							collocationItemListView.stopLoadMore();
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
	 * Loads a page of the users that the shown user follows, with the same offset, progress,
	 * clearing and load-more rules as getCollocationByUID.
	 */
	private void getFollows(boolean isFirst, final boolean isheader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		final int offset;
		if (isheader) {
			offset = 0;
		} else {
			// The next offset is the number of rows held. Rows added or removed by the row follow
			// toggle therefore shift it.
			offset = followsArray.size();
		}
		getAllFollowIds();
		RequestHelper.getFollows(mContext, userId, offset, PAGECOUNT,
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
										itemsJn.toString(),
										RelationItem[].class);
								if (isheader)
									followsArray.clear();
								for (RelationItem relationItem : resultArray) {
									if (relationItem != null) {
										followsArray.add(relationItem);
									}
								}
								followsAdapter.notifyDataSetChanged();
								h = 0;
								if (followsArray != null
										&& followsArray.size() > 0) {
									if (resultArray != null
											&& resultArray.length > 0) {
										followsListView.setPullLoadEnable(true);
									} else {
										// 没有更多数据
										followsListView.setPullLoadEnable(true);
										CommUtils.makeToast(
												SirenApplication.getContext(),
												getString(R.string.nomoredata));
									}
								} else {
									// 没有数据显示提示
									followsListView.setPullLoadEnable(false);
								}
							} else {
								CommUtils.makeToast(mContext,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						if (isheader) {
							followsListView.stopRefresh();
						} else {
							followsListView.stopLoadMore();
						}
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
	 * Loads a page of the shown user's fans, following the same rules as getFollows. The header
	 * follow toggle calls it with isheader true after a successful change.
	 */
	private void getFans(boolean isFirst, final boolean isheader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		final int offset;
		if (isheader) {
			offset = 0;
		} else {
			offset = fansArray.size();
		}
		getAllFollowIds();
		RequestHelper.getFans(mContext, userId, offset, PAGECOUNT,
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
										itemsJn.toString(),
										RelationItem[].class);
								if (isheader)
									fansArray.clear();
								for (RelationItem relationItem : resultArray) {
									if (relationItem != null) {
										fansArray.add(relationItem);
									}
								}
								fansAdapter.notifyDataSetChanged();
								h = 0;
								if (fansArray != null && fansArray.size() > 0) {
									if (resultArray != null
											&& resultArray.length > 0) {
										fansListView.setPullLoadEnable(true);
									} else {
										// 没有更多数据
										fansListView.setPullLoadEnable(true);
										CommUtils.makeToast(
												SirenApplication.getContext(),
												getString(R.string.nomoredata));
									}
								} else {
									// 没有数据显示提示
									fansListView.setPullLoadEnable(false);
								}
							} else {
								CommUtils.makeToast(mContext,
										retCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(mContext,
								"网络连接失败");
					}

					@Override
					public void onFinish() {
						if (isheader) {
							fansListView.stopRefresh();
						} else {
							fansListView.stopLoadMore();
						}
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloads the header only for this request code with RESULT_OK. getUserInfo's onFinish
		// then reloads the current tab as well.
		if (requestCode == USER_INFO && resultCode == Activity.RESULT_OK) {
			getUserInfo();
		}
	}

	/**
	 * Finds every view in mView and wires the back, cart, follow and tab listeners. It then moves
	 * headerLayoutView into the favourites list and gives each list its adapter, pull listeners
	 * and item click handler.
	 */
	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);
		// 返回按钮
		ImageView backView = (ImageView) mView.findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes this page through detach, which also handles the foot bar
				// broadcasts.
				detach();
			}
		});
		mView.findViewById(R.id.rl_background).setBackgroundColor(
				getResources().getColor(R.color.white));
		// 购物车按钮
		cartView = (ImageView) mView.findViewById(R.id.cart);
		// Opens the cart over this page in main_content and passes on coollocationDetail, with the
		// foot bar hidden.
		cartView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				CartFragment fragment = new CartFragment(
						new CartFragment.FragmentCallBack() {
							@Override
							public void setOnCallBack() {
								// Calls this fragment's onResume directly, which here only runs
								// the base class's onResume.
								onResume();
							}
						});
				Bundle bundle = new Bundle();
				bundle.putBoolean("hide_footbar", true);
				bundle.putBoolean("coollocationDetail", coollocationDetail);
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(
						R.anim.out_from_right, R.anim.out_from_left,
						R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commit();
			}
		});
		
		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);

		headerLayoutView = (RelativeLayout) mView
				.findViewById(R.id.header_layout);
		// 头像
		portraitView = (ImageView) mView.findViewById(R.id.portrait);
		// 昵称
		nicknameView = (TextView) mView.findViewById(R.id.nickname);
		// 介绍
		descView = (TextView) mView.findViewById(R.id.desc);
		// 关注
		followView = (TextView) mView.findViewById(R.id.follow);
		followView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header button always targets the shown profile, so updateFollow's target ==
				// userId branch applies and the fan count is adjusted.
				updateFollow(userId, followView);
			}
		});

		// 获赞显示
		likenumLayoutView = (LinearLayout) mView
				.findViewById(R.id.likenum_layout);

		likenumView = (TextView) mView.findViewById(R.id.likenum_tv);

		likenumTriangleView = (ImageView) mView
				.findViewById(R.id.likenum_triangle);

		// 搭配显示
		collocationsnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.collocationsnum_layout);

		collocationsnumView = (TextView) mView
				.findViewById(R.id.collocation_sum_tv);

		collocationsnumTriangleView = (ImageView) mView
				.findViewById(R.id.collocationsnum_triangle);

		// 关注显示
		followsnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.followsnum_layout);

		followsumTv = (TextView) mView.findViewById(R.id.followsnum_tv);

		followsnumTriangleView = (ImageView) mView
				.findViewById(R.id.followsnum_triangle);

		// 粉丝显示
		fansnumLayoutView = (LinearLayout) mView
				.findViewById(R.id.fansnum_layout);

		fansTv = (TextView) mView.findViewById(R.id.fansnum_tv);

		fansnumTriangleView = (ImageView) mView
				.findViewById(R.id.fansnum_triangle);

		likenumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored even when the tab is already loaded, so a later header reload
				// (onActivityResult) reopens this tab.
				mCurrentItem = 0;
				if (!isLike) {
					// Hides the hint left by the previous tab until this tab's first reply decides
					// it.
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(0);
				} else {
					// Already loaded: the list is shown again with its held rows and no request.
					// This happens only when the list is hidden, so a tap on the current tab does
					// nothing.
					if (favCollocationListView.getVisibility() == View.GONE) {
						resetTab();
						favCollocationHeaderView.addView(headerLayoutView);
						likenumLayoutView.setBackgroundColor(Color.WHITE);
						likenumTriangleView.setVisibility(View.VISIBLE);
						favCollocationListView.setVisibility(View.VISIBLE);
						// Applies the hint to the rows already held, since no reply will follow.
						isShowNoData(0);
					}
				}
			}
		});

		collocationsnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the favourites tab for the collocations tab, index 1.
				mCurrentItem = 1;
				if (!isDaPei) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(1);
				} else {
					if (collocationItemListView.getVisibility() == View.GONE) {
						resetTab();
						collocationItemHeaderView.addView(headerLayoutView);
						collocationsnumLayoutView.setBackgroundColor(Color.WHITE);
						collocationsnumTriangleView.setVisibility(View.VISIBLE);
						collocationItemListView.setVisibility(View.VISIBLE);
						isShowNoData(1);
					}
				}
			}
		});

		followsnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps for the follows tab, index 2.
				mCurrentItem = 2;
				if (!isGuanZu) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(2);
				} else {
					if (followsListView.getVisibility() == View.GONE) {
						resetTab();
						followsHeaderView.addView(headerLayoutView);
						followsnumLayoutView.setBackgroundColor(Color.WHITE);
						followsnumTriangleView.setVisibility(View.VISIBLE);
						followsListView.setVisibility(View.VISIBLE);
						isShowNoData(2);
					}
				}
			}
		});

		fansnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps for the fans tab, index 3.
				mCurrentItem = 3;
				if (!isFenSi) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(3);
				} else {
					if (fansListView.getVisibility() == View.GONE) {
						resetTab();
						fansHeaderView.addView(headerLayoutView);
						fansnumLayoutView.setBackgroundColor(Color.WHITE);
						fansnumTriangleView.setVisibility(View.VISIBLE);
						fansListView.setVisibility(View.VISIBLE);
						isShowNoData(3);
					}
				}
			}
		});

		topicBarView = (RelativeLayout) mView.findViewById(R.id.title_bar_float);

		favCollocationListView = (XListView2) mView
				.findViewById(R.id.fav_collocation_list);
		// List header
		favCollocationHeaderView = new RelativeLayout(mContext);
		((RelativeLayout) headerLayoutView.getParent())
				.removeView(headerLayoutView);
		favCollocationHeaderView.addView(headerLayoutView);
		// Favourites is the only list whose header container holds headerLayoutView from the
		// start. The other containers receive it when their tab is selected.
		favCollocationListView.addHeaderView(favCollocationHeaderView);

		favCollocationAdapter = new CollocationsAndGoodsAdapter(mContext,
				collocationsAndGoodsArray);
		favCollocationListView.setAdapter(favCollocationAdapter);
		favCollocationListView.setPullRefreshEnable(true);
		favCollocationListView.setPullLoadEnable(true);
		favCollocationListView
				.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
						// Pull gestures pass isFirst false, so they raise the gesture progress
						// counter rather than the first-load one.
						getFavAll(false, true);
					}

					@Override
					public void onLoadMore() {
						getFavAll(false, false);
					}
				});
		favCollocationListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Indexes collocationsAndGoodsArray by the position as given. Liketype 0
						// with a cover opens collocation detail; every other liketype is treated
						// as goods.
						if (collocationsAndGoodsArray != null
								&& collocationsAndGoodsArray.size() > 0) {
							final CollocationsAndGoods collocationsAndGoods = collocationsAndGoodsArray
									.get(position);
							if (collocationsAndGoods.getLiketype() == 0) {
								if (collocationsAndGoods.getCover() != null) {
									// Builds a CollocationItem from the favourite's own fields so
									// that CollocationDetailFragment receives the type it reads
									// from "collocation_item".
									CollocationItem collocationItem = new CollocationItem(
											collocationsAndGoods.getId(),
											collocationsAndGoodsArray.get(
													position).getUid(),
											collocationsAndGoods.getTitle(),
											collocationsAndGoods
													.getDescription(),
											collocationsAndGoods
													.getCreatetime(),
											collocationsAndGoods
													.getModifytime(),
											collocationsAndGoods.getLikenum(),
											collocationsAndGoods.getCover(),
											collocationsAndGoods
													.getCover_width(),
											collocationsAndGoods
													.getCover_height(),
											collocationsAndGoods.getPortrait(),
											collocationsAndGoods.getState(),
											collocationsAndGoods
													.getReviewcount(),
											collocationsAndGoods
													.getIsfavorite(),
											collocationsAndGoods.getNickname(),
											collocationsAndGoods.getImage());
									FragmentTransaction fragmentTransaction = mFragmentManager
											.beginTransaction();
									CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
									Bundle bundle = new Bundle();
									bundle.putSerializable("collocation_item",
											collocationItem);
									bundle.putBoolean("hide_footbar", true);
									collocationDetailFragment
											.setArguments(bundle);
									fragmentTransaction.setCustomAnimations(
											R.anim.out_from_right,
											R.anim.out_from_left,
											R.anim.in_from_left,
											R.anim.in_from_right);
									fragmentTransaction.add(
											R.id.main_content,
											collocationDetailFragment);
									fragmentTransaction.commit();
								}
							} else {
								final String sj = collocationsAndGoods.getSj();
								// sj "0" opens goods detail when a pic exists, and goods with no
								// pic do nothing. Any other sj shows the xiajia alert instead. A
								// null sj would throw here.
								if (sj.equals("0")) {
									if (collocationsAndGoods.getPic() != null) {
										FragmentTransaction fragmentTransaction = mFragmentManager
												.beginTransaction();
										GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
										Bundle bundle = new Bundle();
										bundle.putString(
												"goodsid",
												collocationsAndGoods.getId()
														+ "");
										// Unlike the other pages opened here, goods detail is
										// given hide_footbar false.
										bundle.putBoolean("hide_footbar", false);
										bundle.putBoolean("coollocationDetail",
												coollocationDetail);
										topicGoodsFragment.setArguments(bundle);
										fragmentTransaction
												.setCustomAnimations(
														R.anim.out_from_right,
														R.anim.out_from_left,
														R.anim.in_from_left,
														R.anim.in_from_right);
										fragmentTransaction.add(
												R.id.main_content,
												topicGoodsFragment);
										fragmentTransaction
												.commitAllowingStateLoss();
									}
								} else {
									xiajia();
								}
							}
						}
					}
				});

		collocationItemListView = (XListView2) mView
				.findViewById(R.id.collocation_item_list);
		// An empty container now, which receives headerLayoutView when this tab is selected. The
		// follows and fans lists are set up the same way.
		collocationItemHeaderView = new RelativeLayout(mContext);
		collocationItemListView.addHeaderView(collocationItemHeaderView);

		collocationItemAdapter = new CollocationItemAdapter(mContext,
				collocationItemArray);
		collocationItemListView.setAdapter(collocationItemAdapter);

		collocationItemListView.setPullRefreshEnable(true);
		collocationItemListView.setPullLoadEnable(true);
		collocationItemListView
				.setXListViewListener(new IXListViewListener() {
					@Override
					public void onRefresh() {
						getCollocationByUID(false, true);
					}

					@Override
					public void onLoadMore() {
						getCollocationByUID(false, false);
					}
				});
		collocationItemListView
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Sends the held CollocationItem itself as "collocation_item", with no
						// copy made here.
						if (collocationItemArray != null
								&& collocationItemArray.size() > 0) {
							FragmentTransaction fragmentTransaction = mFragmentManager
									.beginTransaction();
							CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("collocation_item",
									collocationItemArray.get(position));
							bundle.putBoolean("hide_footbar", true);
							collocationDetailFragment.setArguments(bundle);
							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right,
									R.anim.out_from_left, R.anim.in_from_left,
									R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content,
									collocationDetailFragment);
							fragmentTransaction.commitAllowingStateLoss();
						}
					}
				});

		followsListView = (XListView2) mView.findViewById(R.id.follows_list);
		followsHeaderView = new RelativeLayout(mContext);
		followsListView.addHeaderView(followsHeaderView);
		followsAdapter = new RelationItemAdapter(mContext, followsArray);
		followsListView.setAdapter(followsAdapter);
		followsListView.setPullRefreshEnable(true);
		followsListView.setPullLoadEnable(true);
		followsListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getFollows(false, true);
			}

			@Override
			public void onLoadMore() {
				getFollows(false, false);
			}
		});
		followsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// Opens CollocationReviewFragment for the followed row's uid and stacks it over
				// this page.
				if (followsArray != null && followsArray.size() > 0) {
					FragmentTransaction fragmentTransaction = mFragmentManager
							.beginTransaction();
					CollocationReviewFragment fragment = new CollocationReviewFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", followsArray.get(position)
							.getUid());
					bundle.putBoolean("coollocationDetail", coollocationDetail);
					fragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(
							R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, fragment);
					fragmentTransaction.commit();
				}
			}
		});

		fansListView = (XListView2) mView.findViewById(R.id.fans_list);
		fansHeaderView = new RelativeLayout(mContext);
		fansListView.addHeaderView(fansHeaderView);
		fansAdapter = new RelationItemAdapter(mContext, fansArray);
		fansListView.setAdapter(fansAdapter);
		fansListView.setPullRefreshEnable(true);
		fansListView.setPullLoadEnable(true);
		fansListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getFans(false, true);
			}

			@Override
			public void onLoadMore() {
				getFans(false, false);
			}
		});
		fansListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				if (fansArray != null && fansArray.size() > 0) {
					// This profile is detached first and then the fan's profile is added, so the
					// new page takes this one's place rather than stacking above it.
					detach();
					FragmentTransaction fragmentTransaction = mFragmentManager
							.beginTransaction();
					HomeSpaceFragment fragment = new HomeSpaceFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("hide_footbar", true);
					bundle.putInt("user_id", fansArray.get(position).getUid());
					bundle.putBoolean("coollocationDetail", coollocationDetail);
					fragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(
							R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, fragment);
					fragmentTransaction.commit();
				}
			}
		});

	}
	
	/**
	 * Clears every tab's highlight and hides all four lists. It also removes headerLayoutView from
	 * its current container so the caller can add it to another one. headerLayoutView must have a
	 * RelativeLayout parent when this runs; a null parent would throw.
	 */
	private void resetTab() {
		((RelativeLayout) headerLayoutView.getParent())
				.removeView(headerLayoutView);
		topicBarView.setVisibility(View.VISIBLE);
		likenumLayoutView.setBackgroundColor(Color.TRANSPARENT);// 获赞背景组件
		likenumTriangleView.setVisibility(View.INVISIBLE);
		favCollocationListView.setVisibility(View.GONE);

		collocationsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);// 搭配背景组件
		collocationsnumTriangleView.setVisibility(View.INVISIBLE);
		collocationItemListView.setVisibility(View.GONE);

		followsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);// 关注背景组件
		followsnumTriangleView.setVisibility(View.INVISIBLE);
		followsListView.setVisibility(View.GONE);

		fansnumLayoutView.setBackgroundColor(Color.TRANSPARENT);// 粉丝背景组件
		fansnumTriangleView.setVisibility(View.INVISIBLE);
		fansListView.setVisibility(View.GONE);
	}

	/**
	 * Shows a non-cancelable alert for goods whose sj is not "0". Its only button does nothing
	 * beyond closing the dialog.
	 */
	private void xiajia() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("亲,商品已下架");
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Toggles the favourite state of a collocation row. Without login it opens LoginActivity.
	 * Otherwise isfavorite 0 adds and 1 removes, and any other value sends nothing.
	 */
	private void updateFavCollcations(final CollocationItem collocationItem,
			final ImageView isfavoriteView) {
		
		if (!CommUtils.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if (collocationItem.getIsfavorite() == 0) {
				RequestHelper.addFavCollocation(mContext,
						collocationItem.getId(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode")
											.asInt();
									if (retCode == 0) {
										// Updated in place on success: the flag, the icon and the
										// like count by one, for example 5 becomes 6. No list is
										// reloaded.
										collocationItem.setIsfavorite(1);
										isfavoriteView
												.setImageResource(R.drawable.mogou_like2);
										collocationItem
												.setLikenum(collocationItem
														.getLikenum() + 1);
									} else {
										CommUtils.makeToast(mContext,
												retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext,
										"网络连接失败");
							}
						});
			} else if (collocationItem.getIsfavorite() == 1) {
				RequestHelper.removeFavCollocation(mContext,
						collocationItem.getId(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode")
											.asInt();
									if (retCode == 0) {
										collocationItem.setIsfavorite(0);
										isfavoriteView
												.setImageResource(R.drawable.mogou_like1);
										collocationItem
												.setLikenum(collocationItem
														.getLikenum() - 1);
									} else {
										CommUtils.makeToast(mContext,
												retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext,
										"网络连接失败");
							}
						});
			}
		}
	}

	/**
	 * Favourites-list version of the toggle. It takes the same login and 0 or 1 branches, but on
	 * success it reloads rather than updating the row.
	 */
	private void updateFavCollcations(
			final CollocationsAndGoods collocationsAndGoods,
			final ImageView isfavoriteView) {
		if (!CommUtils.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if (collocationsAndGoods.getIsfavorite() == 0) {
				RequestHelper.addFavCollocation(mContext,
						collocationsAndGoods.getId(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode")
											.asInt();
									if (retCode == 0) {
										// Reloads the header and both collocation lists from
										// offset 0 with first-load progress, so the counters and
										// the changed entry come from the server.
										getUserInfo();
										getFavAll(true, true);
										getCollocationByUID(true, true);
									} else {
										CommUtils.makeToast(mContext,
												retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext,
										"网络连接失败");
							}
						});
			} else if (collocationsAndGoods.getIsfavorite() == 1) {
				RequestHelper.removeFavCollocation(mContext,
						collocationsAndGoods.getId(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode")
											.asInt();
									if (retCode == 0) {
										getUserInfo();
										getFavAll(true, true);
										getCollocationByUID(true, true);
									} else {
										CommUtils.makeToast(mContext,
												retCode);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								CommUtils.makeToast(mContext,
										"网络连接失败");
							}
						});
			}
		}
	}

	/**
	 * Header follow toggle. If the target is already followed, a confirmation dialog handles the
	 * removal; otherwise the follow request is sent right away, with no progress count.
	 */
	private void updateFollow(final int target, final TextView followView) {
		if (followIdSet.contains(target)) {
			removeFollowDialog(target, followView);
		} else {
			RequestHelper.addFollow(mContext, target,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode")
										.asInt();
								if (retCode == 0) {
									followIdSet.add(target);
									followView.setText("取消关注");
									// For the shown profile, the fan count moves by one locally
									// and the fans list is reloaded from offset 0.
									if (target == userId) {
										// The counter text is parsed back to a number, so "12"
										// becomes "13". Text that is not an integer makes valueOf
										// throw, and the catch then skips the fans reload, even
										// though the set and the label have already changed.
										fansTv.setText(String
												.valueOf(Integer
														.valueOf(fansTv
																.getText()
																.toString()) + 1));
										getFans(true, true);
									}
								} else {
									CommUtils.makeToast(mContext,
											retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error,
								String content) {
							CommUtils.makeToast(mContext, "网络连接失败");
						}
					});
		}
	}

	/**
	 * Asks for confirmation before unfollowing. Only the positive button sends the request, and
	 * the negative button just closes the dialog.
	 */
	private void removeFollowDialog(final int target,
			final TextView followView) {
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage("确定要取消关注吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestHelper.removeFollow(mContext, target,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om
													.readTree(response);
											int retCode = jn.findValue(
													"RetCode").asInt();
											if (retCode == 0) {
												// Mirrors updateFollow: removes the id, relabels the
												// button and, for the shown profile, lowers the fan
												// count by one and reloads the fans list.
												followIdSet.remove(target);
												followView.setText("关注");
												if (target == userId) {
													fansTv.setText(String
															.valueOf(Integer
																	.valueOf(fansTv
																			.getText()
																			.toString()) - 1));
													getFans(true, true);
												}
											} else {
												CommUtils
														.makeToast(
																mContext,
																retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												mContext,
												"网络连接失败");
									}
								});
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Row version of the follow toggle. On success on one's own profile the row is also added to
	 * followsArray and the follows counter goes up by one, with no reload.
	 */
	private void updateFollow(final RelationItem relationItem,
			final TextView followView) {
		// The id test uses followIdSet. If getAllFollowIds has not replied yet, a followed user
		// can still be treated as not followed.
		if (followIdSet.contains(relationItem.getUid())) {
			removeFollowDialog(relationItem, followView);
		} else {
			// Raised before the request and lowered in onFinish, which runs after both success and
			// failure.
			mProgressLayoutView.increaseProgressRef();
			RequestHelper.addFollow(mContext, relationItem.getUid(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode")
										.asInt();
								if (retCode == 0) {
									followIdSet
											.add(relationItem.getUid());
									// Appended only when the logged-in user's own profile is shown.
									if (userId == myselfUserId) {
										followsArray.add(relationItem);
										followsumTv.setText(String.valueOf(Integer
												.valueOf(followsumTv.getText()
														.toString()) + 1));
									}
									// Both lists are redrawn because either one can contain the
									// same uid, and its label comes from followIdSet.
									followsAdapter.notifyDataSetChanged();
									fansAdapter.notifyDataSetChanged();
									followView.setText("取消关注");
									// Updates the hint only if the follows list is visible, for
									// example when the first follow fills an empty list.
									isShowNoData(2);
								} else {
									CommUtils.makeToast(mContext,
											retCode);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error,
								String content) {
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
	 * Row version of the unfollow confirmation. The request, and its progress count, start only
	 * after the positive button is pressed.
	 */
	private void removeFollowDialog(final RelationItem relationItem,
			final TextView followView) {
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage("确定要取消关注吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressLayoutView.increaseProgressRef();
						RequestHelper.removeFollow(mContext,
								relationItem.getUid(),
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String response) {
										try {
											ObjectMapper om = new ObjectMapper();
											JsonNode jn = om
													.readTree(response);
											int retCode = jn.findValue(
													"RetCode").asInt();
											if (retCode == 0) {
												followIdSet
														.remove(relationItem
																.getUid());
												// Removal matches with RelationItem.equals, starting
												// from the object the row was built from. Only the
												// logged-in user's own profile loses the row and
												// one from its follows counter.
												if (userId == myselfUserId) {
													followsArray
															.remove(relationItem);
													followsumTv
															.setText(String
																	.valueOf(Integer
																			.valueOf(followsumTv
																					.getText()
																					.toString()) - 1));
												}
												followsAdapter
														.notifyDataSetChanged();
												fansAdapter
														.notifyDataSetChanged();
												followView.setText("关注");
												// With the last follow removed on one's own profile,
												// the follows list becomes empty and the hint is
												// shown if that list is visible.
												isShowNoData(2);
											} else {
												CommUtils
														.makeToast(
																mContext,
																retCode);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										CommUtils.makeToast(
												mContext,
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

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Draws favourites rows from the list given in initView. Goods rows show title, price and an
	 * off-shelf overlay; collocation rows show title and a favourite icon.
	 */
	private class CollocationsAndGoodsAdapter extends BaseAdapter {
		private ArrayList<CollocationsAndGoods> collocationsAndGoods = null;
		private Context context;

		public CollocationsAndGoodsAdapter(
				Context context,
				ArrayList<CollocationsAndGoods> collocationsAndGoods) {
			this.context = context.getApplicationContext();
			this.collocationsAndGoods = collocationsAndGoods;
		}

		@Override
		public int getCount() {
			return collocationsAndGoods.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry. Click handlers here read the lists
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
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
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tvPrice);
				holder.xiajia = (ScaleImageView3) convertView
						.findViewById(R.id.xiajia);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			// getCount equals the list size, so this check normally passes. A row with an index
			// past the end is made invisible.
			if (position < collocationsAndGoods.size()) {
				convertView.setVisibility(View.VISIBLE);
				// Reads the fragment's collocationsAndGoodsArray, the same list object that
				// initView passed to this adapter's constructor.
				final CollocationsAndGoods collocationsAndGood = collocationsAndGoodsArray
						.get(position);
				// Liketype 1 rows are goods: the favourite icon is hidden and the price is shown
				// with a ￥ prefix.
				if (collocationsAndGood.getLiketype() == 1) {
					if (collocationsAndGood.getPic() != null) {
						holder.titleView.setText(collocationsAndGood.getTitle());
						holder.isFavoriteView.setVisibility(View.GONE);
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥"
								+ collocationsAndGood.getPrice());
						final GViewHolder holder1 = holder;
						ImageLoaderUtil.loadNetImage(
								collocationsAndGood.getPic(),
								holder.coverView, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// The off-shelf overlay is decided only once the picture
										// has loaded. sj "0" hides it; any other value shows
										// R.drawable.xiajia with the cover's layout params so that
										// it covers the same area.
										if (collocationsAndGood.getSj()
												.equals("0")) {
											holder1.xiajia.setVisibility(View.GONE);
										} else {
											holder1.xiajia
													.setVisibility(View.VISIBLE);
											android.view.ViewGroup.LayoutParams view2Rl = holder1.coverView
													.getLayoutParams();
											holder1.xiajia
													.setLayoutParams(view2Rl);
											holder1.xiajia
													.setImageResource(R.drawable.xiajia);
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								}, null);
					} else {
						// A goods row without a pic gets an empty title and the price "￥0.00".
						// getFavAll's filter drops such entries before they reach the list.
						holder.titleView.setText("");
						holder.isFavoriteView.setVisibility(View.GONE);
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥0.00");
					}
				} else if (collocationsAndGood.getLiketype() == 0) {
					// Liketype 0 rows are collocations: the overlay is hidden and the favourite
					// icon shows like1 for isfavorite 0 and like2 for any other value.
					holder.xiajia.setVisibility(View.GONE);
					if (collocationsAndGood.getCover() != null) {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText(collocationsAndGood.getTitle());
						if (collocationsAndGood.getIsfavorite() == 0) {
							holder.isFavoriteView
									.setImageResource(R.drawable.mogou_like1);
						} else {
							holder.isFavoriteView
									.setImageResource(R.drawable.mogou_like2);
						}
						final GViewHolder holder1 = holder;
						holder.isFavoriteView
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Uses the CollocationsAndGoods overload, which reloads
										// the header and both collocation lists when it succeeds.
										updateFavCollcations(
												collocationsAndGood,
												holder1.isFavoriteView);
									}
								});
						ImageLoaderUtil.loadNetImage(
								collocationsAndGood.getCover(),
								holder.coverView);
					} else {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText("");
						ImageLoaderUtil.loadNetImage(
								collocationsAndGood.getCover(),
								holder.coverView);
					}
				}
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView3 coverView;
			TextView titleView;
			ImageView isFavoriteView;
			TextView priceView;
			ScaleImageView3 xiajia;
		}
	}

	/**
	 * Draws the user's collocations with title, cover and a favourite icon whose clicks update the
	 * row in place.
	 */
	private class CollocationItemAdapter extends BaseAdapter {
		private ArrayList<CollocationItem> collocationItemArray = null;
		private Context context;

		public CollocationItemAdapter(Context context,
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
		public View getView(int position, View convertView, ViewGroup parent) {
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
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			if (position < collocationItemArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				final CollocationItem collocationItem = collocationItemArray
						.get(position);
				holder.titleView.setText(collocationItem.getTitle());
				if (collocationItem.getIsfavorite() == 0) {
					holder.isFavoriteView
							.setImageResource(R.drawable.mogou_like1);
				} else {
					holder.isFavoriteView
							.setImageResource(R.drawable.mogou_like2);
				}
				final GViewHolder holder1 = holder;
				holder.isFavoriteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the CollocationItem overload, which changes the flag, the icon and
						// the like count of this entry without reloading.
						updateFavCollcations(collocationItem,
								holder1.isFavoriteView);
					}
				});
				// The cover URL is kept as the image view's tag, and loading is skipped when a
				// recycled row already shows the same URL. For example, a view tagged "a.jpg" that
				// is reused for another "a.jpg" entry is not loaded again.
				if (holder.coverView.getTag() == null
						|| !holder.coverView.getTag().equals(
								collocationItem.getCover())) {
					ImageLoaderUtil.loadNetImage(collocationItem.getCover(),
							holder.coverView);
					holder.coverView.setTag(collocationItem.getCover());
				}
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView3 coverView;
			TextView titleView;
			ImageView isFavoriteView;
		}
	}

	/**
	 * Draws follows or fans rows with portrait, nickname and a follow button labelled from
	 * followIdSet.
	 */
	private class RelationItemAdapter extends BaseAdapter {
		private ArrayList<RelationItem> relationItemArray = null;
		private Context context;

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
		public View getView(int position, View convertView, ViewGroup parent) {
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
			// There is no bounds check as in the other adapters, so the position must be below the
			// list size.
			final RelationItem relationItem = relationItemArray.get(position);
			ImageLoaderUtil.loadRoundImg(context, relationItem.getPortrait(),
					holder.portraitView);
			holder.nicknameView.setText(relationItem.getNickname());
			// The logged-in user's own row has its follow button hidden. Its old click listener
			// stays attached but cannot be tapped.
			if (relationItem.getUid() == myselfUserId) {
				holder.followView.setVisibility(View.INVISIBLE);
			} else {
				holder.followView.setVisibility(View.VISIBLE);
				if (followIdSet.contains(relationItem.getUid())) {
					holder.followView.setText("取消关注");
				} else {
					holder.followView.setText("关注");
				}
				final GViewHolder holder1 = holder;
				holder.followView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Goes to the row version of updateFollow, which confirms before
								// unfollowing and shows progress while the request runs.
								updateFollow(relationItem, holder1.followView);
							}
						});
			}
			return convertView;
		}

		private class GViewHolder {
			ImageView portraitView;
			TextView nicknameView;
			TextView followView;
		}
	}

	/**
	 * Closes the top fragment from the manager's list and then tells the host whether to hide or
	 * show the foot bar.
	 */
	private void detach() {
		List<Fragment> fragments = mFragmentManager.getFragments();
		// Drops null entries; k-- makes the loop recheck the same index after a removal. For
		// example, [A, null, null, B] becomes [A, B].
		for (int k = 0; k < fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragments.remove(k--);
			}
		}
		// Takes the last non-null fragment as the one to close. With no fragments left, get(-1)
		// throws IndexOutOfBoundsException.
		Fragment fragment = fragments.get(fragments.size() - 1);
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.detach(fragment);
		fragments.remove(fragment);
		fragmentTransaction.commitAllowingStateLoss();
		for (int k = 0; k < fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragments.remove(k--);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
		// Nothing is broadcast when opened with coollocationDetail true. Otherwise mHideFootbar
		// true always asks to hide the foot bar with no animation.
		if (!coollocationDetail) {
			if (mHideFootbar) {
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("no_animation", true);
				mContext.sendBroadcast(intent);
			} else {
				// With mHideFootbar false, the show broadcast goes out only when at most one
				// fragment remains. For example, two fragments before the detach leave one, so the
				// foot bar is shown.
				if (fragments.size() <= 1) {
					Intent intent = new Intent("com.siren.siren.show.foot.bar");
					intent.putExtra("no_animation", true);
					mContext.sendBroadcast(intent);
				}
			}
		}
	}
}
