/*
 * Loads the returnable items of one order, lists them grouped by brand with a checkbox and a count
 * each, and sends a return for the ticked ones. onCreate reads the order id, and getRejectedInfo
 * fills mRejectModelArr, which the inner adapter reads and edits in place as the user ticks rows
 * and changes counts. Pressing the return button runs rejectDialog, which asks for one reason and
 * builds the apply string from the ticked rows. rejectValid then sends it, and only if that reply
 * has RetCode 0 does reject send the same arguments again. A RetCode 0 from reject sets RESULT_OK
 * and closes the screen.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.RejectModel;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.Valvifen.Siren.view.RFEditText;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货
 */
public class RejectOrderActivity extends BaseActivity {

	private ProgressLayoutView mProgressLayoutView = null;
	private OrderObj mOrderObj = null;
	private RejectProductidsAdapter mRejectProductidsAdapter = null;
	private ScrollView mScroll;
	private ImageView mRejectOrder;// 退货
	public static int count = 1;
	/**
	 * Stays -1 until a reason is picked in the dialog, then holds a code from 1 to 5; the confirm
	 * button sends nothing while it is -1.
	 */
	private int mRejectedReason = -1;// 退货原因
	/**
	 * Filled once by getRejectedInfo, with rows of the same brand next to each other. The adapter
	 * draws every row from it, and the checkbox and count controls change its entries in place.
	 */
	private ArrayList<RejectModel> mRejectModelArr = new ArrayList<>();// 退货传送的实体类集合
	/**
	 * Holds the apply string; rejectDialog empties it on each opening so entries from an earlier
	 * attempt are not sent again.
	 */
	private StringBuffer mStringBuffer = new StringBuffer();
	private String mOrderID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reject_order);
		
		Bundle bundle = getIntent().getExtras();
		// This id is passed to the load request and to both return requests.
		mOrderID = bundle.getString("orderid");
		
		initView();
		mScroll.smoothScrollTo(0, 0);// 滚动到顶部
		
		getRejectedInfo();
	}
	
	private void initView() {
		mProgressLayoutView = (ProgressLayoutView) findViewById(R.id.progress_layout);
		ImageView backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mScroll=(ScrollView)findViewById(R.id.scroll);
		mRejectOrder=(ImageView)findViewById(R.id.rejectOrder);
		BounceListView productidsListView = (BounceListView) findViewById(R.id.productids_list);
		mRejectProductidsAdapter = new RejectProductidsAdapter(this);
		productidsListView.setAdapter(mRejectProductidsAdapter);
		productidsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Productids productids = mOrderObj.getProductids().get(position);
				// 跳转商品详情
				Intent intent = new Intent(RejectOrderActivity.this,
						GoodsDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen gets a GoodsObj built only from the product's id, image and
				// price, with the other fields null or zero, under the key "goods_obj".
				GoodsObj goodsObj = new GoodsObj(productids.getId(), null,
						null, productids.getImage(), productids.getPrice(),
						Double.valueOf(0), 0, 0, 0, 0);
				bundle.putSerializable("goods_obj", goodsObj);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mRejectOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rejectDialog();
			}
		});
	}
	/**
	 * 弹出退货原因的选择
	 */
	private void rejectDialog(){
		// Starts the apply string empty, since the confirm handler only appends to it.
		mStringBuffer.delete(0, mStringBuffer.length());
		boolean isCheck=false;
		// The dialog opens only if at least one row is ticked; otherwise a toast asks the user to
		// pick items.
		for (int k = 0; k < mRejectModelArr.size(); k++) {
			if (mRejectModelArr.get(k).isCheck()) {
				isCheck=true;
			}
		}
		if (!isCheck) {
			CommUtils.makeToast(RejectOrderActivity.this, "请选择退货的商品");
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			mRejectedReason = -1;
			builder.setTitle("请选择退货原因");//设置对话框标题
			final String rejectedReasonArr[] = {"质量问题", "尺码不合适", "不喜欢", "商品不符合预期", "发错货"};//设置对话框内容
			builder.setSingleChoiceItems(rejectedReasonArr, -1, new DialogInterface.OnClickListener() {//设置单选按钮

				@Override
				public void onClick(DialogInterface dialog, int which) {	
					// Maps the picked label to reason codes 1 to 5, in the order of the array, so
					// the code is always the index plus one. mRejectedReason is reset each time the
					// dialog opens, so a later dialog starts with no pick.
					if ("质量问题".equals(rejectedReasonArr[which])) {
						mRejectedReason = 1;
					} else if ("尺码不合适".equals(rejectedReasonArr[which])) {
						mRejectedReason = 2;
					} else if ("不喜欢".equals(rejectedReasonArr[which])) {
						mRejectedReason = 3;
					} else if ("商品不符合预期".equals(rejectedReasonArr[which])) {
						mRejectedReason = 4;
					} else if ("发错货".equals(rejectedReasonArr[which])) {
						mRejectedReason = 5;
					}
				}
			});
			
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button closes the dialog even with no reason picked, so the
					// user must press the return button again and reopen it.
					if (mRejectedReason == -1) {//没有选择退货原因
						CommUtils.makeToast(RejectOrderActivity.this, "请选择退货原因");
					} else {
						for (int k = 0; k < mRejectModelArr.size(); k++) {
							if (mRejectModelArr.get(k).isCheck()) {
								RejectModel rejectModel=mRejectModelArr.get(k);
								// Each ticked row adds "id-count-reason_", and every row gets the
								// same reason. For example, ids 12 (count 2) and 15 (count 1) with
								// reason 3 give "12-2-3_15-1-3_".
								mStringBuffer.append(rejectModel.getId() + "-" + rejectModel.getCount() + "-" + mRejectedReason + "_");
							}
						}
						// At least one row was ticked when the dialog opened, so there is a
						// trailing "_" to drop; the example above becomes "12-2-3_15-1-3".
						mStringBuffer.deleteCharAt(mStringBuffer.length()-1);

						// 退货申请
						rejectValid(mOrderID, mStringBuffer.toString());
					}
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
		}
	}
	
	/**
	 * 获取退货的详情
	 */
	private void getRejectedInfo(){
		// The list stays hidden while loading; onFinish shows it again and lowers the progress
		// count.
		mProgressLayoutView.increaseProgressRef();
		mScroll.setVisibility(View.GONE);
		RequestHelper.getRejectByOrderId1(this, mOrderID, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					LogUtil.i("url", "=============Rejected111=" + response);
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree and returns the first match. If
					// "RetCode" or "info" is missing, it returns null and the next call throws,
					// which ends in the catch block's load-failure toast.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode ordersJn = jn.findValue("info");
						// The cast works because Jackson builds an ArrayList for a List target by
						// default.
						ArrayList<RejectModel> tempArr = (ArrayList<RejectModel>) om.readValue(ordersJn.toString(), new TypeReference<List<RejectModel>>() {
						});
						// 根据品牌将商品进行重新排列
						for (int k = 0; k < tempArr.size(); k++) {
							// Groups rows by brand in order of first appearance. Each row not yet
							// flagged is added, and then every later row with the same trimmed
							// brand is flagged and added right after it. For example, brands A, B,
							// A, C, B become A, A, B, B, C, with the second A and the second B
							// flagged; the adapter hides the brand header on flagged rows.
							if (!tempArr.get(k).isHideEqualPinPai()) {
								tempArr.get(k).setCount(tempArr.get(k).getNum());// 默认有多少件商品退货多少件
								mRejectModelArr.add(tempArr.get(k));
								for (int i = k + 1; i < tempArr.size(); i++) {
									if (i != tempArr.size()) {
										if (tempArr.get(k).getPinpai().trim().equals(tempArr.get(i).getPinpai().trim())) {
											tempArr.get(i).setHideEqualPinPai(true);
											tempArr.get(i).setCount(tempArr.get(i).getNum());// 默认有多少件商品退货多少件
											mRejectModelArr.add(tempArr.get(i));
										}
									}
								}
							}
						}
						// Redraws the list only once the whole grouped list has been built.
						mRejectProductidsAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(RejectOrderActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Rows added before the exception are still shown, because the list is
					// refreshed here as well.
					mRejectProductidsAdapter.notifyDataSetChanged();
					CommUtils.makeToast(RejectOrderActivity.this, "数据加载失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(RejectOrderActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				// The library calls onFinish after both success and failure, so the progress and
				// the hidden list are restored either way.
				mProgressLayoutView.decreaseProgressRef();
				mScroll.setVisibility(View.VISIBLE);
			}
		});
	}
	
	

	/**
	 * 退货申请
	 */
	private void rejectValid(final String orderid, final String apply){
		// Sends the order id and apply string. A reply with RetCode 0 goes on to reject with the
		// same two values, and a non-zero code is handed to the toast helper. A parse error is
		// only printed.
		mProgressLayoutView.increaseProgressLayoutRef();
		RequestHelper.getRejectByOrderId2(RejectOrderActivity.this, orderid, apply, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						// reject raises the layout progress count before this request's onFinish
						// lowers it, so the count does not drop back between the two requests.
						reject(orderid, apply);
					} else {
						CommUtils.makeToast(RejectOrderActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(RejectOrderActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressLayoutRef();
			}
		});
	}
	/**
	 * 退货
	 */
	private void reject(String orderid, String apply) {
		mProgressLayoutView.increaseProgressLayoutRef();
		RequestHelper.getRejectByOrderId3(RejectOrderActivity.this, orderid, apply, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					LogUtil.i("url", "=============Rejected222=" + response);
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						CommUtils.makeToast(RejectOrderActivity.this, "退货成功,正在处理中...");
						// RESULT_OK lets a screen that started this one for a result learn that
						// the return went through.
						RejectOrderActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						CommUtils.makeToast(RejectOrderActivity.this, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(RejectOrderActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressLayoutRef();
			}
		});
	}
	
	/**
	 * 修改文字的颜色和大小
	 * 
	 * @return SpannableStringBuilder
	 */
	private SpannableStringBuilder getPriceFormat(String str, int smallTextSize,
			int smallTextSize2, String hexString) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// The first character gets size smallTextSize and the rest gets smallTextSize2, both in
		// dip and both in the colour parsed from hexString. For example, "￥99" with 13 and 16
		// draws "￥" at 13dp and "99" at 16dp.
		if (str.length() >= 1) {
			AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(smallTextSize, true);
			AbsoluteSizeSpan sizespan2 = new AbsoluteSizeSpan(smallTextSize2, true);
			style.setSpan(sizespan, 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(sizespan2, 1, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 设置字体颜色
			style.setSpan(new ForegroundColorSpan(Color.parseColor(hexString)), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(hexString)), 1,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Only reached when str is empty.
			AbsoluteSizeSpan sizespan = new AbsoluteSizeSpan(smallTextSize, true);
			style.setSpan(sizespan, 0, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.parseColor(hexString)), 0,
					str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}
	 
	/** 退货商品列表 */
	private class RejectProductidsAdapter extends BaseAdapter {
		private Context context;
		public RejectProductidsAdapter(Context context) {
			// The application context is kept for inflating rows and for the toasts shown by the
			// count controls.
			this.context = context.getApplicationContext();
		}
		
		@Override
		public int getCount() {
			return mRejectModelArr.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the RejectModel; the rows are read directly from
			// mRejectModelArr.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the views found when the row was first inflated; these views are
			// stored as the tag of the row.
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.reject_productids_item, null, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.pinpaiView=(TextView) convertView.findViewById(R.id.tvPinPai);
				holder.colornameView=(TextView)convertView.findViewById(R.id.colorname);
				holder.countView=(RFEditText)convertView.findViewById(R.id.count);
				holder.priceView=(TextView)convertView.findViewById(R.id.tvPrice);
				holder.title=(TextView)convertView.findViewById(R.id.tvTitle);
				holder.pinpai_bottom_line = convertView.findViewById(R.id.pinpai_bottom_line);
				holder.pinpai_bottom_dashed = convertView.findViewById(R.id.pinpai_bottom_dashed);
				holder.pinpai_top_line = convertView.findViewById(R.id.pinpai_top_line);
				holder.chbSelect = (ImageView) convertView.findViewById(R.id.imgSelectAll);
				holder.left = (ImageView) convertView.findViewById(R.id.minusIv);
				holder.right = (ImageView) convertView.findViewById(R.id.addIv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RejectModel rejectModel=mRejectModelArr.get(position);
			ImageLoaderUtil.loadNetImage(rejectModel.getImg(), holder.imageView);
			
			if (StringUtil.isEmpty(rejectModel.getTitle())) {
				holder.title.setText("");
			} else {
				holder.title.setText(rejectModel.getTitle());
			}
			
			// A flagged row continues the brand group above it, so it shows a dashed separator and
			// no brand header.
			if(rejectModel.isHideEqualPinPai()){// 和上一个品牌一样的隐藏
				holder.pinpai_bottom_line.setVisibility(View.GONE);
				holder.pinpai_bottom_dashed.setVisibility(View.VISIBLE);
				holder.pinpaiView.setVisibility(View.GONE);
				holder.pinpai_top_line.setVisibility(View.GONE);
			}else{
				// A row without a brand gets a solid line and no header.
				if(StringUtil.isEmpty(rejectModel.getPinpai())){
					holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
					holder.pinpai_bottom_dashed.setVisibility(View.GONE);
					holder.pinpaiView.setVisibility(View.GONE);
					holder.pinpai_top_line.setVisibility(View.GONE);
				}else{
					holder.pinpaiView.setText(rejectModel.getPinpai());
					// The first row has nothing above it, so its top line is hidden.
					if(position==0){
						holder.pinpai_top_line.setVisibility(View.GONE);
					}else{
						holder.pinpai_top_line.setVisibility(View.VISIBLE);
					}
					holder.pinpaiView.setVisibility(View.VISIBLE);
					holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
					holder.pinpai_bottom_dashed.setVisibility(View.GONE);
				}
			}
			
			// The spec line shows the cm value, then "、", then the ys value appended by the next
			// line.
			holder.colornameView.setText("规格： " + rejectModel.getCm() + "、");
			holder.colornameView.setText(holder.colornameView.getText()+rejectModel.getYs());
			// The count field shows the count chosen for return, which starts as the full quantity
			// set as the default during loading.
			if (holder.countWatcher != null) {
				// A recycled row still carries the watcher of the row it showed before. Removing
				// it first keeps the setText calls below from firing that watcher and writing this
				// row's text into another row's model.
				holder.countView.removeTextChangedListener(holder.countWatcher);
			}
			// The count goes through getPriceFormat, so its first digit is drawn smaller than the
			// rest.
			holder.countView.setText(getPriceFormat("" + rejectModel.getCount(), 13, 16, "#3A3A3A"));
			holder.priceView.setText(getPriceFormat("￥" + rejectModel.getPrice(), 13, 16, "#3A3A3A"));
			
			if (rejectModel.isCheck()) {
				holder.chbSelect.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.chbSelect.setImageResource(R.drawable.checkbox_select);
			}
			// Toggles the captured row's check flag and redraws the list so the checkbox image
			// follows it. This listener is replaced on every bind.
			holder.chbSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rejectModel.isCheck()) {
						rejectModel.setCheck(false);
					} else {
						rejectModel.setCheck(true);
					}
					notifyDataSetChanged();
				}
			});
			
			// A final copy of the holder for the anonymous listeners below.
			final ViewHolder holder2=holder;
			holder.left.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					// Rows with a quantity of zero ignore the minus button.
					if(rejectModel.getNum()==0){
					}else{
						String str = holder2.countView.getText().toString().trim();
						// Empty text, "0" and "1" are left alone, so the minus button never takes
						// the count below 1. For example, "3" becomes "2", and the setText also
						// runs the watcher added at the end of this bind.
						if("".equals(str) || "0".equals(str)||"1".equals(str)) {
						}else{
							int num = Integer.valueOf(str)-1;	
							holder2.countView.setText(String.valueOf(num));
							holder2.countView.setSelection(holder2.countView.getText().toString().length());
							
							rejectModel.setCount(num);
						}
					}
				}
			});
			holder.right.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					if(rejectModel.getNum()==0){
					}else{
						// Empty text counts as 0, so a press makes it 1.
						String str = holder2.countView.getText().toString().trim();
						int maxCount=rejectModel.getNum();
						int num;
						if("".equals(str)) {
							num = 0;
						} else {
							num = Integer.valueOf(str);
						}
						// At the maximum, the toast is shown and the same number is written back.
						// For example, with a quantity of 2 and text "2", the count stays at 2.
						if(num >= maxCount) {
							CommUtils.makeToast(context, "最多退货"+maxCount+"件商品");
						}else{
							num++;
						}
						holder2.countView.setText(String.valueOf(num));
						holder2.countView.setSelection(holder2.countView.getText().toString().length());
						
						rejectModel.setCount(num);
					}
				}
			});
			
			// Checks typed counts against the row's quantity and saves the result in the model.
			// Rows with a quantity of zero are not changed.
			holder.countWatcher = new TextWatcher() {  
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) { 
	            }
	  
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	            }  
	  
	            @Override  
	            public void afterTextChanged(Editable s) {
	            	if(rejectModel.getNum()!=0){
		            	int selectCount=1;
	            		String str=holder2.countView.getText().toString();
	            		// Empty text saves a count of 1 without changing the text.
	            		if(!"".equals(str.trim())){
	            			selectCount=Integer.valueOf(str.trim());
	            		}
	            		int maxCount=rejectModel.getNum();
						// Typing "0" replaces the text with "1". That setText runs this watcher
						// again with "1", which passes all checks and saves 1.
						if("0".equals(str)){
							holder2.countView.setText("1");
							selectCount = 1;
						}
						// An over-limit count is reset to 1, not to the maximum. For example, with
						// a quantity of 3, typing "5" shows the toast and leaves "1".
						if(selectCount>maxCount){
							CommUtils.makeToast(context, "最多退货"+maxCount+"件商品");
							holder2.countView.setText("1");
							selectCount = 1;
						}
						rejectModel.setCount(selectCount);
	            	}
	            }  
	        };
			// The watcher is added only after the text is set, so filling the row does not trigger
			// it.
			holder.countView.addTextChangedListener(holder.countWatcher);
			return convertView;
		}

		private class ViewHolder {
			ImageView imageView;
			TextView pinpaiView;
			TextView colornameView;
			RFEditText countView;
			TextView priceView;
			TextView title;
			View pinpai_bottom_line;//实线
			View pinpai_bottom_dashed;//虚线
			View pinpai_top_line;
			ImageView chbSelect; // 选中状态
			ImageView left;
			ImageView right;
			/**
			 * Kept so the next bind of this recycled view can remove it.
			 */
			TextWatcher countWatcher;
		}

	}

}
