/*
 * Loads orders from the server ten at a time into a scrolling list, lets the user tick orders one
 * by one or all at once, and hands the ticked order ids, joined by commas, to RecepitEditFragment.
 * The shared list mRecepitOrderArray holds each order's tick state, which the adapter, the
 * select-all toggle and the next button all read and write. When the edit fragment calls back, the
 * ticked orders are dropped and a flag is set, and onDestroyView passes that flag on to the parent
 * callback. Tapping a row fetches that order's full details and opens the detail activity.
 */
package com.Valvifen.Siren.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.RecepitOrderItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.MuchOrderDetailActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;

public class RecepitOrderFragment extends BaseFragment {

	private AutoHideXListView addressItemListView;
	
	private ProgressLayoutView mProgressLayoutView = null;
	
	private ItemAdapter  mItemAdapter = null;  
	  
	/**
	 * Single data source for the adapter; pull-to-refresh replaces it and load-more appends to it,
	 * and each item's check flag is the selection state.
	 */
	private ArrayList<RecepitOrderItem>  mRecepitOrderArray = new ArrayList<RecepitOrderItem>();
	
	private CartFragment.FragmentCallBack mFragmentCallBack = null;

	private LinearLayout mCheckLL = null;

	private RelativeLayout mRelnodata;
	
	private TextView mCheckTv = null;
	
	private TextView mNextTv = null;
	
	/**
	 * Set only by the edit fragment's callback; onDestroyView reads it to decide whether to notify
	 * the parent.
	 */
	private boolean mCommitReceiptOrder = false;

	/**
	 * Holds the most recently fetched order, which is passed to the detail activity.
	 */
	private OrderObj mOrderObj = null;

	/**
	 * Android recreates fragments through this constructor, in which case mFragmentCallBack stays
	 * null and onDestroyView notifies no one.
	 */
	public RecepitOrderFragment() {
	}

	public RecepitOrderFragment(CartFragment.FragmentCallBack fragmentCallBack) {
		mFragmentCallBack = fragmentCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recepit_order, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run first, because the load's callbacks use the list view, adapter and
		// labels it sets up.
		initView();
		loadDataFromServer(true, true);
	}
	
