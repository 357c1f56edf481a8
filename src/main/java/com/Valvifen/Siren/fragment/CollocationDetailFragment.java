/*
 * Shows one outfit collocation in detail: the item passed in the arguments fills the header, big
 * image, title, like, review and share controls, and a server request then fills the list of goods
 * it contains. initView wires the views and click handlers, loadDataFromServer replaces the shared
 * goods list and refreshes the adapter that reads it, and updateFavCollocation toggles the like
 * state against the server. Navigation to cart, home page, reviews and goods details adds new
 * fragments over this one in the same container, while the try-on actions set static fields of
 * ClothActivity and broadcast a tab change. A login round trip with request code 156 resumes a
 * like that was tapped while logged out.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.CollocationActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.MainActivity;
import com.Valvifen.Siren.activity.PicActivity;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.CartCountView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.maxwin.view.ScaleImageView;

public class CollocationDetailFragment extends BaseFragment {
	/**
	 * Static flag set to true when the whole outfit is sent to the try-on tab; it is shared across
	 * instances and is never reset in this class.
	 */
	public static boolean CLOTHLOOK = false;

	private ScrollView scrollView = null;
	private ProgressLayoutView progressLayoutView = null;
	
	/**
	 * Supplied through the "collocation_item" argument; initView and every request dereference it,
	 * so the arguments must carry it.
	 */
	private CollocationItem mCollocationItem = null;
	
	private CollocationGoodsObjAdapter collocationGoodsObjAdapter = null;
	/**
	 * Single source of rows for the adapter and the item click handler; it is cleared and refilled
	 * only in the product request callback.
	 */
	private ArrayList<GoodsObj> collocationGoodsObjArray = new ArrayList<GoodsObj>();
	
	/**
	 * These two are copied from the like click handler so the asynchronous favorite callbacks can
	 * update the icon and count.
	 */
	private ImageView mIsfavoriteView;
	private TextView mLikenumView;
	/**
	 * Parses the server's create time; toSdf re-renders the same instant as a date with slashes
	 * and no time of day.
	 */
	private SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat toSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	
	private ImageView iv_down_image;
	private CartCountView cartCountView = null;
	private View cartView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_collocation_detail, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Arguments are read before initView because initView uses mCollocationItem straight away,
		// and initView must run before loadDataFromServer, which needs progressLayoutView and the
		// adapter it creates.
		Bundle bundle = getArguments();
		// Defaults to true when the key is absent.
		mHideFootbar = bundle.getBoolean("hide_footbar", true);
		if (bundle != null && bundle.containsKey("collocation_item")) {
			mCollocationItem = (CollocationItem) bundle.getSerializable("collocation_item");
		}
		initView();
		loadDataFromServer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Compacts the manager's fragment list in place; after a removal k steps back so the next
		// element, which shifted into slot k, is checked too. For example [A, null, null, B]
		// becomes [A, B].
		List<Fragment> fragments = mFragmentManager.getFragments();
		for (int k=0; k<fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragments.remove(k--);
			}
		}
		// Two or fewer live fragments left means the stack is near its base, so the static
		// MINE_PAGE flag is cleared.
		if (fragments.size() <= 2) {
			MineFunctionFragment.MINE_PAGE = false;
		}
		ImageLoaderUtil.resume();
	}
	private void initView() {
		cartView  = mView.findViewById(R.id.cart);
		RelativeLayout relbrandground = (RelativeLayout)mView. findViewById(R.id.background);
		mView.findViewById(R.id.title_bar_float).setBackgroundColor(Color.WHITE);
		relbrandground.setBackgroundColor(Color.WHITE);
		// The cart is added over this fragment rather than replacing it, so this view stays
		// underneath; its callback re-runs this fragment's onResume when the cart reports back.
		cartView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                CartFragmentGoodsDetails fragment = new CartFragmentGoodsDetails(new CartFragmentGoodsDetails.FragmentCallBack() {
                    @Override
                    public void setOnCallBack() {
                        CollocationDetailFragment.this.onResume();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putBoolean("show", true);
                bundle.putBoolean("coollocationDetail",true);
                bundle.putBoolean("hide_footbar", true);
                fragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(
                        R.anim.out_from_right, R.anim.out_from_left,
                        R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state has already been saved.
                fragmentTransaction.commitAllowingStateLoss();
                // Broadcasts the foot bar intent with no_animation set; the receiver is outside
                // this class.
                Intent intentFootBar = new Intent("com.siren.siren.hide.foot.bar");
                intentFootBar.putExtra("no_animation", true);
                mContext.sendBroadcast(intentFootBar);
            }
		});
		 RelativeLayout homePageView = (RelativeLayout) mView.findViewById(R.id.home_page);
		 homePageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                HomeSpaceFragment fragment = new HomeSpaceFragment();
                Bundle bundle = new Bundle();
                // The author's user id from the collocation item selects whose home page is
                // opened.
                bundle.putInt("user_id", mCollocationItem.getUid());
                bundle.putBoolean("coollocationDetail",true);
                bundle.putBoolean("hide_footbar", true);
                fragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(
                        R.anim.out_from_right, R.anim.out_from_left,
                        R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commit();
            }
		});
		iv_down_image = (ImageView)mView.findViewById(R.id.iv_down_image);

		scrollView = (ScrollView) mView.findViewById(R.id.scroll);
		
		ImageView backView = (ImageView) mView.findViewById(R.id.back);
		backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                detach();
            }
		});
		
		ImageView portraitView = (ImageView) mView.findViewById(R.id.portrait);
		// A portrait URL holding "_mid.jpg" is rewritten in the item itself to "_big.jpg" before
		// loading, e.g. "p_mid.jpg" becomes "p_big.jpg"; a null portrait leaves the view unloaded.
		if (mCollocationItem.getPortrait() != null) {
			if (mCollocationItem.getPortrait().contains("_mid.jpg")) {
				mCollocationItem.setPortrait(mCollocationItem.getPortrait().replace("_mid.jpg", "_big.jpg"));
			}
			ImageLoaderUtil.loadRoundImg(mContext, mCollocationItem.getPortrait(), portraitView);
		}
		
		TextView nicknameView = (TextView) mView.findViewById(R.id.nickname);
		nicknameView.setText(mCollocationItem.getNickname());
		
		TextView createtimeView = (TextView) mView.findViewById(R.id.createtime);
		ScaleImageView imageView = (ScaleImageView) mView.findViewById(R.id.product_iv);
		// If the create time does not match fromSdf the parse throws, the stack trace is printed
		// and the text view keeps its layout default.
		try {
			createtimeView.setText(toSdf.format(fromSdf.parse(mCollocationItem.getCreatetime())));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		// The main image fills the screen height minus 50 dp; if dp2px returns 150 px on a 1920 px
		// tall device the height is 1770 px, and CENTER_CROP fills that box.
		int height = CommUtils.getDeviceHeight(mContext)- CommUtils.dp2px(mContext, 50.0F);
		ViewGroup.LayoutParams vlImageView = imageView.getLayoutParams();
		vlImageView.height = height;
		imageView.setLayoutParams(vlImageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtil.loadNetImage(mCollocationItem.getImage(), imageView);
		
		imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // Opens the picture viewer on a one-element list at position 0 and passes the
                // share URL, built by formatting COLLOCATION_URL with the collocation id, plus the
                // title and share text.
                ArrayList<String> picArray = new ArrayList<String>();
                picArray.add(mCollocationItem.getImage());
                Intent intent = new Intent(mContext, PicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("pic_array", picArray);
                bundle.putInt("position", 0);
                bundle.putString("url", String.format(CommDef.COLLOCATION_URL, mCollocationItem.getId()));
                bundle.putString("title", mCollocationItem.getTitle());
                bundle.putString("content", CommDef.COLLOCATION_TEXT);
                intent.putExtras(bundle);
                startActivity(intent);
            }
		});
		
		TextView titleView = (TextView) mView.findViewById(R.id.tvTitle);
		titleView.setText(StringUtils.ToDBC(mCollocationItem.getTitle()));
		final ImageView isfavoriteView = (ImageView) mView.findViewById(R.id.isfavorite);
		// Only states 0 and 1 choose an icon; any other value leaves the layout's drawable.
		if (mCollocationItem.getIsfavorite() == 0) {
			isfavoriteView.setImageResource(R.drawable.mogou_like1);
		} else if (mCollocationItem.getIsfavorite() == 1) {
			isfavoriteView.setImageResource(R.drawable.mogou_like2);
		}
		
		final TextView likenumView = (TextView) mView.findViewById(R.id.likenum_tv);
		likenumView.setText(String.valueOf(mCollocationItem.getLikenum()));
		LinearLayout isfavoriteLayoutView = (LinearLayout) mView.findViewById(R.id.isfavorite_layout);
		isfavoriteLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The views are stored before the login check so that a like resumed from
				// onActivityResult can still update them.
				mIsfavoriteView = isfavoriteView;
				mLikenumView = likenumView;
				//提交收藏之前检查是否用户已经登录，如果没有就跳转登录页面，进行登录
				if (!CommUtils.isLogin(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 156);
				} else {
					updateFavCollocation();
				}
			}
		});
		
		
		LinearLayout reviewLayoutView = (LinearLayout) mView.findViewById(R.id.reject_layout);
		reviewLayoutView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                CollocationReviewFragment fragment = new CollocationReviewFragment();
                Bundle bundle = new Bundle();
                // The id is passed under "collocationid"; the extra flag is put after setArguments
                // but lands in the same bundle object, so the review fragment still sees it.
                bundle.putSerializable("collocationid", mCollocationItem.getId());
                fragment.setArguments(bundle);
                bundle.putBoolean("coollocationDetail",true);
                fragmentTransaction.setCustomAnimations(
                        R.anim.out_from_right, R.anim.out_from_left,
                        R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commit();
            }
		});
		TextView reviewcountView = (TextView) mView.findViewById(R.id.reviewcount);
		reviewcountView.setText(String.valueOf(mCollocationItem.getReviewcount()));
		
		LinearLayout shareLayoutView = (LinearLayout) mView.findViewById(R.id.share_layout);
		shareLayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shares();
			}
		});
		
		LinearLayout unity3d414LayoutView = (LinearLayout) mView.findViewById(R.id.unit_layout);
		unity3d414LayoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the whole outfit to the try-on tab: the static product id list is rebuilt
				// from every loaded goods item, so before the product request finishes it is
				// empty.
				CLOTHLOOK = true;
				ClothActivity.ADD_CLOTH=true;
				Intent intent = new Intent("com.siren.siren.hide.foot.bar");
				
				ClothActivity.mProductidArray = new ArrayList<Integer>();
				for (GoodsObj collocationGoodsObj : collocationGoodsObjArray) {
					ClothActivity.mProductidArray.add(collocationGoodsObj.getId());
				}
				intent.putExtra("page", MainActivity.TAB_TAG_UNITY);
				intent.putExtra("hide_footbar", true);
				mContext.sendBroadcast(intent);
				
				// ENTER_LAST_PAGE is set only when this fragment is hosted by CollocationActivity.
				if (mContext instanceof CollocationActivity) {
					CollocationActivity.ENTER_LAST_PAGE = true;
				}
			}
		});
		
		BounceListView collocationGoodsObjListView = (BounceListView) mView.findViewById(R.id.collocation_goods_obj_list);
		collocationGoodsObjAdapter = new CollocationGoodsObjAdapter(mContext);
		collocationGoodsObjListView.setAdapter(collocationGoodsObjAdapter);
		collocationGoodsObjListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto collocationGoodsObjArray by position.
				GoodsObj goodsObj = collocationGoodsObjArray.get(position);
				// Items whose getSj value is "1" show the notice dialog from back() instead of
				// opening a details fragment.
				if (goodsObj.getSj() != null && goodsObj.getSj().equals("1")) {
					back();
				} else {
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
					Bundle bundle = new Bundle();
					// The goods id is sent as a string, built by concatenating it with an empty
					// string.
					bundle.putString("goodsid", "" + collocationGoodsObjArray.get(position).getId());
					bundle.putBoolean("coollocationDetail",true);
					bundle.putBoolean("hide_footbar", true);
					topicGoodsFragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(
							R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
		
		progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
	}
	private void shares() {
		// Looks up the iv_down_image view and hands it, with the progress view, title, image URL,
		// formatted share URL and share text, to ShareUtils.
		ImageView imageView = (ImageView)mView.findViewById(R.id.iv_down_image);
		ShareUtils.share(imageView,progressLayoutView,mContext,mCollocationItem
				.getTitle(),mCollocationItem.getImage(),String.format(CommDef.COLLOCATION_URL, mCollocationItem.getId()),CommDef.COLLOCATION_TEXT);

	}
	
	void back() {
		// Non-cancelable dialog with a single negative button that only dismisses it; the fragment
		// itself stays as it is.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("亲,商品已下架");
		dialog.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Reads the enclosing fragment's goods list directly, so it shows whatever that list holds
	 * when notifyDataSetChanged was last called.
	 */
	private class CollocationGoodsObjAdapter extends BaseAdapter {
		private Context context;
		public CollocationGoodsObjAdapter(Context context) {
			// Keeps the application context, which the constructor takes from the supplied one,
			// and inflates rows with it.
			this.context = context.getApplicationContext();
		}
		@Override
		public int getCount() {
			return collocationGoodsObjArray.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the goods object; callers look items up in
			// collocationGoodsObjArray.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GViewHolder holder;
			// Standard holder pattern: a fresh row inflates the layout and caches its child views
			// in the tag, while a recycled row reuses the cached holder.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_goods_obj, null, false);
				holder.picView = (ImageView) convertView.findViewById(R.id.pic);
				holder.brandView = (TextView) convertView.findViewById(R.id.brand);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.unity3d414LayoutView = (LinearLayout) convertView.findViewById(R.id.unit_layout);
				holder.xiajia = (ImageView)convertView.findViewById(R.id.xiajia);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			
			final GoodsObj collocationGoodsObj = collocationGoodsObjArray.get(position);
			ImageLoaderUtil.loadNetImage(collocationGoodsObj.getPic(), holder.picView);
			// The xiajia image is hidden only when getSj is exactly "0"; a null or any other value
			// shows it.
			if ("0".equals(collocationGoodsObj.getSj())){
				holder.xiajia.setVisibility(View.GONE);
			}else {
				holder.xiajia.setVisibility(View.VISIBLE);
			}
			holder.brandView.setText(collocationGoodsObj.getBrand());
			holder.titleView.setText(StringUtils.ToDBC(collocationGoodsObj.getTitle()));
			holder.priceView.setText("￥" + CommUtils.getPriceString(collocationGoodsObj.getPrice().doubleValue()));
			// The try-on button is INVISIBLE, which keeps its layout space, when model_id is zero
			// or negative; otherwise its listener is set again on each bind because rows are
			// recycled across positions.
			if (collocationGoodsObj.getModel_id() <= 0) {
				holder.unity3d414LayoutView.setVisibility(View.INVISIBLE);
			} else {
				holder.unity3d414LayoutView.setVisibility(View.VISIBLE);
				holder.unity3d414LayoutView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClothActivity.ADD_CLOTH=true;
	                	Intent intent = new Intent("com.siren.siren.hide.foot.bar");
	                	
						// Unlike the outfit-wide button, this replaces the static id list with
						// only this row's product id and leaves CLOTHLOOK untouched.
						ClothActivity.mProductidArray = new ArrayList<Integer>();
						ClothActivity.mProductidArray.add(collocationGoodsObj.getId());
						intent.putExtra("hide_footbar", true);
						intent.putExtra("page", MainActivity.TAB_TAG_UNITY);
						mContext.sendBroadcast(intent);
						if (mContext instanceof CollocationActivity) {
							CollocationActivity.ENTER_LAST_PAGE = true;
						}
					}
				});
			}
			return convertView;
		}
		
		private class GViewHolder {
			ImageView picView;
			TextView brandView;
			TextView titleView;
			TextView priceView;
			LinearLayout unity3d414LayoutView;
			ImageView xiajia;
		}
	}
	
	private void loadDataFromServer() {
		// Every increase of the progress reference is paired with a decrease in onFinish, which
		// the HTTP handler calls after both success and failure, so the spinner count stays
		// balanced.
		progressLayoutView.increaseProgressRef();
		
		RequestHelper.getCollocationProducts(mContext, mCollocationItem.getId(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree for the first "RetCode" field; if
					// none exists it yields null, the call throws and the catch below swallows it.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						
						// The "items" node is re-serialised and mapped to an array of GoodsObj.
						GoodsObj[] resultArray = om.readValue(itemsJn.toString(), GoodsObj[].class);
						
						// The list is cleared before the null check, so a null array empties the
						// data without notifying the adapter; null entries are skipped.
						collocationGoodsObjArray.clear();
						if (resultArray != null) {
							for (GoodsObj goodsObj : resultArray) {
								if (goodsObj != null) {
									collocationGoodsObjArray.add(goodsObj);
								}
							}
							collocationGoodsObjAdapter.notifyDataSetChanged();
						}
						
						// Scrolls back to the top once the list has been refilled.
						scrollView.smoothScrollTo(0, 0);
					} else {
						// A non-zero RetCode is shown to the user through makeToast, which takes
						// the code itself.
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
				progressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 156 is the request code used when the like tap sent a logged-out user to LoginActivity.
		if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
			updateFavCollocation();
		}
	}
	
	private void updateFavCollocation() {
		// The current favorite state picks the request: 0 adds the favorite and 1 removes it, and
		// only those two values send one.
		progressLayoutView.increaseProgressRef();
		
		if (mCollocationItem.getIsfavorite() == 0) {	// 收藏
			RequestHelper.addFavCollocation(mContext, mCollocationItem.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// Local state changes only after the server replies with RetCode
								// 0; the count is adjusted by one on the client, e.g. 12 likes
								// become 13, rather than read back from the server.
								mCollocationItem.setIsfavorite(1);
								mIsfavoriteView.setImageResource(R.drawable.mogou_like2);
								mCollocationItem.setLikenum(mCollocationItem.getLikenum() + 1);
								mLikenumView.setText(String.valueOf(mCollocationItem.getLikenum()));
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
					@Override
					public void onFinish() {
						super.onFinish();
						progressLayoutView.decreaseProgressRef();
					}
				}
			);
		} else if (mCollocationItem.getIsfavorite() == 1) {	// 取消收藏
			RequestHelper.removeFavCollocation(mContext, mCollocationItem.getId(), 
				new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// Mirror of the add path: state goes to 0, the icon back to
								// mogou_like1 and the count down by one, e.g. 13 becomes 12.
								mCollocationItem.setIsfavorite(0);
								mIsfavoriteView.setImageResource(R.drawable.mogou_like1);
								mCollocationItem.setLikenum(mCollocationItem.getLikenum() - 1);
								mLikenumView.setText(String.valueOf(mCollocationItem.getLikenum()));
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
					@Override
					public void onFinish() {
						super.onFinish();
						progressLayoutView.decreaseProgressRef();
					}
				}
			);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * Filled from the "hide_footbar" argument in onViewCreated.
	 */
	private boolean mHideFootbar = true;
	/**
	 * Closes the top fragment: nulls are compacted out of the manager's list exactly as in
	 * onDestroyView, then the last entry is taken as the top one, detached and removed from the
	 * list. At least one non-null fragment must remain, since size()-1 is used as an index.
	 */
	private void detach() {
		List<Fragment> fragments = mFragmentManager.getFragments();
		for (int k=0; k<fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragments.remove(k--);
			}
		}
		Fragment fragment = fragments.get(fragments.size()-1);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		fragmentTransaction.detach(fragment);
		fragments.remove(fragment);
		
		fragmentTransaction.commitAllowingStateLoss();

		// After the detach commits, the same foot bar broadcast with no_animation is sent as when
		// the cart opens.
		Intent intent = new Intent("com.siren.siren.hide.foot.bar");
		intent.putExtra("no_animation", true);
		mContext.sendBroadcast(intent);
		
		// Runs one more null-compaction pass over the list, beginning and committing a transaction
		// for each null it removes.
		for (int k=0; k<fragments.size(); k++) {
			if (fragments.get(k) == null) {
				fragmentTransaction = mFragmentManager.beginTransaction();
				fragments.remove(k--);
				
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
	}
}
