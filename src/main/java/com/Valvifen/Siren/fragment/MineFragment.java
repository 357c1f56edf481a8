/*
 * Builds the user's profile screen, which has four tabs: liked collocations and goods, own
 * collocations, follows and fans. Each tab has its own list, adapter, header slot and data array.
 * Loaders page from the server by offset and PAGECOUNT, read a RetCode/items JSON reply with
 * Jackson, update the array, count label and adapter, and in onFinish release their progress
 * reference and re-check the empty view. Favorite and follow toggles call the server and then
 * patch the shared arrays, labels and followIdSet locally, so the other tabs stay consistent
 * without a reload.
 */
package com.Valvifen.Siren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.Valvifen.Siren.Models.GoodsObj;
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

import java.util.ArrayList;
import java.util.HashSet;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView3;
import me.maxwin.view.XListView2;

public class MineFragment extends BaseFragment {

	/**
	 * Page size sent as the count of every paged request. Load-more offsets are computed from what
	 * is already held, so each page is expected to start where the last one ended.
	 */
	private static final int PAGECOUNT = 20;
	// 喜欢
	private LinearLayout likenumLayoutView = null;
	// 搭配
	private LinearLayout collocationsnumLayoutView = null;
	// 关注
	private LinearLayout followsnumLayoutView = null;
	// 粉丝
	private LinearLayout fansnumLayoutView = null;
	// 喜欢
	private TextView likeNumTv = null;
	// 搭配
	private TextView collocatonSumTv = null;
	// 关注
	private TextView followsnumView = null;
	// 粉丝
	private TextView fansnumView = null;
	// 喜欢三角
	private ImageView likenumTriangleView = null;
	// 搭配三角
	private ImageView collocationsnumTriangleView = null;
	// 关注三角
	private ImageView followsnumTriangleView = null;
	// 粉丝三角
	private ImageView fansnumTriangleView = null;

	// 喜欢收集列表
	private XListView2 favCollocationListView = null;
	// 搭配列表
	private XListView2 collocationItemListView = null;
	// 关注列表
	private XListView2 followsListView = null;
	// 粉丝列表
	private XListView2 fansListView = null;

	/**
	 * Cart entry in the title bar. Tapping it stacks a CartFragment over this screen inside
	 * main_content.
	 */
	private View cartView = null;
	private TextView topic;

	/**
	 * One header view shared by all four lists. resetTab detaches it and the tab being shown
	 * re-adds it to its own slot, because a view can have only one parent at a time.
	 */
	private RelativeLayout headerLayoutView = null;
	/**
	 * Empty RelativeLayout slots, one per list, added as list headers in initView. They receive
	 * headerLayoutView when their tab is active, and resetTab casts the header's parent to
	 * RelativeLayout because of them.
	 */
	private RelativeLayout favCollocationHeaderView = null;
	private RelativeLayout collocationItemHeaderView = null;
	private RelativeLayout followsHeaderView = null;
	private RelativeLayout fansHeaderView = null;
	private CartCountView cartCountView = null;
	/**
	 * Progress indicator with two reference counts. Each call that takes increaseProgressRef must
	 * be matched by decreaseProgressRef, and the same holds for the Layout variant, so the loaders
	 * pick both ends from the same isFirst flag.
	 */
	private ProgressLayoutView mProgressLayoutView = null;
	// 喜欢收集适配器
	private CollocationsAndGoodsAdapter mLikeGoodsAdapter = null;
	// 搭配适配器
	private CollocationItemAdapter mCollocationAdapter = null;
	// 关注适配器
	private RelationItemAdapter followsAdapter = null;
	// 粉丝适配器
	private RelationItemAdapter fansAdapter = null;
	// 喜欢收集数据
	private ArrayList<CollocationsAndGoods> mLikeGoodsArray = new ArrayList<CollocationsAndGoods>();
	// Rows of the likes list dropped by the filter, still counted for paging.
	private int mLikeDroppedCount = 0;
	// 搭配数据
	private ArrayList<CollocationItem> mCollocationArray = new ArrayList<CollocationItem>();
	// 关注数据
	private ArrayList<RelationItem> followsArray = new ArrayList<RelationItem>();
	// 粉丝数据
	private ArrayList<RelationItem> fansArray = new ArrayList<RelationItem>();

	/**
	 * Owner of the lists being shown, read from shared preferences. It defaults to 0 when the key
	 * is absent and is sent with every paged request.
	 */
	private int userId = 0;
	// 我关注的人的id的集合
	private HashSet<Integer> followIdSet = new HashSet<Integer>();

	/**
	 * Single empty-state view shared by all tabs. Only the visible tab's data decides whether it
	 * shows.
	 */
	private RelativeLayout mRelnodata = null;
	// 记录当前是哪个页面
	private int mCurrentItem = 0;
	// 记录界面数据
	private String mRecord = "";

	// 标记是否是“我喜欢的”的标题
	private boolean isLike = false;
	// 标记是否是“我的搭配”的标题
	private boolean isDaPei = false;
	// 标记是否是“关注”的标题
	private boolean isGuanZu = false;
	// 标记是否是“粉丝”的标题
	private boolean isFenSi = false;

	/**
	 * Inflates the layout and stores it in mView so onActivityCreated can bind against it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mine, container, false);
		return mView;
	}

	/**
	 * The order matters here. userId must be read before any request goes out, and initView must
	 * bind every list, adapter and header slot before setCurrentItem touches them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userId = mSharedPreferences.getInt("user_id", 0);
		initView(mView);
		setCurrentItem(mCurrentItem);
		// The followed-id request runs alongside the first tab load. When it returns, both
		// relation adapters are refreshed so their follow labels reflect followIdSet.
		getAllFollowIds();
	}

	/**
	 * Called from the loaders' onFinish only after a RetCode 0 reply, passing the tab index the
	 * reply belongs to.
	 */
	public void showView(int index) {
		isShowNoData(index);
	}

