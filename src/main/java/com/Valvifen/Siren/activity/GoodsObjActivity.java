/*
 * Shows a pull-to-refresh list of goods fetched from the server. The topic extra ("group",
 * "search" or "brand") picks which extras are read, the title, the empty-list text and which
 * request is sent. onCreate reads the extras, initView wires the views, then loadDataFromServer
 * sends the first request; refresh and load-more repeat it with other offsets. Each request gets
 * its own MyHandler, which fills goodsObjArray (the list shared with the adapter and the item
 * click listener) and then releases the progress indicator. The cart badge is refreshed from
 * shared preferences on every resume.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.BrandGroup;
import com.Valvifen.Siren.Models.GoodsDetailGroup;
import com.Valvifen.Siren.Models.GoodsGroup;
import com.Valvifen.Siren.Models.GoodsMainGroup;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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

/**
 * 商品列表页面
 */
public class GoodsObjActivity extends FootBarActivity {
	private AutoHideXListView goodsObjListView = null;
	private TextView blankView = null;
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;
	private String topic = null;
	private GoodsMainGroup goodsMainGroup = null;
	private GoodsGroup goodsGroup = null;
	private GoodsDetailGroup goodsDetailGroup = null;
	private String keyword = null;
	private BrandGroup brandGroup = null;
	private GoodsObjAdapter goodsObjAdapter = null;
	/**
	 * Loaded goods in display order. The adapter, the item click listener, the load-more offset
	 * and MyHandler all use this same list.
	 */
	private ArrayList<GoodsObj> goodsObjArray = new ArrayList<GoodsObj>();
	private CartCountView cartCountView = null;
	private View cartView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The overridden setContentView also wires the foot bar, so this layout must contain
		// foot_bar and its tabs.
		setContentView(R.layout.goods_obj_activity);
		
