/*
 * Shows the shipment tracking for one ordered product. onCreate reads a serialized Productids from
 * the launching intent, and initView fills the product card from it and passes its order number to
 * getData. getData sends the request through RequestHelper.getWl and, on success, parses the JSON
 * reply with Jackson into a status line, a carrier name, a waybill number and the Wldata entries
 * kept in mBrandList. BrandAdapter draws that shared list as a vertical timeline, and show or hide
 * switch between the scroll view and the no-data panel.
 */
package com.Valvifen.Siren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Wldata;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
 * @Description:一个活动页面，显示订单商品的物流信息
 */
public class LogisticsInfoActivity extends BaseActivity
{
	private ProgressLayoutView progressLayoutView = null;

	private RelativeLayout mRelnodata;
	private ScrollView scrollview;
	private BounceListView mList;
	private BrandAdapter mBrandAdapter;
	private Productids productids = null;
	private String ordernum_c = "";
	private TextView txtwlname, txtwlnumber, txtwlstate, colornameView, sizeView, priceView, titleView, countView, pinpaiView;

	private ImageView imageView;

	private ArrayList<Wldata> mBrandList = new ArrayList<Wldata>();
	private RelativeLayout productidsinfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_info_activity);
		// The intent must carry a "productids" extra. Its order number is stored before initView
		// runs, because initView ends by calling getData with it.
		productids = (Productids) getIntent().getExtras().getSerializable("productids");
		ordernum_c = productids.getOrdernum_c();
		initView();
	}

	private void initView()
	{
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mList = (BounceListView) findViewById(R.id.listview);
		// The scroll view stays hidden until a reply with at least one tracking entry arrives, so
		// an empty timeline is never shown.
		scrollview.setVisibility(View.GONE);
		scrollview.smoothScrollBy(0, 0);
		mList.setFocusable(false);

		productidsinfo = (RelativeLayout) findViewById(R.id.productidsinfo);
		productidsinfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LogisticsInfoActivity.this, GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The numeric id is turned into a string by concatenating it with an empty
				// literal. finish() removes this page, so Back from the detail page does not
				// return here.
				bundle.putString("goodsid", "" + productids.getId());
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		mRelnodata = (RelativeLayout) findViewById(R.id.relnodata);
		mBrandAdapter = new BrandAdapter();
		
		txtwlname = (TextView) findViewById(R.id.txtwlname);
		txtwlnumber = (TextView) findViewById(R.id.txtwlnumber);
		txtwlstate = (TextView) findViewById(R.id.txtwlstate);
		
		imageView = (ImageView) findViewById(R.id.product_iv);
		pinpaiView = (TextView) findViewById(R.id.tvPinPai);
		titleView = (TextView) findViewById(R.id.tvTitle);
		colornameView = (TextView) findViewById(R.id.colorname);
		sizeView = (TextView) findViewById(R.id.size);
		countView = (TextView) findViewById(R.id.count);
		priceView = (TextView) findViewById(R.id.tvPrice);
		
		ImageLoaderUtil.loadNetImage(productids.getImage(), imageView);
		pinpaiView.setText(productids.getPinpai());
		titleView.setText(productids.getTitle());
		colornameView.setText("颜色: " + productids.getColorname());

		// Only the values 0 and 1 set the size text. Any other value leaves the text defined in
		// the layout.
		if (productids.getIscustomize() == 0)
		{
			sizeView.setText("尺码: " + productids.getSize());
		}
		else if (productids.getIscustomize() == 1)
		{
			sizeView.setText("尺码: " + "定制");
		}
		countView.setText("X" + productids.getCount());
		priceView.setText("￥" + productids.getPrice());

		getData(ordernum_c);
	}

	/**
	 * Each call raises the progress reference count once, and onFinish lowers it once. The count
	 * stays balanced whether the request succeeds or fails.
	 */
	public void getData(String id)
	{
		progressLayoutView.increaseProgressRef();
		RequestHelper.getWl(LogisticsInfoActivity.this, id, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String response)
			{
				try
				{
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// With path().asInt(), a reply that lacks RetCode reads as 0 and takes the
					// success branch.
					int retCode = jn.path("RetCode").asInt();
					if (retCode == 0)
					{
						JsonNode result = jn.path("result");
						String codenumber = result.path("nu").asText();
						String wuliuname = result.path("wuliuname").asText();
						String state = result.path("state").asText();
						// Codes "0" to "6" each map to a fixed label. Any other value, for example
						// "7", shows the not-found message instead of a status.
						if ("0".equals(state))
						{
							txtwlstate.setText("物流状态: " + "在途");
						}
						else if ("1".equals(state))
						{
							txtwlstate.setText("物流状态: " + "揽件");
						}
						else if ("2".equals(state))
						{
							txtwlstate.setText("物流状态: " + "疑难");
						}
						else if ("3".equals(state))
						{
							txtwlstate.setText("物流状态: " + "签收成功");
						}
						else if ("4".equals(state))
						{
							txtwlstate.setText("物流状态: " + "已退签");
						}
						else if ("5".equals(state))
						{
							txtwlstate.setText("物流状态: " + "正在派件中");
						}
						else if ("6".equals(state))
						{
							txtwlstate.setText("物流状态: " + "退回");
						}
						else
						{
							txtwlstate.setText("没有查询到物流信息");
						}
						txtwlname.setText(wuliuname);
						txtwlnumber.setText("运单编号: " + codenumber);
						
						JsonNode wlJn = result.path("data");
						// The "data" subtree is serialized again and bound to a Wldata array. Null
						// elements are skipped, so the adapter never receives a null entry. Any
						// exception thrown while parsing falls to the catch block, which shows the
						// no-data panel.
						Wldata[] resultArray = om.readValue(wlJn.toString(), Wldata[].class);
						// The list is cleared before it is refilled, so repeated calls do not pile
						// up old entries.
						mBrandList.clear();
						for (Wldata data_model : resultArray)
						{
							if (data_model != null)
							{
								mBrandList.add(data_model);
							}
						}
						// The adapter is attached only after mBrandList has been refilled, so the
						// list reads the current entries.
						mList.setAdapter(mBrandAdapter);
						if (null != mBrandList && mBrandList.size() > 0)
						{
							show();
						}
						else
						{
							hide();
						}
					}
					else
					{
						// A non-zero code is only passed to CommUtils.makeToast. The visibility of
						// the scroll view and the no-data panel is left as it was.
						CommUtils.makeToast(LogisticsInfoActivity.this, retCode);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					hide();
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// A network failure only shows a toast. onFinish still runs afterwards and
				// releases the progress reference.
				CommUtils.makeToast(LogisticsInfoActivity.this, "网络连接失败");
			}

			@Override
			public void onFinish()
			{
				progressLayoutView.decreaseProgressRef();
			}
		});
	}

	private void show()
	{
		scrollview.setVisibility(View.VISIBLE);
		mRelnodata.setVisibility(View.GONE);
	}

	private void hide()
	{
		scrollview.setVisibility(View.GONE);
		mRelnodata.setVisibility(View.VISIBLE);
	}

	public class BrandAdapter extends BaseAdapter
	{
		/**
		 * Holds the holder of the row bound most recently. getView assigns it on every call before
		 * using it.
		 */
		ViewHolder mViewHolder;

		@Override
		public int getCount()
		{
			return mBrandList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mBrandList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.logistics_info_item, parent, false);
				mViewHolder = new ViewHolder();
				mViewHolder.mContent = (TextView) convertView.findViewById(R.id.content);
				mViewHolder.mTime = (TextView) convertView.findViewById(R.id.time);

				mViewHolder.view1 = convertView.findViewById(R.id.view1);
				mViewHolder.view2 = (ImageView) convertView.findViewById(R.id.view2);
				mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.left_imageview);
				mViewHolder.view3 = convertView.findViewById(R.id.view3);
				convertView.setTag(mViewHolder);
			}
			else
			{
				// Recycled rows carry their holder as a tag, so the findViewById lookups run only
				// once per inflated row.
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mContent.setText(mBrandList.get(position).getContext());
			mViewHolder.mTime.setText(mBrandList.get(position).getTime());
			// The first entry is highlighted with wl_color and the logistics icon. Its view1 is
			// made INVISIBLE, which keeps its space in the layout. All other rows reset these
			// properties, because a recycled row may have been row 0 before.
			if (position == 0)
			{
				mViewHolder.mContent.setTextColor(getResources().getColor(R.color.wl_color));
				mViewHolder.mTime.setTextColor(getResources().getColor(R.color.wl_color));
				mViewHolder.view1.setVisibility(View.INVISIBLE);
				mViewHolder.imageView.setImageResource(R.drawable.order_icon_orderdetail_logistics);
			}
			else
			{
				mViewHolder.mContent.setTextColor(getResources().getColor(R.color.text_light));
				mViewHolder.mTime.setTextColor(getResources().getColor(R.color.text_light));
				mViewHolder.view1.setVisibility(View.VISIBLE);
				mViewHolder.imageView.setImageResource(R.drawable.logistics_bg);
			}
			// Stretch the timeline line to fill the rest of the item height
			convertView.measure(0, 0);
			ViewGroup.LayoutParams view2Rl = mViewHolder.view2.getLayoutParams();
			// For example, a row that measures 120 px with view1 at 20 px and the icon at 30 px
			// gives view2 a height of 70 px. view1 still counts on row 0 because INVISIBLE keeps
			// its measured size.
			view2Rl.height = convertView.getMeasuredHeight() - mViewHolder.view1.getMeasuredHeight() - mViewHolder.imageView.getMeasuredHeight();
			mViewHolder.view2.setLayoutParams(view2Rl);
			// view3 is hidden only on the last row and shown on every other row. It is set on each
			// call because rows are recycled.
			if (position == mBrandList.size() - 1)
			{
				mViewHolder.view3.setVisibility(View.INVISIBLE);
			}
			else
			{
				mViewHolder.view3.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Caches the views of one inflated row. It is stored with setTag so that getView can rebind
	 * the row without looking the views up again.
	 */
	public class ViewHolder
	{
		public TextView mContent = null;
		public TextView mTime = null;
		public View view1;
		public ImageView view2;
		public ImageView imageView;
		public View view3;
	}

}