	/**
	 * Opens tab 0 to 3. Any other index does nothing. Each branch hides every tab, starts that
	 * tab's first load (isFirst true, header mode) and sets its flag, so later taps on the tab
	 * only re-show it. It then moves the shared header into the tab's slot. The request is
	 * asynchronous, so the header is in place before any reply arrives.
	 */
	private void setCurrentItem(int mCurrentItem1) {
		if (mCurrentItem1 == 0) {
			resetTab();
			getFavAll(true, true);
			isLike = true;
			// addView would throw IllegalStateException if the header still had a parent, which is
			// why resetTab must run first in every branch.
			favCollocationHeaderView.addView(headerLayoutView);
			likenumLayoutView.setBackgroundColor(Color.WHITE);
			likenumTriangleView.setVisibility(View.VISIBLE);
			favCollocationListView.setVisibility(View.VISIBLE);
		} else if (mCurrentItem1 == 1) {
			resetTab();
			getCollocationByUID(true, true);
			isDaPei = true;
			collocationItemHeaderView.addView(headerLayoutView);
			collocationsnumLayoutView.setBackgroundColor(Color.WHITE);
			collocationsnumTriangleView.setVisibility(View.VISIBLE);
			collocationItemListView.setVisibility(View.VISIBLE);
		} else if (mCurrentItem1 == 2) {
			resetTab();
			getFollows(true, true);
			isGuanZu = true;
			followsHeaderView.addView(headerLayoutView);
			followsnumLayoutView.setBackgroundColor(Color.WHITE);
			followsnumTriangleView.setVisibility(View.VISIBLE);
			followsListView.setVisibility(View.VISIBLE);
		} else if (mCurrentItem1 == 3) {
			resetTab();
			getFans(true, true);
			isFenSi = true;
			fansHeaderView.addView(headerLayoutView);
			fansnumLayoutView.setBackgroundColor(Color.WHITE);
			fansnumTriangleView.setVisibility(View.VISIBLE);
			fansListView.setVisibility(View.VISIBLE);
		}
	}

