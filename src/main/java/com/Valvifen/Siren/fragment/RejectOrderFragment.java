/*
 * Loads a paged list of return/exchange orders from the server, shows them in a pull-to-refresh
 * list and opens a detail screen when one is tapped. getRejectOrder asks RequestHelper.getReject
 * for ten orders at a time and parses the reply with Jackson. It reorders each order's products so
 * that products of the same brand sit together, appends the orders to mRejectOrderArray and tells
 * RejectOrderAdapter to redraw. Each order row holds a nested list drawn by ProductidsAdapter.
 * onCreateView must inflate mView before onViewCreated runs initView, because initView finds every
 * child view in mView.
 */
package com.Valvifen.Siren.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.RejectOrder;
import com.Valvifen.Siren.Models.RejectProduct;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

public class RejectOrderFragment extends BaseFragment
{
	/**
	 * The order handed to the detail screen; the row click handlers set it just before calling
	 * rejectOrderDetail.
	 */
	private RejectOrder mCurrRejectOrder;

	private XListView2 mRejectOrderListView = null;
	private RelativeLayout mHeaderLayoutView = null;

	private ProgressLayoutView mProgressLayoutView = null;

	/**
	 * Rows shared by the adapter and the loader: a refresh clears them, a load-more appends to
	 * them, and their count is the offset of the next page.
	 */
	private ArrayList<RejectOrder> mRejectOrderArray = new ArrayList<RejectOrder>();
	private RejectOrderAdapter mRejectOrderApater = null;

	private RelativeLayout mRelnodata = null;

	/**
	 * Stays null when the no-argument constructor is used; onDestroyView checks for that before
	 * calling it.
	 */
	private CartFragment.FragmentCallBack mFragmentCallBack;

	public RejectOrderFragment()
	{
	}

	public RejectOrderFragment(CartFragment.FragmentCallBack fragmentCallBack)
	{
		mFragmentCallBack = fragmentCallBack;
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_reject_order, container,
				false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// initView must run first, because it assigns mProgressLayoutView, which the next line
		// uses; the increase here is balanced by decreaseProgressRef in onFinish, since isFirst is
		// true.
		initView();
		mProgressLayoutView.increaseProgressRef();
		getRejectOrder(true, true);
	}

	/**
	 * isHeader picks a reload from offset 0 (true) or the next page (false); isFirst picks which
	 * progress counter onFinish lowers. Pull-to-refresh passes (true, true) and load-more passes
	 * (false, false).
	 */
	private void getRejectOrder(final boolean isFirst, final boolean isHeader)
	{
		int offset = 0;
		if (!isHeader)
		{
			// With 20 orders already shown, offset is 20 and the request asks for 10 more, that is
			// the orders at positions 20 to 29.
			offset = mRejectOrderArray.size();
		}

		RequestHelper.getReject(mContext, offset, 10,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(String content)
					{
						try
						{
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(content);

							// findValue searches the whole JSON tree for the first field with this
							// name. Any non-zero code is shown as a toast and the list is left as
							// it was.
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0)
							{
								JsonNode ordersJn = jn.findValue("data");
								// If there is no "data" field, ordersJn is null and the call
								// throws; the catch below logs it and onFinish still runs.
								RejectOrder[] resultArray = om.readValue(
										ordersJn.toString(),
										RejectOrder[].class);

								// The list is cleared only after the reply parsed, so a refresh
								// that fails keeps the old rows on screen.
								if (isHeader)
								{
									mRejectOrderArray.clear();
								}

								if (resultArray != null)
								{
									for (RejectOrder rejectOrder : resultArray)
									{
										// 同一品牌的商品排在一起，后续同品牌的商品标记为隐藏品牌头
										if (rejectOrder.getBak() != null
												&& rejectOrder.getBak().size() > 1)
										{
											// Orders with zero or one product keep their list as
											// it is. The product objects in al get their
											// hideEqualPinPai flag changed in place, and temp
											// becomes the new order.
											List<RejectProduct> al = rejectOrder
													.getBak();
											ArrayList<RejectProduct> temp = new ArrayList<RejectProduct>();
											// Trace for brands A, B, A: k=0 adds A and then the
											// third item, which is flagged hidden; k=1 adds B; k=2
											// is skipped because it is hidden. The result is A,
											// A(hidden), B. Products are matched by comparing
											// getPinpaiid() with ==.
											for (int k = 0; k < al.size(); k++)
											{
												if (!al.get(k)
														.isHideEqualPinPai())
												{
													temp.add(al.get(k));
												} else
												{
													continue;
												}
												for (int i = k + 1; i < al
														.size(); i++)
												{
													if (i != al.size()
															&& al.get(k)
																	.getPinpaiid() == al
																	.get(i)
																	.getPinpaiid())
													{
														al.get(i).setHideEqualPinPai(
																true);
														temp.add(al.get(i));
													}
												}
											}
											rejectOrder.setBak(temp);
										}
										mRejectOrderArray.add(rejectOrder);
									}

								}

								// This runs even when the reply held no orders, so a refresh that
								// returns nothing empties the list on screen.
								mRejectOrderApater.notifyDataSetChanged();
							} else
							{
								CommUtils.makeToast(mContext, retCode);
							}
						} catch (Exception e)
						{
							// Parse errors are only logged; onFinish still stops the spinner and
							// updates the empty-state view.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content)
					{
						CommUtils.makeToast(mContext, "网络连接失败");
					}

					@Override
					public void onFinish()
					{
						// onFinish runs after both success and failure, so the list's refresh or
						// load-more indicator always stops.
						if (isHeader)
						{
							mRejectOrderListView.stopRefresh();
						} else
						{
							mRejectOrderListView.stopLoadMore();
						}

						// Only the first load raised the page-wide progress counter; later loads
						// lower the other counter that ProgressLayoutView keeps.
						if (isFirst)
						{
							mProgressLayoutView.decreaseProgressRef();
						} else
						{
							mProgressLayoutView.decreaseProgressLayoutRef();
						}
						mRejectOrderListView.setPullLoadEnable(true);
						isShowNoData();
					}
				});
		
	}

