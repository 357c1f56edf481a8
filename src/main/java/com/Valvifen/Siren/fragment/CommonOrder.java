/*
 * Shows orders in five pull-to-refresh lists, one for each state code: -1 for all orders and 0 to
 * 3 for the four filters. The lists are stacked in one layout and only the selected one is
 * visible. onViewCreated first runs initView, which wires every list, adapter and filter button,
 * and then setCurrentItem, which loads the chosen tab; this order matters because getOrder uses
 * the progress view that initView looks up last. getOrder fetches pages of 20 through
 * RequestHelper, regroups each order's products by pinpaiid and sets their postage before the
 * adapters draw them. Payment runs through buyProduct and the ActivityPaySelecter round trip, and
 * a payment, receipt confirmation or detail result reloads a tab.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.activity.ActivityPaySelecter;
import com.Valvifen.Siren.activity.LogisticsInfoActivity;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.telecom.Telecom;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.alipay.android.AlipayPay.PayCallback;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView2;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * The same state code indexes everything per tab: -1 all, 0 waiting payment, 1 waiting receipt, 2
 * success, 3 cancelled. getOrder, listViewOf, isShowNoData and setCurrentItem each map that code
 * to the tab's list view, array and adapter in the same if-chain, so a new tab needs a branch in
 * each of them.
 */
public class CommonOrder extends BaseFragment {
	private XListView2 mWaitPayListView = null;// 待付款
	private XListView2 mStayOrderListView = null;// 待收货
	private XListView2 mSuccessOrderListView = null;// 成功订单
	private XListView2 mCancelOrderListView = null;// 已取消

	private RelativeLayout mHeaderLayoutView = null;
	private ProgressLayoutView mProgressLayoutView = null;
	private ArrayList<OrderObj> mAllOrderArray = new ArrayList<OrderObj>(); // 订单
	private OrderObjAdapter mAllOrderAdapter = null;
	private ArrayList<OrderObj> mWaitPayArray = new ArrayList<OrderObj>(); // 订单
	private OrderObjAdapter mWaitPayAdapter = null;
	private ArrayList<OrderObj> mStayOrderArray = new ArrayList<OrderObj>(); // 订单
	private OrderObjAdapter mStayOrderAdapter = null;
	private ArrayList<OrderObj> mSuccessOrderArray = new ArrayList<OrderObj>(); // 订单
	private OrderObjAdapter mSuccessOrderAdapter = null;
	private ArrayList<OrderObj> mCancelOrderArray = new ArrayList<OrderObj>(); // 订单
	private OrderObjAdapter mCancelOrderAdapter = null;

	/**
	 * Both formats are used only from OrderObjAdapter.getView on the UI thread, which matters
	 * because SimpleDateFormat instances keep internal state between calls.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * The order that the next payment or detail screen acts on. Every click handler assigns it
	 * before calling buyProduct or jumpActivityOrderDetail, and both of those read it without a
	 * null check.
	 */
	private OrderObj mCurrOrderObj;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: the pay
	 * method selector returns with SELECT_PAY_WHICH, and the order detail screen returns with
	 * REFRESSH_DATA.
	 */
	private static final int SELECT_PAY_WHICH = 4;
	private static final int REFRESSH_DATA = 5;
	private RelativeLayout mRelnodata = null;
	/**
	 * Chooses the payment path in buyProduct: 1 is AlipayPay, 2 is WXPay, 3 is Telecom, and any
	 * other value opens ActivityPaySelecter. It is set only from the selector's result and goes
	 * back to -1 at the end of every buyProduct call, so each new payment asks for a method again.
	 */
	private int mWhichPay = -1;
	private TextView mTitle;
	private XListView2 mAllOrderListView;
	private Button btnAllOrder, btnWaitPay, btnStayOrder, btnComplete, btnCancle;
	private ImageView filter, imgclose;
	private View all_order_pop;
	/**
	 * Public static value read in onResume, where 0 reloads the current tab and resets it to the
	 * idle value -10000. onCreateView also restores -10000, so a value left over from an earlier
	 * view does not trigger a reload.
	 */
	public static int WXPAY_RESULT_STATE = -10000;
	/**
	 * The selected tab's state code, from -1 to 3. onViewCreated uses it to pick the first tab,
	 * and payment and detail results use it to choose which tab to reload. Filter taps set it at
	 * once, before the tab content changes.
	 */
	private int mCurrentItem = 0;
	private LinearLayout all_choice_layout = null;
	/**
	 * One flag per tab, set the first time setCurrentItem loads that tab. After that, a filter tap
	 * on the tab only swaps list visibility and rechecks the empty view, with no new request;
	 * pull-to-refresh is then the only way to reload it.
	 */
	private boolean mAll = false;
	private boolean mNopay = false;
	private boolean mReceived = false;
	private boolean mSuccess = false;
	private boolean mCancel = false;
	private CartFragment.FragmentCallBack mCallBack;
	/**
	 * True only until the first successful order response in this fragment, on any tab. This keeps
	 * the very first load silent when it is empty, while later empty pages show the "no more data"
	 * toast.
	 */
	private boolean bFirst = true;
	/**
	 * State code of the most recent getOrder call. The AlipayPay success callback reloads this
	 * tab, which is the last one requested and not necessarily mCurrentItem.
	 */
	private int mState = 0;

	public CommonOrder() {
	}