	// 判断是否显示无数据界面
	private void isShowNoData(int id) {
		// Acts only when the given tab's list is visible. A reply that arrives for a tab the user
		// has left therefore cannot show or hide the empty view over the tab now on screen.
		if (id == 0) {
			if (favCollocationListView.getVisibility() == View.VISIBLE) {
				if (mLikeGoodsArray == null || mLikeGoodsArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (id == 1) {
			if (collocationItemListView.getVisibility() == View.VISIBLE) {
				if (mCollocationArray == null || mCollocationArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (id == 2) {
			if (followsListView.getVisibility() == View.VISIBLE) {
				if (followsArray == null || followsArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			if (fansListView.getVisibility() == View.VISIBLE) {
				if (fansArray == null || fansArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 获取我的所有收藏(搭配，商品)喜欢收集列表
	 *
	 * @param isFirst 是否是第一次加载
	 * @param isheader 是否从头加载
	 */
	private void getFavAll(boolean isFirst, boolean isheader) {
		// Loads one page of liked items. isFirst picks which progress counter is taken and later
		// released. isheader picks offset 0 and replaces the list, or else an append at the
		// computed offset.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		// A refresh restarts at 0, and load-more continues from the number of rows received, held or dropped. For
		// example, with 40 rows loaded the next request asks for offset 40, count 20.
		int offset = 0;
		if (isheader) {
			offset = 0;
		} else {
			offset = mLikeGoodsArray.size() + mLikeDroppedCount;
		}

		RequestHelper.getFavAll(mContext, userId, offset, PAGECOUNT, new AsyncHttpResponseHandler() {
			// Stays -1 unless a RetCode 0 reply is fully applied. onFinish uses it to skip the
			// empty-view check after failures, non-zero codes or parse errors.
			int h = -1;

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue returns the first RetCode anywhere in the tree. If it is missing,
					// asInt is called on null and the resulting exception lands in the catch
					// below, so nothing changes.
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");

						// The items node is serialized back to text and bound to an array. A reply
						// without items makes itemsJn null, and the exception is swallowed by the
						// catch.
						CollocationsAndGoods[] resultArray = om.readValue(itemsJn.toString(),
								CollocationsAndGoods[].class);
						ArrayList<CollocationsAndGoods> ls = new ArrayList<CollocationsAndGoods>();
						ls.clear();
						// Clearing waits until a good reply arrives, so old rows stay on screen
						// during a pull-to-refresh. Resetting the dropped count lets the next
						// load-more offset restart from this page.
						if (isheader) {
							mLikeGoodsArray.clear();
							mLikeDroppedCount = 0;
						}
						// A row is dropped if it is null, if it has liketype 1 and no pic, or if
						// it has liketype 0 and no cover; rows with any other liketype are kept.
						// For example, a page of 20 with 3 such rows adds 17 to the list and 3 to
						// mLikeDroppedCount, so the next offset is still 20.
						for (CollocationsAndGoods collocationItem : resultArray) {
							if (collocationItem == null
									|| (collocationItem.getLiketype() == 1 && collocationItem.getPic() == null)
									|| (collocationItem.getLiketype() == 0 && collocationItem.getCover() == null)) {
								mLikeDroppedCount++;
								continue;
							} else {
								mLikeGoodsArray.add(collocationItem);
								ls.add(collocationItem);
							}
						}

						// The label shows how many rows are held locally after filtering, not a
						// server total.
						likeNumTv.setText(mLikeGoodsArray.size() + "");
						mLikeGoodsAdapter.notifyDataSetChanged();
						h = 0;
						// While any rows are held, both sub-branches keep pull-up enabled, and a
						// page that added no kept rows only adds a toast. Only an empty list turns
						// pull-up off.
						if (mLikeGoodsArray != null && mLikeGoodsArray.size() > 0) {
							if (ls != null && ls.size() > 0) {
								favCollocationListView.setPullLoadEnable(true);
							} else {
								favCollocationListView.setPullLoadEnable(true);
								CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
							}
						} else {
							favCollocationListView.setPullLoadEnable(false);
						}

					} else {
						// A non-zero RetCode goes to CommUtils.makeToast as an int, and h stays
						// -1.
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
				// onFinish runs after success and after failure alike. It ends whichever pull
				// gesture started the call, then releases the same progress counter the method
				// took at entry.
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
	 * 根据userId获取搭配信息
	 *
	 * @param isFirst 是否是第一次加载
	 * @param isheader 是否从头加载
	 */
	private void getCollocationByUID(boolean isFirst, boolean isheader) {
		// Loads one page of the user's own collocations, using the same isFirst/isheader contract
		// as the likes loader.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (isheader) {
			offset = 0;
		} else {
			// Only held rows count toward the offset. For example, with a page of 20 containing
			// one null, 19 are held and the next request asks for offset 19.
			offset = mCollocationArray.size();
		}

		// The literal 0 before offset is passed through to RequestHelper unchanged.
		RequestHelper.getCollocationByUID(mContext, userId, 0, offset, PAGECOUNT, new AsyncHttpResponseHandler() {
			int h = -1;

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						CollocationItem[] resultArray = om.readValue(itemsJn.toString(), CollocationItem[].class);
						// On refresh the old rows are replaced only after a successful parse, so a
						// failed refresh keeps the list as it was.
						if (isheader) {
							mCollocationArray.clear();
						}
						for (CollocationItem collocationItem : resultArray) {
							if (collocationItem != null) {
								mCollocationArray.add(collocationItem);
							}
						}
						mCollocationAdapter.notifyDataSetChanged();
						collocatonSumTv.setText(mCollocationArray.size() + "");
						h = 0;
						// The pull-up rule matches the likes tab: it stays enabled whenever rows
						// are held, and a page with no items only shows a toast.
						if (mCollocationArray != null && mCollocationArray.size() > 0) {
							if (resultArray != null && resultArray.length > 0) {
								collocationItemListView.setPullLoadEnable(true);
							} else {
								collocationItemListView.setPullLoadEnable(true);
								CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
							}
						} else {
							collocationItemListView.setPullLoadEnable(false);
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
	 * 获取我的关注
	 * 
	 * @param isFirst 是否是第一次加载
	 * @param isheader 是否从头加载
	 */
	private void getFollows(boolean isFirst, boolean isheader) {
		// Loads one page of users the owner follows. The rows go into followsArray, which is
		// shared with the follow toggles, so local follow/unfollow edits and paging act on the
		// same list.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		if (isheader) {
			offset = 0;
		} else {
			// The offset is the current held size, so locally appended or removed follows shift
			// where the next page starts. For example, 20 loaded plus one followed locally gives
			// offset 21.
			offset = followsArray.size();
		}

		RequestHelper.getFollows(mContext, userId, offset, PAGECOUNT, new AsyncHttpResponseHandler() {
			int h = -1;

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// Each row is a RelationItem. Nulls are skipped, and the follows label is
						// set to the held count.
						RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
						if (isheader) {
							followsArray.clear();
						}
						for (RelationItem relationItem : resultArray) {
							if (relationItem != null) {
								followsArray.add(relationItem);
							}
						}
						followsnumView.setText(followsArray.size() + "");

						followsAdapter.notifyDataSetChanged();
						h = 0;
						if (followsArray != null && followsArray.size() > 0) {
							if (resultArray != null && resultArray.length > 0) {
								followsListView.setPullLoadEnable(true);
							} else {
								followsListView.setPullLoadEnable(true);
								CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
							}
						} else {
							followsListView.setPullLoadEnable(false);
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
	 * 获取我的粉丝
	 *
	 * @param isFirst 是否是第一次加载
	 * @param isheader 是否从头加载
	 */
	private void getFans(boolean isFirst, boolean isheader) {
		// Loads one page of the owner's fans. Its flow matches the follows loader but fills
		// fansArray and the fans label.
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (isheader) {
			offset = 0;
		} else {
			// Fans are never edited locally, so this offset is simply the number of fan rows
			// received so far minus any nulls.
			offset = fansArray.size();
		}

		RequestHelper.getFans(mContext, userId, offset, PAGECOUNT, new AsyncHttpResponseHandler() {
			int h = -1;

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// Replaces fansArray on refresh and appends otherwise. The follow button
						// in each fan row still consults followIdSet, not this list.
						RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
						if (isheader) {
							fansArray.clear();
						}
						for (RelationItem relationItem : resultArray) {
							if (relationItem != null) {
								fansArray.add(relationItem);
							}
						}
						fansnumView.setText(fansArray.size() + "");

						fansAdapter.notifyDataSetChanged();
						h = 0;
						if (fansArray != null && fansArray.size() > 0) {
							if (resultArray != null && resultArray.length > 0) {
								fansListView.setPullLoadEnable(true);
							} else {
								fansListView.setPullLoadEnable(true);
								CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
							}
						} else {
							fansListView.setPullLoadEnable(false);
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

	/**
	 * 获取当前用户关注的用户id
	 */
	private void getAllFollowIds() {
		// Fetches every id the user follows, with no paging and no progress indicator. Both
		// relation adapters read the result to choose each row's follow label.
		RequestHelper.getAllFollowIds(mContext, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// The set is emptied only after RetCode 0, so a failed fetch keeps the
						// previous ids.
						followIdSet.clear();
						// A missing items node leaves the set empty instead of failing.
						if (itemsJn != null) {
							for (JsonNode item : itemsJn) {
								// Each element's followed_uid is read with findValue. An element
								// without it throws inside the loop, leaving only the ids added
								// before it.
								followIdSet.add(item.findValue("followed_uid").asInt());
							}
						}
						// Both adapters are refreshed because a followed user may appear in either
						// list.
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
	 * 初始化绑定
	 * 
	 * @param view
	 *            视图
	 */
	private void initView(View view) {
		// Binds every view and listener. It must finish before any loader runs, since the loaders
		// use the lists, adapters and mProgressLayoutView bound here.
		cartCountView = null;
		cartView = view.findViewById(R.id.cart);

		topic = (TextView) view.findViewById(R.id.tvTitle);
		view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.background_gray));
		topic.setText("我的");
		// A single-click listener opens the cart. The callback given to CartFragment invokes this
		// fragment's onResume, which here only runs the base class behavior.
		cartView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void OnSingleClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				CartFragment fragment = new CartFragment(new CartFragment.FragmentCallBack() {

					@Override
					public void setOnCallBack() {
						MineFragment.this.onResume();
					}
				});
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left,
						R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				// commitAllowingStateLoss lets the transaction go through even after state was
				// saved, at the cost of it not being restored with that state.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});

		headerLayoutView = (RelativeLayout) view.findViewById(R.id.header_layout);
		mRelnodata = (RelativeLayout) view.findViewById(R.id.relnodata);

		likenumLayoutView = (LinearLayout) view.findViewById(R.id.likenum_layout);
		likeNumTv = (TextView) view.findViewById(R.id.likenum_tv);
		likenumTriangleView = (ImageView) view.findViewById(R.id.likenum_triangle);
		collocationsnumLayoutView = (LinearLayout) view.findViewById(R.id.collocationsnum_layout);
		collocatonSumTv = (TextView) view.findViewById(R.id.collocation_sum_tv);
		collocationsnumTriangleView = (ImageView) view.findViewById(R.id.collocationsnum_triangle);
		followsnumLayoutView = (LinearLayout) view.findViewById(R.id.followsnum_layout);
		followsnumView = (TextView) view.findViewById(R.id.followsnum_tv);
		followsnumTriangleView = (ImageView) view.findViewById(R.id.followsnum_triangle);
		fansnumLayoutView = (LinearLayout) view.findViewById(R.id.fansnum_layout);
		fansnumView = (TextView) view.findViewById(R.id.fansnum_tv);
		fansnumTriangleView = (ImageView) view.findViewById(R.id.fansnum_triangle);

		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detach(true);
			}
		});

		// 获取当前界面的数据
		if (!("").equals(mRecord)) {
			// The saved record must hold at least four comma-separated counts, in the order likes,
			// collocations, follows, fans. A record with a comma but fewer parts throws
			// ArrayIndexOutOfBoundsException.
			if (mRecord.contains(",")) {
				String[] strRecord = mRecord.split(",");
				// 我喜欢的
				likeNumTv.setText(strRecord[0]);
				// 我的搭配
				collocatonSumTv.setText(strRecord[1]);
				// 我的关注
				followsnumView.setText(strRecord[2]);
				// 我的粉丝
				fansnumView.setText(strRecord[3]);
			}
		}

		// Tab taps have two paths. The first tap on a tab hides any leftover empty view and loads
		// through setCurrentItem. Later taps re-show the tab without refetching, only when its
		// list is GONE, and then recompute the empty view from data already held.
		likenumLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLike) {
					if (mRelnodata.getVisibility() == View.VISIBLE) {
						mRelnodata.setVisibility(View.GONE);
					}
					setCurrentItem(0);
				} else {
					if (favCollocationListView.getVisibility() == View.GONE) {
						resetTab();
						favCollocationHeaderView.addView(headerLayoutView);
						likenumLayoutView.setBackgroundColor(Color.WHITE);
						likenumTriangleView.setVisibility(View.VISIBLE);
						favCollocationListView.setVisibility(View.VISIBLE);
						isShowNoData(0);
					}
				}
			}
		});
		collocationsnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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

		favCollocationListView = (XListView2) view.findViewById(R.id.fav_collocation_list);
		favCollocationHeaderView = new RelativeLayout(mContext);
		// The slot goes in as a list header before setAdapter, so headerLayoutView can later be
		// placed above the rows.
		favCollocationListView.addHeaderView(favCollocationHeaderView);
		mLikeGoodsAdapter = new CollocationsAndGoodsAdapter(mContext, mLikeGoodsArray);
		favCollocationListView.setAdapter(mLikeGoodsAdapter);
		// pull down to request new data, pull up to request older data
		favCollocationListView.setPullRefreshEnable(true);
		// Refresh and load-more pass isFirst false, so they use the layout-level progress counter
		// instead of the one taken by a tab's first load.
		favCollocationListView.setPullLoadEnable(true);
		favCollocationListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getFavAll(false, true);
			}

			@Override
			public void onLoadMore() {
				getFavAll(false, false);
			}
		});
		favCollocationListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while nothing is held, and position is used as-is as an index
				// into mLikeGoodsArray.
				if (mLikeGoodsArray == null || mLikeGoodsArray.size() <= 0) {
					return;
				}
				CollocationsAndGoods collocationsAndGoods = mLikeGoodsArray.get(position);
				if (collocationsAndGoods.getLiketype() == 0) {
					if (collocationsAndGoods.getCover() == null) {
						return;
					}
					// The held row is changed in place: a portrait path containing _small is
					// rewritten to _big, so 'p_small.jpg' becomes 'p_big.jpg' for this and every
					// later open.
					if (collocationsAndGoods.getPortrait() != null
							&& collocationsAndGoods.getPortrait().contains("_small")) {
						String portrait = collocationsAndGoods.getPortrait().replace("_small", "_big");
						collocationsAndGoods.setPortrait(portrait);
					}
					// A collocation-type like carries its fields in a CollocationsAndGoods row, so
					// a CollocationItem is rebuilt from them to match what
					// CollocationDetailFragment reads from the collocation_item argument.
					CollocationItem collocationItem = new CollocationItem(collocationsAndGoods.getId(),
							mLikeGoodsArray.get(position).getUid(), collocationsAndGoods.getTitle(),
							collocationsAndGoods.getDescription(), collocationsAndGoods.getCreatetime(),
							collocationsAndGoods.getModifytime(), collocationsAndGoods.getLikenum(),
							collocationsAndGoods.getCover(), collocationsAndGoods.getCover_width(),
							collocationsAndGoods.getCover_height(), collocationsAndGoods.getPortrait(),
							collocationsAndGoods.getState(), collocationsAndGoods.getReviewcount(),
							collocationsAndGoods.getIsfavorite(), collocationsAndGoods.getNickname(),
							collocationsAndGoods.getImage());

					// post selected data to detail fragment
					CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
					// 向搭配详情传值
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					Bundle bundle = new Bundle();
					bundle.putSerializable("collocation_item", collocationItem);
					collocationDetailFragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, collocationDetailFragment);
					fragmentTransaction.commitAllowingStateLoss();
					// After the detail fragment is added, a broadcast with hide_footbar true is
					// sent on this action.
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("hide_footbar", true);
					mContext.sendBroadcast(intent);
				} else {
					// A goods row whose sj is not "0" shows the back() dialog and opens nothing.
					// With sj "0", a missing pic also stops the tap.
					if (collocationsAndGoods.getSj().equals("0")) {
						if (collocationsAndGoods.getPic() == null) {
							return;
						}
					} else {
						back();
						return;
					}
					// A full GoodsObj is built, but only its id, converted to a string, goes into
					// the detail fragment's arguments.
					GoodsObj goodsObj = new GoodsObj(collocationsAndGoods.getId(),
							mLikeGoodsArray.get(position).getTitle(), collocationsAndGoods.getBrand(),
							collocationsAndGoods.getPic(), collocationsAndGoods.getPrice(),
							collocationsAndGoods.getTagprice(), collocationsAndGoods.getIsfavorite(),
							collocationsAndGoods.getLikenum(), collocationsAndGoods.getModel_id(),
							collocationsAndGoods.getOnsale());

					// 向商品详情传值
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("goodsid", goodsObj.getId() + "");
					// Unlike the collocation path, the hide flag travels in the fragment's
					// arguments instead of a broadcast.
					bundle.putBoolean("hide_footbar", true);
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});

		collocationItemListView = (XListView2) view.findViewById(R.id.collocation_item_list);
		collocationItemHeaderView = new RelativeLayout(mContext);
		collocationItemListView.addHeaderView(collocationItemHeaderView);
		// This adapter shares mCollocationArray itself, so the loaders and favorite toggles change
		// its rows directly and only need notifyDataSetChanged.
		mCollocationAdapter = new CollocationItemAdapter(mContext, mCollocationArray);
		collocationItemListView.setAdapter(mCollocationAdapter);
		// pull down to request new data, pull up to request older data
		collocationItemListView.setPullRefreshEnable(true);
		collocationItemListView.setPullLoadEnable(true);
		collocationItemListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getCollocationByUID(false, true);
			}

			@Override
			public void onLoadMore() {
				getCollocationByUID(false, false);
			}
		});
		collocationItemListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				if (mCollocationArray == null || mCollocationArray.size() <= 0) {
					return;
				}
				CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
				// 向搭配详情传值
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				Bundle bundle = new Bundle();
				// The held CollocationItem object is passed directly as the serializable argument.
				bundle.putSerializable("collocation_item", mCollocationArray.get(position));
				collocationDetailFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
						R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, collocationDetailFragment);
				fragmentTransaction.commitAllowingStateLoss();
				// This broadcast carries no hide_footbar extra, unlike the other item taps.
				mContext.sendBroadcast(new Intent("com.siren.siren.hide.foot.bar"));
			}
		});

		favCollocationListView.setBackgroundColor(Color.WHITE);
		collocationItemListView.setBackgroundColor(Color.WHITE);

		followsListView = (XListView2) view.findViewById(R.id.follows_list);
		followsListView.setBackgroundColor(Color.WHITE);
		followsHeaderView = new RelativeLayout(mContext);
		followsListView.addHeaderView(followsHeaderView);
		// Follows and fans use the same adapter class over different arrays. Follow labels in both
		// come from followIdSet.
		followsAdapter = new RelationItemAdapter(mContext, followsArray);
		followsListView.setAdapter(followsAdapter);
		// pull down to request new data, pull up to request older data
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
		followsListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				if (followsArray == null || followsArray.size() <= 0) {
					return;
				}
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				HomeSpaceFragment fragment = new HomeSpaceFragment();
				Bundle bundle = new Bundle();
				// The tapped user's uid is handed to HomeSpaceFragment under user_id.
				bundle.putInt("user_id", followsArray.get(position).getUid());
				fragment.setArguments(bundle);

				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left,
						R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("hide_footbar", true);
				mContext.sendBroadcast(intent);
			}
		});

		fansListView = (XListView2) view.findViewById(R.id.fans_list);
		fansListView.setBackgroundColor(Color.WHITE);
		fansHeaderView = new RelativeLayout(mContext);
		fansListView.addHeaderView(fansHeaderView);
		// Fan rows get follow buttons too, so following a fan from here appends that row to
		// followsArray.
		fansAdapter = new RelationItemAdapter(mContext, fansArray);
		fansListView.setAdapter(fansAdapter);
		// pull down to request new data, pull up to request older data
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
		fansListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				if (fansArray == null || fansArray.size() <= 0) {
					return;
				}
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				HomeSpaceFragment fragment = new HomeSpaceFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", fansArray.get(position).getUid());
				fragment.setArguments(bundle);

				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left,
						R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				fragmentTransaction.commitAllowingStateLoss();
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("hide_footbar", true);
				mContext.sendBroadcast(intent);

			}
		});

		// Bound last. This is still before any loader runs, because setCurrentItem is called only
		// after initView returns.
		mProgressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);
	}

	/**
	 * Shows a non-cancelable dialog whose only button dismisses it. Nothing else happens here.
	 */
	void back() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("亲,商品已下架");
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns every tab to its unselected look and hides all four lists. Triangles become
	 * INVISIBLE so the tab bar keeps its layout, while lists become GONE so the selected tab's
	 * list takes the space.
	 */
	private void resetTab() {
		// 头部视图可能已从原父布局中移除
		RelativeLayout headerParent = (RelativeLayout) headerLayoutView.getParent();
		// The header may have no parent on the very first call, before any tab has claimed it.
		if (headerParent != null) {
			headerParent.removeView(headerLayoutView);
		}
		likenumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		likenumTriangleView.setVisibility(View.INVISIBLE);
		favCollocationListView.setVisibility(View.GONE);

		collocationsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		collocationsnumTriangleView.setVisibility(View.INVISIBLE);
		collocationItemListView.setVisibility(View.GONE);
		followsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		followsnumTriangleView.setVisibility(View.INVISIBLE);
		followsListView.setVisibility(View.GONE);

		fansnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		fansnumTriangleView.setVisibility(View.INVISIBLE);
		fansListView.setVisibility(View.GONE);
	}

	// 喜欢收集收藏/取消收藏操作
	private void updateFavCollcations(final CollocationsAndGoods collocationsAndGoods, final ImageView isfavoriteView) {
		// This toggle is for the likes tab. A user who is not logged in is sent to LoginActivity.
		// Otherwise isfavorite 0 adds the favorite, 1 removes it, and any other value does
		// nothing.
		if (!CommUtils.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if (collocationsAndGoods.getIsfavorite() == 0) {
				RequestHelper.addFavCollocation(mContext, collocationsAndGoods.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							// After an add, both the likes and collocations tabs are reloaded from
							// offset 0, with isFirst true, instead of being patched locally.
							if (retCode == 0) {
								// recreate
								getFavAll(true, true);
								getCollocationByUID(true, true);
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
			} else if (collocationsAndGoods.getIsfavorite() == 1) {
				mProgressLayoutView.increaseProgressRef();
				RequestHelper.removeFavCollocation(mContext, collocationsAndGoods.getId(),
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										// The position comes from the tag getView put on the heart
										// view for the row it last bound. Removing that row lowers
										// the next load-more offset by one; for example, 40 held
										// and 0 dropped becomes offset 39.
										int position = (Integer) isfavoriteView.getTag();
										CollocationsAndGoods collocationsAndGoods = mLikeGoodsArray.get(position);
										int id = collocationsAndGoods.getId();
										mLikeGoodsArray.remove(position);
										mLikeGoodsAdapter.notifyDataSetChanged();
										isShowNoData(0);
										// 更新喜欢收集总数
										int likeNum = Integer.parseInt(likeNumTv.getText().toString());
										// The label is parsed back from its text. A negative value
										// is set to 0, and anything else is decremented, so "5"
										// becomes "4". Non-numeric text throws and is caught.
										if (likeNum < 0) {
											likeNum = 0;
										} else {
											likeNum--;
										}
										likeNumTv.setText(likeNum + "");
										// 更新搭配数据
										for (int k = 0; k < mCollocationArray.size(); k++) {
											// The same id is marked as not favorite in the
											// collocations tab. The first match updates and
											// returns, which ends onSuccess since nothing follows
											// the loop.
											if (mCollocationArray.get(k).getId() == id) {
												CollocationItem collocationItem = mCollocationArray.get(k);
												collocationItem.setIsfavorite(0);
												mCollocationArray.set(k, collocationItem);
												mCollocationAdapter.notifyDataSetChanged();
												return;
											}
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
								super.onFinish();
								mProgressLayoutView.decreaseProgressRef();
							}
						});
			}
		}
	}

	// 搭配界面收藏/取消收藏操作
	private void updateFavCollcations(final CollocationItem collocationItem, final ImageView isfavoriteView) {
		// This is the collocations-tab toggle, with the same login check and the same isfavorite
		// 0/1 split. Both paths hold the full progress reference until onFinish.
		if (!CommUtils.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if (collocationItem.getIsfavorite() == 0) {
				mProgressLayoutView.increaseProgressRef();
				RequestHelper.addFavCollocation(mContext, collocationItem.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								int position = (Integer) isfavoriteView.getTag();
								CollocationItem collocationItem = mCollocationArray.get(position);
								collocationItem.setIsfavorite(1);
								mCollocationArray.set(position, collocationItem);
								// After the tagged row is marked favorite, the likes tab is
								// reloaded from scratch so the new like appears there.
								mCollocationAdapter.notifyDataSetChanged();
								// recreate
								getFavAll(true, true);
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
			} else if (collocationItem.getIsfavorite() == 1) {
				mProgressLayoutView.increaseProgressRef();
				RequestHelper.removeFavCollocation(mContext, collocationItem.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								int position = (Integer) isfavoriteView.getTag();
								CollocationItem collocationItem = mCollocationArray.get(position);
								int id = collocationItem.getId();
								collocationItem.setIsfavorite(0);
								mCollocationArray.set(position, collocationItem);
								mCollocationAdapter.notifyDataSetChanged();
								// referch favlist
								boolean removed = false;
								// Only the first liked row with a matching id is removed, and
								// removed records whether one was, so the count changes only then.
								for (int k = 0; k < mLikeGoodsArray.size(); k++) {
									if (mLikeGoodsArray.get(k).getId() == id) {
										mLikeGoodsArray.remove(k);
										removed = true;
										mLikeGoodsAdapter.notifyDataSetChanged();
										break;
									}
								}
								// Same label rule as in the other remove path: the label is parsed
								// back and decremented when a like row was removed.
								int likeNum = Integer.parseInt(likeNumTv.getText().toString());
								// The rule is the same as in the other remove path, but the
								// decrement applies only when removed is true. For example, "3"
								// becomes "2", and it stays "3" when no row matched.
								if (likeNum < 0) {
									likeNum = 0;
								} else if (removed) {
									likeNum--;
								}
								likeNumTv.setText(likeNum + "");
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
	}

	/**
	 * 关注或取消关注操作
	 * 
	 * @param relationItem
	 */
	private void updateFollow(final RelationItem relationItem, final TextView followView) {
		// followIdSet decides the direction. A followed uid goes to a confirmation dialog first,
		// while an unfollowed uid is followed immediately.
		if (!CommUtils.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			if (followIdSet.contains(relationItem.getUid())) {
				removeFollowDialog(relationItem, followView);
			} else {
				mProgressLayoutView.increaseProgressRef();
				RequestHelper.addFollow(mContext, relationItem.getUid(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								followIdSet.add(relationItem.getUid());
								followsArray.add(relationItem);
								followsAdapter.notifyDataSetChanged();
								fansAdapter.notifyDataSetChanged();
								followView.setText("取消关注");
								// The follows label is incremented by parsing its own text, for
								// example "12" becomes "13". The empty view is then re-checked for
								// the follows tab.
								followsnumView.setText(String.valueOf(Integer.valueOf(followsnumView.getText()
										.toString()) + 1));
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
	}

	/**
	 * The server call is made only after the positive button. The negative button has a null
	 * listener and just dismisses the dialog. On success, the uid leaves followIdSet and
	 * followsArray.remove drops the row that equals relationItem.
	 */
	private void removeFollowDialog(final RelationItem relationItem, final TextView followView) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要取消关注吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressLayoutView.increaseProgressRef();
						RequestHelper.removeFollow(mContext, relationItem.getUid(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(response);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										followIdSet.remove(relationItem.getUid());
										followsArray.remove(relationItem);
										followsAdapter.notifyDataSetChanged();
										fansAdapter.notifyDataSetChanged();
										followView.setText("关注");
										followsnumView.setText(String.valueOf(Integer.valueOf(followsnumView
												.getText().toString()) - 1));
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
				}).setNegativeButton("取消", null).show();
	}

	// 用来展示喜欢收集的搭配和商品
	private class CollocationsAndGoodsAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as mLikeGoodsArray, so every add or remove in the fragment
		 * shows up after notifyDataSetChanged. It inflates with the application context.
		 */
		private Context context = null;
		private ArrayList<CollocationsAndGoods> collocationsAndGoods = null;

		public CollocationsAndGoodsAdapter(Context context, ArrayList<CollocationsAndGoods> collocationsAndGoods) {
			this.context = context.getApplicationContext();
			this.collocationsAndGoods = collocationsAndGoods;
		}

		@Override
		public int getCount() {
			return collocationsAndGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse views through a holder stored in the view's tag. The heart view's tag is
		 * reset to the current position on every bind, because updateFavCollcations reads it to
		 * find the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView3) convertView.findViewById(R.id.cover);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.isFavoriteView = (ImageView) convertView.findViewById(R.id.isfavorite);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.xiajia = (ScaleImageView3) convertView.findViewById(R.id.xiajia);

				holder.isfavorite_layout = (LinearLayout) convertView.findViewById(R.id.isfavorite_layout);
				holder.txt_info_layout = (LinearLayout) convertView.findViewById(R.id.txt_info_layout);
				holder.txt_rev_layout = (RelativeLayout) convertView.findViewById(R.id.txt_rev_layout);
				holder.txt_isfavorite_layout = (LinearLayout) convertView.findViewById(R.id.txt_isfavorite_layout);
				holder.txt_isfavorite = (ImageView) convertView.findViewById(R.id.txt_isfavorite);
				holder.txt_brand = (TextView) convertView.findViewById(R.id.txt_brand);
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				holder.txt_tagprice = (TextView) convertView.findViewById(R.id.txt_tagprice);
				holder.txt_likenum = (TextView) convertView.findViewById(R.id.txt_likenum);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			holder.isFavoriteView.setTag(position);

			if (position < collocationsAndGoods.size()) {
				convertView.setVisibility(View.VISIBLE);
				// set goods pic
				final CollocationsAndGoods collocationsAndGoods = mLikeGoodsArray.get(position);
				// Liketype 1 rows show the goods text block with brand and prices. Liketype 0 rows
				// show the collocation block with nickname and heart.
				if (collocationsAndGoods.getLiketype() == 1) {
					holder.txt_info_layout.setVisibility(View.VISIBLE);
					holder.isfavorite_layout.setVisibility(View.GONE);
					holder.txt_isfavorite_layout.setVisibility(View.GONE);
					if (collocationsAndGoods.getPic() == null) {
						holder.txt_title.setText("");
						holder.txt_brand.setText(collocationsAndGoods.getBrand());
						holder.txt_tagprice.setText("￥"
								+ CommUtils.getPriceString(collocationsAndGoods.getTagprice().doubleValue()));
						holder.txt_price.setText("￥"
								+ CommUtils.getPriceString(collocationsAndGoods.getPrice().doubleValue()));
						// The tag price is shown with strike-through only when it is above the
						// price. For example, 299 against 199 shows both, and 199 against 199
						// hides the tag price.
						if (collocationsAndGoods.getTagprice() > collocationsAndGoods.getPrice()) {
							holder.txt_tagprice.setText("￥"
									+ CommUtils.getPriceString(collocationsAndGoods.getTagprice().doubleValue()));
							holder.txt_tagprice.getPaint().setFlags(holder.txt_tagprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							holder.txt_tagprice.setVisibility(View.VISIBLE);
						} else {
							holder.txt_tagprice.setVisibility(View.GONE);
						}
						ImageLoaderUtil.loadNetImage(collocationsAndGoods.getPic(), holder.coverView);
					} else {
						holder.txt_title.setText(collocationsAndGoods.getTitle());
						holder.txt_brand.setText(collocationsAndGoods.getBrand());
						holder.txt_tagprice.setText("￥"
								+ CommUtils.getPriceString(collocationsAndGoods.getTagprice().doubleValue()));
						holder.txt_price.setText("￥"
								+ CommUtils.getPriceString(collocationsAndGoods.getPrice().doubleValue()));
						if (collocationsAndGoods.getTagprice() > collocationsAndGoods.getPrice()) {
							holder.txt_tagprice.setText("￥"
									+ CommUtils.getPriceString(collocationsAndGoods.getTagprice().doubleValue()));
							holder.txt_tagprice.getPaint().setFlags(holder.txt_tagprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
							holder.txt_tagprice.setVisibility(View.VISIBLE);
						} else {
							holder.txt_tagprice.setVisibility(View.GONE);
						}
						ImageLoaderUtil.loadNetImage(collocationsAndGoods.getPic(), holder.coverView);
					}
				} else if (collocationsAndGoods.getLiketype() == 0) {
					holder.txt_info_layout.setVisibility(View.GONE);
					holder.isfavorite_layout.setVisibility(View.VISIBLE);
					if (collocationsAndGoods.getCover() == null) {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText("");
						ImageLoaderUtil.loadNetImage(collocationsAndGoods.getCover(), holder.coverView);
					} else {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText(collocationsAndGoods.getNickname());
						// The heart drawable follows isfavorite: 0 shows the unselected image, and
						// any other value shows the selected one.
						if (collocationsAndGoods.getIsfavorite() == 0) {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
						} else {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
						}
						final GViewHolder holder1 = holder;
						holder.isFavoriteView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								updateFavCollcations(collocationsAndGoods, holder1.isFavoriteView);
							}
						});

						holder.xiajia.setBackgroundResource(R.drawable.xiajia);
						ImageLoaderUtil.loadNetImage(collocationsAndGoods.getCover(), holder.coverView);
					}
				}

			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			// Goods rows whose sj is not "0" get the xiajia overlay, sized to the cover's current
			// measured height. Every other row hides it, since recycled views may still carry it.
			if (this.collocationsAndGoods.get(position).getLiketype() == 1) {
				if (this.collocationsAndGoods.get(position).getSj().equals("0")) {
					holder.xiajia.setVisibility(View.GONE);
				} else {

					holder.xiajia.setVisibility(View.VISIBLE);
					int h = holder.coverView.getMeasuredHeight();
					ViewGroup.LayoutParams view2Rl = holder.xiajia.getLayoutParams();
					view2Rl.height = h;
					view2Rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
					holder.xiajia.setLayoutParams(view2Rl);
					holder.xiajia.setImageResource(R.drawable.xiajia);
				}
			} else {
				holder.xiajia.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView3 coverView;
			TextView titleView;
			TextView priceView;
			ImageView isFavoriteView;
			private ScaleImageView3 xiajia;
			LinearLayout isfavorite_layout, txt_info_layout, txt_isfavorite_layout;
			RelativeLayout txt_rev_layout;
			ImageView txt_isfavorite;
			TextView txt_likenum, txt_title, txt_brand, txt_price, txt_tagprice;
		}
	}

	// 用来展示搭配内容的截图
	private class CollocationItemAdapter extends BaseAdapter {
		/**
		 * Backs the collocations tab with mCollocationArray. It reuses the collocation_item layout
		 * but binds only the cover, title and heart.
		 */
		private Context context = null;
		private ArrayList<CollocationItem> collocationItemArray = null;

		public CollocationItemAdapter(Context context, ArrayList<CollocationItem> collocationItemArray) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView3) convertView.findViewById(R.id.cover);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.isFavoriteView = (ImageView) convertView.findViewById(R.id.isfavorite);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			holder.isFavoriteView.setTag(position);

			if (position < collocationItemArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				// set goods pic
				final CollocationItem collocationItem = collocationItemArray.get(position);
				// The heart image follows isfavorite, and tapping it calls the CollocationItem
				// overload of updateFavCollcations with this view, whose tag holds the row
				// position.
				holder.titleView.setText(collocationItem.getTitle());
				if (collocationItem.getIsfavorite() == 0) {
					holder.isFavoriteView.setImageResource(R.drawable.mogou_like1);
				} else {
					holder.isFavoriteView.setImageResource(R.drawable.mogou_like2);
				}
				final GViewHolder holder1 = holder;
				holder.isFavoriteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateFavCollcations(collocationItem, holder1.isFavoriteView);
					}
				});
				ImageLoaderUtil.loadNetImage(collocationItem.getCover(), holder.coverView);
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class GViewHolder {
			TextView titleView;
			ScaleImageView3 coverView;
			ImageView isFavoriteView;
		}
	}

	// 用来展示关注／粉丝信息
	private class RelationItemAdapter extends BaseAdapter {
		/**
		 * Used for both follows and fans. Each row's button text and click action are chosen from
		 * followIdSet when the row is bound, so refreshing the set needs notifyDataSetChanged.
		 */
		private Context context = null;
		private ArrayList<RelationItem> relationItemArray = null;

		public RelationItemAdapter(Context context, ArrayList<RelationItem> relationItemArray) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.relation_item, null, false);
				holder.portraitView = (ImageView) convertView.findViewById(R.id.portrait);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.followView = (TextView) convertView.findViewById(R.id.follow);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}

			final RelationItem relationItem = relationItemArray.get(position);
			ImageLoaderUtil.loadRoundImg(context, relationItem.getPortrait(), holder.portraitView);
			holder.nicknameView.setText(relationItem.getNickname());
			// Membership is checked by uid. A fan the user also follows therefore shows the same
			// label as the same user in the follows list.
			if (followIdSet.contains(relationItem.getUid())) {
				holder.followView.setText("取消关注");
			} else {
				holder.followView.setText("关注");
			}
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
	 * Only calls super. The cart callback calls onResume, so it reaches just the base class
	 * behavior.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