	private void initView() {
		RelativeLayout rl_background = (RelativeLayout) mView
				.findViewById(R.id.rl_background);
		rl_background.setBackgroundColor(Color.WHITE);
		ImageView back = (ImageView) mView.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				detach(false);
			}
		});
		mCheckLL = (LinearLayout) mView.findViewById(R.id.check_ll);
		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
		mCheckTv = (TextView) mView.findViewById(R.id.check_tv);
		mNextTv = (TextView) mView.findViewById(R.id.next_tv);

		mCheckLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// The toggle keys on the label's current text: "全选" ticks every item and shows the
				// next button, while "反选" clears every tick and hides it.
				if (mRecepitOrderArray!=null && mRecepitOrderArray.size()>0) {
					
					if (mCheckTv.getText().toString().equals("全选")) {
						for (int i = 0; i <mRecepitOrderArray.size(); i++) {
							mRecepitOrderArray.get(i).setCheck(true);
						}
						mItemAdapter.notifyDataSetChanged();
						mCheckTv.setText("反选");
						mNextTv.setVisibility(View.VISIBLE);
					}else if (mCheckTv.getText().toString().equals("反选")) {
						for (int i = 0; i <mRecepitOrderArray.size(); i++) {
							mRecepitOrderArray.get(i).setCheck(false);
						}
						mItemAdapter.notifyDataSetChanged();
						mCheckTv.setText("全选");
						mNextTv.setVisibility(View.GONE);
					}
				}
			}
		});
		
		mNextTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				StringBuffer stringBuffer = new StringBuffer();
				if (mRecepitOrderArray!=null && mRecepitOrderArray.size()>0) {
					
					boolean isCheck = false;
					for (int i = 0; i <mRecepitOrderArray.size(); i++) {
						if (mRecepitOrderArray.get(i).isCheck()) {
							stringBuffer.append(mRecepitOrderArray.get(i).getOrderid()+",");
							isCheck = true;
						}
					}
					if (isCheck) {
						// Drops the trailing comma; for example, ticked ids 11 and 12 build
						// "11,12," and leave "11,12". isCheck guarantees at least one id, so the
						// buffer is never empty here.
						stringBuffer.deleteCharAt(stringBuffer.length() - 1);
						FragmentTransaction ft = mFragmentManager.beginTransaction();
						RecepitEditFragment fragment = new RecepitEditFragment(new CartFragment.FragmentCallBack() {
							
							@Override
							public void setOnCallBack() {
								// Runs when the edit fragment reports completion; it records that
								// a commit happened and removes the ticked orders locally.
								mCommitReceiptOrder = true;
								for (int i = 0; i <mRecepitOrderArray.size(); i++) {
									if (mRecepitOrderArray.get(i).isCheck()) {
										mRecepitOrderArray.remove(i);
										// Steps back after a removal because the next item has
										// shifted into index i; with ticked items at 0 and 1, both
										// get removed.
										i--;
									}
								}
								mItemAdapter.notifyDataSetChanged();
								if (mRecepitOrderArray.size() == 0) {
									
									mCheckTv.setText("全选");
									mNextTv.setVisibility(View.GONE);
								}
								
							}
						});
						Bundle bundle = new Bundle();
						bundle.putString("orderids", stringBuffer.toString());
						fragment.setArguments(bundle);
						ft.setCustomAnimations(R.anim.out_from_right,
								R.anim.out_from_left, R.anim.in_from_left,
								R.anim.in_from_right);
						// add rather than replace keeps this fragment alive underneath, so the
						// callback above can still update its list.
						ft.add(R.id.main_content, fragment);
						ft.commitAllowingStateLoss();
					}
					
				}
				
			}
		});
		
		addressItemListView = (AutoHideXListView) mView.findViewById( R.id.recepit_order_list);
		addressItemListView.setPullRefreshEnable(true);
		addressItemListView.setPullLoadEnable(true);
		mItemAdapter = new ItemAdapter(mContext);
		addressItemListView.setAdapter(mItemAdapter);
		
		mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);

		addressItemListView.setXListViewListener(new AutoHideXListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh asks for offset 0 and replaces the list, while load-more asks from the
				// current size and appends.
				loadDataFromServer(false, true);
			}
			
			@Override
			public void onLoadMore() {
				loadDataFromServer(false, false);
			}
		});

	}
	/**
	 * 按订单号获取订单详情并打开详情页
	 */
	private void getOrderData(String orderid) {
		this.mProgressLayoutView.increaseProgressRef();
		RequestHelper.getOrderByID(mContext, orderid, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree for the first field with this name,
					// not only the top level.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode ordersJn = jn.findValue("order");
						mOrderObj = om.readValue(ordersJn.toString(), OrderObj.class);
						Intent intent = new Intent(mContext, MuchOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("order", mOrderObj);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// A non-zero code is shown to the user as a toast, and no activity is
						// opened.
						CommUtils.makeToast(mContext, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommUtils.makeToast(mContext, "获取订单详情失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(mContext, "网络连接失败");
			}

			@Override
			public void onFinish() {
				// Balances the increaseProgressRef above whether the request succeeded or failed.
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	private void loadDataFromServer(final boolean isFirst, final boolean isHeader) {		
		if (isFirst) {
			// The first load uses the full progress counter and later loads use the layout
			// counter; onFinish must decrease the same one.
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		int offset = 0;
		if(!isHeader){
			// Load-more continues from what is already loaded; with 20 items shown it asks for
			// offset 20, count 10.
			offset = mRecepitOrderArray.size();
		}
		RequestHelper.accordReceipt(mContext,offset, 10,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						//获取订单列表
						JsonNode itemsJn = jn.findValue("items");
						RecepitOrderItem[] resultArray = om.readValue(itemsJn.toString(), RecepitOrderItem[].class);
						if (isHeader) {
							// Clearing happens only after a successful response, so a failed
							// refresh keeps the old list.
							mRecepitOrderArray.clear();
						}
						if (resultArray != null) {
							for (RecepitOrderItem recepitOrderItem : resultArray) {
								if(recepitOrderItem != null){
									mRecepitOrderArray.add(recepitOrderItem);
								}
							}
						}
						
						mItemAdapter.notifyDataSetChanged();
						if (isHeader) {
							// A refreshed list starts with nothing ticked, so the toggle returns
							// to "全选" and the next button is hidden.
							mCheckTv.setText("全选");
							mNextTv.setVisibility(View.GONE);
						}
 
						if (mRecepitOrderArray.isEmpty()) {// 判断是否有数据，如果没有显示没有数据的视图，如果有的话，就隐藏
							addressItemListView.setVisibility(View.GONE);
							mRelnodata.setVisibility(View.VISIBLE);
						} else {
							addressItemListView.setVisibility(View.VISIBLE);
							mRelnodata.setVisibility(View.GONE);
						}
						
						if (mRecepitOrderArray!=null && mRecepitOrderArray.size()>0) {
	                         // The no-more-data toast appears only when the list already has items
	                         // and this page returned none.
	                         if (resultArray.length<=0) {
	                        	 CommUtils.makeToast(SirenApplication.getContext(),
	                        			 getString(R.string.nomoredata));
							}
						}
					}else {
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
				// Stops whichever indicator, pull-refresh or load-more, started this request.
				if(isHeader){
					addressItemListView.stopRefresh();	
				}else{
					addressItemListView.stopLoadMore();	
				}
				
				if (isFirst) {
					mProgressLayoutView.decreaseProgressRef();
				} else {
					mProgressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}

	private class ItemAdapter extends BaseAdapter {
		private Context context;

		public ItemAdapter(Context context) {
			// Keeps the application context, which is used only to inflate row layouts.
			this.context = context.getApplicationContext();
		}

		@Override
		public int getCount() {
			return mRecepitOrderArray.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class GViewHolder{
			TextView recepit_no;
			TextView money;
			TextView date;
			ImageView imgselect;
			TextView owner;
			ImageView product_iv;
			TextView txttitles;
			RelativeLayout rl_click;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			
			GViewHolder holder;
			
			// A new row is inflated only when there is no view to recycle; its looked-up child
			// views are cached in the tag for reuse.
			if (convertView==null) {
				holder = new GViewHolder();	
				convertView = LayoutInflater.from(context).inflate(R.layout.receipt_order_item, null, false);
				holder.recepit_no = (TextView) convertView.findViewById(R.id.recepit_no);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.imgselect = (ImageView) convertView.findViewById(R.id.imgselect);
				holder.owner = (TextView) convertView.findViewById(R.id          .owner);
				holder.product_iv = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.txttitles = (TextView) convertView.findViewById(R.id.txttitles);
				holder.rl_click = (RelativeLayout) convertView.findViewById(R.id.rl_click);
				convertView.setTag(holder);
			}else {
				holder = (GViewHolder) convertView.getTag();
			}
			
			final RecepitOrderItem  recepitOrderItem = mRecepitOrderArray.get(position);
			
			
			// Listeners are set on every bind because a recycled row still carries the listener
			// for its earlier position.
			holder.rl_click.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getOrderData(mRecepitOrderArray.get(position).getOrderid());
				}
				
			});
			
			if (StringUtil.isEmpty(recepitOrderItem.getOrderid())) {
				holder.recepit_no.setText("普通订单  ");
			}else {
				holder.recepit_no.setText("普通订单  "+recepitOrderItem.getOrderid());
			}
			
			if (StringUtil.isEmpty(recepitOrderItem.getPrice())) {
				holder.money.setText("");
			}else {
				holder.money.setText(""+recepitOrderItem.getPrice());
			}
			
			if (StringUtil.isEmpty(recepitOrderItem.getOrdertime())) {
				holder.date.setText("");
			}else {
				holder.date.setText(recepitOrderItem.getOrdertime());
			}
			
			if (StringUtil.isEmpty(recepitOrderItem.getP_rejname())) {
				holder.owner.setText("");
			}else {
				holder.owner.setText(recepitOrderItem.getP_rejname());
			}
			
			// The icon reflects the stored check flag, so a redraw after a select-all or removal
			// shows the current state.
			if (recepitOrderItem.isCheck()) {
				holder.imgselect.setImageResource(R.drawable.check_boxed);
			}else {
				holder.imgselect.setImageResource(R.drawable.check_box_false);
			}
			
			
			
			holder.imgselect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (mRecepitOrderArray.get(position).isCheck()) {
						mRecepitOrderArray.get(position).setCheck(false);
					}else {
						mRecepitOrderArray.get(position).setCheck(true);
					}
					
					notifyDataSetChanged();
					
					// Recounts the ticks to sync the footer: all ticked shows "反选" and the next
					// button; some ticked shows "全选" with the next button; none hides it. For
					// example, 2 of 3 ticked gives "全选" with the button visible.
					int checkCount = 0;
					for (int k = 0; k < mRecepitOrderArray.size(); k++) {
                         if (mRecepitOrderArray.get(k).isCheck()) {
							
                        	 checkCount++;
						}
					}
					
					if (checkCount == mRecepitOrderArray.size()) {
						mCheckTv.setText("反选");
						mNextTv.setVisibility(View.VISIBLE);
					}else if (checkCount>0) {
						mCheckTv.setText("全选");
						mNextTv.setVisibility(View.VISIBLE);
					}else if (checkCount == 0) {
						mCheckTv.setText("全选");
						mNextTv.setVisibility(View.GONE);
					}
				}
			});
			
			if (!StringUtil.isEmpty(recepitOrderItem.getIcon())) {
				ImageLoaderUtil.loadNetImage(recepitOrderItem.getIcon(), holder.product_iv);
			}
			// This runs after the earlier owner assignment, so the people value, or an empty
			// string, is what the owner view ends up showing.
			if (StringUtil.isEmpty(recepitOrderItem.getPeople())) {
				holder.owner.setText("");
			}else {
				holder.owner.setText(recepitOrderItem.getPeople());
			}
			
			if (StringUtil.isEmpty(recepitOrderItem.getTitle())) {
				holder.txttitles.setText("");
			}else {
				holder.txttitles.setText(recepitOrderItem.getTitle());
			}
			
			return convertView;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The parent is told only when at least one commit happened and a callback was supplied
		// through the constructor.
		if (mCommitReceiptOrder && mFragmentCallBack != null) {
			mFragmentCallBack.setOnCallBack();
		}
	}
	
}
