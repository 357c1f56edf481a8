/*
 * Shows a scrolling list of outfit items that are fetched from the server 15 at a time, with
 * pull-to-refresh and load-more. The adapter, the loader and the delete handler all share
 * collocationItemArray: a header load clears it, a load-more appends to it, a delete removes from
 * it, and each change is followed by notifyDataSetChanged. A favorite tap first stores the tapped
 * item and its heart view in fields, then calls updateFavCollcations either directly or, for a
 * logged-out user, when the login activity returns request code 156. Tapping an item or the cart
 * adds a fragment over R.id.main_content and broadcasts a foot-bar intent.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.CollocationActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;

public class CollocationFragment extends BaseFragment {
	
	private AutoHideXListView collocationItemListView = null;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Backs the adapter by index, so its order is the display order.
	 */
	private ArrayList<CollocationItem> collocationItemArray = new ArrayList<CollocationItem>();
	private CollocationItemAdapter collocationItemAdapter = null;
	private CartCountView cartCountView = null;
	private View cartView = null;
	
	/**
	 * Cover width in pixels, set in initView; it stays 0 until then.
	 */
	private int mImageWidth = 0;
	/**
	 * Set by the last favorite tap and read later by updateFavCollcations, so both must hold a
	 * value before that method runs, including across the login round trip.
	 */
	private CollocationItem mCollocationItem;
	private ImageView mIsFavoriteView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_collocation, container, false);
		mFragmentManager = getFragmentManager();

		// initView must run first, because the loader uses progressLayoutView, the list view and
		// the adapter.
		initView();
		// First load: isFirst selects the full progress counter, and isHeader gives offset 0.
		loadDataFromServer(true, true);
		
		return mView;
	}
	
	private void initView(){
		cartView = mView.findViewById(R.id.cart);
		
		// For example, a 1080 px screen with dp2px returning 6 gives 540 - 6 = 534 px per cover.
		mImageWidth = ConstantsField.devicePixelsWidth / 2 - CommUtils.dp2px(mContext, 2);
		
		cartView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				// The callback only calls this fragment's onResume, which does nothing beyond
				// super.
				CartFragmentGoodsDetails fragment = new CartFragmentGoodsDetails(new CartFragmentGoodsDetails.FragmentCallBack(){
					
					@Override
					public void setOnCallBack() {
						onResume();
					}
					
				});
				Bundle bundle = new Bundle();
				bundle.putBoolean("show", true);
				bundle.putBoolean("hide_footbar", true);
				bundle.putBoolean("coollocationDetail", true);
				fragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, 
						R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				// commitAllowingStateLoss still commits if the activity has already saved its
				// state, instead of throwing.
				fragmentTransaction.commitAllowingStateLoss();
				
				Intent intentFootBar = new Intent("com.siren.siren.hide.foot.bar");
				intentFootBar.putExtra("no_animation", true);
				mContext.sendBroadcast(intentFootBar);
			}
		});
		
		ImageView backView = (ImageView) mView.findViewById(R.id.back);
		backView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void OnSingleClick(View v) {
				// ENTER_LAST_PAGE is static and is reset here, so only the first back tap after it
				// is set sends the show action; later taps send the hide action with the page
				// extra.
				if(CollocationActivity.ENTER_LAST_PAGE){
					CollocationActivity.ENTER_LAST_PAGE = false;
					Intent intent = new Intent("com.siren.siren.show.foot.bar");
					intent.putExtra("no_animation", true);
					mContext.sendBroadcast(intent);
				}else{
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("page", MainActivity.TAB_TAG_UNITY);
					mContext.sendBroadcast(intent);
				}
				
			}
		});
		
		collocationItemListView = (AutoHideXListView)mView.findViewById(R.id.collocation_item_list);
		collocationItemListView.setPullRefreshEnable(true);
		collocationItemListView.setPullLoadEnable(true);
		// Refresh reloads from offset 0 and replaces the list; load-more requests from the current
		// size and appends.
		collocationItemListView.setXListViewListener(new AutoHideXListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				loadDataFromServer(false, true);
			}
			
			@Override
			public void onLoadMore() {
				loadDataFromServer(false, false);
			}
		});
		
		collocationItemAdapter = new CollocationItemAdapter(mContext);
		collocationItemListView.setAdapter(collocationItemAdapter);
		collocationItemListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				FragmentTransaction fragmentTransaction = mFragmentManager
						.beginTransaction();
				CollocationDetailFragment collocationDetailFragment = new CollocationDetailFragment();
				Bundle bundle = new Bundle();
				// position indexes collocationItemArray directly, and the cast throws
				// ClassCastException unless CollocationItem implements Serializable.
				bundle.putSerializable("collocation_item", 
						(Serializable) collocationItemArray.get(position));
				collocationDetailFragment.setArguments(bundle);
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, 
						collocationDetailFragment);
				fragmentTransaction.commitAllowingStateLoss();
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				intent.putExtra("hide_footbar", true);
				mContext.sendBroadcast(intent);
			}
			
		});
		
		progressLayoutView = (ProgressLayoutView)mView.findViewById(R.id.progress_layout);
	}
	
	/**
	 * isFirst chooses which progress counter is raised here and lowered again in onFinish.
	 * isHeader chooses both the offset and whether the list is cleared. For example, with 30 items
	 * loaded, a load-more asks for 15 items starting at offset 30.
	 */
	private void loadDataFromServer(final boolean isFirst, final boolean isHeader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		
		if (!isHeader){			
			offset = collocationItemArray.size();
		}
		
		RequestHelper.getCollocation(mContext, 1, 0, offset, 15,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if(retCode == 0){
								JsonNode itemsJn = jn.findValue("items");
								CollocationItem[] resultArray = om.readValue(itemsJn.toString(), 
										CollocationItem[].class);
								// The list is cleared only after a successful parse with RetCode
								// 0, so a failed refresh keeps the old items.
								if(isHeader)
									collocationItemArray.clear();
								if(resultArray != null){
									for (CollocationItem collocationItem : resultArray) {
										// Null entries in the server array are skipped.
										if(collocationItem != null){
											collocationItemArray.add(collocationItem);										
										}
									}									
								}
								
								collocationItemAdapter.notifyDataSetChanged();

								// The no-more-data toast needs a non-empty list and an empty page,
								// so an empty first load shows no toast.
								if(collocationItemArray != null
										&& collocationItemArray.size() > 0
										&& resultArray.length <= 0) {
									CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
								}
							}else{
								// A non-zero RetCode is handed to makeToast's int overload.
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
						// onFinish runs after both success and failure. It stops the matching list
						// indicator and balances the counter raised at the start.
						if (isHeader) {
							collocationItemListView.stopRefresh();
						} else {
							collocationItemListView.stopLoadMore();
						}
						if (isFirst) {
							progressLayoutView.decreaseProgressRef();
						} else {
							progressLayoutView.decreaseProgressLayoutRef();
						}
					}
				});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 156: login started from the favorite button
		if (requestCode == 156
				&& resultCode == Activity.RESULT_OK) {
			// After login this toggles the favorite on the item captured before the login screen
			// opened.
			updateFavCollcations();
		}
	}
	
	/**
	 * The id goes to the server, and the local list changes only when RetCode is 0.
	 */
	private void deleteSelfCollocation(final int id, final int position) {
		RequestHelper.deleteMyCollocation(mContext, id,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if(retCode == 0){
								CommUtils.makeToast(mContext, "删除成功");
								// Removes the entry whose id matches the deleted outfit.
								for (int i = 0; i < collocationItemArray.size(); i++) {
									if (collocationItemArray.get(i).getId() == id) {
										collocationItemArray.remove(i);
										// break stops at the first matching id, so only one entry
										// is removed.
										break;
									}
								}
								collocationItemAdapter.notifyDataSetChanged();
							}else{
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
				});
	}
	
	private void updateFavCollcations() {
		// isfavorite 0 adds the favorite and 1 removes it; any other value sends no request. The
		// icon and like count change only after a server RetCode of 0.
		if (mCollocationItem.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(mContext, mCollocationItem.getId(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									mCollocationItem.setIsfavorite(1);
									// The adapter is not notified here, so the new icon is set
									// directly on the captured view.
									mIsFavoriteView
											.setImageResource(R.drawable.mogou_like2);
									mCollocationItem.setLikenum(mCollocationItem
											.getLikenum() + 1);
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
					});
		} else if (mCollocationItem.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(mContext,
					mCollocationItem.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									mCollocationItem.setIsfavorite(0);
									mIsFavoriteView
											.setImageResource(R.drawable.mogou_like1);
									mCollocationItem.setLikenum(mCollocationItem
											.getLikenum() - 1);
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
					});
		}
	}
	
	/**
	 * Also called by the cart fragment callback; it adds no behaviour of its own.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private class CollocationItemAdapter extends BaseAdapter {
		
		private Context context;
		
		public CollocationItemAdapter(Context context) {
			// Rows are inflated with the application context.
			this.context = context.getApplicationContext();
		}
		
		@Override
		public int getCount() {
			return collocationItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position index itself, not the CollocationItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GViewHolder holder;
			// Recycled rows keep their holder in the tag. Visibility, images and listeners are set
			// again on every call so that state from an earlier item is overwritten.
			if(convertView == null){
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				holder.coverView = (ImageView)convertView.findViewById(R.id.cover);
				holder.titleView = (TextView)convertView.findViewById(R.id.tvTitle);
				holder.isFavoriteView = (ImageView)convertView.findViewById(R.id.isfavorite);
				holder.price = (TextView)convertView.findViewById(R.id.tvPrice);
				holder.deleteCollocation = (ImageView)convertView.findViewById(R.id.deleteCollocationIV);
				convertView.setTag(holder);
			}
			else{
				holder = (GViewHolder)convertView.getTag();
			}
			
			final CollocationItem collocationItem = collocationItemArray.get(position);
			holder.titleView.setText(collocationItem.getTitle());
			// The height keeps the cover's aspect ratio. For example, a 600x800 cover at width 534
			// gets 534 * 800 / 600 = 712 px. A zero cover width skips this step, which avoids
			// dividing by zero.
			if(collocationItem.getCover_width() != 0){
				FrameLayout.LayoutParams imageLayout = (FrameLayout.LayoutParams)holder.coverView
						.getLayoutParams();
				imageLayout.width = mImageWidth;
				imageLayout.height = mImageWidth * collocationItem.getCover_height() / collocationItem.getCover_width();
				holder.coverView.setLayoutParams(imageLayout);
			}
			// The delete button shows only on the user's own outfits (getIsmycoll() is 1).
			if(collocationItem.getIsmycoll() == 1){
				holder.deleteCollocation.setVisibility(View.VISIBLE);
				// The listener captures this row's item id, and the server call decides whether
				// the row is removed.
				holder.deleteCollocation.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteSelfCollocation(collocationItem.getId(), position);
					}
				});
			}else{
				holder.deleteCollocation.setVisibility(View.GONE);
			}
			
			if(collocationItem.getIsfavorite() == 0){
				holder.isFavoriteView.setImageResource(R.drawable.mogou_like1);
			}else{
				holder.isFavoriteView.setImageResource(R.drawable.mogou_like2);
			}
			holder.isFavoriteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The view and item are stored before any login, because the login result
					// comes back later through onActivityResult.
					mIsFavoriteView = holder.isFavoriteView;
					mCollocationItem = collocationItem ;
	 				if (!CommUtils.isLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivityForResult(intent, 156);
					}else{
						updateFavCollcations();
					}
				}
			});
			
			// Price is always hidden in this list.
			holder.price.setVisibility(View.GONE);
			ImageLoaderUtil.loadNetImage(collocationItem.getCover(), holder.coverView);
			return convertView;
		}
		
		/**
		 * Holds the row's child views so getView avoids calling findViewById on recycled rows.
		 */
		private class GViewHolder{
			ImageView coverView, isFavoriteView, deleteCollocation;
			TextView titleView;
			TextView price;
		}
	}

}
