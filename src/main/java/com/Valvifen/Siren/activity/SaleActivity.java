/*
 * Shows the goods of one sale in a pull-to-refresh, load-more list, with a right-side sliding menu
 * listing all sales to switch between. The current sale id, passed in or taken from the first sale
 * of the fetched list, is shared state: the menu highlights it, each goods request sends it, and
 * each goods response is dropped if the id no longer matches. Goods arrive 20 at a time; refresh
 * replaces and load-more appends to the list behind the adapter. A reference-counted progress view
 * is raised before each request and lowered in that request's finish callback.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.Sale;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;

public class SaleActivity extends Activity {
	private SlidingMenu menu = null;
	private AutoHideXListView goodsObjListView = null;
	private TextView blankView = null;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Shared by every goods cell: the default picture covers loading, empty URL and failure, and
	 * images fade in over 300 ms and are cached in memory and on disk.
	 */
	private DisplayImageOptions options = null;
	private GoodsObjAdapter goodsObjAdapter = null;
	/**
	 * Backs GoodsObjAdapter and the item-click lookup; cleared on refresh and appended to on
	 * load-more.
	 */
	private ArrayList<GoodsObj> goodsObjArray = new ArrayList<GoodsObj>();
	private SaleAdapter saleAdapter = null;
	private ArrayList<Sale> saleArray = new ArrayList<Sale>();
	/**
	 * 0 means no sale is chosen yet, in which case loadDataFromServer takes the first sale from
	 * the server list.
	 */
	private int saleid = 0;
	private String salename = null;
	private TextView topicView = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sale_activity);
		options = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.default_pic) //resource or drawable
		    .showImageForEmptyUri(R.drawable.default_pic) //resource or drawable
		    .showImageOnFail(R.drawable.default_pic) //resource or drawable
		    .displayer(new FadeInBitmapDisplayer(300))
		    .cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		// The starting intent must carry extras; a missing "saleid" reads as 0.
		saleid = getIntent().getExtras().getInt("saleid");
		salename = getIntent().getExtras().getString("salename");
		initView();
		loadDataFromServer();
	}
	
	private void initView() {
		addSlidingMenu();
		topicView = (TextView)findViewById(R.id.topic);
		final RelativeLayout topicBarView = (RelativeLayout)findViewById(R.id.topic_bar);
		final TextView moreView = (TextView)findViewById(R.id.more);
	    moreView.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				if (menu != null) {
					menu.toggle();
				}
			}
		});
		ImageButton backView = (ImageButton)findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		goodsObjListView = (AutoHideXListView)findViewById(R.id.goods_obj_list);
		goodsObjListView.setPullRefreshEnable(true);
		goodsObjListView.setPullLoadEnable(true);
		goodsObjListView.setHeaderAndFooter(topicBarView, null);
		goodsObjListView.setXListViewListener(new AutoHideXListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh asks from offset 0 and replaces the list, while load-more appends; both
				// use the lighter progress reference because isFirst is false.
				getGoodsBySaleID(false, true);
			}
			
			@Override
			public void onLoadMore() {
				getGoodsBySaleID(false, false);
			}
		});
		goodsObjAdapter = new GoodsObjAdapter(this);
		goodsObjListView.setAdapter(goodsObjAdapter);
		goodsObjListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SaleActivity.this, GoodsItemDetailActivity.class);
				Bundle bundle = new Bundle();
				// The clicked position indexes goodsObjArray directly, and the chosen GoodsObj
				// travels as a Serializable under "goods_obj".
				bundle.putSerializable("goods_obj", (Serializable) goodsObjArray.get(position));
				intent.putExtras(bundle);
				SaleActivity.this.startActivity(intent);
				SaleActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		blankView = (TextView)findViewById(R.id.blank);
		progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
	}
	
	private void addSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidth(0);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// The menu takes two thirds of the screen width, e.g. 720 pixels on a 1080-pixel-wide
		// device.
		menu.setBehindWidth(CommUtils.getDeviceWidth(this) * 2 / 3);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.brand_activities_sliding_menu, null, false);
		ListView goodsGroupListView = (ListView)view.findViewById(R.id.goods_group_list);
		saleAdapter = new SaleAdapter(this);
		goodsGroupListView.setAdapter(saleAdapter);
		goodsGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Title and saleid change before the request, so the new MyHandler captures the
				// new id, responses still pending for the old sale are discarded, and the menu
				// highlight moves on the notify below.
				Sale sale = saleArray.get(position);
				topicView.setText(sale.getTitle());
				saleid = sale.getId();
				saleAdapter.notifyDataSetChanged();
				getGoodsBySaleID(true, true);
				if (menu != null) {
					menu.toggle();
				}
			}
		});
		menu.setMenu(view);
	}
	
	private void loadDataFromServer() {
		// Balanced by decreaseProgressRef in onFinish, which runs after both success and failure.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getSaleList(this, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						Sale[] resultArray = om.readValue(itemsJn.toString(), Sale[].class);
						// Cleared before filling, so repeated loads don't duplicate menu entries.
						saleArray.clear();
						for (Sale salelist : resultArray) {
							saleArray.add(salelist);
						}
						saleAdapter.notifyDataSetChanged();
						
						// Only when no sale id was passed in; an empty list makes get(0) throw,
						// which the catch below prints.
						if (saleid == 0) {
							Sale sale = saleArray.get(0);
							topicView.setText(sale.getTitle());
							saleid = sale.getId();
							getGoodsBySaleID(true, true);
						}
					} else {
						CommUtils.makeToast(SaleActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(SaleActivity.this, "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	    // Runs right after the sale-list request is queued, not after its response, so a passed-in
	    // sale loads its goods alongside the list and is titled with the passed name.
	    if (saleid != 0) {
	    	topicView.setText(salename);
	    	getGoodsBySaleID(true, true);
	    }
	}
	
	/**
	 * isFirst chooses the full or the lighter progress reference, and isHeader chooses the offset
	 * and whether results replace the list; e.g. with 40 goods shown, load-more requests offset 40
	 * and limit 20.
	 */
	private void getGoodsBySaleID(boolean isFirst, boolean isHeader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if (!isHeader) {
			offset = goodsObjArray.size();
		}
		RequestHelper.getGoodsBySaleID(this, saleid, offset, 20, new MyHandler(isFirst, isHeader));
	}
	
	private class MyHandler extends AsyncHttpResponseHandler {
		private boolean isFirst = true;
		private boolean isHeader = true;
		/**
		 * The field initializer runs when the handler is built, so it holds the sale id in effect
		 * when the request was sent.
		 */
		private int requestSaleid = saleid;
		
		public MyHandler(boolean isFirst, boolean isHeader) {
			this.isFirst = isFirst;
			this.isHeader = isHeader;
		}

		@Override
		public void onSuccess(String response) {
			// A response for a sale the user has since left is ignored; onFinish still runs, so
			// the progress counts stay balanced.
			if (requestSaleid != saleid) {
				return;
			}
			try {
				ObjectMapper om = new ObjectMapper();
				JsonNode jn = om.readTree(response);
				int retCode = jn.findValue("RetCode").asInt();
				if (retCode == 0) {
					JsonNode itemsJn = jn.findValue("items");
					GoodsObj[] resultArray = om.readValue(itemsJn.toString(), GoodsObj[].class);
					if (isHeader) {
						goodsObjArray.clear();
					}
					for (GoodsObj goodsObj : resultArray) {
						goodsObjArray.add(goodsObj);
					}
					goodsObjAdapter.notifyDataSetChanged();
					// An empty result, such as a refresh returning nothing, hides the list and
					// shows the blank text instead.
					if (goodsObjArray.isEmpty()) {
						goodsObjListView.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
					} else {
						goodsObjListView.setVisibility(View.VISIBLE);
						blankView.setVisibility(View.GONE);
					}
				} else {
					CommUtils.makeToast(SaleActivity.this, retCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			CommUtils.makeToast(SaleActivity.this, "网络连接失败");
		}
		
		@Override
		public void onFinish() {
			// Ends whichever indicator started this request and releases the same kind of progress
			// reference that getGoodsBySaleID took.
			if (isHeader) {
				goodsObjListView.stopRefresh();
			} else {
				goodsObjListView.stopLoadMore();
			}
			if (isFirst) {
				progressLayoutView.decreaseProgressRef();
			} else {
				progressLayoutView.decreaseProgressLayoutRef();
			}
		}
	}
	
	private class GoodsObjAdapter extends BaseAdapter {
		private Context context = null;
		
		public GoodsObjAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Pads an odd count up to even, e.g. 5 goods give 6 cells, and position 5 is drawn as
			// an invisible placeholder in getView.
			return (goodsObjArray.size() % 2 == 1) ? (goodsObjArray.size() + 1) : goodsObjArray.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.sale_goods_obj, null, false);
				holder.picView = (ScaleImageView)convertView.findViewById(R.id.pic);
				holder.brandView = (TextView)convertView.findViewById(R.id.brand);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.priceView = (TextView)convertView.findViewById(R.id.price);
				holder.tagpriceView = (TextView)convertView.findViewById(R.id.tagprice);
				// The strike-through flag is set once at inflation and kept when the view is
				// recycled.
				holder.tagpriceView.getPaint().setFlags(holder.tagpriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder)convertView.getTag();
			}
			if (position < goodsObjArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				GoodsObj goodsObj = goodsObjArray.get(position);
				// The same 29:32 ratio is set in both branches, so a placeholder cell takes the
				// same space as a real one.
				holder.picView.setImageRatio(29, 32);
				ImageLoader.getInstance().displayImage(goodsObj.getPic(), holder.picView, options);
				holder.brandView.setText(goodsObj.getBrand());
				holder.titleView.setText(goodsObj.getTitle());
				holder.priceView.setText("￥" + CommUtils.getPriceString(goodsObj.getPrice()));
				// The tag price appears only when it is above the selling price; otherwise it is
				// hidden so a recycled view shows no stale value.
				if (goodsObj.getTagprice() > goodsObj.getPrice()) {
					holder.tagpriceView.setText("￥" + CommUtils.getPriceString(goodsObj.getTagprice()));
					holder.tagpriceView.setVisibility(View.VISIBLE);
				} else {
					holder.tagpriceView.setVisibility(View.GONE);
				}
			} else {
				// INVISIBLE rather than GONE, so the padding cell still takes up its space.
				convertView.setVisibility(View.INVISIBLE);
				holder.picView.setImageRatio(29, 32);
			}
			return convertView;
		}
		
		private class GViewHolder {
			private ScaleImageView picView = null;
			private TextView brandView = null;
			private TextView titleView = null;
			private TextView priceView = null;
			private TextView tagpriceView = null;
		}
	}
	
	private class SaleAdapter extends BaseAdapter {
		private Context context = null;
		
		public SaleAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return saleArray.size();
		}

		@Override
		public Object getItem(int position) {
			return saleArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.goods_group, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				holder.forwardView = (ImageView)convertView.findViewById(R.id.forward);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Sale sale = saleArray.get(position);
			holder.nameView.setText(sale.getTitle());
			// Highlights the current sale, which is why the menu click notifies this adapter after
			// changing saleid.
			if (sale.getId() == saleid) {
				holder.nameView.setTextColor(getResources().getColor(R.color.background_yellow));
			} else {
				holder.nameView.setTextColor(getResources().getColor(R.color.text_light));
			}
			holder.forwardView.setVisibility(View.GONE);
			return convertView;
		}
		
		private class ViewHolder {
			private TextView nameView = null;
			private ImageView forwardView = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Finishes directly instead of calling super so the slide transition is applied; the top-bar
	 * back button also comes here.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