		options = new DisplayImageOptions.Builder()  
			.showImageOnLoading(R.drawable.default_pic)
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic)
			.displayer(new FadeInBitmapDisplayer(300))
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// The extras must contain topic. Any value other than group, search or brand leaves the
		// title and empty text unset and sends no request. For group, all three group objects are
		// needed because their ids go into the request.
		Bundle bundle = this.getIntent().getExtras();
		topic = bundle.getString("topic");
		if (topic.equals("group")) {
			goodsMainGroup = (GoodsMainGroup) bundle.getSerializable("goods_main_group");
			goodsGroup = (GoodsGroup) bundle.getSerializable("goods_group");
			goodsDetailGroup = (GoodsDetailGroup) bundle.getSerializable("goods_detail_group");
		} else if (topic.equals("search")) {
			keyword = bundle.getString("keyword");
		} else if (topic.equals("brand")) {
			brandGroup = (BrandGroup) bundle.getSerializable("brand_group");
		}
		
		initView();
		
		// The first load uses the full progress indicator and starts at offset 0.
		loadDataFromServer(true, true);
	}
	
	private void initView() {
		// 购物车的点击监听
		cartView = findViewById(R.id.cart);
		cartView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsObjActivity.this ,CartActivity.class);
				startActivity(intent);
				GoodsObjActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		RelativeLayout topicBarView = (RelativeLayout) findViewById(R.id.topic_bar);
		LinearLayout footBarView = (LinearLayout) findViewById(R.id.foot_bar);
		
		ImageButton backView = (ImageButton) findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsObjActivity.this.onBackPressed();
			}
			
		});
		
		TextView topicView = (TextView) findViewById(R.id.topic);
		if (topic.equals("group")) {
			topicView.setText(goodsGroup.getName());
		} else if (topic.equals("search")) {
			topicView.setText(keyword);
		} else if (topic.equals("brand")) {
			topicView.setText(brandGroup.getTitle());
		}
		
		goodsObjListView = (AutoHideXListView) findViewById(R.id.goods_obj_list);
		goodsObjListView.setPullRefreshEnable(true);
		goodsObjListView.setPullLoadEnable(true);
		goodsObjListView.setHeaderAndFooter(topicBarView, footBarView);
		// Pull-down refresh reloads from offset 0 and replaces the list; load-more fetches from
		// the current item count and appends.
		goodsObjListView.setXListViewListener(new AutoHideXListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadDataFromServer(false, true);
			}

			@Override
			public void onLoadMore() {
				loadDataFromServer(false, false);
			}
			
		});
		goodsObjAdapter = new GoodsObjAdapter(this);
		goodsObjListView.setAdapter(goodsObjAdapter);
		goodsObjListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GoodsObjActivity.this ,GoodsItemDetailActivity.class);
				Bundle bundle = new Bundle();
		        // Positions map straight onto goodsObjArray. The whole GoodsObj goes to the detail
		        // screen as a serializable extra.
		        bundle.putSerializable("goods_obj", (Serializable) goodsObjArray.get(position));
		        intent.putExtras(bundle);
				startActivity(intent);
				GoodsObjActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
		
		blankView = (TextView) findViewById(R.id.blank);
		if (topic.equals("group")) {
			blankView.setText("此分类暂无商品");
		} else if (topic.equals("search")) {
			blankView.setText("找不到和您查询相符的商品");
		} else if (topic.equals("brand")) {
			blankView.setText("此品牌暂无商品");
		}
		
		progressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
	}
	
	/**
	 * isFirst picks which progress counter is raised, and isHeader picks restart or append. The
	 * MyHandler built here carries both flags, so onFinish lowers the same counter and stops the
	 * matching pull indicator.
	 */
	private void loadDataFromServer(boolean isFirst, boolean isHeader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		// Load-more continues after what is shown; for example, with 40 items loaded the next
		// request starts at offset 40.
		int offset = 0;
		if (!isHeader) {
			offset = goodsObjArray.size();
		}
		
		if (topic.equals("group")) {
			RequestHelper.getGoodsGroupItems(this, goodsMainGroup.getId(), goodsGroup.getId(), goodsDetailGroup.getId(), offset, 20, new MyHandler(isFirst, isHeader));
		} else if (topic.equals("search")) {
			RequestHelper.search(this, keyword, "-1", "0", "0", "4", offset, 20, new MyHandler(isFirst, isHeader));
		} else if (topic.equals("brand")) {
			RequestHelper.getBrandGoods(this, brandGroup.getId(), offset, 20, "0", "0", "4", new MyHandler(isFirst, isHeader));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(GoodsObjActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The count is read on every resume (default 0), so changes made on other screens show up
		// when returning.
		SharedPreferences sp = getSharedPreferences("siren", MODE_PRIVATE);
		final int cartCount = sp.getInt("cart_count", 0);
		// The badge is created once, against the cart view found in initView, which runs in
		// onCreate before the first onResume. Later resumes only update the count.
		if (cartCountView == null) {
			cartCountView = new CartCountView(this, cartView, cartCount);
		} else {
			cartCountView.setCartCount(cartCount);
		}
	}
	
	/**
	 * Replaces the foot bar's back handling, so this screen always just finishes with the slide
	 * transition.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private class GoodsObjAdapter extends BaseAdapter {
		private Context context;

		public GoodsObjAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// An odd count is rounded up to even with one placeholder item. For example, 5 goods
			// give a count of 6, and position 5 is drawn invisible.
			return goodsObjArray.size() % 2 == 1 ? goodsObjArray.size() + 1 : goodsObjArray.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself, not a GoodsObj; the click listener indexes
			// goodsObjArray instead.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			GViewHolder holder = null;
			// Views are recycled through the tag holder, so a reused view may come from the
			// placeholder and must be made visible again below.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.goods_obj, null, false);
				holder.picView = (ScaleImageView) convertView.findViewById(R.id.pic);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.priceView = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			
			if (position < goodsObjArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				
				GoodsObj goodsObj = goodsObjArray.get(position);
				holder.picView.setImageRatio(29, 32);
				ImageLoader.getInstance().displayImage(goodsObj.getPic(), holder.picView, options);
				holder.titleView.setText(goodsObj.getTitle());
				// The price text is CommUtils' formatting of the double value, prefixed with a
				// yuan sign.
				holder.priceView.setText("￥" + CommUtils.getPriceString(goodsObj.getPrice().doubleValue()));
			} else {
				// 凑成偶数个的占位项
				convertView.setVisibility(View.INVISIBLE);
				
				// INVISIBLE keeps the placeholder in the layout, and it gets the same 29:32
				// picture ratio as real items.
				holder.picView.setImageRatio(29, 32);
			}
			
			return convertView;
		}

		private class GViewHolder {
			ScaleImageView picView;
			TextView titleView;
			TextView priceView;
		}
	}
	
	/**
	 * Handles one request. Its flags are fixed when the request is sent, so overlapping refresh
	 * and load-more requests each finish their own indicator.
	 */
	private class MyHandler extends AsyncHttpResponseHandler {
		private boolean isFirst;
		private boolean isHeader;
		
		public MyHandler(boolean isFirst, boolean isHeader) {
			super();
			
			this.isFirst = isFirst;
			this.isHeader = isHeader;
		}
		
		@Override
		public void onSuccess(String response) {
			try {
				ObjectMapper om = new ObjectMapper();
        		JsonNode jn = om.readTree(response);
        		// findValue searches the whole JSON tree for the first RetCode and items fields;
        		// only RetCode 0 updates the list.
        		int retCode = jn.findValue("RetCode").asInt();
        		if (retCode == 0) {
        			JsonNode itemsJn = jn.findValue("items");
					GoodsObj[] resultArray = om.readValue(itemsJn.toString(), GoodsObj[].class);
					
					// Items are parsed before the clear, so a response that fails to parse leaves
					// the current list untouched.
					if (isHeader) {
						goodsObjArray.clear();
					}
					
					for (GoodsObj goodsObj : resultArray) {
						goodsObjArray.add(goodsObj);
					}
					goodsObjAdapter.notifyDataSetChanged();
					
					// An empty result hides the list and shows the topic-specific blank text; any
					// items bring the list back.
					if (goodsObjArray.isEmpty()) {
						goodsObjListView.setVisibility(View.GONE);
						blankView.setVisibility(View.VISIBLE);
					} else {
						goodsObjListView.setVisibility(View.VISIBLE);
						blankView.setVisibility(View.GONE);
					}
        		} else {
        			// A non-zero RetCode is handed to makeToast as a number, and the list is left
        			// unchanged.
        			CommUtils.makeToast(GoodsObjActivity.this, retCode);
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// Failures only show a toast; cleanup is left to onFinish.
			CommUtils.makeToast(GoodsObjActivity.this, "网络连接失败");
		}

		@Override
		public void onFinish() {
			// onFinish runs after either onSuccess or onFailure, so the pull indicator is stopped
			// and the counter raised in loadDataFromServer is lowered in both cases.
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
}