	/**
	 * Shows the "no data" layout whenever mRejectOrderArray is empty, including after a failed
	 * first load.
	 */
	private void isShowNoData()
	{
		if (mRejectOrderArray != null && mRejectOrderArray.size() > 0)
		{
			mRelnodata.setVisibility(View.GONE);
		} else
		{
			mRelnodata.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		RelativeLayout rlMain = (RelativeLayout) mView
				.findViewById(R.id.rl_background);
		rlMain.setBackgroundColor(Color.WHITE);

		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);

		mHeaderLayoutView = (RelativeLayout) mView
				.findViewById(R.id.header_layout);
		mRejectOrderListView = (XListView2) mView
				.findViewById(R.id.rejectOrderListView);
		// The header is added before setAdapter is called below, which older ListView versions
		// require.
		mRejectOrderListView.addHeaderView(mHeaderLayoutView);

		ImageView back = (ImageView) mView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				detach(true);
			}
		});

		mRejectOrderListView.setPullLoadEnable(true);
		mRejectOrderListView.setPullRefreshEnable(true);
		// Clearing here means a view that is created again starts from an empty list and reloads
		// from offset 0.
		mRejectOrderArray.clear();
		mRejectOrderApater = new RejectOrderAdapter()
		{

			@Override
			public void selectorPay(RejectOrder currBarterOrder)
			{
				mCurrRejectOrder = currBarterOrder;
			}

		};
		mRejectOrderListView.setAdapter(mRejectOrderApater);
		mRejectOrderListView
				.setXListViewListener(new XListView2.IXListViewListener()
				{
					@Override
					public void onRefresh()
					{
						getRejectOrder(true, true);
					}

					@Override
					public void onLoadMore()
					{
						getRejectOrder(false, false);
					}
				});

		// This is looked up last, but it is used only after initView returns.
		mProgressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);
	}
	
	/**
	 * Reads mCurrRejectOrder, so callers must set it first. The order is passed through a Bundle
	 * with putSerializable. The detail fragment is added over main_content rather than replacing
	 * it. commitAllowingStateLoss lets the commit go through even after the state has been saved,
	 * at the risk of losing the transaction.
	 */
	private void rejectOrderDetail()
	{
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		RejectOrderDetailFragment barterOrderFragment = new RejectOrderDetailFragment();

		// 把currOrder写进buddle
		Bundle bundle = new Bundle();
		bundle.putSerializable("rejectorder", mCurrRejectOrder);
		barterOrderFragment.setArguments(bundle);

		ft.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
				R.anim.in_from_left, R.anim.in_from_right);
		ft.add(R.id.main_content, barterOrderFragment);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Styles the first character with startSize and the rest with endSize, both in dip, and
	 * colours both parts with color. For "X2" at 16/16 both characters are 16dip. Color.parseColor
	 * throws on a colour string it cannot read.
	 */
	private SpannableStringBuilder getPriceFormat(String text, int startSize,
			int endSize, String color)
	{

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		if (text.length() >= 1)
		{
			// 设置字体大小（true表示字体大小单位为dip）
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(endSize, true), 1, text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor(color)), 1,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else
		{
			// Only empty text reaches this branch, so the spans cover the range 0 to 0.
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0,
					text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Tells the holder of the callback that this screen's view is gone.
		if(mFragmentCallBack != null)
		{
			mFragmentCallBack.setOnCallBack();
		}
	}

	/**
	 * Draws one row per order from mRejectOrderArray; getItem and getItemId both return the
	 * position itself.
	 */
	private abstract class RejectOrderAdapter extends BaseAdapter
	{
		abstract public void selectorPay(RejectOrder currOrder);

		@Override
		public int getCount()
		{
			return mRejectOrderArray.size();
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
			GViewHolder holder = null;
			// A reused row keeps its holder in the tag, which saves the findViewById calls.
			if (convertView == null)
			{
				holder = new GViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.reject_order_item, null, false);

				holder.infoLayoutView = (RelativeLayout) convertView
						.findViewById(R.id.infoLayoutView);
				holder.rejectIdTv = (TextView) convertView
						.findViewById(R.id.rejectIdTv);
				holder.orderidView = (TextView) convertView
						.findViewById(R.id.originOrderTv);
				holder.productidsListView = (BounceListView) convertView
						.findViewById(R.id.productids_list);
				
				convertView.setTag(holder);
			} else
			{
				holder = (GViewHolder) convertView.getTag();
			}
			final RejectOrder rejectOrder = mRejectOrderArray
					.get(position);
			// Every field is set on every bind, including blanks, so a reused row never shows text
			// left over from another order.
			if (StringUtil.isEmpty(rejectOrder.getThorderid()))
			{
				holder.rejectIdTv.setText("");
			} else
			{
				holder.rejectIdTv.setText("退换货单:  " + rejectOrder.getThorderid());
			}
			if (StringUtil.isEmpty(rejectOrder.getOrderid()))
			{
				holder.orderidView.setText("");
			} else
			{
				holder.orderidView.setText("原订单号:  " + rejectOrder.getOrderid());
			}

			// A new ProductidsAdapter is built on each bind, so the nested list always shows this
			// row's products.
			ProductidsAdapter productidsAdapter = new ProductidsAdapter(
					mContext, rejectOrder);
			holder.productidsListView.setAdapter(productidsAdapter);
			
			holder.productidsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int positions, long id)
						{
							// Any tap on a product, whichever one it is, opens the detail screen
							// for the whole order.
							mCurrRejectOrder = rejectOrder;
							rejectOrderDetail();
						}
					});

			holder.infoLayoutView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mCurrRejectOrder = rejectOrder;
					rejectOrderDetail();
				}
			});

			return convertView;
		}

		private class GViewHolder
		{
			RelativeLayout infoLayoutView;
			TextView rejectIdTv;
			TextView orderidView;
			BounceListView productidsListView;
			
		}
	}

	/**
	 * Draws the products of one order in the order left by the brand grouping in getRejectOrder.
	 */
	private class ProductidsAdapter extends BaseAdapter
	{

		private Context context;
		private RejectOrder rejectOrder = null;

		public ProductidsAdapter(Context context, RejectOrder rejectOrder)
		{
			// Keeps the application context instead of the one passed in; it is used only to
			// inflate rows.
			this.context = context.getApplicationContext();
			this.rejectOrder = rejectOrder;
		}

		@Override
		public int getCount()
		{

			// Expects getBak() to be non-null for every order drawn.
			return rejectOrder.getBak().size();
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
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.reject_barter_productid_item, null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.product_iv);
				holder.colornameView = (TextView) convertView
						.findViewById(R.id.colorname);
				holder.countView = (TextView) convertView
						.findViewById(R.id.count);
				holder.priceView = (TextView) convertView
						.findViewById(R.id.tvPrice);

				holder.title = (TextView) convertView
						.findViewById(R.id.tvTitle);

				holder.pinpai_bottom_line = (View) convertView
						.findViewById(R.id.pinpai_bottom_line);
				holder.pinpai_bottom_dashed = (View) convertView
						.findViewById(R.id.pinpai_bottom_dashed);
				holder.pinpai_top_line = (View) convertView
						.findViewById(R.id.pinpai_top_line);

				holder.rejectStatus = (TextView) convertView
						.findViewById(R.id.rejectStatus);

				holder.pinpaiView = (TextView) convertView
						.findViewById(R.id.tvPinPai);

				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			RejectProduct rejectProduct = (RejectProduct) this.rejectOrder
					.getBak().get(position);

			if (StringUtil.isEmpty(rejectProduct.getTitle()))
			{
				holder.title.setText("");
			} else
			{
				holder.title.setText(rejectProduct.getTitle());
			}
			
			// Reset to the default look on every bind, because a reused row may have been
			// collapsed by the hidden-brand branch below.
			holder.pinpai_top_line.setVisibility(View.VISIBLE);
			holder.pinpaiView.setVisibility(View.VISIBLE);
			holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
			holder.pinpai_bottom_dashed.setVisibility(View.GONE);
			holder.rejectStatus.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(rejectProduct.getBrand()))
			{
				holder.pinpaiView.setText("");
			} else
			{
				holder.pinpaiView.setText(rejectProduct.getBrand());
			}

			if (!StringUtil.isEmpty(rejectProduct.getImg()))
			{
				ImageLoaderUtil.loadNetImage(rejectProduct.getImg(),
						holder.imageView);
			}
			if (StringUtil.isEmpty(rejectProduct.getYs()))
			{
				holder.colornameView.setText("");
			} else
			{
				holder.colornameView.setText("颜色: " + rejectProduct.getYs()
						+ ";");
			}
			// Appends the size after the colour text, so colour "Red" and size "M" give "颜色:
			// Red;尺码: M".
			if (StringUtil.isEmpty(rejectProduct.getCm()))
			{
				holder.colornameView.setText(holder.colornameView.getText());
			} else
			{
				holder.colornameView.setText(holder.colornameView.getText()
						+ "尺码: " + rejectProduct.getCm());
			}
			if (StringUtil.isEmpty(rejectProduct.getCount()))
			{
				holder.countView.setText("");
			} else
			{
				// For a count of 3 this gives "X3", drawn with both parts at 16dip in dark grey.
				holder.countView.setText(getPriceFormat(
						"X" + rejectProduct.getCount(), 16, 16, "#3A3A3A"));
			}
			if (StringUtil.isEmpty(rejectProduct.getPrice()))
			{
				holder.priceView.setText("");
			} else
			{
				holder.priceView.setText(getPriceFormat("￥"
						+ rejectProduct.getPrice().toString(), 16, 16,
						"#3A3A3A"));
			}
			// States 0 to 5 each get a status label, and the brand header then stays shown. Any
			// other state hides the label and lets the hidden-brand flag take effect.
			if (rejectProduct.getState() == 0)
			{
				holder.rejectStatus.setText("申请中");
			} else if (rejectProduct.getState() == 1)
			{
				holder.rejectStatus.setText("同意申请");
			} else if (rejectProduct.getState() == 2)
			{
				holder.rejectStatus.setText("拒绝申请");
			} else if (rejectProduct.getState() == 3)
			{
				holder.rejectStatus.setText("确认寄回");
			} else if (rejectProduct.getState() == 4)
			{
				holder.rejectStatus.setText("退货成功");
			} else if (rejectProduct.getState() == 5)
			{
				holder.rejectStatus.setText("退货失败");
			} else
			{
				holder.rejectStatus.setVisibility(View.GONE);
				// Later products of a brand lose their brand header and top line and show a dashed
				// divider, so they read as part of the group above.
				if (rejectProduct.isHideEqualPinPai())
				{
					holder.pinpai_bottom_line.setVisibility(View.GONE);
					holder.pinpai_bottom_dashed.setVisibility(View.VISIBLE);
					holder.pinpaiView.setVisibility(View.GONE);
					holder.pinpai_top_line.setVisibility(View.GONE);
				}
				
			}

			return convertView;
		}
		
		
		private class ViewHolder
		{
			ImageView imageView;// 商品图
			TextView colornameView;// 颜色
			TextView countView;// 数量
			TextView priceView;// 价格
			View pinpai_bottom_line;// 品牌底部实线
			View pinpai_bottom_dashed;// 品牌虚线
			View pinpai_top_line;// 品牌顶部实线分割线
			TextView title; // 标题
			/**
			 * Shows the label for states 0 to 5 and is hidden for any other state.
			 */
			TextView rejectStatus;
			/**
			 * Shows the brand name; it is hidden for products grouped under an earlier product of
			 * the same brand.
			 */
			TextView pinpaiView;
		}
	}

}
