/*
 * Shows one shop's goods list and its merchant details, switched by two tabs in a header shared by
 * two pull-to-refresh lists. The fragment arguments supply the Shop and the user's position, which
 * fill the header and feed the map and dial actions. Goods load in two chained requests:
 * getNearShop fetches a page of goods plus shop info, then checkZiTj fetches promotion data for
 * that page's ids, merges it in and appends the page. Every request raises a ProgressLayoutView
 * reference count that its onFinish lowers again. Tapping a goods row stacks a detail fragment on
 * top and broadcasts that the foot bar should hide.
 */
package com.Valvifen.Siren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.MyLatLng;
import com.Valvifen.Siren.Models.NearShopGoods;
import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ChooseAddressActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView2;

/**附近商家的商品
 * @ClassName: NearShopGoodsFragment
 */
public class NearShopGoodsFragment extends BaseFragment{

	/**
	 * Root view inflated in onCreateView; every later findViewById on the fragment layout goes
	 * through it, so onActivityCreated must run after it is set.
	 */
	private View mView;
	private XListView2 mNearShopGoodsListView;
	private XListView2 mNearMerchantListView;
	private RelativeLayout mRelNoNetwrok;

	/**
	 * Backing data for ShopGoodsAdapter. It is cleared on refresh in getNearShop and filled only
	 * in checkZiTj, after promotion data has been merged in.
	 */
	private ArrayList<NearShopGoods> mNearShopGoodsList =new ArrayList<>();
	/**
	 * Holds the shop info from the latest successful goods response for MerchantAdapter; each
	 * response replaces it, so it has zero or one entry.
	 */
	private ArrayList<Shop> mNearShoplist = new ArrayList<>();
	private ShopGoodsAdapter mShopGoodsAdapter = null;
	/**
	 * Shop passed in under the "shop" argument; its id keys every goods request and it is
	 * forwarded to the map and detail screens.
	 */
	private Shop  mShop;

	/**
	 * Header inflated once and added to both lists; it holds the shop details and the two tab
	 * buttons.
	 */
	private View llShopGoodsHeader;
	private LinearLayout shopGoodsHeader;
	/**
	 * Goods tab button and its indicator; the merchant pair below works the same way, and
	 * setCurrentItem shows only the active indicator.
	 */
	private View llGoods;
	private View viewGoods;
	private View llMerchantInfromation;
	private View viewMerchant;
	/**
	 * Empty-state view that replaces the goods list when no goods are held.
	 */
	private View relnodata;
	private MerchantAdapter mMerchantAdapter;
	//我的定位信息
	private MyLatLng myLatLngPosition;

	/**
	 * Reference-counted loading indicator with two counters: the "ProgressRef" pair covers first
	 * loads and the promotion check, the "ProgressLayoutRef" pair covers pull refresh and load
	 * more.
	 */
	private ProgressLayoutView mProgressLayoutView;