	/**
	 * The callback is notified in onDestroyView; the no-argument constructor leaves it null, so
	 * nothing is notified.
	 */
	public CommonOrder(CartFragment.FragmentCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_all_order, container, false);
		WXPAY_RESULT_STATE = -10000;
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		setCurrentItem(mCurrentItem);
	}

	/**
	 * Only stores the tab code. It takes effect when onViewCreated calls setCurrentItem, so it
	 * must be called before the view is created to choose the starting tab.
	 */
	protected void setCurrentIndex(int currentItem) {

		mCurrentItem = currentItem;

	}

	private void showView(int state) {

		isShowNoData(state);
	}

	/**
	 * For a known code: set the title, hide all lists, start a first load from offset 0 that
	 * clears the tab's array, mark the tab as loaded and show its list. getOrder is asynchronous,
	 * so the list is already visible when onFinish checks the empty view. Codes 0 and 1 also set
	 * the filter button backgrounds here; for the others the filter click handlers set them. An
	 * unknown code changes nothing.
	 */
	private void setCurrentItem(int item) {
		if (item == -1) {
			mTitle.setText("全部订单");
			resetTab();
			getOrder(-1, true, true);
			mAll = true;
			mAllOrderListView.setVisibility(View.VISIBLE);
			mCurrentItem = -1;
		} else if (item == 0) {
			mTitle.setText("待付款");
			resetTab();
			getOrder(0, true, true);
			mNopay = true;
			mWaitPayListView.setVisibility(View.VISIBLE);
			btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
			btnWaitPay.setBackgroundResource(R.drawable.layout_selectored);
			btnStayOrder.setBackgroundResource(R.drawable.layout_selector);
			btnComplete.setBackgroundResource(R.drawable.layout_selector);
			btnCancle.setBackgroundResource(R.drawable.layout_selector);
			mCurrentItem = 0;
		} else if (item == 1) {
			mTitle.setText("待收货");
			resetTab();
			getOrder(1, true, true);
			mReceived = true;
			mStayOrderListView.setVisibility(View.VISIBLE);
			btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
			btnWaitPay.setBackgroundResource(R.drawable.layout_selector);
			btnStayOrder.setBackgroundResource(R.drawable.layout_selectored);
			btnComplete.setBackgroundResource(R.drawable.layout_selector);
			btnCancle.setBackgroundResource(R.drawable.layout_selector);
			mCurrentItem = 1;
		} else if (item == 2) {
			mTitle.setText("成功订单");
			resetTab();
			getOrder(2, true, true);
			mSuccess = true;
			mSuccessOrderListView.setVisibility(View.VISIBLE);
			mCurrentItem = 2;
		} else if (item == 3) {
			mTitle.setText("已取消");
			resetTab();
			getOrder(3, true, true);
			mCancel = true;
			mCancelOrderListView.setVisibility(View.VISIBLE);
			mCurrentItem = 3;
		}
	}

	/**
	 * isFirst picks the full progress counter (increaseProgressRef) over the lighter layout
	 * counter, and onFinish releases the same one, so the two calls must stay paired. isHeader
	 * true requests from offset 0 and clears the tab's array on success. isHeader false appends
	 * from the array's current size; for example, with 40 orders in the waiting-payment tab, load
	 * more asks for offset 40 with limit 20.
	 */
	private void getOrder(final int state, final boolean isFirst, final boolean isHeader) {
		mState = state;
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}

		int offset = 0;
		if (!isHeader) {
			if (state == -1) {
				offset = mAllOrderArray.size();
			} else if (state == 0) {
				offset = mWaitPayArray.size();
			} else if (state == 1) {
				offset = mStayOrderArray.size();
			} else if (state == 2) {
				offset = mSuccessOrderArray.size();
			} else if (state == 3) {
				offset = mCancelOrderArray.size();
			}
		}
		RequestHelper.getOrder(mContext, state, offset, 20, new AsyncHttpResponseHandler() {
			// Set from the tab state, so onFinish stops the list's refresh or load-more indicator
			// whichever way the request ends.
			private XListView2 orderObjListView = listViewOf(state);

			@Override
			public void onSuccess(String content) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(content);
					// RetCode 0 means success. Any other code goes to CommUtils.makeToast and
					// leaves the arrays unchanged. A parse error, including a missing RetCode or
					// orders node, is caught and printed, and onFinish still runs afterwards.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode ordersJn = jn.findValue("orders");
						OrderObj resultArray[] = om.readValue(ordersJn.toString(), OrderObj[].class);
						ArrayList<OrderObj> orderObjArray = null;
						OrderObjAdapter orderObjAdapter = null;
						// Picks the tab's array, adapter and list for this state. An unknown state
						// leaves them null, so the clear, add or notify below throws into the
						// catch.
						if (state == -1) {
							orderObjArray = mAllOrderArray;
							orderObjAdapter = mAllOrderAdapter;
							orderObjListView = mAllOrderListView;
						} else if (state == 0) {
							orderObjArray = mWaitPayArray;
							orderObjAdapter = mWaitPayAdapter;
							orderObjListView = mWaitPayListView;
						} else if (state == 1) {
							orderObjArray = mStayOrderArray;
							orderObjAdapter = mStayOrderAdapter;
							orderObjListView = mStayOrderListView;
						} else if (state == 2) {
							orderObjArray = mSuccessOrderArray;
							orderObjAdapter = mSuccessOrderAdapter;
							orderObjListView = mSuccessOrderListView;
						} else if (state == 3) {
							orderObjArray = mCancelOrderArray;
							orderObjAdapter = mCancelOrderAdapter;
							orderObjListView = mCancelOrderListView;
						}
						// Clearing happens only after the response has parsed, so a failed refresh
						// keeps the old rows on screen.
						if (isHeader) {
							orderObjArray.clear();
						}
						// Null entries in the response are skipped. For every other order, the
						// product list is rebuilt so that products with the same getPinpaiid sit
						// next to each other, and each group's postage is set from the group
						// total.
						for (OrderObj orderObj : resultArray) {
							if (orderObj != null) {
								if (orderObj.getProductids() != null && orderObj.getProductids().size() > 0) {
									ArrayList<Productids> tempArr = new ArrayList<Productids>();
									ArrayList<Productids> al = orderObj.getProductids();// 循环商家
									// Walks the products in order. A product already flagged by
									// setHideEqualPinPai(true) belongs to an earlier group and
									// does not start a new one; it reaches tempArr only as a
									// member of that group.
									for (int k = 0; k < al.size(); k++) {
										ArrayList<Productids> temp = new ArrayList<Productids>();
										if (!al.get(k).isHideEqualPinPai()) {// 判断是否符合品牌
											double tempPrice = al.get(k).getPrice() * al.get(k).getCount();// 初始价格,比较价格，并查出同一品牌邮费
											temp.add(al.get(k));// 初始品牌添加
											// Pulls every later product with the same getPinpaiid
											// into this group, adds its price times count to
											// tempPrice and flags it. Products whose ids are A, B,
											// A in that order therefore end up as A, A, B in
											// tempArr.
											for (int i = k + 1; i < al.size(); i++) {
												if (i == al.size() | al.get(k).getPinpaiid() != al.get(i).getPinpaiid()) {
													continue;// 品牌不等直接跳过
												} else {
													double doubleValue = (double) al.get(i).getPrice();// 取价格用来比较
													tempPrice += al.get(i).getCount() * doubleValue;// 相同品牌总和
													al.get(i).setHideEqualPinPai(true);// 标记合并过的
													temp.add(al.get(i));
												}
											}// 层次结束,fro(i)
											// A group total of 99 or more gives every item postage
											// 0. Otherwise only the group's first item gets a
											// postage (0 when the order's getZt() is 1, else 8)
											// and the loop stops, leaving the others as parsed.
											// Example: A at 50×1 and C at 30×2 total 110, so both
											// get 0; B at 20×1 totals 20 and, with getZt() 0, gets
											// 8.
											for (int j = 0; j < temp.size(); j++) {
												if (tempPrice >= 99) {
													temp.get(j).setPostage(0.0);
												} else if (orderObj.getZt() == 1) {
													temp.get(j).setPostage(0.0);
													break;
												} else {
													temp.get(j).setPostage(8.0);
													break;
												}

											}
											tempArr.addAll(temp);
										}
									}
									// Orders with a null or empty product list skip the regrouping
									// and keep their list as it was.
									orderObj.setProductids(tempArr);
								}
								orderObjArray.add(orderObj);
							}
						}
						// The adapters hold these same ArrayList instances, so this redraw shows
						// the cleared or appended rows.
						orderObjAdapter.notifyDataSetChanged();
						// An empty page shows the "no more data" toast, except on the first
						// response, where bFirst is still true.
						if (resultArray == null || resultArray.length <= 0) {
							if (!bFirst) {
								CommUtils.makeToast(SirenApplication.getContext(),
										getString(R.string.nomoredata));
							}

						}
						bFirst = false;
						// Load more is switched back on for the tab's list after every successful
						// page, including an empty one.
						if (state == -1) {
							mAllOrderListView.setPullLoadEnable(true);
						} else if (state == 0) {
							mWaitPayListView.setPullLoadEnable(true);
						} else if (state == 1) {

							mStayOrderListView.setPullLoadEnable(true);
						} else if (state == 2) {
							mSuccessOrderListView.setPullLoadEnable(true);
						} else if (state == 3) {
							mCancelOrderListView.setPullLoadEnable(true);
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
				if (orderObjListView != null) {
					if (isHeader) {
						orderObjListView.stopRefresh();
					} else {
						orderObjListView.stopLoadMore();
					}
				}
				if (isFirst) {
					mProgressLayoutView.decreaseProgressRef();
				} else {
					mProgressLayoutView.decreaseProgressLayoutRef();
				}
				showView(state);
			}

		});
	}

	/**
	 * Maps a state code to its list view. Codes outside -1 to 3 give null, which the request
	 * handler's onFinish checks before stopping the indicator.
	 */
	private XListView2 listViewOf(int state) {
		if (state == -1) {
			return mAllOrderListView;
		} else if (state == 0) {
			return mWaitPayListView;
		} else if (state == 1) {
			return mStayOrderListView;
		} else if (state == 2) {
			return mSuccessOrderListView;
		} else if (state == 3) {
			return mCancelOrderListView;
		}
		return null;
	}

	/**
	 * Shows mRelnodata when the tab's array is empty and hides it otherwise, but only while that
	 * tab's list is visible. A late response for a tab the user has already left therefore does
	 * not touch the shared empty view.
	 */
	private void isShowNoData(int state) {
		if (state == -1) {
			if (mAllOrderListView.getVisibility() == View.VISIBLE) {
				if (mAllOrderArray == null || mAllOrderArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (state == 0) {
			if (mWaitPayListView.getVisibility() == View.VISIBLE) {
				if (mWaitPayArray == null || mWaitPayArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (state == 1) {
			if (mStayOrderListView.getVisibility() == View.VISIBLE) {
				if (mStayOrderArray == null || mStayOrderArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (state == 2) {
			if (mSuccessOrderListView.getVisibility() == View.VISIBLE) {
				if (mSuccessOrderArray == null || mSuccessOrderArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		} else if (state == 3) {
			if (mCancelOrderListView.getVisibility() == View.VISIBLE) {
				if (mCancelOrderArray == null || mCancelOrderArray.size() <= 0) {
					mRelnodata.setVisibility(View.VISIBLE);
				} else {
					mRelnodata.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Hides all five lists; each caller then makes exactly one of them visible.
	 */
	private void resetTab() {
		mAllOrderListView.setVisibility(View.GONE);
		mWaitPayListView.setVisibility(View.GONE);
		mStayOrderListView.setVisibility(View.GONE);
		mSuccessOrderListView.setVisibility(View.GONE);
		mCancelOrderListView.setVisibility(View.GONE);
	}

	/**
	 * Looks up the views and gives each list pull refresh and load more, with listeners that call
	 * getOrder(state, false, header). Pulling down reloads from offset 0 and pulling up appends.
	 * The same header layout is added to all five lists. mProgressLayoutView is looked up last, so
	 * getOrder must not run until this method returns.
	 */
	private void initView() {
		RelativeLayout rl_background = (RelativeLayout) mView.findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(Color.WHITE);

		mWaitPayListView = (XListView2) mView.findViewById(R.id.pay_list);
		mStayOrderListView = (XListView2) mView.findViewById(R.id.confirm_list);
		mSuccessOrderListView = (XListView2) mView.findViewById(R.id.review_list);
		mCancelOrderListView = (XListView2) mView.findViewById(R.id.cancel_list);
		mAllOrderListView = (XListView2) mView.findViewById(R.id.all_order_list);
		filter = (ImageView) mView.findViewById(R.id.filter);
		all_choice_layout = (LinearLayout) mView.findViewById(R.id.all_choice_layout);
		all_order_pop = mView.findViewById(R.id.all_order_pop);
		all_order_pop.setBackgroundColor(Color.WHITE);
		mHeaderLayoutView = (RelativeLayout) mView.findViewById(R.id.header_layout);
		mTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
		btnAllOrder = (Button) mView.findViewById(R.id.btnAllOrder);
		btnWaitPay = (Button) mView.findViewById(R.id.btnWaitPay);
		btnStayOrder = (Button) mView.findViewById(R.id.btnStayOrder);
		btnComplete = (Button) mView.findViewById(R.id.btnComplete);
		btnCancle = (Button) mView.findViewById(R.id.btnCancle);
		imgclose = (ImageView) mView.findViewById(R.id.imgclose);
		mAllOrderListView.addHeaderView(mHeaderLayoutView);
		mWaitPayListView.addHeaderView(mHeaderLayoutView);
		mStayOrderListView.addHeaderView(mHeaderLayoutView);
		mSuccessOrderListView.addHeaderView(mHeaderLayoutView);
		mCancelOrderListView.addHeaderView(mHeaderLayoutView);
		// Tapping the backdrop around the popup closes it without changing the tab.
		all_choice_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPhotoPopupWindow(null);
			}
		});
		initFilter();
		ImageView back = (ImageView) mView.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				detach(true);
			}
		});
		mAllOrderListView.setPullLoadEnable(true);
		mAllOrderListView.setPullRefreshEnable(true);
		// The selectorPay overrides differ per tab: the all and waiting-payment adapters pay
		// through buyProduct, the waiting-receipt and cancelled adapters open ActivityPaySelecter,
		// and the success adapter does nothing. The pay button in getView calls buyProduct
		// directly.
		mAllOrderAdapter = new OrderObjAdapter(mContext, mAllOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				buyProduct();
			}
		};
		mAllOrderListView.setAdapter(mAllOrderAdapter);
		mAllOrderListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrder(-1, false, true);
			}

			@Override
			public void onLoadMore() {
				getOrder(-1, false, false);
			}
		});

		mWaitPayListView.setPullLoadEnable(true);
		mWaitPayListView.setPullRefreshEnable(true);
		mWaitPayAdapter = new OrderObjAdapter(mContext, mWaitPayArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				buyProduct();
			}
		};
		mWaitPayListView.setAdapter(mWaitPayAdapter);
		mWaitPayListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrder(0, false, true);
			}

			@Override
			public void onLoadMore() {
				getOrder(0, false, false);
			}
		});

		mStayOrderListView.setPullLoadEnable(true);
		mStayOrderListView.setPullRefreshEnable(true);
		mStayOrderAdapter = new OrderObjAdapter(mContext, mStayOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				Intent intent = new Intent(mContext, ActivityPaySelecter.class);
				intent.putExtra("SELECT_PAY_WHICH", mWhichPay);
				startActivityForResult(intent, SELECT_PAY_WHICH);
			}
		};
		mStayOrderListView.setAdapter(mStayOrderAdapter);
		mStayOrderListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrder(1, false, true);
			}

			@Override
			public void onLoadMore() {

				getOrder(1, false, false);
			}
		});

		mSuccessOrderListView.setPullLoadEnable(true);
		mSuccessOrderListView.setPullRefreshEnable(true);
		mSuccessOrderAdapter = new OrderObjAdapter(mContext, mSuccessOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {

			}
		};
		mSuccessOrderListView.setAdapter(mSuccessOrderAdapter);
		mSuccessOrderListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrder(2, false, true);
			}

			@Override
			public void onLoadMore() {
				getOrder(2, false, false);
			}
		});

		mCancelOrderListView.setPullLoadEnable(true);
		mCancelOrderListView.setPullRefreshEnable(true);
		mCancelOrderAdapter = new OrderObjAdapter(mContext, mCancelOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				Intent intent = new Intent(mContext, ActivityPaySelecter.class);
				intent.putExtra("SELECT_PAY_WHICH", mWhichPay);
				startActivityForResult(intent, SELECT_PAY_WHICH);
			}
		};
		mCancelOrderListView.setAdapter(mCancelOrderAdapter);
		mCancelOrderListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				getOrder(3, false, true);
			}

			@Override
			public void onLoadMore() {
				getOrder(3, false, false);
			}
		});

		// The filter icon opens the tab popup; the buttons inside it are wired in initFilter.
		filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoPopupWindow();
			}
		});
		mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
	}

	/**
	 * Sends both the order id and the whole serialized order. A RESULT_OK return reloads the
	 * current tab in onActivityResult. mCurrOrderObj must be set before this is called.
	 */
	private void jumpActivityOrderDetail() {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", mCurrOrderObj.getOrderid());
		bundle.putSerializable("order", mCurrOrderObj);
		intent.putExtras(bundle);
		startActivityForResult(intent, REFRESSH_DATA);
	}

	/**
	 * Example: the first tap, with mWhichPay -1, opens the selector. If the selector returns
	 * RESULT_OK with 2, onActivityResult sets mWhichPay to 2 and calls buyProduct again, which
	 * starts WXPay and resets mWhichPay to -1.
	 */
	private void buyProduct() {
		if (mWhichPay == 1) {
			new AlipayPay(mContext, mCurrOrderObj, new PayCallback() {
				@Override
				public void setOnPayResult(String memo, int resultStatus) {
					if (resultStatus == 4000) {
						CommUtils.makeToast(mContext, "支付失败");
					} else if (resultStatus == 9000) {
						CommUtils.makeToast(mContext, "支付成功");
						getOrder(mState, true, true);
					} else if (resultStatus == 8000) {
						CommUtils.makeToast(mContext, "正在处理中...");
					} else if (resultStatus == 6002) {
						CommUtils.makeToast(mContext, "网络连接出错!");
					}
				}
			});
		} else if (mWhichPay == 2) {
			// Nothing reloads here; onResume reloads the tab when WXPAY_RESULT_STATE is 0.
			WXPay wxPay = new WXPay(mContext, mCurrOrderObj);
			wxPay.start();
		} else if (mWhichPay == 3) {
			new Telecom(mContext ,mCurrOrderObj);
		} else {
			Intent intent = new Intent(mContext, ActivityPaySelecter.class);
			intent.putExtra("SELECT_PAY_WHICH", mWhichPay);
			startActivityForResult(intent, SELECT_PAY_WHICH);
		}
		mWhichPay = -1;
	}

	/**
	 * Shows a dialog that cannot be cancelled by tapping outside it; its single button dismisses
	 * it and nothing else happens.
	 */
	void xiajia() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("亲,商品已下架");
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * After the user confirms, sends confirmOrder for the id while holding the layout progress
	 * counter until onFinish. On RetCode 0 it lowers the "add_order_stay" count in shared
	 * preferences by one, starting from 0 when the key is absent, and reloads tab 1 from the top.
	 * The cancel button closes the dialog without sending a request.
	 */
	private void confirmDialog(final String orderid, final TextView actionView) {
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否确认收货？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mProgressLayoutView.increaseProgressLayoutRef();
						RequestHelper.confirmOrder(mContext, orderid, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								try {
									ObjectMapper om = new ObjectMapper();
									JsonNode jn = om.readTree(content);
									int retCode = jn.findValue("RetCode").asInt();
									if (retCode == 0) {
										CommUtils.makeToast(mContext, "确认收货成功");
										int countOrderStay = mSharedPreferences.getInt("add_order_stay", 0);
										countOrderStay--;
										mSharedPreferences.edit().putInt("add_order_stay", countOrderStay).commit();
										getOrder(1, true, true);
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
								mProgressLayoutView.decreaseProgressLayoutRef();
							}
						});

					}

				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case SELECT_PAY_WHICH:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			mWhichPay = intent.getIntExtra("SELECT_PAY_WHICH", -1);
			buyProduct();
			// falls through
		case REFRESSH_DATA:
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			getOrder(mCurrentItem, true, true);
			// falls through
		case 1000:
			if (resultCode == Activity.RESULT_OK) {
				getOrder(mCurrentItem, true, true);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		switch (WXPAY_RESULT_STATE) {
		case 0:
			getOrder(mCurrentItem, true, true);
			WXPAY_RESULT_STATE = -10000;
			break;
		}
		super.onResume();

	}

	/**
	 * The first character gets size sSize and the rest gets size, both in dp because the flag is
	 * true, and the whole text takes colorString. Example: "X3" with 12 and 16 shows "X" at 12dp
	 * and "3" at 16dp. An empty str gets zero-length spans. colorString must be accepted by
	 * Color.parseColor or the call throws.
	 */
	private SpannableStringBuilder getPriceFormat(String str, int sSize, int size, String colorString) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		if (str.length() >= 1) {
			style.setSpan(new AbsoluteSizeSpan(sSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置文字大小
			style.setSpan(new AbsoluteSizeSpan(size, true), 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置文字的前景色
			style.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			style.setSpan(new AbsoluteSizeSpan(sSize, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置文字大小
			style.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置文字的前景色
		}

		return style;
	}

	/**
	 * Each filter button highlights itself and sets mCurrentItem as soon as it is tapped, then
	 * closes the popup; the tab switch waits for the close animation's onAnimationEnd. A tab not
	 * loaded yet hides the empty view and calls setCurrentItem, which fetches. A tab already
	 * loaded whose list is hidden is only shown, with its empty state rechecked and no request.
	 */
	public void initFilter() {
		btnAllOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissPhotoPopupWindow(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (!mAll) {
							mRelnodata.setVisibility(View.GONE);
							setCurrentItem(-1);
						} else {

							if (mAllOrderListView.getVisibility() == View.GONE) {
								resetTab();
								mAllOrderListView.setVisibility(View.VISIBLE);
								isShowNoData(-1);
							}
						}
					}
				});
				btnAllOrder.setBackgroundResource(R.drawable.layout_selectored);
				btnWaitPay.setBackgroundResource(R.drawable.layout_selector);
				btnStayOrder.setBackgroundResource(R.drawable.layout_selector);
				btnComplete.setBackgroundResource(R.drawable.layout_selector);
				btnCancle.setBackgroundResource(R.drawable.layout_selector);
				mCurrentItem = -1;
			}
		});
		btnWaitPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissPhotoPopupWindow(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (!mNopay) {
							mRelnodata.setVisibility(View.GONE);
							setCurrentItem(0);
						} else {
							if (mWaitPayListView.getVisibility() == View.GONE) {
								resetTab();
								mWaitPayListView.setVisibility(View.VISIBLE);
								isShowNoData(0);
							}

						}
					}
				});
				mCurrentItem = 0;
				btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
				btnWaitPay.setBackgroundResource(R.drawable.layout_selectored);
				btnStayOrder.setBackgroundResource(R.drawable.layout_selector);
				btnComplete.setBackgroundResource(R.drawable.layout_selector);
				btnCancle.setBackgroundResource(R.drawable.layout_selector);
			}
		});
		btnStayOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissPhotoPopupWindow(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (!mReceived) {
							mRelnodata.setVisibility(View.GONE);
							setCurrentItem(1);
						} else {
							if (mStayOrderListView.getVisibility() == View.GONE) {
								resetTab();
								mStayOrderListView.setVisibility(View.VISIBLE);
								isShowNoData(1);
							}
						}
					}
				});
				mCurrentItem = 1;
				btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
				btnWaitPay.setBackgroundResource(R.drawable.layout_selector);
				btnStayOrder.setBackgroundResource(R.drawable.layout_selectored);
				btnComplete.setBackgroundResource(R.drawable.layout_selector);
				btnCancle.setBackgroundResource(R.drawable.layout_selector);
			}
		});
		btnComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissPhotoPopupWindow(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (!mSuccess) {
							mRelnodata.setVisibility(View.GONE);
							setCurrentItem(2);
						} else {

							if (mSuccessOrderListView.getVisibility() == View.GONE) {
								resetTab();
								mSuccessOrderListView.setVisibility(View.VISIBLE);
								isShowNoData(2);
							}
						}
					}
				});
				mCurrentItem = 2;
				btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
				btnWaitPay.setBackgroundResource(R.drawable.layout_selector);
				btnStayOrder.setBackgroundResource(R.drawable.layout_selector);
				btnComplete.setBackgroundResource(R.drawable.layout_selectored);
				btnCancle.setBackgroundResource(R.drawable.layout_selector);
			}
		});
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissPhotoPopupWindow(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						if (!mCancel) {
							mRelnodata.setVisibility(View.GONE);
							setCurrentItem(3);
						} else {
							if (mCancelOrderListView.getVisibility() == View.GONE) {
								resetTab();
								mCancelOrderListView.setVisibility(View.VISIBLE);
								isShowNoData(3);
							}
						}
					}
				});
				mCurrentItem = 3;
				btnAllOrder.setBackgroundResource(R.drawable.layout_selector);
				btnWaitPay.setBackgroundResource(R.drawable.layout_selector);
				btnStayOrder.setBackgroundResource(R.drawable.layout_selector);
				btnComplete.setBackgroundResource(R.drawable.layout_selector);
				btnCancle.setBackgroundResource(R.drawable.layout_selectored);
			}
		});
		imgclose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPhotoPopupWindow(null);
			}
		});
	}

	/**
	 * Shows the popup with the slide-in animation and makes the backdrop visible.
	 */
	private void showPhotoPopupWindow() {

		all_order_pop.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.cart_pop_up_in);
		all_order_pop.setAnimation(animation);
		setBackgroundBlack(all_choice_layout, 0);
	}

	/**
	 * An id of 0 shows the view, 1 hides it, and any other value leaves it as it is.
	 */
	public void setBackgroundBlack(View view, int id) {
		switch (id) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Hides the backdrop and the popup at once, with the exit animation set on the popup. The
	 * optional listener is attached to that animation, and the filter buttons rely on its
	 * onAnimationEnd to switch tabs; with null, the popup only closes.
	 */
	private void dismissPhotoPopupWindow(AnimationListener listener) {
		setBackgroundBlack(all_choice_layout, 1);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.cart_pop_down_out);
		all_order_pop.setAnimation(animation);
		all_order_pop.setVisibility(View.GONE);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}

	}

	/**
	 * Draws one row per order. It shares its ArrayList with the fragment, so the fragment's
	 * changes followed by notifyDataSetChanged are what it shows. getItem returns the position,
	 * not the order. Each subclass supplies selectorPay for its tab.
	 */
	private abstract class OrderObjAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<OrderObj> orderObjArray = null;

		public OrderObjAdapter(Context context, ArrayList<OrderObj> orderObjArray) {
			this.context = context.getApplicationContext();
			this.orderObjArray = orderObjArray;
		}

		@Override
		public int getCount() {
			return orderObjArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class GViewHolder {
			TextView realPriceView = null; // 总的价格
			TextView timeView = null; // 更新时间
			Button actionView = null;
			RelativeLayout infoLayoutView = null;
			BounceListView productidsListView = null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder = null;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.order_item_new, null, false);
				holder.realPriceView = (TextView) convertView.findViewById(R.id.orderIdTv);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.actionView = (Button) convertView.findViewById(R.id.actionBtn);
				holder.infoLayoutView = (RelativeLayout) convertView.findViewById(R.id.infoLayoutView);
				holder.productidsListView = (BounceListView) convertView.findViewById(R.id.productids_list);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			final OrderObj orderObj = orderObjArray.get(position);

			// The shown total is price plus postage minus yhprice, computed in BigDecimal from
			// each double's decimal text. For example, 99.9 + 8.0 - 10.0 gives exactly 97.9 with
			// no binary rounding tail. A result of 0 or below shows ￥0.
			BigDecimal a1 = new BigDecimal(Double.toString(orderObj.getPrice()));
			BigDecimal b1 = new BigDecimal(Double.toString(orderObj.getPostage()));
			BigDecimal c1 = new BigDecimal(Double.toString(orderObj.getYhprice()));
			double m = a1.add(b1).subtract(c1).doubleValue();
			if (m <= 0) {
				holder.realPriceView.setText(getPriceFormat("￥" + 0, 15, 15, "#e1231e"));
			} else {
				holder.realPriceView.setText(getPriceFormat("￥" + m, 15, 15, "#e1231e"));
			}
			try {
				// The parse and format patterns are the same, so this only normalizes the text. On
				// ParseException the server's time text is shown as it is.
				holder.timeView.setText(toSdf.format(fromSdf.parse(orderObj.getTime())));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.timeView.setText(orderObj.getTime());
			}
			// State 0 shows an enabled pay button whose click sets mCurrOrderObj and calls
			// buyProduct. The button is then hidden when the product list is null or empty, or
			// when any product's getIs_sj() is not "0". Example: values "0" and "1" give one
			// match, so the button is hidden; all "0" keeps it shown.
			if (orderObj.getOrderstate() == 0) {
				holder.actionView.setText("");
				holder.actionView.setEnabled(true);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_true);
				holder.actionView.setText("立即支付");
				ColorStateList csl = getResources().getColorStateList(R.color.pay_color);
				holder.actionView.setTextColor(csl);
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						mCurrOrderObj = null;
						mCurrOrderObj = orderObj;
						buyProduct();
					}
				});
				List<Productids> list = orderObj.getProductids();
				if (list != null && list.size() > 0) {
					// The select maps each item to itself, so only the size of the filtered list
					// matters.
					List<Productids> mList = Linq4j.asEnumerable(list)
							.where(new Predicate1<Productids>() {

								@Override
								public boolean apply(Productids item) {
									return !"0".equals(item.getIs_sj());
								}
							}).select(new Function1<Productids, Productids>() {

								@Override
								public Productids apply(Productids item) {
									return item;
								}
							}).toList();
					if (mList.size() > 0) {
						holder.actionView.setVisibility(View.GONE);
					}
				} else {
					holder.actionView.setVisibility(View.GONE);
				}

			} else if (orderObj.getOrderstate() == 1) {
				// States 1, 2, 4, 5, 6, 7 and 23 show only a disabled label.
				holder.actionView.setText("已付款");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 2) {

				holder.actionView.setText("正在备货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));

			} else if (orderObj.getOrderstate() == 3) {
				// State 3 shows a disabled label when getZt() is 1. Otherwise the button is
				// enabled and opens confirmDialog for this order's id.
				if (orderObj.getZt() == 1) {
					holder.actionView.setText("已发货");
					holder.actionView.setVisibility(View.VISIBLE);
					holder.actionView.setEnabled(false);
					holder.actionView.setTextColor(Color.parseColor("#4B255B"));
					holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				} else {
					holder.actionView.setVisibility(View.VISIBLE);
					holder.actionView.setEnabled(true);
					holder.actionView.setText("确认收货");
					holder.actionView.setBackgroundResource(R.drawable.btn_enable_true);
					ColorStateList csl = getResources().getColorStateList(R.color.pay_color);
					holder.actionView.setTextColor(csl);
					final GViewHolder holder1 = holder;
					holder.actionView.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							confirmDialog(orderObj.getOrderid(), holder1.actionView);
						}
					});
				}

			} else if (orderObj.getOrderstate() == 4) {
				holder.actionView.setText("已取消");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 5) {
				holder.actionView.setText("退货状态");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 6) {
				holder.actionView.setText("已收到货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 7) {
				holder.actionView.setText("退货完成");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 23) {
				holder.actionView.setText("处理中");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else {
				// Any other state hides the button with INVISIBLE, which keeps its space in the
				// row.
				holder.actionView.setVisibility(View.INVISIBLE);
			}

			holder.timeView.setVisibility(View.VISIBLE);
			// A new ProductidsAdapter is created on every bind. Tapping a product row or the info
			// layout sets mCurrOrderObj first, because jumpActivityOrderDetail reads it.
			ProductidsAdapter productidsAdapter = new ProductidsAdapter(context, orderObj);
			holder.productidsListView.setAdapter(productidsAdapter);
			holder.productidsListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
					mCurrOrderObj = orderObj;
					jumpActivityOrderDetail();
				}
			});
			holder.infoLayoutView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrOrderObj = orderObj;
					jumpActivityOrderDetail();
				}
			});
			return convertView;
		}

		public abstract void selectorPay(OrderObj orderObj);

	}

	/**
	 * Draws the products of one order, in the grouped order that getOrder produced. getCount reads
	 * getProductids().size() directly, so it needs a non-null list.
	 */
	private class ProductidsAdapter extends BaseAdapter {
		private Context context = null;
		private OrderObj orderObj = null;

		public ProductidsAdapter(Context context, OrderObj orderObj) {
			this.context = context.getApplicationContext();
			this.orderObj = orderObj;
		}

		@Override
		public int getCount() {
			return orderObj.getProductids().size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.productid_item_new, null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.pinpaiView = (TextView) convertView.findViewById(R.id.tvPinPai);
				holder.colornameView = (TextView) convertView.findViewById(R.id.colorname);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.pinpai_bottom_line = convertView.findViewById(R.id.pinpai_bottom_line);
				holder.pinpai_bottom_dashed = convertView.findViewById(R.id.pinpai_bottom_dashed);
				holder.pinpai_top_line = convertView.findViewById(R.id.pinpai_top_line);
				holder.postage = (TextView) convertView.findViewById(R.id.postage);
				holder.viewWuLiuTopLine = convertView.findViewById(R.id.viewWuLiuTopLine);
				holder.viewWuLiuBottomLine = convertView.findViewById(R.id.viewWuLiuBottomLine);
				holder.wuliuBtn = (TextView) convertView.findViewById(R.id.wuliuBtn);
				holder.ivZiTi = (ImageView) convertView.findViewById(R.id.ivZiTi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Productids productids = orderObj.getProductids().get(position);
			ImageLoaderUtil.loadNetImage(productids.getImage(), holder.imageView);
			if (StringUtil.isEmpty(productids.getTitle())) {
				holder.title.setText("");
			} else {
				holder.title.setText(productids.getTitle());
			}
			// Flagged products are later members of a pinpaiid group, so their header, top and
			// bottom lines and postage are hidden, and a dashed divider shows in states 0, 1, 2
			// and 4. The group's first product shows the header and its postage: 8.0 shows as "运费:
			// 8.0", and 0 or below as the free-postage text.
			if (productids.isHideEqualPinPai()) {
				if (orderObj.getOrderstate() == 0 || orderObj.getOrderstate() == 1 || orderObj.getOrderstate() == 2
						|| orderObj.getOrderstate() == 4) {
					holder.pinpai_bottom_dashed.setVisibility(View.VISIBLE);
				}
				holder.pinpai_bottom_line.setVisibility(View.GONE);
				holder.pinpaiView.setVisibility(View.GONE);
				holder.pinpai_top_line.setVisibility(View.GONE);
				holder.postage.setVisibility(View.GONE);
			} else {
				if (StringUtil.isEmpty(productids.getPinpai())) {
					holder.pinpaiView.setText("");
				} else {
					holder.pinpaiView.setText(productids.getPinpai());
				}
				holder.pinpai_top_line.setVisibility(View.VISIBLE);
				holder.pinpaiView.setVisibility(View.VISIBLE);
				holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
				holder.pinpai_bottom_dashed.setVisibility(View.GONE);
				holder.postage.setVisibility(View.VISIBLE);
				if (productids.getPostage() > 0) {
					holder.postage.setText("运费:" + "  " + productids.getPostage());
				} else {
					holder.postage.setText("免运费");
				}
			}
			holder.priceView.setText(getPriceFormat("￥" + productids.getPrice().toString(), 16, 16, "#3A3A3A"));
			// The spec text is colorname, then size when getIscustomize() is 0, or " 定制" when it
			// is 1. Any other value leaves the text ending in "、".
			holder.colornameView.setText("规格：" + " " + productids.getColorname() + "、");
			if (productids.getIscustomize() == 0) {
				holder.colornameView.setText(holder.colornameView.getText() + productids.getSize());
			} else if (productids.getIscustomize() == 1) {
				holder.colornameView.setText(holder.colornameView.getText() + " " + "定制");
			}
			holder.countView.setText(getPriceFormat("X" + productids.getCount(), 12, 16, "#3A3A3A"));

			// The order's getZt()==1 check comes before the 3/5/6/7 branch, so those orders never
			// show wuliuBtn. In states 3, 5, 6 and 7, wuliuBtn opens LogisticsInfoActivity with
			// this product serialized.
			if (orderObj.getOrderstate() == 0 || orderObj.getOrderstate() == 1 || orderObj.getZt() == 1
					|| orderObj.getOrderstate() == 2 || orderObj.getOrderstate() == 4) {
				holder.viewWuLiuTopLine.setVisibility(View.GONE);
				holder.wuliuBtn.setVisibility(View.GONE);
				holder.viewWuLiuBottomLine.setVisibility(View.GONE);
			} else if (orderObj.getOrderstate() == 3 || orderObj.getOrderstate() == 5 || orderObj.getOrderstate() == 6
					|| orderObj.getOrderstate() == 7) {
				holder.viewWuLiuTopLine.setVisibility(View.VISIBLE);
				holder.wuliuBtn.setVisibility(View.VISIBLE);
				holder.viewWuLiuBottomLine.setVisibility(View.VISIBLE);
				holder.wuliuBtn.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {

						Intent intent = new Intent(context, LogisticsInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("productids", productids);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			// ivZiTi follows the product's own getZt(), not the order's.
			if (productids.getZt() == 1) {
				holder.ivZiTi.setVisibility(View.VISIBLE);
			} else {
				holder.ivZiTi.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView pinpaiView;
			TextView colornameView;
			TextView countView;
			TextView priceView;
			TextView title;
			TextView wuliuBtn;
			View pinpai_bottom_line;
			View pinpai_bottom_dashed;
			View pinpai_top_line;
			TextView postage;
			View viewWuLiuTopLine;
			View viewWuLiuBottomLine;
			ImageView ivZiTi;
		}
	}

	/**
	 * Notifies mCallBack when the fragment was built with one; otherwise nothing is called.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mCallBack != null) {
			mCallBack.setOnCallBack();
		}
	}
}
