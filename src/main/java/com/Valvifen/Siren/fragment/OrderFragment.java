/*
 * Shows the user's orders in four tabs. Each tab has its own XListView2, its own ArrayList and an
 * OrderObjAdapter that shares that list, and all are filled page by page through
 * RequestHelper.getOrder with a tab state of 0 to 3, an offset and a page size of 20. The first
 * click on a tab loads it and sets a per-tab flag; later clicks only switch visibility until a
 * payment, receipt confirmation or detail-screen result clears a flag. Each order row nests a
 * ProductidsAdapter whose product rows carry review, return and logistics buttons. Payment runs
 * through buyProduct and mWhichPay, going to ActivityPaySelecter when no method is chosen yet;
 * WXPay results come back through the static WXPAY_RESULT_STATE, which onResume reads.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.Valvifen.Siren.activity.AddGoodsReviewActivity;
import com.Valvifen.Siren.activity.LogisticsInfoActivity;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.XListView2;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate1;

public class OrderFragment extends BaseFragment {
	/**
	 * Result code the detail screen (request 16) may return; onActivityResult then reloads tab 3.
	 */
	private static final int ORDER_DEL_SUCCESS = 5;
	/**
	 * Request code for the pay-method screen opened from tabs 1 and 3; onActivityResult ignores
	 * its result.
	 */
	private static final int PAY = 2;
	/**
	 * Request code for the pay-method screen opened by buyProduct; its result picks mWhichPay and
	 * calls buyProduct again.
	 */
	private static final int SELECT_PAY_WHICH = 4;
	/**
	 * Public and static, so it can be written outside this fragment. onResume acts only on the
	 * value 0, and -10000 means no result is pending.
	 */
	public static int WXPAY_RESULT_STATE = -10000;
	private LinearLayout mPayLayoutView = null;// 待付款
	private LinearLayout mStayOrderLayoutView = null; // 已付款
	private LinearLayout mSuccessOrderLayoutView = null;// 拒接退货
	private LinearLayout mCancelLayoutView = null; // 未完成

	private TextView mWaitPayTV = null; // 待付款
	private TextView mSatyOrderTV = null;// 已付款
	private TextView mSuccessOrderTV = null;// 拒接退货
	private TextView mCancelOrderTV = null; // 未完成

	private ImageView mPayTriangleView = null;// 待付款
	private ImageView mStayOrderTriangleView = null;// 已付款
	private ImageView mSuccessOrderTriangleView = null;// 拒接退货
	private ImageView mCancelTriangleView = null;// 未完成
	private XListView2 mWaitPayListView = null;// 带付款
	private XListView2 mStayOrderListView = null;// 已付款
	private XListView2 mSuccessOrderListView = null;// 拒接退货
	private XListView2 mCancelOrderListView = null;// 未完成

	/**
	 * The order last tapped; it is set before buyProduct, the pay-method screen or the detail
	 * screen runs, and those read it.
	 */
	private OrderObj mCurrOrderObj;

	private RelativeLayout mHeaderLayoutView = null;// 头布局

	private RelativeLayout mTitleBarView = null;// 标题

	private ProgressLayoutView mProgressLayoutView = null;// 进度布局

	/**
	 * The adapters hold these same list objects, so getOrder changes them in place and then calls
	 * notifyDataSetChanged instead of handing over new lists.
	 */
	private ArrayList<OrderObj> mWaitPayArray = new ArrayList<OrderObj>();// 待付款集合
	private OrderObjAdapter mWaitPayAdapter = null;

	private ArrayList<OrderObj> mStayOrderArray = new ArrayList<OrderObj>();// 已付款集合
	private OrderObjAdapter mStayOrderAdapter = null;

	private ArrayList<OrderObj> mSuccessOrderArray = new ArrayList<OrderObj>();// 拒接退货集合
	private OrderObjAdapter mSuccessOrderAdapter = null;

	private ArrayList<OrderObj> mCancelOrderArray = new ArrayList<OrderObj>();// 未完成集合
	private OrderObjAdapter mCancelOrderAdapter = null;

	/**
	 * fromSdf parses the server's order time and toSdf formats it for display; ProductidsAdapter
	 * also uses fromSdf to count days since the order.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
			Locale.CHINA);

	private RelativeLayout mRelnodata = null;// 无数据

	private int mRejectedReason = -1;// 拒绝退货理由

	private int mOrderStatus = -1;// 订单状态
	private int mPosition = -1;
	private int mOrderStatusAction = -1;
	private List<Productids> templist = null;
	/**
	 * Pay method for the next buyProduct call: 1 uses AlipayPay, 2 uses WXPay, and any other value
	 * opens the pay-method screen. buyProduct sets it back to -1 each time.
	 */
	private int mWhichPay = -1;
	private ImageView mFrameIv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_order, container, false);
		// Clears any pending WXPay result each time the view is built, so onResume does not reload
		// tab 0 for a value left from before.
		WXPAY_RESULT_STATE = -10000;

		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first, because it looks up the tab views and mProgressLayoutView,
		// which setCurrentItem and getOrder use.
		initView(view);
		setCurrentItem(mCurrentItem);
	}

	/**
	 * The tab opened when the view is created. setCurrentIndex must be called before onViewCreated
	 * for it to take effect.
	 */
	private int mCurrentItem = 0;

	protected void setCurrentIndex(int position) {
		mCurrentItem = position;
	}

	/**
	 * True once a tab has been loaded. The tab click handlers load only while the flag is false,
	 * and payment or receipt events set a flag back to false to force a reload on the next click.
	 */
	private boolean mNopay = false;
	private boolean mReceived = false;
	private boolean mSuccess = false;
	private boolean mCancel = false;

	/**
	 * Called from getOrder's onFinish only after a response parsed without error.
	 */
	public void showView(int index) {
		isShowNoData(index);
	}

	/**
	 * Hides every tab with resetTab, starts a fresh first-page load, marks the tab as loaded, and
	 * highlights the tab and shows its list. An index outside 0 to 3 changes nothing.
	 */
	private void setCurrentItem(int pageIndex) {
		if (pageIndex == 0) {
			resetTab();
			getOrder(0, true, true);
			mNopay = true;
			mPayLayoutView.setBackgroundColor(Color.WHITE);
			mPayTriangleView.setVisibility(View.VISIBLE);
			mWaitPayListView.setVisibility(View.VISIBLE);// 待付款
		} else if (pageIndex == 1) {
			resetTab();
			getOrder(1, true, true);
			mReceived = true;
			mStayOrderLayoutView.setBackgroundColor(Color.WHITE);
			mStayOrderTriangleView.setVisibility(View.VISIBLE);
			mStayOrderListView.setVisibility(View.VISIBLE);// 已付款
		} else if (pageIndex == 2) {
			resetTab();
			getOrder(2, true, true);
			mSuccess = true;
			mSuccessOrderLayoutView.setBackgroundColor(Color.WHITE);
			mSuccessOrderTriangleView.setVisibility(View.VISIBLE);
			mSuccessOrderListView.setVisibility(View.VISIBLE);// 拒接退货
		} else if (pageIndex == 3) {
			resetTab();
			getOrder(3, true, true);
			mCancel = true;
			mCancelLayoutView.setBackgroundColor(Color.WHITE);
			mCancelTriangleView.setVisibility(View.VISIBLE);
			mCancelOrderListView.setVisibility(View.VISIBLE);// 未完成
		}

	}

	/**
	 * isFirst chooses which progress counter is raised (the full progress or the layout one), and
	 * onFinish lowers the same counter. isHeader means refresh: the offset stays 0 and the list is
	 * cleared on success. Otherwise the offset is the current list size, so with 40 orders shown a
	 * load-more asks for offset 40 and count 20.
	 */
	private void getOrder(final int state, final boolean isFirst,
			final boolean isHeader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (!isHeader) {
			if (state == 0) {
				offset = mWaitPayArray.size();// 等于待付款ArruyList集合的长度
			} else if (state == 1) {
				offset = mStayOrderArray.size();// 等于已付款ArruyList集合的长度
			} else if (state == 2) {
				offset = mSuccessOrderArray.size();// 等于拒接退货ArruyList集合的长度
			} else if (state == 3) {
				offset = mCancelOrderArray.size();// 等于未完成ArruyList集合的长度
			}
		}

		RequestHelper.getOrder(mContext, state, offset, 20, new AsyncHttpResponseHandler() {

				// The list of this tab, so onFinish can call stopRefresh or stopLoadMore whatever
				// the outcome of the request.
				private XListView2 orderObjListView = state == 0 ? mWaitPayListView
						: state == 1 ? mStayOrderListView
						: state == 2 ? mSuccessOrderListView
						: state == 3 ? mCancelOrderListView : null;
				// Set to 0 only when the success path reaches the list update, so onFinish
				// refreshes the no-data view only after a parsed response.
				int h = -1;

				@Override
				public void onSuccess(String content) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(content);
						// Jackson's findValue returns null for a missing key, so a missing field
						// makes asInt throw. The catch below swallows it, and the lists and h stay
						// unchanged.
						int retCode = jn.findValue("RetCode").asInt();
						// Every response carries the counts for all four tabs, whatever state was
						// asked for, so each branch below rewrites all four tab badges.
						int nopay = jn.findValue("nopay").asInt();// 待付款
						int received = jn.findValue("received").asInt();// 已付款
						int success = jn.findValue("success").asInt();// 拒接退货
						int cancel = jn.findValue("cancel").asInt();// 未完成

						if (retCode == 0) {
							jn.findValue("totalcount").asInt();
							JsonNode ordersJn = jn.findValue("orders");
							OrderObj[] resultArray = om.readValue(
									ordersJn.toString(), OrderObj[].class);
							ArrayList<OrderObj> orderObjArray = null;
							OrderObjAdapter orderObjAdapter = null;
							// The four branches differ only in the list, adapter and list view
							// they pick. The pending badge turns red and the paid badge green when
							// their count is non-zero.
							if (state == 0) {// 如果是待付款
								mWaitPayTV.setText(String.valueOf(nopay));// 显示待付款，o条信息
								mSatyOrderTV.setText(String.valueOf(received));// 显示已付款，o条信息
								mSuccessOrderTV.setText(String.valueOf(success));// 显示拒接退货，o条信息
								mCancelOrderTV.setText(String.valueOf(cancel));// 显示未完成，o条信息

								if (nopay != 0) {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_red));
								} else {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								if (received != 0) {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_green));
								} else {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								orderObjArray = mWaitPayArray;// 待付集合
								orderObjAdapter = mWaitPayAdapter;
								orderObjListView = mWaitPayListView;// 待付款listview
							} else if (state == 1) {// 如果是已付款
								mWaitPayTV.setText(String.valueOf(nopay));
								mSatyOrderTV.setText(String.valueOf(received));
								mSuccessOrderTV.setText(String.valueOf(success));
								mCancelOrderTV.setText(String.valueOf(cancel));
								if (nopay != 0) {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_red));
								} else {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								if (received != 0) {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_green));
								} else {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								orderObjArray = mStayOrderArray;
								orderObjAdapter = mStayOrderAdapter;
								orderObjListView = mStayOrderListView;

							} else if (state == 2) {// 如果是拒接退货
								// 把以下集合设置到指定的TableText
								mWaitPayTV.setText(String.valueOf(nopay));
								mSatyOrderTV.setText(String.valueOf(received));
								mSuccessOrderTV.setText(String.valueOf(success));
								mCancelOrderTV.setText(String.valueOf(cancel));

								if (nopay != 0) {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_red));
								} else {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								if (received != 0) {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_green));
								} else {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								orderObjArray = mSuccessOrderArray;
								orderObjAdapter = mSuccessOrderAdapter;
								orderObjListView = mSuccessOrderListView;

							} else if (state == 3) {// 如果是未完成
								mWaitPayTV.setText(String.valueOf(nopay));
								mSatyOrderTV.setText(String.valueOf(received));
								mSuccessOrderTV.setText(String.valueOf(success));
								mCancelOrderTV.setText(String.valueOf(cancel));
								if (nopay != 0) {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_red));
								} else {
									mWaitPayTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								if (received != 0) {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_green));
								} else {
									mSatyOrderTV.setTextColor(getResources()
											.getColor(R.color.text_normal));
								}
								orderObjArray = mCancelOrderArray;
								orderObjAdapter = mCancelOrderAdapter;
								orderObjListView = mCancelOrderListView;

							}
							// On a refresh the new page replaces the list; on a load-more it is
							// appended.
							if (isHeader) {
								orderObjArray.clear();
							}
							// Null entries are skipped. position counts from 0 within this
							// response only, so on a second page the 21st row gets position 0.
							if (resultArray != null) {
								int position = 0;
								for (OrderObj orderObj : resultArray) {
									if (orderObj != null) {
										orderObj.setState(state);
										orderObj.setPosition(position);
										orderObjArray.add(orderObj);
										position++;
									}
								}
							}
							// Must follow the list changes so the adapter's getCount and its rows
							// match the list.
							orderObjAdapter.notifyDataSetChanged();
							h = 0;
							// Load-more stays enabled while the list has any orders, and an empty
							// page only adds a no-more-data toast. A list that ends up empty gets
							// load-more turned off.
							if (orderObjArray != null
									&& orderObjArray.size() > 0) {
								if (resultArray != null
										&& resultArray.length > 0) {
									if (state == 0) {
										mWaitPayListView
										.setPullLoadEnable(true);
									} else if (state == 1) {
										mStayOrderListView
										.setPullLoadEnable(true);
									} else if (state == 2) {
										mSuccessOrderListView
										.setPullLoadEnable(true);
									} else if (state == 3) {
										mCancelOrderListView
										.setPullLoadEnable(true);
									}
								} else {
									if (state == 0) {
										mWaitPayListView
										.setPullLoadEnable(true);
									} else if (state == 1) {
										mStayOrderListView
										.setPullLoadEnable(true);
									} else if (state == 2) {
										mSuccessOrderListView
										.setPullLoadEnable(true);
									} else if (state == 3) {
										mCancelOrderListView
										.setPullLoadEnable(true);
									}
									CommUtils.makeToast(SirenApplication.getContext(),
											getString(R.string.nomoredata));
								}
							} else {
								if (state == 0) {
									mWaitPayListView.setPullLoadEnable(false);
								} else if (state == 1) {
									mStayOrderListView.setPullLoadEnable(false);
								} else if (state == 2) {
									mSuccessOrderListView
									.setPullLoadEnable(false);
								} else if (state == 3) {
									mCancelOrderListView
									.setPullLoadEnable(false);
								}
							}
						} else {
							// A non-zero RetCode goes to the int overload of makeToast, which
							// turns the code into a message.
							CommUtils.makeToast(mContext, retCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Only shows a toast; onFinish still runs after this and stops the indicators.
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(mContext,"网络连接失败");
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
					if (h == 0) {
						showView(state);
					}
				}
			});
	}

	/**
	 * Changes the shared no-data view only if that tab's list is visible, so a late response for a
	 * hidden tab cannot cover the current one.
	 */
	private void isShowNoData(int index) {

		if (index == 0) {
			if (mWaitPayListView.getVisibility() == View.VISIBLE) {// 如果待付款列表显示
				if (mWaitPayArray != null && mWaitPayArray.size() > 0) {// 判断待付款数据有没有值，有值就隐藏nodata
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}
			}
		} else if (index == 1) {
			if (mStayOrderListView.getVisibility() == View.VISIBLE) {
				if (mStayOrderArray != null && mStayOrderArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}

			}

		} else if (index == 2) {
			if (mSuccessOrderListView.getVisibility() == View.VISIBLE) {
				if (mSuccessOrderArray != null && mSuccessOrderArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}

			}

		} else if (index == 3) {
			if (mCancelOrderListView.getVisibility() == View.VISIBLE) {
				if (mCancelOrderArray != null && mCancelOrderArray.size() > 0) {
					mRelnodata.setVisibility(View.GONE);
				} else {
					mRelnodata.setVisibility(View.VISIBLE);
				}

			}

		}

	}

	/**
	 * Looks up all views, starts the frame animation, and wires tab clicks, adapters and pull
	 * listeners. mProgressLayoutView is assigned last, which works because nothing here calls
	 * getOrder.
	 */
	private void initView(View view) {
		mRelnodata = (RelativeLayout) view.findViewById(R.id.relnodata);

		mHeaderLayoutView = (RelativeLayout) view.findViewById(R.id.header_layout);
		mPayLayoutView = (LinearLayout) view.findViewById(R.id.wait_pay_layout);// 待付款
		mStayOrderLayoutView = (LinearLayout) view.findViewById(R.id.stay_order_layout);// 已付款
		mSuccessOrderLayoutView = (LinearLayout) view.findViewById(R.id.reject_layout);// 拒接退货
		mCancelLayoutView = (LinearLayout) view.findViewById(R.id.all_layout);// 未完成

		mWaitPayTV = (TextView) view.findViewById(R.id.tv_wait_pay);// 待付款
		mSatyOrderTV = (TextView) view.findViewById(R.id.stay_tv);// 已付款
		mSuccessOrderTV = (TextView) view.findViewById(R.id.reject_tv);// 拒接退货
		mCancelOrderTV = (TextView) view.findViewById(R.id.all_tv);// 未完成

		mPayTriangleView = (ImageView) view.findViewById(R.id.pay_triangle);// 待付款
		mStayOrderTriangleView = (ImageView) view.findViewById(R.id.confirm_triangle);// 已付款
		mSuccessOrderTriangleView = (ImageView) view.findViewById(R.id.review_triangle);// 拒接退货
		mCancelTriangleView = (ImageView) view.findViewById(R.id.cancel_triangle);// 未完成

		mWaitPayListView = (XListView2) view.findViewById(R.id.pay_list);// 待付款
		mStayOrderListView = (XListView2) view.findViewById(R.id.confirm_list);// 已付款
		mSuccessOrderListView = (XListView2) view.findViewById(R.id.review_list);// 拒接退货
		mCancelOrderListView = (XListView2) view.findViewById(R.id.cancel_list);// 未完成
		
		mTitleBarView = (RelativeLayout) view.findViewById(R.id.title_bar_float);
		
		mFrameIv = (ImageView) view.findViewById(R.id.frameIv);
		// The frame view's background must be an AnimationDrawable, or this cast throws.
		final AnimationDrawable anim = (AnimationDrawable) mFrameIv.getBackground();  
		
		anim.start(); 
				

		// The same header view is added to all four lists.
		mWaitPayListView.addHeaderView(mHeaderLayoutView);// 待付款加头
		mStayOrderListView.addHeaderView(mHeaderLayoutView);// 已付款加头
		mSuccessOrderListView.addHeaderView(mHeaderLayoutView);// 拒接退货
		mCancelOrderListView.addHeaderView(mHeaderLayoutView);// 未完成

		ImageView back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detach(true);
				}
			});

		// The first click loads the tab. Later clicks only switch to it if its list is hidden, and
		// a click on the tab already shown does nothing.
		mPayLayoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mNopay) {
						mRelnodata.setVisibility(View.GONE);
						setCurrentItem(0);
					} else {
						if (mWaitPayListView.getVisibility() == View.GONE) {// 待付款
							resetTab();
							mPayLayoutView.setBackgroundColor(Color.WHITE);
							mPayTriangleView.setVisibility(View.VISIBLE);
							mWaitPayListView.setVisibility(View.VISIBLE);
							isShowNoData(0);
						}
					}

				}
			});
		mStayOrderLayoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mReceived) {
						mRelnodata.setVisibility(View.GONE);
						setCurrentItem(1);
					} else {
						if (mStayOrderListView.getVisibility() == View.GONE) {
							resetTab();
							mStayOrderLayoutView.setBackgroundColor(Color.WHITE);
							mStayOrderTriangleView
							.setVisibility(View.VISIBLE);
							mStayOrderListView.setVisibility(View.VISIBLE);
							isShowNoData(1);
						}
					}

				}
			});
		mSuccessOrderLayoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mSuccess) {
						mRelnodata.setVisibility(View.GONE);
						setCurrentItem(2);
					} else {
						if (mSuccessOrderListView.getVisibility() == View.GONE) {
							resetTab();
							mSuccessOrderLayoutView.setBackgroundColor(Color.WHITE);
							mSuccessOrderTriangleView
							.setVisibility(View.VISIBLE);
							mSuccessOrderListView
							.setVisibility(View.VISIBLE);
							isShowNoData(2);
						}

					}

				}
			});
		mCancelLayoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mCancel) {
						mRelnodata.setVisibility(View.GONE);
						setCurrentItem(3);
					} else {
						if (mCancelOrderListView.getVisibility() == View.GONE) {// 未完成
							resetTab();
							mCancelLayoutView
							.setBackgroundColor(Color.WHITE);
							mCancelTriangleView
							.setVisibility(View.VISIBLE);
							mCancelOrderListView
							.setVisibility(View.VISIBLE);
							isShowNoData(3);
						}
					}

				}
			});

		// 待付款
		mWaitPayListView.setPullLoadEnable(true);
		mWaitPayListView.setPullRefreshEnable(true);
		// On tab 0 the row's pay button goes to buyProduct, which picks or asks for a pay method.
		mWaitPayAdapter = new OrderObjAdapter(mContext, mWaitPayArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				buyProduct();
			}
		};
		mWaitPayListView.setAdapter(mWaitPayAdapter);
		mWaitPayListView
		.setXListViewListener(new XListView2.IXListViewListener() {
				// Pull-to-refresh and load-more pass isFirst=false, so they use the layout
				// progress counter instead of the full one.
				@Override
				public void onRefresh() {
					getOrder(0, false, true);

				}

				@Override
				public void onLoadMore() {
					getOrder(0, false, false);
				}
			});

		// 已付款
		mStayOrderListView.setPullLoadEnable(true);
		mStayOrderListView.setPullRefreshEnable(true);
		// On tab 1 the pay hook opens the pay-method screen with "ispay" set, under the PAY
		// request code.
		mStayOrderAdapter = new OrderObjAdapter(mContext, mStayOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				Intent intent = new Intent(mContext,
						ActivityPaySelecter.class);
				intent.putExtra("ispay", true);
				startActivityForResult(intent, PAY);

			}

		};
		mStayOrderListView.setAdapter(mStayOrderAdapter);

		mStayOrderListView
		.setXListViewListener(new XListView2.IXListViewListener() {
				@Override
				public void onRefresh() {
					getOrder(1, false, true);

				}

				@Override
				public void onLoadMore() {
					getOrder(1, false, false);
				}
			});

		// 拒接退货
		mSuccessOrderListView.setPullLoadEnable(true);
		mSuccessOrderListView.setPullRefreshEnable(true);
		// Tab 2 rows take no pay action.
		mSuccessOrderAdapter = new OrderObjAdapter(mContext, mSuccessOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
			}
		};
		mSuccessOrderListView.setAdapter(mSuccessOrderAdapter);
		mSuccessOrderListView
		.setXListViewListener(new XListView2.IXListViewListener() {
				@Override
				public void onRefresh() {
					getOrder(2, false, true);

				}

				@Override
				public void onLoadMore() {
					getOrder(2, false, false);
				}
			});

		// 未完成
		mCancelOrderListView.setPullLoadEnable(true);
		mCancelOrderListView.setPullRefreshEnable(true);
		// On tab 3 the pay hook opens the pay-method screen with no extras.
		mCancelOrderAdapter = new OrderObjAdapter(mContext, mCancelOrderArray) {
			@Override
			public void selectorPay(OrderObj orderObj) {
				mCurrOrderObj = orderObj;
				Intent intent = new Intent(mContext, ActivityPaySelecter.class);
				startActivityForResult(intent, PAY);

			}
		};
		mCancelOrderListView.setAdapter(mCancelOrderAdapter);
		mCancelOrderListView
		.setXListViewListener(new XListView2.IXListViewListener() {
				@Override
				public void onRefresh() {
					getOrder(3, false, true);
				}

				@Override
				public void onLoadMore() {
					getOrder(3, false, false);
				}
			});

		mProgressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);

	}


	/**
	 * Binds one order per row over a list it shares with the fragment. Each tab subclasses it
	 * anonymously to decide what the pay button does through selectorPay.
	 */
	private abstract class OrderObjAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<OrderObj> orderObjArray = null;

		public OrderObjAdapter(Context context,
				ArrayList<OrderObj> orderObjArray) {
			// Keeps the application context, which it uses to inflate rows.
			this.context = context.getApplicationContext();
			this.orderObjArray = orderObjArray;
		}

		@Override
		public int getCount() {
			return orderObjArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the order; callers that need the order read the list
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GViewHolder holder;

			// Views are reused, so the binding code below must reset every visibility, enabled
			// state, text and listener it may have changed for another order.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_obj, null, false);
				holder.infoLayoutView = (RelativeLayout) convertView
						.findViewById(R.id.info_layout);
				holder.realPriceView = (TextView) convertView
						.findViewById(R.id.orderIdTv);// 总价
				holder.postageView = (TextView) convertView
						.findViewById(R.id.postage);// 运费
				holder.countView = (TextView) convertView
						.findViewById(R.id.count);// 数量
				holder.timeView = (TextView) convertView
						.findViewById(R.id.time);// 时间
				holder.orderidView = (TextView) convertView
						.findViewById(R.id.originOrderTv);// 订单号
				holder.actionView = (Button) convertView
						.findViewById(R.id.actionBtn);// 订单状态
				holder.cancelView = (Button) convertView
						.findViewById(R.id.all_tv);
				holder.productidsListView = (BounceListView) convertView
						.findViewById(R.id.productids_list);

				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			final OrderObj orderObj = orderObjArray.get(position);
			Long.valueOf(orderObj.getOrderid()).longValue();

			// Each amount goes through Double.toString into BigDecimal, so the sum is exact in
			// decimal. For example, price 0.1 plus postage 0.2 minus discount 0 shows ￥0.3, where
			// double addition would give 0.30000000000000004.
			BigDecimal a1 = new BigDecimal(Double.toString(orderObj.getPrice()
					.doubleValue()));
			BigDecimal b1 = new BigDecimal(Double.toString(orderObj
					.getPostage().doubleValue()));
			BigDecimal c1 = new BigDecimal(Double.toString(orderObj
					.getYhprice().doubleValue()));
			double realprice = a1.add(b1).subtract(c1).doubleValue();

			// When the discount is at least price plus postage, the total shows as ￥0.
			if (realprice <= 0.0) {
				holder.realPriceView.setText(getPriceFormat("￥0",
						11, 16, "#FF2121"));
			} else {
				holder.realPriceView.setText(getPriceFormat("￥"
						+ realprice, 11, 16, "#FF2121"));
			}
			// Zero postage shows the free-shipping label instead of an amount.
			if (orderObj.getPostage().doubleValue() == 0) {
				holder.postageView.setText("(免运费)");
			} else {
				holder.postageView.setText("(运费: ￥"
						+ orderObj.getPostage() + ")");
			}
			// If the time fails to parse, the server's time text is shown as it is.
			try {
				Date orderTime = fromSdf.parse(orderObj.getTime());
				holder.timeView.setText(toSdf.format(orderTime));
			} catch (ParseException e) {
				e.printStackTrace();
				holder.timeView.setText(orderObj.getTime());
			}
			holder.orderidView.setText("订单号:" + orderObj.getOrderid());

			int count = 0;

			// The shown count is the sum of the product quantities, so entries with counts 2 and 1
			// show 3.
			for (Productids productids : orderObj.getProductids()) {
				count += productids.getCount();
			}

			holder.countView.setText(String.valueOf(count));

			// Puts the action button back to its enabled grey look before the state branches,
			// because a reused row may carry a disabled or red style.
			holder.actionView.setTextColor(Color.parseColor("#9E9E9E"));
			holder.actionView
			.setBackgroundResource(R.drawable.btn_enable_true);
			holder.actionView.setEnabled(true);
			holder.actionView.setTextColor(Color.parseColor("#9E9E9E"));
			holder.actionView
			.setBackgroundResource(R.drawable.btn_enable_true);

			// Pending payment: an empty-text red-bordered button that stores the order and calls
			// the tab's selectorPay.
			if (orderObj.getOrderstate() == 0) {
				holder.actionView.setText("");
				holder.actionView
				.setBackgroundResource(R.drawable.btn_red_border_corron);
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView
				.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							mOrderStatus = 0;
							mOrderStatusAction = 1;
							mPosition = orderObj.getPosition();
							selectorPay(orderObj);
						}
					});

				List<Productids> list = orderObj.getProductids();
				// The pay button is hidden when the order has no products, or when any product's
				// is_sj is not "0". ProductidsAdapter labels those same products with a status
				// text.
				if (list != null && list.size() > 0) {
					list = Linq4j.asEnumerable(list)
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
					if (list.size() > 0) {
						holder.actionView.setVisibility(View.GONE);
					}
				} else {
					holder.actionView.setVisibility(View.GONE);
				}
				templist = list;

			} else if (orderObj.getOrderstate() == 1) {
				holder.actionView.setText("已付款");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView
				.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));
			} else if (orderObj.getOrderstate() == 2) {
				holder.actionView.setText("正在备货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView
				.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));

			} else if (orderObj.getOrderstate() == 3) {
				// The button is never disabled here, so it relies on the reset above to be
				// clickable on a reused row.
				holder.actionView.setText("确认收货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView
				.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							confirmDialog(orderObj.getOrderid(),
									holder.actionView);

						}
					});

			} else if (orderObj.getOrderstate() == 4) {
				holder.actionView.setText("取消");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView
				.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));

			} else if (orderObj.getOrderstate() == 5) {
				holder.actionView.setText("退货中");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView
				.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));

			} else if (orderObj.getOrderstate() == 6) {
				holder.actionView.setText("已收到货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setEnabled(false);
				holder.actionView
				.setBackgroundResource(R.drawable.btn_enable_false);
				holder.actionView.setTextColor(Color.parseColor("#4B255B"));

			} else {
				holder.actionView.setVisibility(View.INVISIBLE);
			}

			// A new product adapter is built on each bind, holding this row's order.
			ProductidsAdapter productidsAdapter = new ProductidsAdapter(
					context, orderObj);
			holder.productidsListView.setAdapter(productidsAdapter);

			// Tapping a product or the order's info area opens the detail screen for this order.
			holder.productidsListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int positions, long id) {
						mCurrOrderObj = orderObj;
						jumpActivityOrderDetail();

					}
				});

			

			holder.infoLayoutView
			.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCurrOrderObj = orderObj;
						jumpActivityOrderDetail();
					}
				});

			return convertView;
		}

		/**
		 * Called from the pay button of a pending order; each tab's subclass decides what happens
		 * next.
		 */
		public abstract void selectorPay(OrderObj orderObj);

		private class GViewHolder {

			RelativeLayout infoLayoutView = null;
			TextView countView = null;
			TextView realPriceView = null;
			TextView postageView = null;
			Button actionView = null;
			TextView timeView = null;
			TextView orderidView = null;
			Button cancelView = null;
			BounceListView productidsListView = null;
		}
	}

	/**
	 * Hides every tab's list and triangle and clears every highlight. Callers then show exactly
	 * one tab.
	 */
	private void resetTab() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mPayLayoutView.setBackgroundColor(Color.TRANSPARENT);
		mPayTriangleView.setVisibility(View.INVISIBLE);
		mWaitPayListView.setVisibility(View.GONE);

		mStayOrderLayoutView.setBackgroundColor(Color.TRANSPARENT);
		mStayOrderTriangleView.setVisibility(View.INVISIBLE);
		mStayOrderListView.setVisibility(View.GONE);

		mSuccessOrderLayoutView.setBackgroundColor(Color.TRANSPARENT);
		mSuccessOrderTriangleView.setVisibility(View.INVISIBLE);
		mSuccessOrderListView.setVisibility(View.GONE);

		mCancelLayoutView.setBackgroundColor(Color.TRANSPARENT);
		mCancelTriangleView.setVisibility(View.INVISIBLE);
		mCancelOrderListView.setVisibility(View.GONE);
	}

	/**
	 * Uses request code 16. In onActivityResult, RESULT_OK reloads tab 1 and ORDER_DEL_SUCCESS
	 * reloads tab 3.
	 */
	private void jumpActivityOrderDetail() {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderid", mCurrOrderObj.getOrderid());
		bundle.putSerializable("order", mCurrOrderObj);
		intent.putExtras(bundle);
		startActivityForResult(intent, 16);
	}

	private void buyProduct() {
		// When mWhichPay is unset, this opens the pay-method screen instead. Its result sets
		// mWhichPay and calls this method again, which pays with the chosen method.
		if (mWhichPay == 1) {
			new AlipayPay(mContext, mCurrOrderObj,new AlipayPay.PayCallback() {

				@Override
				public void setOnPayResult(String resultInfo, int resultStatus) {

					// Only 9000 counts as success: it reloads tab 0 and clears mReceived so tab 1
					// reloads on its next click. 4000, 8000 and 6002 only show a toast, and any
					// other status is ignored.
					if (resultStatus == 4000) {
						CommUtils.makeToast(mContext,"支付失败");
					} else if (resultStatus == 9000) {
						CommUtils.makeToast(mContext, "支付成功");
						getOrder(0, true, true);
						mReceived = false;
					} else if (resultStatus == 8000) {
						CommUtils.makeToast(mContext,"正在处理中...");
					} else if (resultStatus == 6002) {
						CommUtils.makeToast(mContext,"网络连接出错!");
					}

				}

			});
		} else if (mWhichPay == 2) {
			// WXPay gives no callback here; onResume picks up its outcome through
			// WXPAY_RESULT_STATE.
			WXPay wxPay = new WXPay(mContext, mCurrOrderObj);
			wxPay.start();
		} else {
			Intent intent = new Intent(mContext, ActivityPaySelecter.class);
			intent.putExtra("iszhifubao", true);
			startActivityForResult(intent, SELECT_PAY_WHICH);
		}

		// Reset after every call, so each new payment asks for the method again.
		mWhichPay = -1;
	}

	/**
	 * Shows a dialog that cannot be cancelled by back press; its only button just closes it.
	 */
	void xiajia() {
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
	 * After the user confirms, sends confirmOrder with the layout progress counter raised, and
	 * onFinish lowers it. Pressing the cancel button only closes the dialog.
	 */
	private void confirmDialog(final String orderid, final TextView actionView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("是否确认收货？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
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
									// Lowers the stored "add_order_stay" count by one. With
									// nothing stored it starts at 0 and becomes -1.
									int orderStay = mSharedPreferences.getInt(
											"add_order_stay", 0);
									orderStay--;
									mSharedPreferences.edit()
									.putInt("add_order_stay", orderStay)
									.commit();
									// Reloads tab 1, where the confirmed order was listed, and
									// clears mSuccess so tab 2 reloads on its next click.
									getOrder(1, true, true);
									mSuccess = false;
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
		})
		.setNegativeButton("取消", null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case PAY:// 从待付款跳转到选择支付方式页面的回调
				break;
			case SELECT_PAY_WHICH:
				// On RESULT_OK the pay-method screen must return extras, or getExtras() is null
				// and this line throws.
				if (resultCode == Activity.RESULT_OK
					&& requestCode == SELECT_PAY_WHICH) {
					boolean mIszhifubao = data.getExtras().getBoolean(
							"iszhifubao");
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					if (mIszhifubao) {
						mWhichPay = 1;
					} else {
						mWhichPay = 2;
					}
					// Sets the stored "select_pay_which" preference back to -1 once the choice is
					// read.
					editor.putInt("select_pay_which", -1);
					editor.commit();
					// Re-enters buyProduct with mWhichPay now 1 or 2, so this time it starts the
					// payment.
					buyProduct();
				}
				break;

			case 16:
				if (resultCode == Activity.RESULT_OK) {
					getOrder(1, true, true);
					// A RESULT_OK from the detail screen reloads tab 1 and clears mCancel so tab 3
					// reloads on its next click.
					mCancel = false;
				} else if (resultCode == ORDER_DEL_SUCCESS) {
					getOrder(3, true, true);

				}
				break;


		}

	}

	@Override
	public void onResume() {
		// Only the value 0 triggers a reload of tab 0 and the reset to -10000. Any other value
		// stays as it is.
		switch (WXPAY_RESULT_STATE) {
			case 0:
				getOrder(0, true, true);
				mReceived = false;
				WXPAY_RESULT_STATE = -10000;
				break;
		}

		super.onResume();
	}

	/**
	 * The first character gets size start and the rest size end, both in dip, and all of it gets
	 * the color. For "￥89.9" with 11 and 16, "￥" is 11dp and "89.9" is 16dp. Color.parseColor
	 * throws on a malformed color string.
	 */
	private SpannableStringBuilder getPriceFormat(String str, int start,
			int end, String color) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		if (str.length() >= 1) {
			style.setSpan(new AbsoluteSizeSpan(start, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 添加要改变的字体大小的范围
			style.setSpan(new AbsoluteSizeSpan(end, true), 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 添加要改变的字体大小的范围
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 从指定位置开始改变颜色
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 1,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 从指定位置开始改变颜色
		} else {
			// Reached only for an empty string, so both spans cover the range 0 to 0.
			style.setSpan(new AbsoluteSizeSpan(start, true), 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 添加要改变的字体大小的范围
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 从指定位置开始改变颜色
		}
		return style;

	}

	/**
	 * Lists the products of one order inside an order row; it reads the order's product list live
	 * on each call.
	 */
	private class ProductidsAdapter extends BaseAdapter {
		private OrderObj orderObj = null;

		private Context context;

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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.productids_new_item, null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.product_iv);
				holder.pinpaiView = (TextView) convertView.findViewById(R.id.pinpai);
				holder.colornameView = (TextView) convertView.findViewById(R.id.colorname);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				holder.priceView = (TextView) convertView.findViewById(R.id.price);
				holder.comment = (TextView) convertView.findViewById(R.id.commentBtn);
				holder.rejectedBtn = (TextView) convertView.findViewById(R.id.rejectedBtn);
				holder.wuliuBtn = (TextView) convertView.findViewById(R.id.wuliuBtn);
				holder.viewlin = (View) convertView.findViewById(R.id.viewlin);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Productids productids = orderObj.getProductids().get(
					position);
			Long.valueOf(orderObj.getOrderid().toString().trim()).longValue();

			// 退货
			if (orderObj.getOrderstate() == 6) {
				holder.wuliuBtn.setVisibility(View.GONE);
				holder.rejectedBtn.setVisibility(View.VISIBLE);
				try {
					Date orderTime = fromSdf.parse(orderObj.getTime());
					Date curDate = new Date(System.currentTimeMillis());
					// Integer division drops the remainder, so 14 days and 23 hours counts as 14
					// and still allows a return.
					long betweenDay = (curDate.getTime() - orderTime.getTime())
					/ (24 * 60 * 60 * 1000);
					holder.rejectedBtn.setEnabled(false);

					holder.rejectedBtn.setTextColor(Color.parseColor("#A09E9F"));
					holder.rejectedBtn
					.setBackgroundResource(R.drawable.btn_enable_false);

					if (productids.getBack_status() == -1 && betweenDay < 15) {
						holder.rejectedBtn.setEnabled(true);
						holder.rejectedBtn
						.setBackgroundResource(R.drawable.btn_enable_true);
						holder.rejectedBtn
						.setTextColor(Color.parseColor("#9E9E9E"));
						holder.rejectedBtn
						.setOnClickListener(new OnSingleClickListener() {

								@Override
								public void OnSingleClick(View v) {
								}
							});
					} else if (productids.getBack_status() == 0) {
						holder.rejectedBtn.setText("退货申请中");
					} else if (productids.getBack_status() == 1) {
						holder.rejectedBtn.setText("同意退货");
					} else if (productids.getBack_status() == 2) {
						holder.rejectedBtn.setText("拒绝退货");
					} else if (productids.getBack_status() == 3) {
						holder.rejectedBtn.setText("确认寄回");
					} else if (productids.getBack_status() == 4) {
						holder.rejectedBtn.setText("退货成功");
					} else if (productids.getBack_status() == 5) {
						holder.rejectedBtn.setText("拒绝退货");
					} else {
						holder.rejectedBtn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				holder.rejectedBtn.setVisibility(View.GONE);
			}

			// 物流
			try {
				Date orderTime = fromSdf.parse(orderObj.getTime());
				Date curDate = new Date(System.currentTimeMillis());
				long betweenDay = (curDate.getTime() - orderTime.getTime())
				/ (24 * 60 * 60 * 1000);

				// Logistics shows only for state-3 orders under 15 days old. On a parse failure
				// the button keeps whatever visibility the reused view had.
				if (orderObj.getOrderstate() == 3 && betweenDay < 15) {
					holder.wuliuBtn.setVisibility(View.VISIBLE);

				} else {
					holder.wuliuBtn.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is set even when the button is hidden. It opens LogisticsInfoActivity
			// with this order and product.
			holder.wuliuBtn
			.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void OnSingleClick(View v) {
						Intent intent = new Intent(mContext,
								LogisticsInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order_obj", orderObj);
						bundle.putSerializable("productids", productids);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

			ImageLoaderUtil.loadNetImage(productids.getImage(), holder.imageView);
			holder.pinpaiView.setText(productids.getPinpai() + "  "
					+ productids.getTitle());
			holder.priceView.setText(getPriceFormat(
					"￥" + productids.getPrice().toString(), 11, 16, "#3A3A3A"));

			// The colour text is set first and the size is appended. iscustomize 0 appends the
			// real size, 1 appends a fixed customised label, and any other value leaves only the
			// colour.
			holder.colornameView.setText("颜色: " + productids.getColorname() + ";");
			if (productids.getIscustomize() == 0) {//不是定制的
				holder.colornameView.setText(holder.colornameView.getText() + "尺码: " + productids.getSize());
			} else if (productids.getIscustomize() == 1){//是定制的
				holder.colornameView.setText(holder.colornameView.getText() + "尺码: 定制");
			}
			holder.countView.setText("X" + productids.getCount());

			// On state-6 orders, hascomment 0 opens the review screen, while 1 and 2 show a
			// disabled label. On state-0 orders the button shows a status text for products whose
			// is_sj is not "0", and it is hidden for all other states.
			if (orderObj.getOrderstate() == 6) {// 已收到货显示按钮，可以进行评论
				holder.comment.setVisibility(View.VISIBLE);
				holder.comment.setEnabled(true);
				holder.comment.setTextColor(Color.parseColor("#9E9E9E"));
				holder.comment.setBackgroundResource(R.drawable.btn_enable_true);
				if (productids.getHascomment() == 0) {
					holder.comment.setText("评价");

					holder.comment
					.setOnClickListener(new OnSingleClickListener() {

							@Override
							public void OnSingleClick(View v) {
								Intent intent = new Intent(mContext,
										AddGoodsReviewActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("order_obj", orderObj);
								bundle.putSerializable("productids", productids);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				} else if (productids.getHascomment() == 1) {
					holder.comment.setText("已评价");
					holder.comment.setEnabled(false);

					holder.comment.setTextColor(Color.parseColor("#A09E9F"));
					holder.comment
					.setBackgroundResource(R.drawable.btn_enable_false);
				} else if (productids.getHascomment() == 2) {
					holder.comment.setText("已过期");
					holder.comment.setEnabled(false);

					holder.comment.setTextColor(Color.parseColor("#A09E9F"));
					holder.comment
					.setBackgroundResource(R.drawable.btn_enable_false);
				}
			} else if (orderObj.getOrderstate() == 0) {
				if (!productids.getIs_sj().equals("0")) {
					holder.comment.setText("已下架");
					holder.comment.setVisibility(View.VISIBLE);

				} else {
					holder.comment.setVisibility(View.GONE);

				}
			} else {
				holder.comment.setVisibility(View.GONE);
			}

			// The divider shows when any of the three buttons is visible. INVISIBLE keeps its
			// space so row heights stay the same.
			if ((holder.comment.getVisibility() == View.VISIBLE)
			|| (holder.rejectedBtn.getVisibility() == View.VISIBLE)
			|| holder.wuliuBtn.getVisibility() == View.VISIBLE) {

				holder.viewlin.setVisibility(View.VISIBLE);
			} else {
				holder.viewlin.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView pinpaiView;
			TextView priceView;
			TextView countView;
			TextView colornameView;
			TextView comment;
			TextView rejectedBtn;
			View viewlin;
			TextView wuliuBtn;
		}
	}

}