	private ImageView ivShopLogo;
	private TextView tvPhone;
	private TextView tvBusinessTime;
	private TextView tvAddress;
	private View ivCallPhone;
	private View ivAddress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_near_shop_goods, container, false);
		return mView;
	}

	private TextView tvTitle;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//获取上一个页面传递过来的shop信息
		Bundle bundle = getArguments();
		// Both values are read without checks; the keys must match what ChooseAddressActivity is
		// later given.
		mShop = (Shop) bundle.getSerializable("shop");
		myLatLngPosition=  (MyLatLng) bundle.getSerializable("myPostion");

		mNearShopGoodsListView = (XListView2) mView.findViewById(R.id.nearShopGoodsListView);
		mNearMerchantListView= (XListView2) mView.findViewById(R.id.nearMerchantListView);
		tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
		mView.findViewById(R.id.back).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				detach(true);
			}
		});
		//header
		llShopGoodsHeader= LayoutInflater.from(mContext).inflate(R.layout.shop_goods_header,null);
		shopGoodsHeader= (LinearLayout) llShopGoodsHeader.findViewById(R.id.shopGoodsHeader);

		ivShopLogo= (ImageView) llShopGoodsHeader.findViewById(R.id.ivShopLogo);
		tvPhone = (TextView) llShopGoodsHeader.findViewById(R.id.tvPhone);
		tvBusinessTime = (TextView) llShopGoodsHeader.findViewById(R.id.tvBusinessTime);
		tvAddress = (TextView) llShopGoodsHeader.findViewById(R.id.tvAddress);

		llMerchantInfromation= llShopGoodsHeader.findViewById(R.id.llMerchantInfromation);
		viewMerchant= llShopGoodsHeader.findViewById(R.id.viewMerchant);

		llGoods= llShopGoodsHeader.findViewById(R.id.llGoods);
		viewGoods= llShopGoodsHeader.findViewById(R.id.viewGoods);

		ivCallPhone = llShopGoodsHeader.findViewById(R.id.ivCallPhone);
		ivAddress = llShopGoodsHeader.findViewById(R.id.ivAddress);
		relnodata = mView.findViewById(R.id.relnodata);
		ivCallPhone.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				callPhone(mShop.getTelephone());
			}
		});
		ivAddress.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Any coordinate that is zero or negative counts as missing, for the user as well
				// as for the shop.
				if(myLatLngPosition.getLatitude()<=0||myLatLngPosition.getLongitude()<=0){
					CommUtils.makeToast(mContext,"未获取位置信息");
				}else if(mShop.getShop_lat()<=0||mShop.getShop_lng()<=0){
					CommUtils.makeToast(mContext,"没有商家位置信息");
				}else {
					// Passes the same two objects on under the same keys this fragment received
					// them with.
					Intent intent = new Intent(mContext, ChooseAddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("shop", mShop);
					bundle.putSerializable("myPostion", myLatLngPosition);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Without a shop only the title bar is wired; the lists get no adapter and no request is
		// sent.
		if(mShop==null){
				CommUtils.makeToast(mContext, "没有商家数据");
		}else {
			// TextUtils.isEmpty is true for null as well, so a missing field shows as blank text.
			if (TextUtils.isEmpty(mShop.getShop_name())) {
				tvTitle.setText("");
			} else {
				tvTitle.setText(mShop.getShop_name());
			}
			if(TextUtils.isEmpty(mShop.getTelephone())){
				tvPhone.setText("");
			}else {
				tvPhone.setText(mShop.getTelephone());
			}
			if(TextUtils.isEmpty(mShop.getShop_open())){
				tvBusinessTime.setText("");
			}else {
				tvBusinessTime.setText(mShop.getShop_open());
			}
			if(TextUtils.isEmpty(mShop.getShop_address())){
				tvAddress.setText("");
			}else {
				tvAddress.setText(mShop.getShop_address());
			}
			if (!TextUtils.isEmpty(mShop.getShop_logo())) {
				com.Valvifen.Siren.util.ImageLoaderUtil.loadSmallRoundImg(mContext, mShop.getShop_logo(), ivShopLogo);//加载商铺缩略
			}
			// Tapping the address text does the same as the map icon.
			tvAddress.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					if(myLatLngPosition.getLatitude()<=0||myLatLngPosition.getLongitude()<=0){
						CommUtils.makeToast(mContext,"未获取位置信息");
					}else if(mShop.getShop_lat()<=0||mShop.getShop_lng()<=0){
						CommUtils.makeToast(mContext,"没有商家位置信息");
					}else {
						Intent intent = new Intent(mContext, ChooseAddressActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", mShop);
						bundle.putSerializable("myPostion", myLatLngPosition);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});


			mRelNoNetwrok = (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);

			// Both lists share one header so the tabs stay on top whichever list setCurrentItem
			// leaves visible.
			mNearShopGoodsListView.addHeaderView(llShopGoodsHeader);
			mNearMerchantListView.addHeaderView(llShopGoodsHeader);

			mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
			mShopGoodsAdapter = new ShopGoodsAdapter();
			mNearShopGoodsListView.setAdapter(mShopGoodsAdapter);

			mMerchantAdapter = new MerchantAdapter();
			mNearMerchantListView.setAdapter(mMerchantAdapter);

			llGoods.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					setCurrentItem(0);
				}
			});
			llMerchantInfromation.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					setCurrentItem(1);

				}
			});
			// Only the goods list pages; the merchant list shows a single shop and has no pull
			// gestures.
			mNearShopGoodsListView.setPullRefreshEnable(true);
			mNearShopGoodsListView.setPullLoadEnable(true);
			mNearMerchantListView.setPullRefreshEnable(false);
			mNearMerchantListView.setPullLoadEnable(false);

			//设置监听器
			mNearShopGoodsListView.setXListViewListener(new XListView2.IXListViewListener() {
				@Override
				public void onRefresh() {
					getNearShop(false, true);
				}

				@Override
				public void onLoadMore() {
					getNearShop(false, false);
				}
			});

			// Offline shows the retry screen; online opens the goods tab and runs the first load
			// with the full progress indicator.
			boolean result = NetWorkUtils.checkNetState(getActivity());
			if (!result) {
				noNetWhen();
			} else {
				mRelNoNetwrok.setVisibility(View.GONE);
				mNearShopGoodsListView.setVisibility(View.VISIBLE);
				setCurrentItem(0);
				getNearShop(true, true);
			}
		}
	}
	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; an empty number shows a toast
	 * and starts nothing.
	 */
	private void callPhone(String phone){
		if (StringUtil.isEmpty(phone)) {
			CommUtils.makeToast(mContext,  "电话号码为空");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 没有网络的处理
	 */
	private void noNetWhen() {
		// Hides both lists. The retry button repeats the first load only once the network check
		// passes; while still offline a tap does nothing.
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		mNearShopGoodsListView.setVisibility(View.GONE);
		mNearMerchantListView.setVisibility(View.GONE);
		mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				boolean result = NetWorkUtils.checkNetState(getActivity());
				if (result) {
					mRelNoNetwrok.setVisibility(View.GONE);
					setCurrentItem(0);
					getNearShop(true, true);
				}
			}
		});

	}
	/**
	 * 控制几种状态的显示
	 * @param index 0.商品信息 1.商家信息
     */
	private void setCurrentItem(int index) {
		// Each branch resets both tabs before showing one; any index other than 0 or 1 leaves the
		// views unchanged.
		if (index == 0) {
			resetTab();
			mNearShopGoodsListView.setVisibility(View.VISIBLE);
			viewGoods.setVisibility(View.VISIBLE);

		} else if (index == 1) {
			resetTab();
			mNearMerchantListView.setVisibility(View.VISIBLE);
			viewMerchant.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Lists become GONE, but indicators only INVISIBLE, so the tab bar keeps its height.
	 */
	private void resetTab() {

		mNearShopGoodsListView.setVisibility(View.GONE);
		viewGoods.setVisibility(View.INVISIBLE);


		mNearMerchantListView.setVisibility(View.GONE);
		viewMerchant.setVisibility(View.INVISIBLE);

	}

	/**
	 * isFirst picks which progress counter to use, and isHeader picks refresh, from offset 0, or
	 * load more, which continues after the goods already held.
	 */
	private void getNearShop(final boolean isFirst, final boolean isHeader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		} else {
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		int off = 0;
		if (!isHeader) {
			// Offset is the held count plus one; with 10 goods loaded the request is sent with off
			// "11". Both id and offset go out as strings.
			off = mNearShopGoodsList.size() + 1;
		}
		RequestHelper.getNearShopGoods(getActivity(),mShop.getId()+"",off+"", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(content);
					LogUtil.e("tag","========"+jn.toString());
					// findValue searches the whole tree for the first "RetCode"; if it is absent
					// the exception lands in the catch below.
					final int retCode = jn.findValue("RetCode").asInt();

					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("goodlist");
						JsonNode shopinfoJn = jn.findValue("shopinfo");
						// Shop info arrives with every page, so the merchant tab refreshes on load
						// more too.
						Shop nearShop = om.readValue(shopinfoJn.toString(), Shop.class);
						List<NearShopGoods> resultArray = om.readValue(itemsJn.toString(), new TypeReference<List<NearShopGoods>>(){});
						if (isHeader) {
							// A refresh empties the list here, but the adapter is only notified
							// when checkZiTj appends the new page.
							mNearShopGoodsList.clear();
						}
						if (resultArray != null && resultArray.size() > 0) {
							// Joins the page's ids with commas and drops the trailing one, so ids
							// 3, 7, 9 become "3,7,9"; the list is non-empty, so the deletion is in
							// range.
							StringBuffer str = new StringBuffer();
							for (int k = 0; k < resultArray.size(); k++) {
								str.append(resultArray.get(k).getId()+",");
							}
							str.deleteCharAt(str.length() - 1);
							checkZiTj(str.toString(), resultArray);
						} else {
							// An empty page means "no more" on load more; on refresh it switches
							// between the list and the empty view.
							if (!isHeader) {
								CommUtils.makeToast(mContext, "没有更多了");
							} else {
								if (mNearShopGoodsList.isEmpty()) {
									mNearShopGoodsListView.setVisibility(View.GONE);
									relnodata.setVisibility(View.VISIBLE);
								} else {
									mNearShopGoodsListView.setVisibility(View.VISIBLE);
									relnodata.setVisibility(View.GONE);
								}
							}
						}
						//商铺信息
						if (nearShop != null) {
							mNearShoplist.clear();
							mNearShoplist.add(nearShop);
							mMerchantAdapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero code is handed to makeToast as an int.
						CommUtils.makeToast(getActivity(), retCode);
					}

				} catch (Exception e) {
					// Parse errors are only logged; the list and views keep their previous state.
					e.printStackTrace();
				}
			}

			// Failures do nothing here; onFinish still stops the refresh or load-more animation
			// and releases the progress counter.
			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onFinish() {
				// Must mirror the isHeader and isFirst choices made at the start, or the list
				// animation or the progress count is left unbalanced.
				if (isHeader) {
					mNearShopGoodsListView.stopRefresh();
				} else {
					mNearShopGoodsListView.stopLoadMore();
				}
				if (isFirst) {
					mProgressLayoutView.decreaseProgressRef();
				} else {
					mProgressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});

	}
	/**
	 * Always uses the full progress counter, so even a pull refresh shows it during this second
	 * step.
	 */
	private void checkZiTj(String str,final List<NearShopGoods> resultArray){
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.checkZiTi(mContext,str, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(content);
					int retCode = jn.findValue("RetCode").asInt();
					// Only a zero code appends the page; otherwise the fetched goods are dropped,
					// though the visibility check below still runs.
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("ziti");
						List<ZiTi> ztArray = om.readValue(itemsJn.toString(), new TypeReference<List<ZiTi>>(){});
						if(ztArray!=null){
							// For each promotion entry, the first goods item with a matching
							// product id takes its flag and promotion time, price and count; goods
							// without an entry keep the values parsed earlier.
							for(int k=0;k<ztArray.size();k++){
								for(int g=0;g<resultArray.size();g++){
									if(resultArray.get(g).getId()==ztArray.get(k).getPro_id()) {
										resultArray.get(g).setZt(ztArray.get(k).getZt());
										resultArray.get(g).setIs_cx_stime(ztArray.get(k).getIs_cx_stime());
										resultArray.get(g).setIs_cx_etime(ztArray.get(k).getIs_cx_etime());
										resultArray.get(g).setIs_cx_price(ztArray.get(k).getIs_cx_price());
										resultArray.get(g).setIs_cx_number(ztArray.get(k).getIs_cx_number());
										break;
									}
								}
							}
						}
						// Appends after the merge, so rows are never drawn without their promotion
						// data.
						mNearShopGoodsList.addAll(resultArray);
						mShopGoodsAdapter.notifyDataSetChanged();
					}
					// Runs whatever the code, so the empty view always matches the list contents.
					if (mNearShopGoodsList.isEmpty()) {
						mNearShopGoodsListView.setVisibility(View.GONE);
						relnodata.setVisibility(View.VISIBLE);
					} else {
						mNearShopGoodsListView.setVisibility(View.VISIBLE);
						relnodata.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}
	/**
	 * 进入商品详情
	 */
	public void enterGoodsDetail(NearShopGoods nearShopGoods) {
		// Adds rather than replaces on main_content, so this fragment stays underneath the detail
		// one. commitAllowingStateLoss lets the commit run after state is saved, at the risk of
		// losing it on restore.
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
		Bundle bundle = new Bundle();
		// With null goods the detail fragment gets only the hide_footbar flag, with no goods id or
		// shop.
		if (nearShopGoods != null) {
			bundle.putString("goodsid", nearShopGoods.getId()+ "");
			bundle.putSerializable("shop",mShop);
		}
		bundle.putBoolean("hide_footbar", true);
		topicGoodsFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
				R.anim.in_from_left, R.anim.in_from_right);
		fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
		fragmentTransaction.commitAllowingStateLoss();
		//隐藏footBar广播
		Intent intent = new Intent("com.siren.siren.hide.foot.bar");
		// Sent as a global broadcast with the same flag that goes into the detail arguments.
		intent.putExtra("hide_footbar", true);
		mContext.sendBroadcast(intent);
	}
	private class ShopGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row is kept as a bottom spacer: 5 goods give a count of 6, and position 5
			// is the spacer.
			return mNearShopGoodsList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the goods item; callers must read mNearShopGoodsList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.near_shop_goods_item, null, false);
				holder.tvShopTitle = (TextView) convertView.findViewById(R.id.tvShopTitle);
				holder.tvSaleCountMonth= (TextView) convertView.findViewById(R.id.tvSaleCountMonth);
				holder.tvPrice= (TextView) convertView.findViewById(R.id.tvPrice);
				holder.ivShopLogo= (ImageView) convertView.findViewById(R.id.ivShopLogo);
				holder.bottomMargin = convertView.findViewById(R.id.bottomMargin);
				holder.rlContent = convertView.findViewById(R.id.rlContent);
				holder.tvCXPrice = (TextView) convertView.findViewById(R.id.tvCXTab);
				holder.cx_tab= (TextView) convertView.findViewById(R.id.cx_tab);
				convertView.setTag(holder);
			}else {
				holder = (GViewHolder) convertView.getTag();
			}
			// True only when position equals the list size, which is the trailing spacer row.
			if (position + 1 == mNearShopGoodsList.size()+1) {
				holder.bottomMargin.setVisibility(View.VISIBLE);
				holder.rlContent.setVisibility(View.GONE);
			}else {
				holder.bottomMargin.setVisibility(View.GONE);
				holder.rlContent.setVisibility(View.VISIBLE);
				// Final so the click listener below opens the item bound on this pass.
				final NearShopGoods nearShopGoods = mNearShopGoodsList.get(position);
				if(TextUtils.isEmpty(nearShopGoods.getTitle())){
					holder.tvShopTitle.setText("");
				}else{
					holder.tvShopTitle.setText(nearShopGoods.getTitle());

				}
				if(TextUtils.isEmpty(nearShopGoods.getSale_count_month())){
					holder.tvSaleCountMonth.setText("");
				}else{
					holder.tvSaleCountMonth.setText("月销量 "+nearShopGoods.getSale_count_month());
				}
				// The member price is always shown; with a promotion it is struck through and
				// greyed, and the promotion price appears beside it.
				holder.tvPrice.setText("￥"+ CommUtils.getPriceString(nearShopGoods.getMemprice().doubleValue()));//商品优惠价
				// A promotion needs both a positive promotion price and a positive promotion
				// count.
				if(nearShopGoods.getIs_cx_price()>0&&nearShopGoods.getIs_cx_number()>0){//有促销

					holder.tvPrice.getPaint().setFlags(holder.tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//加删除线
					holder.tvPrice.setTextColor(Color.parseColor("#9A9A9A"));// 字体颜色
					holder.tvPrice.setGravity(Gravity.CENTER);
					holder.tvCXPrice.setVisibility(View.VISIBLE);
					holder.cx_tab.setVisibility(View.VISIBLE);
					holder.tvCXPrice.setText("￥" + CommUtils.getPriceString(nearShopGoods.getIs_cx_price()));
				}else{
					// Each style change made in the promotion branch is undone here, because a
					// recycled row may still carry it.
					holder.tvPrice.getPaint().setFlags(holder.tvPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);//取消删除线
					holder.cx_tab.setVisibility(View.GONE);
					holder.tvCXPrice.setVisibility(View.GONE);
					holder.tvPrice.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					holder.tvPrice.setTextColor(Color.parseColor("#141414"));// 字体颜色
				}
				// The listener is replaced on every bind so a reused row opens its current item.
				convertView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						enterGoodsDetail(nearShopGoods);
					}
				});
				ImageLoaderUtil.loadNetImage(nearShopGoods.getTitleimg(), holder.ivShopLogo);

			}
			return convertView;
		}
		/**
		 * Caches the row's child views in the tag so recycled rows skip the findViewById lookups.
		 */
		private class GViewHolder {
			TextView tvShopTitle;//商品名称
			TextView tvSaleCountMonth;//销售数量
			TextView tvPrice;//价格
			View rlContent;
			View bottomMargin;
			ImageView ivShopLogo;
			TextView tvCXPrice;//促销价格
			TextView cx_tab;//促销标签
		}
	}
	private class MerchantAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// At most two rows: the one shop and the trailing spacer.
			return mNearShoplist.size() + 1;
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
			GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.near_merchant_item, null, false);
				holder.tvShopName= (TextView) convertView.findViewById(R.id.tvShopName);
				holder.tvShopDetail= (TextView) convertView.findViewById(R.id.tvShopDetail);

				holder.bottomMargin = convertView.findViewById(R.id.bottomMargin);
				holder.rlContent = convertView.findViewById(R.id.rlContent);
				convertView.setTag(holder);
			}else {
				holder = (GViewHolder) convertView.getTag();
			}
			// Same spacer rule as the goods list: the row at index size is blank padding.
			if (position + 1==mNearShoplist.size()+1) {
				holder.bottomMargin.setVisibility(View.VISIBLE);
				holder.rlContent.setVisibility(View.GONE);
			}else {
				holder.bottomMargin.setVisibility(View.GONE);
				holder.rlContent.setVisibility(View.VISIBLE);
				Shop nearShopGoods = mNearShoplist.get(position);
				if(TextUtils.isEmpty(nearShopGoods.getShop_name())){
					holder.tvShopName.setText("");
				}else{
					holder.tvShopName.setText(nearShopGoods.getShop_name());
				}
				if(TextUtils.isEmpty(nearShopGoods.getShop_detail())){
					holder.tvShopDetail.setText("");
				}else{
					holder.tvShopDetail.setText(nearShopGoods.getShop_detail());

				}
			}
			return convertView;
		}
		private class GViewHolder {
			TextView tvShopName;
			TextView tvShopDetail;
			View bottomMargin;
			View rlContent;
		}
	}

}
