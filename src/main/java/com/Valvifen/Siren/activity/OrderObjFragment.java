/*
 * Shows the signed-in user's orders in three switchable tabs, each a pull-to-refresh, load-more
 * list whose rows come from paged server requests. getOrder fetches one tab's page, fills that
 * tab's shared ArrayList, which its OrderObjAdapter reads, and updates the tab's total count. Row
 * buttons lead into payment, receipt confirmation, order detail or product review. After a
 * successful payment or receipt confirmation, all three tabs reload from offset zero. initView
 * must run before any getOrder call, because requests use the views, lists and adapters it sets
 * up.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import me.maxwin.view.AutoHideXListView;

public class OrderObjFragment extends Fragment
{
	/**
	 * Public and static, and read in onResume. Any value other than 0 is ignored there. A value of
	 * 0 triggers a full reload of all three tabs and is then set back to -10000.
	 */
	public static int WXPAY_RESULT_STATE = -10000;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.order_obj_fragment, container, false);
		
		// Shared by every ProductidsAdapter row. It shows default_pic while an image loads, when
		// the URL is empty and when loading fails, fades images in over 300 ms, and caches them in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic)
			.displayer(new FadeInBitmapDisplayer(300))
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// Must come before the getOrder calls, which use progressLayoutView, the lists and the
		// adapters that initView assigns.
		initView(view);
		// isFirst is true here, so these three loads use the increaseProgressRef counter rather
		// than the layout counter used by pull gestures.
		getOrder(0, true, true);
		getOrder(1, true, true);
		getOrder(2, true, true);
		return view;
	}
	
	/**
	 * Requests one page of 20 orders for tab orderstate (0, 1 or 2). isHeader chooses between
	 * replacing the list from offset 0 and appending after the rows already held. isFirst chooses
	 * which of the two progress counters to raise; onFinish lowers the same one.
	 */
	private void getOrder(int orderstate, boolean isFirst, final boolean isHeader)
	{
		// Each increase here is matched by exactly one decrease in onFinish, which runs after
		// success or failure. The counters therefore stay balanced even when several tabs load at
		// once.
		if( isFirst ) progressLayoutView.increaseProgressRef();
		else progressLayoutView.increaseProgressLayoutRef();
		
		// The offset for load-more is the number of rows already held. With 40 rows in a tab, the
		// next request asks for rows from offset 40, 20 at a time.
		int curr = 0;
		if( isHeader )
		{
			curr = 0;
		}
		else
		{
			if( orderstate == 0 )
			{
				curr = payArray.size();
			}
			else if( orderstate == 1 )
			{
				curr = confirmArray.size();
			}
			else if( orderstate == 2 )
			{
				curr = reviewArray.size();
			}
		}
		RequestHelper.getOrder(getActivity(), orderstate, curr, 20, new AsyncHttpResponseHandler()
		{
			// Null only when orderstate matches no tab. In that case onFinish does not stop the
			// refresh or load-more indicator.
			private AutoHideXListView orderObjListView = orderstate == 0 ? payListView
					: orderstate == 1 ? confirmListView : orderstate == 2 ? reviewListView : null;
			
			@Override
			public void onSuccess(String response)
			{
				try
				{
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree, so RetCode, totalcount and orders
					// are found at any nesting depth.
					int retCode = jn.findValue("RetCode").asInt();
					if( retCode == 0 )
					{
						// totalcount is the server's total for the tab, not the size of this page.
						// The tab label shows it even when only 20 rows are loaded.
						int totalcount = jn.findValue("totalcount").asInt();
						JsonNode ordersJn = jn.findValue("orders");
						OrderObj[] resultArray = om.readValue(ordersJn.toString(), OrderObj[].class);
						
						ArrayList<OrderObj> orderObjArray = null;
						OrderObjAdapter orderObjAdapter = null;
						if( orderstate == 0 )
						{
							payView.setText(String.valueOf(totalcount));
							// The highlight colour is applied only for a non-zero count; a count
							// of zero keeps whatever colour the label already has.
							if( totalcount != 0 )
								payView.setTextColor(getResources().getColor(R.color.text_red));
							
							orderObjArray = payArray;
							orderObjAdapter = payAdapter;
							orderObjListView = payListView;
						}
						else if( orderstate == 1 )
						{
							confirmView.setText(String.valueOf(totalcount));
							if( totalcount != 0 )
								confirmView.setTextColor(getResources().getColor(R.color.text_green));
							
							orderObjArray = confirmArray;
							orderObjAdapter = confirmAdapter;
							orderObjListView = confirmListView;
						}
						else if( orderstate == 2 )
						{
							reviewView.setText(String.valueOf(totalcount));
							
							orderObjArray = reviewArray;
							orderObjAdapter = reviewAdapter;
							orderObjListView = reviewListView;
						}
						
						// A refresh clears the list only after a successful response, so a failed
						// refresh leaves the old rows on screen.
						if( isHeader ) orderObjArray.clear();
						for( OrderObj orderObj : resultArray )
						{
							orderObjArray.add(orderObj);
						}
						// The adapter holds this same list object, so adding to it in place and
						// then notifying is enough to redraw the tab.
						orderObjAdapter.notifyDataSetChanged();
					}
					else
					{
						// A non-zero RetCode is passed to CommUtils, which builds the toast from
						// that code.
						CommUtils.makeToast(getActivity(), retCode);
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content)
			{
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish()
			{
				// Set on success and on failure alike, so onResume may act once any request has
				// finished.
				loadOk = true;
				if( orderObjListView != null )
				{
					if( isHeader ) orderObjListView.stopRefresh();
					else orderObjListView.stopLoadMore();
				}
				
				if( isFirst ) progressLayoutView.decreaseProgressRef();
				else progressLayoutView.decreaseProgressLayoutRef();
			}
		});
		
	}
	
	/**
	 * Finds the fragment's views, wires the three tabs and their lists, and builds one adapter per
	 * tab. Each adapter's selectorPay stores the chosen order and opens the payment selector for a
	 * result.
	 */
	private void initView(View view)
	{
		ImageButton slidingMenuView = (ImageButton)view.findViewById(R.id.sliding_menu);
		slidingMenuView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MineActivity)getActivity()).onSlidingMenuViewClick();
			}
		});
		
		headerLayoutView = (RelativeLayout)view.findViewById(R.id.header_layout);
		payLayoutView = (LinearLayout)view.findViewById(R.id.pay_layout);
		confirmLayoutView = (LinearLayout)view.findViewById(R.id.confirm_layout);
		reviewLayoutView = (LinearLayout)view.findViewById(R.id.review_layout);
		
		payView = (TextView)view.findViewById(R.id.pay);
		confirmView = (TextView)view.findViewById(R.id.confirm);
		reviewView = (TextView)view.findViewById(R.id.review);
		
		payTriangleView = (ImageView)view.findViewById(R.id.pay_triangle);
		confirmTriangleView = (ImageView)view.findViewById(R.id.confirm_triangle);
		reviewTriangleView = (ImageView)view.findViewById(R.id.review_triangle);
		
		payListView = (AutoHideXListView)view.findViewById(R.id.pay_list);
		confirmListView = (AutoHideXListView)view.findViewById(R.id.confirm_list);
		reviewListView = (AutoHideXListView)view.findViewById(R.id.review_list);
		
		topicBarView = (RelativeLayout)view.findViewById(R.id.topic_bar);
		// Looked up in the host activity, not in the fragment layout, so the activity's layout
		// must contain foot_bar. The sliding-menu click above also casts the host to MineActivity.
		footBarView = (LinearLayout)getActivity().findViewById(R.id.foot_bar);
		
		// headerLayoutView is shared by all three lists. It lives in one wrapper at a time, and
		// the pay tab's wrapper holds it first.
		payHeaderView = new RelativeLayout(getActivity());
		((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
		// A view can have only one parent, so it is detached from its layout parent on the line
		// above before being added here.
		payHeaderView.addView(headerLayoutView);
		payListView.addHeaderView(payHeaderView);
		payListView.setHeaderAndFooter(topicBarView, footBarView);
		
		confirmHeaderView = new RelativeLayout(getActivity());
		confirmListView.addHeaderView(confirmHeaderView);
		confirmListView.setHeaderAndFooter(topicBarView, footBarView);
		
		reviewHeaderView = new RelativeLayout(getActivity());
		reviewListView.addHeaderView(reviewHeaderView);
		reviewListView.setHeaderAndFooter(topicBarView, footBarView);
		
		// Each tab click first calls resetTab, which detaches the shared header and hides every
		// tab. Only then does it attach the header to this tab's wrapper and show this tab's list.
		payLayoutView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetTab();
				
				payHeaderView.addView(headerLayoutView);
				payLayoutView.setBackgroundColor(Color.WHITE);
				payTriangleView.setVisibility(View.VISIBLE);
				payListView.setVisibility(View.VISIBLE);
			}
		});
		confirmLayoutView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetTab();
				
				confirmHeaderView.addView(headerLayoutView);
				confirmLayoutView.setBackgroundColor(Color.WHITE);
				confirmTriangleView.setVisibility(View.VISIBLE);
				confirmListView.setVisibility(View.VISIBLE);
			}
		});
		reviewLayoutView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetTab();
				
				reviewHeaderView.addView(headerLayoutView);
				reviewLayoutView.setBackgroundColor(Color.WHITE);
				reviewTriangleView.setVisibility(View.VISIBLE);
				reviewListView.setVisibility(View.VISIBLE);
			}
		});
		
		payListView.setPullLoadEnable(true);
		payListView.setPullRefreshEnable(true);
		payAdapter = new OrderObjAdapter(getActivity(), payArray)
		{
			@Override
			public void selectorPay(OrderObj orderObj)
			{
				currOrderObj = orderObj;
				
				Intent intent = new Intent(getActivity(), ActivityPaySelecter.class);
				intent.putExtra("ispay", true);
				// The result comes back in onActivityResult under PAY. The order it applies to is
				// kept in currOrderObj.
				startActivityForResult(intent, PAY);
			}
		};
		payListView.setAdapter(payAdapter);
		payListView.setXListViewListener(new AutoHideXListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull gestures pass isFirst false, so they use the layout progress counter
				// instead of the first-load one.
				getOrder(0, false, true);
			}
			
			@Override
			public void onLoadMore()
			{
				getOrder(0, false, false);
			}
		});
		
		confirmListView.setPullLoadEnable(true);
		confirmListView.setPullRefreshEnable(true);
		confirmAdapter = new OrderObjAdapter(getActivity(), confirmArray)
		{
			@Override
			public void selectorPay(OrderObj orderObj)
			{
				currOrderObj = orderObj;
				
				Intent intent = new Intent(getActivity(), ActivityPaySelecter.class);
				intent.putExtra("ispay", true);
				startActivityForResult(intent, PAY);
			}
		};
		confirmListView.setAdapter(confirmAdapter);
		confirmListView.setXListViewListener(new AutoHideXListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				getOrder(1, false, true);
			}
			
			@Override
			public void onLoadMore()
			{
				getOrder(1, false, false);
			}
		});
		
		reviewListView.setPullLoadEnable(true);
		reviewListView.setPullRefreshEnable(true);
		// Unlike the other two tabs, this adapter launches the selector without the ispay extra.
		reviewAdapter = new OrderObjAdapter(getActivity(), reviewArray)
		{
			@Override
			public void selectorPay(OrderObj orderObj)
			{
				currOrderObj = orderObj;
				
				Intent intent = new Intent(getActivity(), ActivityPaySelecter.class);
				startActivityForResult(intent, PAY);
			}
		};
		reviewListView.setAdapter(reviewAdapter);
		reviewListView.setXListViewListener(new AutoHideXListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				getOrder(2, false, true);
			}
			
			@Override
			public void onLoadMore()
			{
				getOrder(2, false, false);
			}
		});
		
		// Assigned last, but only used by getOrder and the dialog, which run after initView
		// returns.
		progressLayoutView = (ProgressLayoutView)view.findViewById(R.id.progress_layout);
	}
	
	/**
	 * Returns every tab to its unselected state: transparent background, hidden triangle and gone
	 * list. It removes headerLayoutView from its current wrapper so a tab click can re-add it
	 * without a second parent, and makes the topic and foot bars visible again.
	 */
	private void resetTab()
	{
		((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
		topicBarView.setVisibility(View.VISIBLE);
		footBarView.setVisibility(View.VISIBLE);
		
		payLayoutView.setBackgroundColor(Color.TRANSPARENT);
		payTriangleView.setVisibility(View.INVISIBLE);
		payListView.setVisibility(View.GONE);
		
		confirmLayoutView.setBackgroundColor(Color.TRANSPARENT);
		confirmTriangleView.setVisibility(View.INVISIBLE);
		confirmListView.setVisibility(View.GONE);
		
		reviewLayoutView.setBackgroundColor(Color.TRANSPARENT);
		reviewTriangleView.setVisibility(View.INVISIBLE);
		reviewListView.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the detail screen for one order, passing orderid in the extras, with a slide-left
	 * transition.
	 */
	private void jump2OrderDetailActivity(String orderid)
	{
		Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("orderid", orderid);
		intent.putExtras(bundle);
		
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	/**
	 * Asks the user before confirming receipt of orderid; the request is sent only when the
	 * positive button is pressed. On a zero RetCode every tab is reloaded.
	 */
	private void confirmDialog(final String orderid, final TextView actionView)
	{
		new AlertDialog.Builder(getActivity())
			.setTitle("提示")
			.setMessage("是否确认收货？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Uses the layout counter, balanced by the decrease in onFinish.
					progressLayoutView.increaseProgressLayoutRef();
					RequestHelper.confirmOrder(getActivity(), orderid, new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(String response)
						{
							try
							{
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if( retCode == 0 )
								{
									CommUtils.makeToast(getActivity(), "确认收货成功");
									// The reload covers all three tabs, because confirming receipt
									// can move an order from one tab into another.
									getOrder(0, true, true);
									getOrder(1, true, true);
									getOrder(2, true, true);
								}
								else
								{
									CommUtils.makeToast(getActivity(), retCode);
								}
							}
							catch( Exception e )
							{
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content)
						{
							CommUtils.makeToast(getActivity(), "网络连接失败");
						}
						
						@Override
						public void onFinish()
						{
							progressLayoutView.decreaseProgressLayoutRef();
						}
					});
				}
			})
			.setNegativeButton("取消", null).show();
	}
	
	/**
	 * Handles two chained requests. PAY returns from the method selector and starts a payment.
	 * ALIPAY returns from AlipayActivity, and on RESULT_OK all three tabs are reloaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch( requestCode )
		{
		case ALIPAY:
			{
				if( resultCode == Activity.RESULT_OK )
				{
					CommUtils.makeToast(getActivity(), "支付成功");
					getOrder(0, true, true);
					getOrder(1, true, true);
					getOrder(2, true, true);
				}
				else
				{
					CommUtils.makeToast(getActivity(), "支付失败");
				}
			}
			break;
		case PAY:
			{
				if( resultCode == Activity.RESULT_OK )
				{
					// If the extra is missing, the default of true sends the order down the
					// AlipayActivity path.
					boolean iszhifubao = data.getBooleanExtra("iszhifubao", true);
					if( iszhifubao )
					{
						Intent intent = new Intent(getActivity(), AlipayActivity.class);
						Bundle bundle = new Bundle();
						// currOrderObj was set by selectorPay just before the selector was opened.
						bundle.putSerializable("order_obj", currOrderObj);
						intent.putExtras(bundle);
						startActivityForResult(intent, ALIPAY);
					}
					else
					{
						Toast.makeText(getActivity(), "微信支付正在接入", Toast.LENGTH_SHORT).show();
						// This path gets no result here. A successful outcome is picked up in
						// onResume through WXPAY_RESULT_STATE.
						WXPay wxPay = new WXPay(getActivity(), currOrderObj);
						wxPay.start();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Skipped until at least one getOrder request has finished.
		if( loadOk )
		{
			switch( WXPAY_RESULT_STATE )
			{
			case 0:
				getOrder(0, true, true);
				getOrder(1, true, true);
				getOrder(2, true, true);
				// Reset so that later resumes do not reload again until the value is 0 once more.
				WXPAY_RESULT_STATE = -10000;
				break;
			default:
				break;
			}
		}
	}
	
	private LinearLayout payLayoutView = null;
	private LinearLayout confirmLayoutView = null;
	private LinearLayout reviewLayoutView = null;
	private TextView payView = null;
	private TextView confirmView = null;
	private TextView reviewView = null;
	private ImageView payTriangleView = null;
	private ImageView confirmTriangleView = null;
	private ImageView reviewTriangleView = null;
	private AutoHideXListView payListView = null;
	private AutoHideXListView confirmListView = null;
	private AutoHideXListView reviewListView = null;
	
	private RelativeLayout headerLayoutView = null;
	private RelativeLayout payHeaderView = null;
	private RelativeLayout confirmHeaderView = null;
	private RelativeLayout reviewHeaderView = null;
	private RelativeLayout topicBarView = null;
	private LinearLayout footBarView = null;
	private ProgressLayoutView progressLayoutView = null;
	
	/**
	 * Becomes true in the first onFinish of getOrder and is never reset to false.
	 */
	private boolean loadOk = false;
	
	private DisplayImageOptions options = null;
	
	/**
	 * The order picked in the last selectorPay call, and read when the PAY result arrives.
	 */
	private OrderObj currOrderObj = null;
	
	/**
	 * Each list is passed by reference to its adapter. getOrder must change it in place and must
	 * not replace it with a new list.
	 */
	private ArrayList<OrderObj> payArray = new ArrayList<OrderObj>();
	private OrderObjAdapter payAdapter = null;
	/**
	 * Request codes that route results in onActivityResult; the two must stay distinct.
	 */
	private static final int ALIPAY = 1;
	private static final int PAY = 2;
	private ArrayList<OrderObj> confirmArray = new ArrayList<OrderObj>();
	private OrderObjAdapter confirmAdapter = null;
	private ArrayList<OrderObj> reviewArray = new ArrayList<OrderObj>();
	private OrderObjAdapter reviewAdapter = null;
	
	/**
	 * Used only from getView to turn the server's dash-separated timestamp into the
	 * slash-separated form shown in rows.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
	
	/**
	 * Adapter
	 */
	private abstract class OrderObjAdapter extends BaseAdapter
	{
		private Context context;
		/**
		 * The same list object the fragment fills in getOrder, so getCount always reflects its
		 * current size.
		 */
		private ArrayList<OrderObj> orderObjArray = null;
		
		public OrderObjAdapter(Context context, ArrayList<OrderObj> orderObjArray)
		{
			this.context = context;
			this.orderObjArray = orderObjArray;
		}
		
		@Override
		public int getCount()
		{
			return orderObjArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the order; rows read orderObjArray directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GViewHolder holder;
			// Inflated rows keep their holder as the tag, so recycled rows skip the findViewById
			// lookups.
			if( convertView == null )
			{
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.order_obj, null, false);
				holder.infoLayoutView = (RelativeLayout)convertView.findViewById(R.id.info_layout);
				holder.realPriceView = (TextView)convertView.findViewById(R.id.real_price);
				holder.postageView = (TextView)convertView.findViewById(R.id.postage);
				holder.countView = (TextView)convertView.findViewById(R.id.count);
				holder.timeView = (TextView)convertView.findViewById(R.id.time);
				holder.orderidView = (TextView)convertView.findViewById(R.id.orderid);
				holder.actionView = (TextView)convertView.findViewById(R.id.action);
				holder.productidsListView = (BounceListView)convertView.findViewById(R.id.productids_list);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (GViewHolder)convertView.getTag();
			}
			
			final OrderObj orderObj = orderObjArray.get(position);
			
			// Listeners are set again on every bind so that a recycled row acts on its current
			// order, not on the one it first showed.
			holder.infoLayoutView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					jump2OrderDetailActivity(orderObj.getOrderid());
				}
			});
			
			// Shown total = price + postage − yhprice. With price 100, postage 10 and yhprice 15,
			// getPriceString receives 95.
			holder.realPriceView.setText("￥"+CommUtils.getPriceString(orderObj.getPrice()+orderObj.getPostage()-orderObj.getYhprice()));
			// Exactly 0.0 postage gets the free-shipping label; any other value is shown as a
			// formatted amount.
			if( orderObj.getPostage() == 0.0 ) holder.postageView.setText("(免运费)");
			else holder.postageView.setText("(运费: ￥"+CommUtils.getPriceString(orderObj.getPostage())+")");
			try
			{
				// On a parse failure the server's time text is shown as it is.
				holder.timeView.setText(toSdf.format(fromSdf.parse(orderObj.getTime())));
			}
			catch( ParseException e )
			{
				e.printStackTrace();
				holder.timeView.setText(orderObj.getTime());
			}
			holder.orderidView.setText("订单号:"+orderObj.getOrderid());
			
			int count = 0;
			// The count is the sum of item quantities, not the number of product lines. Lines with
			// counts 2 and 3 show 5.
			for( Productids productids : orderObj.getProductids() )
			{
				count += productids.getCount();
			}
			holder.countView.setText(String.valueOf(count));
			
			// The branch is chosen by the order's own state, not by its tab. States 0 and 3 get
			// active buttons, 1 and 2 get plain labels, and 6 shows time and order id instead of a
			// button.
			if( orderObj.getOrderstate() == 0 )
			{
				holder.timeView.setVisibility(View.GONE);
				holder.orderidView.setVisibility(View.GONE);
				holder.actionView.setBackgroundResource(R.drawable.button_red);
				holder.actionView.setText("付款");
				holder.actionView.setTextColor(Color.WHITE);
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						selectorPay(orderObj);
					}
				});
			}
			else if( orderObj.getOrderstate() == 1 )
			{
				holder.timeView.setVisibility(View.GONE);
				holder.orderidView.setVisibility(View.GONE);
				holder.actionView.setBackgroundResource(R.drawable.button_gray);
				holder.actionView.setText("已付款");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setClickable(false);
				holder.actionView.setBackgroundColor(Color.TRANSPARENT);
				holder.actionView.setTextColor(getResources().getColor(R.color.text_normal));
			}
			else if( orderObj.getOrderstate() == 2 )
			{
				holder.timeView.setVisibility(View.GONE);
				holder.orderidView.setVisibility(View.GONE);
				holder.actionView.setBackgroundResource(R.drawable.button_gray);
				holder.actionView.setText("正在备货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setClickable(false);
				holder.actionView.setBackgroundColor(Color.TRANSPARENT);
				holder.actionView.setTextColor(getResources().getColor(R.color.text_normal));
			}
			else if( orderObj.getOrderstate() == 3 )
			{
				holder.timeView.setVisibility(View.GONE);
				holder.orderidView.setVisibility(View.GONE);
				holder.actionView.setBackgroundResource(R.drawable.button_green);
				holder.actionView.setText("确认收货");
				holder.actionView.setVisibility(View.VISIBLE);
				holder.actionView.setTextColor(Color.WHITE);
				// A final copy of the holder, so the click listener can pass its action view to
				// confirmDialog.
				final GViewHolder confirmHolder = holder;
				holder.actionView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						confirmDialog(orderObj.getOrderid(), confirmHolder.actionView);
					}
				});
			}
			else if( orderObj.getOrderstate() == 6 )
			{
				holder.timeView.setVisibility(View.VISIBLE);
				holder.orderidView.setVisibility(View.VISIBLE);
				holder.actionView.setVisibility(View.GONE);
			}
			else
			{
				// Any state not handled above hides the action view but keeps its space in the
				// layout.
				holder.actionView.setVisibility(View.INVISIBLE);
			}
			
			// A new product adapter is created on each bind, because its rows depend on this
			// order's state and products.
			ProductidsAdapter productidsAdapter = new ProductidsAdapter(context, orderObj);
			holder.productidsListView.setAdapter(productidsAdapter);
			holder.productidsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id)
				{
					jump2OrderDetailActivity(orderObj.getOrderid());
				}
			});
			
			return convertView;
		}
		
		/**
		 * Each tab supplies its own version when it creates its adapter, to start payment for the
		 * tapped order.
		 */
		public abstract void selectorPay(OrderObj orderObj);
		
		private class GViewHolder
		{
			RelativeLayout infoLayoutView;
			TextView realPriceView;
			TextView postageView;
			TextView countView;
			TextView timeView;
			TextView orderidView;
			TextView actionView;
			BounceListView productidsListView;
		}
		
	}
	
	/**
	 * Lists the product lines of one order. In state 6 each line gets a review action whose form
	 * depends on that product's comment flag.
	 */
	private class ProductidsAdapter extends BaseAdapter
	{
		private Context context;
		private OrderObj orderObj = null;

		public ProductidsAdapter(Context context, OrderObj orderObj)
		{
			this.context = context;
			this.orderObj = orderObj;
		}
		
		@Override
		public int getCount()
		{
			// Reads the order's product list on every call, so the row count follows that list's
			// current size.
			return orderObj.getProductids().size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if( convertView == null )
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.productids, null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView)convertView.findViewById(R.id.image);
				holder.pinpaiView = (TextView)convertView.findViewById(R.id.pinpai);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.colornameView = (TextView)convertView.findViewById(R.id.colorname);
				holder.sizeView = (TextView)convertView.findViewById(R.id.size);
				holder.countView = (TextView)convertView.findViewById(R.id.count);
				holder.priceView = (TextView)convertView.findViewById(R.id.price);
				holder.actionView = (TextView)convertView.findViewById(R.id.action);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final Productids productids = orderObj.getProductids().get(position);
			
			// Loads the product image with the fragment's shared options, so a placeholder appears
			// until it arrives.
			ImageLoader.getInstance().displayImage(productids.getImage(), holder.imageView, options);
			holder.pinpaiView.setText(productids.getPinpai());
			holder.titleView.setText(productids.getTitle());
			holder.colornameView.setText("颜色: "+productids.getColorname());
			// A flag of 0 shows the product's size and 1 shows the customised label. Other values
			// leave the text set earlier.
			if( productids.getIscustomize() == 0 )
				holder.sizeView.setText("尺码: "+productids.getSize());
			else if( productids.getIscustomize() == 1 )
				holder.sizeView.setText("尺码: 定制");
			holder.countView.setText("X"+productids.getCount());
			holder.priceView.setText("￥"+CommUtils.getPriceString(productids.getPrice()));
			
			// Review actions appear only for orders in state 6; rows for any other state hide the
			// action view.
			if( orderObj.getOrderstate() == 6 )
			{
				holder.actionView.setVisibility(View.VISIBLE);
				if( productids.getHascomment() == 0 )
				{
					holder.actionView.setText("评价");
					holder.actionView.setBackgroundResource(R.drawable.button_gray);
					holder.actionView.setTextColor(Color.WHITE);
					// Opens the review screen with both the order and this product in the extras.
					holder.actionView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(getActivity(), AddGoodsReviewActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("order_obj", orderObj);
							bundle.putSerializable("productids", productids);
							intent.putExtras(bundle);
							
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					});
				}
				else if( productids.getHascomment() == 1 )
				{
					holder.actionView.setText("已评价");
					holder.actionView.setBackgroundColor(Color.TRANSPARENT);
					holder.actionView.setTextColor(getResources().getColor(R.color.text_normal));
					// Already reviewed: the action only shows a toast, matching its label.
					holder.actionView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							CommUtils.makeToast(getActivity(), "已评价");
						}
					});
				}
				else if( productids.getHascomment() == 2 )
				{
					holder.actionView.setText("已过期");
					holder.actionView.setBackgroundColor(Color.TRANSPARENT);
					holder.actionView.setTextColor(getResources().getColor(R.color.text_normal));
					// Flag 2 likewise only shows a toast and opens no screen.
					holder.actionView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							CommUtils.makeToast(getActivity(), "已过期");
						}
					});
				}
			}
			else
			{
				holder.actionView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		private class ViewHolder
		{
			ImageView imageView;
			TextView pinpaiView;
			TextView titleView;
			TextView colornameView;
			TextView sizeView;
			TextView countView;
			TextView priceView;
			TextView actionView;
		}
		
	}
	
}
