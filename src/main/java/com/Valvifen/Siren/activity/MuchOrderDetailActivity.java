/*
 * Shows one order passed in through the launching Intent. An inflated detail item is filled with
 * the payable total, item count, postage note, an order-state button, the order number, the
 * reformatted time and the recipient's address, while a list adapter draws each product line from
 * the same order object. onCreate must read the order before initView runs, because both initView
 * and the adapter read mOrderObj directly. Prices go through getPriceFormat, which draws the
 * currency sign small and the digits large in one color. In order state 6, each product row can
 * open a review screen that carries the order and that product.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MuchOrderDetailActivity extends BaseActivity {
	private TextView topicView = null;
	private OrderObj mOrderObj = null;
	private LinearLayout ll_order_detail_item;
	private ScrollView scroll;
    /**
     * Indexed by the order's state code; here only state 6 reads it, to label the action button.
     */
    private static final String[] orderstateArray={"未付款","已付款","正在备货","已发货","取消","退货","已收到货","确认退货"};
    /**
     * fromSdf parses the order's time string and toSdf writes the same fields back with slashes in
     * place of dashes.
     */
    private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_from_receipt);
		// Needs extras holding a serializable OrderObj under "order"; with no extras, getExtras()
		// returns null and this line throws.
		mOrderObj = (OrderObj) getIntent().getExtras().getSerializable("order");
		initView();
		// Runs after initView has filled the views, so the page opens scrolled to the top.
		scroll.smoothScrollTo(0, 0);
	}
    
    private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		topicView = (TextView) findViewById(R.id.tvTitle);
		scroll = (ScrollView) findViewById(R.id.scroll);
		ll_order_detail_item =  (LinearLayout) findViewById(R.id.ll_order_detail_item);
		
		View view = LayoutInflater.from(MuchOrderDetailActivity.this).inflate(R.layout.order_detail_receipt_item, null);
		ll_order_detail_item.addView(view);
		

		TextView realPriceView = (TextView) view.findViewById(R.id.orderIdTv);
		TextView postageView = (TextView) view.findViewById(R.id.postage);
		TextView countView = (TextView) view.findViewById(R.id.count);
		final Button mActionBtn = (Button) view.findViewById(R.id.commentBtn);
		BounceListView productidsListView = (BounceListView) view.findViewById(R.id.productids_list);
		// The adapter reads mOrderObj at draw time, so it can be attached before the order fields
		// are shown.
		ProductidsAdapter productidsAdapter = new ProductidsAdapter(this);
		productidsListView.setAdapter(productidsAdapter);
		
		
    	
		TextView orderidView = (TextView) view.findViewById(R.id.originOrderTv);
		TextView timeView = (TextView) view.findViewById(R.id.time);
		TextView recvRejnameView = (TextView) view.findViewById(R.id.consigneeName);
    	TextView recvMoreView = (TextView) view.findViewById(R.id.consigneeAddresss);
    	TextView recvMobView = (TextView) view.findViewById(R.id.consigneeMobile);
    	mActionBtn.setTextColor(Color.parseColor("#9E9E9E"));

		// Each amount passes through Double.toString before BigDecimal, so the decimal holds the
		// short printed value rather than the double's binary expansion; for example, 0.1 stays
		// 0.1.
		BigDecimal priceDecimal = new BigDecimal(Double.toString(mOrderObj.getPrice().doubleValue()));
		BigDecimal postageDecimal = new BigDecimal(Double.toString(mOrderObj.getPostage().doubleValue()));

        BigDecimal yhpriceDecimal = new BigDecimal(Double.toString(mOrderObj.getYhprice().doubleValue()));
		// Payable is price plus postage minus the discount yhprice; for example, 100 + 10 - 20
		// gives 90.0, which is shown as "￥90.0" because a double is concatenated.
		double realPrice = priceDecimal.add(postageDecimal).subtract(yhpriceDecimal).doubleValue();
		// A discount at or above price plus postage gives zero or less, and that is shown as ￥0.
		if(realPrice<=0){
			realPriceView.setText(getPriceFormat("￥0", 11,18,"#FF2121"));
		}else{
			realPriceView.setText(getPriceFormat("￥"+realPrice, 11,18,"#FF2121"));
		}
		
		// Sums the quantities on all product lines, not the number of lines; lines with counts 2
		// and 3 give 5.
		int count = 0;
		for (Productids productids : mOrderObj.getProductids()) {
			count = count + productids.getCount();
		}

		// Only a postage of exactly zero shows the free-shipping note; any other value is printed
		// in parentheses.
		if(mOrderObj.getPostage().doubleValue() == 0){
			postageView.setText("(免运费)");
		}else{
			postageView.setText("(运费: ￥" + mOrderObj.getPostage()+")");
		}
		
		countView.setText("共"+count+"件商品,合计:");
		
		
		// Starts disabled and grey, and each branch below then overrides this. States 0 and 3
		// enable the button; states 1 and 2 keep it disabled with a status label; state 4 and any
		// unlisted code, such as 5 or 7, hide it; state 6 shows its array label in red.
		mActionBtn.setEnabled(false);
		mActionBtn.setBackgroundResource(R.drawable.btn_enable_false);
        mActionBtn.setTextColor(Color.parseColor("#A09E9F"));
			if(mOrderObj.getOrderstate() == 0){
				mActionBtn.setText("付款");
				mActionBtn.setEnabled(true);
				mActionBtn.setTextColor(Color.parseColor("#9E9E9E"));
				mActionBtn.setVisibility(View.VISIBLE);
			}else if(mOrderObj.getOrderstate() == 1){
				mActionBtn.setText("已付款");
				
				mActionBtn.setEnabled(false);
				mActionBtn.setTextColor(Color.parseColor("#A09E9F"));
				
				mActionBtn.setVisibility(View.VISIBLE);
			}else if(mOrderObj.getOrderstate() == 2){
				mActionBtn.setText("正在备货");
				mActionBtn.setEnabled(false);
				mActionBtn.setTextColor(Color.parseColor("#A09E9F"));
				mActionBtn.setVisibility(View.VISIBLE);
			}else if(mOrderObj.getOrderstate() == 3){
				mActionBtn.setText("确认收货");
				mActionBtn.setEnabled(true);
				mActionBtn.setTextColor(Color.parseColor("#9E9E9E"));
				mActionBtn.setVisibility(View.VISIBLE);
			}else if(mOrderObj.getOrderstate() == 4){
				mActionBtn.setVisibility(View.GONE);
			}else if(mOrderObj.getOrderstate() == 6){
				/**
				 * 评价状态改变
				 */
				mActionBtn.setVisibility(View.VISIBLE);
				mActionBtn.setText(orderstateArray[mOrderObj.getOrderstate()]);
				mActionBtn.setTextColor(Color.parseColor("#FF2121"));
			}else{
				mActionBtn.setVisibility(View.GONE);
			}

		// Makes the list query the adapter again now that the order is known to be set.
		productidsAdapter.notifyDataSetChanged();

		orderidView.setText("订单号:" + mOrderObj.getOrderid());
		
		// If the time string does not match fromSdf's pattern, the exception is printed and the
		// time view keeps its layout text.
		try {
			timeView.setText(toSdf.format(fromSdf.parse(mOrderObj.getTime())));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
    	
    	recvRejnameView.setText(mOrderObj.getRecv_rejname());
    	// Joins province, city, district and street detail with commas.
    	recvMoreView.setText(mOrderObj.getRecv_shen() + "," + mOrderObj.getRecv_shi() + "," + mOrderObj.getRecv_qu() + ", " + mOrderObj.getRecv_more());
    	recvMobView.setText(mOrderObj.getRecv_mob());
	}

	private class ProductidsAdapter extends BaseAdapter {
		private Context context;
		public ProductidsAdapter(Context context) {
			// Rows are inflated from the application context kept here, not from the activity.
			this.context = context.getApplicationContext();
		}
		public int getCount() {
			// With no order the list shows no rows.
			if (mOrderObj == null) {
				return 0;
			}
			return mOrderObj.getProductids().size();
		}

		public Object getItem(int position) {
			// Returns the position, not the product; getView looks products up by position itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row reads them back.
			if (null == convertView) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.productids_new_item, (ViewGroup) null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.pinpaiView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.colornameView = (TextView) convertView.findViewById(R.id.colorname);
				holder.countView = (TextView) convertView.findViewById(R.id.count);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.commentBtn = (TextView) convertView.findViewById(R.id.commentBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Productids productids = mOrderObj.getProductids().get(position);
			ImageLoaderUtil.loadNetImage(productids.getImage(), holder.imageView);
			holder.pinpaiView.setText(productids.getPinpai() + "  " + productids.getTitle());
			holder.colornameView.setText("颜色: " + productids.getColorname()+";");
			// An iscustomize of 0 appends the product's size and 1 appends the custom label; any
			// other value leaves only the color text.
			if (productids.getIscustomize() == 0) {
				holder.colornameView.setText(holder.colornameView.getText() + "尺码: " + productids.getSize());
			}else if(productids.getIscustomize()==1){
				
				holder.colornameView.setText(holder.colornameView.getText() + "尺码: " + "定制");
			}
			holder.countView.setText("X"+productids.getCount());
			holder.priceView.setText(getPriceFormat("￥" + productids.getPrice().toString(), 11,18,"#3A3A3A"));
			
			// The comment control appears only in state 6. Its listener is cleared first, because
			// a recycled row may still carry another product's listener. A hascomment of 0 opens
			// AddGoodsReviewActivity with the order and this product, 1 shows the reviewed label,
			// and 2 shows the expired label; only 0 gets a listener.
			if (mOrderObj.getOrderstate() == 6) {
				holder.commentBtn.setVisibility(View.VISIBLE);
				holder.commentBtn.setOnClickListener(null);
				if (productids.getHascomment() == 0) {
					holder.commentBtn.setText("评价");
					holder.commentBtn.setOnClickListener(new OnSingleClickListener() {
						@Override
						public void OnSingleClick(View v) {
							Intent intent = null;
							intent = new Intent(MuchOrderDetailActivity.this, AddGoodsReviewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order_obj", mOrderObj);
							bundle.putSerializable("productids", productids);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else if (productids.getHascomment() == 1) {
					holder.commentBtn.setText("已评价");
				} else if (productids.getHascomment() == 2) {
					holder.commentBtn.setText("评价已过期");
				}
			} else {
				holder.commentBtn.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView pinpaiView;
			TextView colornameView;
			TextView countView;
			TextView priceView;
			TextView commentBtn;
		}

	}
	/**
	 * Draws the first character at startSize and the rest at endSize, both in dip because of the
	 * true flag, with one color over the whole string; "￥90.0" with 11 and 18 gives an 11dp sign
	 * and 18dp digits. An empty string takes the else branch, where the spans cover the empty
	 * range 0 to 0.
	 */
	private SpannableStringBuilder getPriceFormat(String str, int startSize, int endSize, String color) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		int templen = str.length();

		if(templen>=1){
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(endSize, true), 1, templen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 1, templen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, templen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, templen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}	
}
