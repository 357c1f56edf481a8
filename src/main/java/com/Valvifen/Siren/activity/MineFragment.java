/*
 * Shows a profile screen for the user whose id is stored under "user_id" in the "siren"
 * preferences. It has a header with portrait, nickname, description and four counters, over four
 * tabbed lists: liked collocations and goods, the user's own collocations, follows and fans. Each
 * list gets 20-item pages from RequestHelper through pull-to-refresh and load-more, parses the
 * JSON reply, checks RetCode 0, and fills an ArrayList the fragment owns and shares with that
 * list's adapter. onCreateView builds every view through initView before starting the loads, and
 * onResume reloads the profile and the liked list. The shared followIdSet decides what each
 * relation row's follow button says and does, and the single header view is moved into whichever
 * list's header container belongs to the chosen tab.
 */
package com.Valvifen.Siren.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.CollocationItem;
import com.Valvifen.Siren.Models.CollocationsAndGoods;
import com.Valvifen.Siren.Models.GoodsObj;
import com.Valvifen.Siren.Models.RelationItem;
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

import java.util.ArrayList;
import java.util.HashSet;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.AutoHideXListView.IXListViewListener;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.PLA_AdapterView.OnItemClickListener;
import me.maxwin.view.ScaleImageView;

public class MineFragment extends Fragment {
	/**
	 * Request code for UserInfoActivity; onActivityResult reloads the profile whenever this code
	 * comes back, whatever the result code is.
	 */
	private static final int USER_INFO = 1;
	
	private ImageView		portraitView = null;
	private TextView			nicknameView = null;
	private TextView 		descView = null;
	private LinearLayout 	likenumLayoutView = null;
	private LinearLayout 	collocationsnumLayoutView = null;
	private LinearLayout		followsnumLayoutView = null;
	private LinearLayout		fansnumLayoutView = null;
	private TextView 		likenumView = null;
	private TextView 		collocationsnumView = null;
	private TextView 		followsnumView = null;
	private TextView 		fansnumView = null;
	private ImageView		likenumTriangleView = null;
	private ImageView		collocationsnumTriangleView = null;
	private ImageView		followsnumTriangleView = null;
	private ImageView		fansnumTriangleView = null;
	
	/**
	 * The four tab lists; after any tab click only one of them is VISIBLE and the rest are GONE.
	 */
	private AutoHideXListView		collocationItemListView = null;
	private AutoHideXListView		favCollocationListView = null;
	private AutoHideXListView		followsListView = null;
	private AutoHideXListView		fansListView = null;
	private CartCountView	cartCountView = null;
	private ImageButton	cartView = null;
	
	/**
	 * The profile header view; it must have exactly one parent at a time, so it is always detached
	 * before being added to another tab's header container.
	 */
	private RelativeLayout	headerLayoutView = null;
	private RelativeLayout	favCollocationHeaderView = null;
	private RelativeLayout	collocationItemHeaderView = null;
	private RelativeLayout 	followsHeaderView = null;
	private RelativeLayout	fansHeaderView = null;
	private RelativeLayout	topicBarView = null;
	/**
	 * Found through the activity rather than the fragment's own layout, since the foot bar belongs
	 * to the host activity.
	 */
	private LinearLayout 		footBarView = null;
	/**
	 * Reference-counted loading overlay; every loader that increases a counter decreases the same
	 * counter in its onFinish.
	 */
	private ProgressLayoutView progressLayoutView = null;
	
	private DisplayImageOptions options = null;
	private CollocationsAndGoodsAdapter favCollocationAdapter = null;
	private CollocationItemAdapter collocationItemAdapter = null;
	private RelationItemAdapter followsAdapter = null;
	private RelationItemAdapter fansAdapter = null;
	
	/**
	 * Backing list shared with favCollocationAdapter; it holds only the items that passed the
	 * picture/cover filter in getFavAll.
	 */
	private ArrayList<CollocationsAndGoods> collocationsAndGoodsArray = new ArrayList<CollocationsAndGoods>();
	/**
	 * Number of liked items the server has returned since the last refresh, used as the next
	 * load-more offset; it can be larger than collocationsAndGoodsArray.size().
	 */
	private int favServerOffset = 0;
	private ArrayList<CollocationItem> collocationItemArray = new ArrayList<CollocationItem>();
	private ArrayList<RelationItem> followsArray = new ArrayList<RelationItem>();
	private ArrayList<RelationItem> fansArray = new ArrayList<RelationItem>();
	
	private String portrait = null;
	private String nickname = null;
	private String desc = null;
	private int userId = 0;
	
	/**
	 * Uids the current user follows. getAllFollowIds and the follow and unfollow handlers write to
	 * it, and RelationItemAdapter reads it to label each row's button.
	 */
	private HashSet<Integer> followIdSet = new HashSet<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment, container, false);
		
		// One set of image options shared by every adapter: default_pic while loading, for a null
		// URI and on failure, a 300 ms fade-in, and memory and disk caching.
		options = new DisplayImageOptions.Builder()
												  	.showImageOnLoading(R.drawable.default_pic)
												  	.showImageForEmptyUri(R.drawable.default_pic)
												  	.showImageOnFail(R.drawable.default_pic)
												  	.displayer(new FadeInBitmapDisplayer(300))
												  	.cacheInMemory(true)
												  	.cacheOnDisc(true)
												  	.build();
		
		// Falls back to 0 when no user id has been stored; every request in this fragment is made
		// with this value.
		userId = getActivity().getSharedPreferences("siren", Context.MODE_PRIVATE).getInt("user_id", 0);
		
		// initView must run first, because the loaders below use progressLayoutView and the
		// adapters, which initView creates.
		initView(view);			
		// The liked list is not loaded here; onResume, which runs after onCreateView, calls
		// getFavAll.
		getCollocationByUID(true, true);
		
		getAllFollowIds();
		getFollows(true, true);
		getFans(true, true);
		
		return view;
	}
	
	/**
	 * Fetches the profile and keeps portrait, nickname and desc in fields so they can be handed to
	 * UserInfoActivity. The four counters are written as plain text, and updateFollow later parses
	 * the follows counter back into an integer.
	 */
	private void getUserInfo() {
		RequestHelper.getUserInfo(getActivity(), userId, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree, so a field is found even if it sits
					// nested below the root.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						portrait = jn.findValue("portrait").asText();
						nickname = jn.findValue("nickname").asText();
						desc = jn.findValue("desc").asText();
						
						ImageLoader.getInstance().displayImage(portrait, portraitView, options);
						nicknameView.setText(nickname);
						descView.setText(desc);
						
						likenumView.setText(jn.findValue("likenum").asText());
						collocationsnumView.setText(jn.findValue("collocationsnum").asText());
						followsnumView.setText(jn.findValue("followsnum").asText());
						fansnumView.setText(jn.findValue("fansnum").asText());
					} else {
						// A non-zero RetCode is passed to CommUtils.makeToast, and the views keep
						// their previous values.
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					// Parse errors, or a missing field making findValue return null, are printed
					// and swallowed, so the header simply stays unchanged.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Network failure only shows a connection-failed toast; nothing is retried.
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish() {}
		});
	}
	
	/**
	 * Loads the liked list. isheader true means a refresh from offset 0 that replaces the list,
	 * and false means the next page appended after favServerOffset.
	 */
	private void getFavAll(boolean isFirst, boolean isheader) {
		int offset = 0;
		// Same paging as the other lists, but the offset counts every item the server returned,
		// including those dropped by the filter in the success handler.
		if (!isheader) {
			offset = favServerOffset;
		}
		RequestHelper.getFavAll(getActivity(), userId, offset, 20, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						
						// The "items" array is re-serialised and bound as CollocationsAndGoods
						// objects; a missing "items" node throws here and lands in the catch
						// below.
						CollocationsAndGoods[] resultArray = om.readValue(itemsJn.toString(), CollocationsAndGoods[].class);
						
						// A refresh clears the list and resets the server offset before the new
						// page is added, so the counting below starts again from 0.
						if (isheader) {
							collocationsAndGoodsArray.clear();
							favServerOffset = 0;
						}
						// Example: a page of 20 in which 3 items lack a picture or cover adds 17
						// items to the list but raises the offset by 20, so the next load-more
						// asks for offset 20 rather than 17.
						favServerOffset += resultArray.length;
						for (CollocationsAndGoods collocationItem : resultArray) {
							// skip goods without a picture and collocations without a cover
							if (collocationItem.getLiketype() == 1 && collocationItem.getPic() == null || collocationItem.getLiketype() == 0 && collocationItem.getCover() == null) {
								
							} else {
								collocationsAndGoodsArray.add(collocationItem);
							}
						}
						
						// The adapter holds the same ArrayList, so this notification is all it
						// needs to redraw.
						favCollocationAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after either success or failure, so the pull-refresh or load-more
				// indicator matching the request type is always stopped.
				if (isheader) {
					favCollocationListView.stopRefresh();
				} else {
					favCollocationListView.stopLoadMore();
				}
			}
		});
	}
	
	/**
	 * Loads the user's own collocations. isFirst picks which progress counter covers the request,
	 * and isheader picks refresh (offset 0, list replaced) or load-more (appended).
	 */
	private void getCollocationByUID(boolean isFirst, boolean isheader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			// The offset is simply how many items are already held; for example, with 40 loaded,
			// the next page is requested from offset 40.
			offset = collocationItemArray.size();
		}
		RequestHelper.getCollocationByUID(getActivity(), userId, 0, offset, 20, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						CollocationItem[] resultArray = om.readValue(itemsJn.toString(), CollocationItem[].class);
						
						// On refresh, the old items are dropped only after a successful reply, so
						// a failed refresh leaves the list as it was.
						if (isheader) {
							collocationItemArray.clear();
						}
						for (CollocationItem collocationItem : resultArray) {
							collocationItemArray.add(collocationItem);
						}
						
						collocationItemAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				if (isheader) {
					collocationItemListView.stopRefresh();
				} else {
					collocationItemListView.stopLoadMore();
				}
				
				// Decreases the same counter the start of the method increased, whatever the
				// outcome of the request.
				if (isFirst) {
					progressLayoutView.decreaseProgressRef();
				} else {
					progressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}
	
	/**
	 * Loads the follows list the same way: 20 per page, offset equal to the current size, replaced
	 * on refresh and appended on load-more.
	 */
	private void getFollows(boolean isFirst, boolean isheader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			offset = followsArray.size();
		}
		RequestHelper.getFollows(getActivity(), userId, offset, 20, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						
						RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
						
						if (isheader) {
							followsArray.clear();
						}
						for (RelationItem relationItem : resultArray) {
							followsArray.add(relationItem);
						}
						
						// Rows read followIdSet for their button text, so they show the right
						// label only once getAllFollowIds has also filled the set.
						followsAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				if (isheader) {
					followsListView.stopRefresh();
				} else {
					followsListView.stopLoadMore();
				}
				
				if (isFirst) {
					progressLayoutView.decreaseProgressRef();
				} else {
					progressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}
	
	/**
	 * Loads the fans list with the same paging and progress-counter rules as getFollows.
	 */
	private void getFans(boolean isFirst, boolean isheader) {
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		} else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			offset = fansArray.size();
		}
		RequestHelper.getFans(getActivity(), userId, offset, 20, new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						
						RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
						
						if (isheader) {
							fansArray.clear();
						}
						for (RelationItem relationItem : resultArray) {
							fansArray.add(relationItem);
						}
						
						// Redraws the fans rows; each row's follow button is labelled from
						// followIdSet, not from the fan data itself.
						fansAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			
			@Override
			public void onFinish() {
				if (isheader) {
					fansListView.stopRefresh();
				} else {
					fansListView.stopLoadMore();
				}
				
				if (isFirst) {
					progressLayoutView.decreaseProgressRef();
				} else {
					progressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}
	
	/**
	 * Fetches every followed uid in one unpaged request. The ids are only ever added to
	 * followIdSet here, never cleared, and the first-load progress counter always covers the call.
	 */
	private void getAllFollowIds() {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getAllFollowIds(getActivity(), new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(String response) {
				try{					
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode itemsJn = jn.findValue("items");
						// A reply with RetCode 0 but no "items" node leaves followIdSet unchanged
						// instead of failing.
						if (itemsJn != null) {
							for (JsonNode item : itemsJn) {
								// Each element's "followed_uid" is read as an int and added;
								// duplicates collapse in the HashSet.
								followIdSet.add(item.findValue("followed_uid").asInt());
							}
						}
						
						// Both relation adapters are redrawn because both lists label their
						// buttons from followIdSet.
						followsAdapter.notifyDataSetChanged();
						fansAdapter.notifyDataSetChanged();
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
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
		
		// Only USER_INFO is handled; any other request code reaching this fragment is ignored.
		switch (requestCode) {
			case USER_INFO:
				getUserInfo();
				break;
		}
	}
	
	private void initView(View view) {
		// Assumes the host activity is MineActivity; any other host would fail this cast when the
		// menu button is tapped.
		ImageButton slidingMenuView = (ImageButton)view.findViewById(R.id.sliding_menu);
		slidingMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MineActivity) getActivity()).onSlidingMenuViewClick();
			}
		});
		
		cartView = (ImageButton)view.findViewById(R.id.cart);
		cartView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CartActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		headerLayoutView = (RelativeLayout)view.findViewById(R.id.header_layout);
		
		// Tapping the header passes the values from the last successful getUserInfo; before that
		// they are null in the bundle.
		RelativeLayout userInfoView = (RelativeLayout)view.findViewById(R.id.user_info);
		userInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("portrait", portrait);
				bundle.putString("nickname", nickname);
				bundle.putString("desc", desc);
				intent.putExtras(bundle);
				// Started for a result so that returning from UserInfoActivity triggers
				// onActivityResult with USER_INFO and reloads the profile.
				startActivityForResult(intent, USER_INFO);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		portraitView = (ImageView)view.findViewById(R.id.portrait);
		nicknameView = (TextView)view.findViewById(R.id.nickname);
		descView = (TextView)view.findViewById(R.id.desc);
		
		likenumLayoutView = (LinearLayout)view.findViewById(R.id.likenum_layout);
		likenumView = (TextView)view.findViewById(R.id.likenum);
		likenumTriangleView = (ImageView)view.findViewById(R.id.likenum_triangle);
		
		collocationsnumLayoutView = (LinearLayout)view.findViewById(R.id.collocationsnum_layout);
		collocationsnumView = (TextView)view.findViewById(R.id.collocationsnum);
		collocationsnumTriangleView = (ImageView)view.findViewById(R.id.collocationsnum_triangle);
		
		followsnumLayoutView = (LinearLayout)view.findViewById(R.id.followsnum_layout);
		followsnumView = (TextView)view.findViewById(R.id.followsnum);
		followsnumTriangleView = (ImageView)view.findViewById(R.id.followsnum_triangle);
		
		fansnumLayoutView = (LinearLayout)view.findViewById(R.id.fansnum_layout);
		fansnumView = (TextView)view.findViewById(R.id.fansnum);
		fansnumTriangleView = (ImageView)view.findViewById(R.id.fansnum_triangle);
		
		// Each tab handler first runs resetTab, which detaches the header and hides everything,
		// and then re-adds the header to this tab's container. Adding it while it still had a
		// parent would throw, so this order is required.
		likenumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTab();
				
				// Moves the shared header into this list's header container so it scrolls with the
				// list now shown.
				favCollocationHeaderView.addView(headerLayoutView);
				likenumLayoutView.setBackgroundColor(Color.WHITE);
				likenumTriangleView.setVisibility(View.VISIBLE);
				favCollocationListView.setVisibility(View.VISIBLE);
			}
		});
		collocationsnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTab();
				
				collocationItemHeaderView.addView(headerLayoutView);
				collocationsnumLayoutView.setBackgroundColor(Color.WHITE);
				collocationsnumTriangleView.setVisibility(View.VISIBLE);
				collocationItemListView.setVisibility(View.VISIBLE);
			}
		});
		followsnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTab();
				
				followsHeaderView.addView(headerLayoutView);
				followsnumLayoutView.setBackgroundColor(Color.WHITE);
				followsnumTriangleView.setVisibility(View.VISIBLE);
				followsListView.setVisibility(View.VISIBLE);
			}
		});
		fansnumLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTab();
				
				fansHeaderView.addView(headerLayoutView);
				fansnumLayoutView.setBackgroundColor(Color.WHITE);
				fansnumTriangleView.setVisibility(View.VISIBLE);
				fansListView.setVisibility(View.VISIBLE);
			}
		});
		
		// The topic bar and the activity's foot bar are handed to every list through
		// setHeaderAndFooter, so all four lists work with the same two bars.
		topicBarView = (RelativeLayout)view.findViewById(R.id.topic_bar);
		footBarView = (LinearLayout)getActivity().findViewById(R.id.foot_bar);
		
		favCollocationListView = (AutoHideXListView)view.findViewById(R.id.fav_collocation_list);
		
		// The header starts inside the liked list's container. It is taken out of its place in the
		// inflated layout first, because a view cannot have two parents.
		favCollocationHeaderView = new RelativeLayout(getActivity());
		((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
		favCollocationHeaderView.addView(headerLayoutView);
		favCollocationListView.addHeaderView(favCollocationHeaderView);
		favCollocationListView.setHeaderAndFooter(topicBarView, footBarView);
		
		favCollocationAdapter = new CollocationsAndGoodsAdapter(getActivity(), collocationsAndGoodsArray);
		favCollocationListView.setAdapter(favCollocationAdapter);
		favCollocationListView.setPullRefreshEnable(true);
		favCollocationListView.setPullLoadEnable(true);
		// Pull-down refresh reloads from offset 0 and replaces the list; pull-up load-more appends
		// from favServerOffset.
		favCollocationListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getFavAll(false, true);
			}
			
			@Override
			public void onLoadMore() {
				getFavAll(false, false);
			}
		});
		favCollocationListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes straight into the filtered list.
				CollocationsAndGoods collocationsAndGoods = collocationsAndGoodsArray.get(position);
				
				// liketype 0 is turned into a CollocationItem for CollocationDetailActivity, and
				// any other liketype into a GoodsObj for GoodsItemDetailActivity. Both are passed
				// as Serializable extras, and an item with no cover or picture opens nothing.
				if (collocationsAndGoods.getLiketype() == 0) {
					if (collocationsAndGoods.getCover() != null) {
						CollocationItem collocationItem = new CollocationItem(collocationsAndGoods.getId(), collocationsAndGoodsArray.get(position).getUid(), 
								collocationsAndGoods.getTitle(), collocationsAndGoods.getDescription(), collocationsAndGoods.getCreatetime(), 
								collocationsAndGoods.getModifytime(), collocationsAndGoods.getLikenum(), collocationsAndGoods.getCover(), 
								collocationsAndGoods.getCover_width(), collocationsAndGoods.getCover_height(), collocationsAndGoods.getPortrait(), 
								collocationsAndGoods.getState(), collocationsAndGoods.getReviewcount(), collocationsAndGoods.getIsfavorite(), 
								collocationsAndGoods.getNickname(), collocationsAndGoods.getImage());
						
						Intent intent = new Intent(getActivity(), CollocationDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("collocation_item", collocationItem);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				} else {
					if (collocationsAndGoods.getPic() != null) {
						GoodsObj goodsObj = new GoodsObj(collocationsAndGoods.getId(), collocationsAndGoodsArray.get(position).getTitle(), collocationsAndGoods.getBrand(), 
								collocationsAndGoods.getPic(), collocationsAndGoods.getPrice(), collocationsAndGoods.getTagprice(), collocationsAndGoods.getIsfavorite(), 
								collocationsAndGoods.getLikenum(), collocationsAndGoods.getModel_id(), collocationsAndGoods.getOnsale());
						
						Intent intent = new Intent(getActivity(), GoodsItemDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("goods_obj", goodsObj);
						intent.putExtras(bundle);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			}
		});
		
		collocationItemListView = (AutoHideXListView)view.findViewById(R.id.collocation_item_list);
		
		// The other three lists start with empty header containers; the header is added to one of
		// them only when its tab is clicked.
		collocationItemHeaderView = new RelativeLayout(getActivity());
		collocationItemListView.addHeaderView(collocationItemHeaderView);
		collocationItemListView.setHeaderAndFooter(topicBarView, footBarView);
		
		collocationItemAdapter = new CollocationItemAdapter(getActivity(), collocationItemArray);
		collocationItemListView.setAdapter(collocationItemAdapter);
		collocationItemListView.setPullRefreshEnable(true);
		collocationItemListView.setPullLoadEnable(true);
		collocationItemListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getCollocationByUID(false, true);
			}
			
			@Override
			public void onLoadMore() {
				getCollocationByUID(false, false);
			}
		});
		collocationItemListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CollocationDetailActivity.class);
				Bundle bundle = new Bundle();
				// The CollocationItem is passed directly as a Serializable extra under
				// "collocation_item", the same key the liked list uses.
				bundle.putSerializable("collocation_item", collocationItemArray.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		followsListView = (AutoHideXListView)view.findViewById(R.id.follows_list);
		
		followsHeaderView = new RelativeLayout(getActivity());
		followsListView.addHeaderView(followsHeaderView);
		followsListView.setHeaderAndFooter(topicBarView, footBarView);
		
		followsAdapter = new RelationItemAdapter(getActivity(), followsArray);
		followsListView.setAdapter(followsAdapter);
		followsListView.setPullRefreshEnable(true);
		followsListView.setPullLoadEnable(true);
		followsListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getFollows(false, true);
			}
			
			@Override
			public void onLoadMore() {
				getFollows(false, false);
			}
		});
		followsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), HomePageActivity.class);
				Bundle bundle = new Bundle();
				// The followed user's uid goes to HomePageActivity under "user_id".
				bundle.putInt("user_id", followsArray.get(position).getUid());
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		fansListView = (AutoHideXListView)view.findViewById(R.id.fans_list);
		
		fansHeaderView = new RelativeLayout(getActivity());
		fansListView.addHeaderView(fansHeaderView);
		fansListView.setHeaderAndFooter(topicBarView, footBarView);
		
		fansAdapter = new RelationItemAdapter(getActivity(), fansArray);
		fansListView.setAdapter(fansAdapter);
		fansListView.setPullRefreshEnable(true);
		fansListView.setPullLoadEnable(true);
		fansListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				getFans(false, true);
			}
			
			@Override
			public void onLoadMore() {
				getFans(false, false);
			}
		});
		fansListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), HomePageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", fansArray.get(position).getUid());
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// Assigned last in initView, but before onCreateView calls any loader, which all depend on
		// it.
		progressLayoutView = (ProgressLayoutView)view.findViewById(R.id.progress_layout);
		
		// The cart badge starts from the "cart_count" preference, with 0 when none has been
		// stored; onResume refreshes it from the same preference.
		int cartCount = getActivity().getSharedPreferences("siren", Context.MODE_PRIVATE).getInt("cart_count", 0);
		cartCountView = new CartCountView(getActivity(), cartView, cartCount);
	}
	
	/**
	 * Returns every tab to its unselected state: the header is detached from its current
	 * container, all four lists are GONE, and every triangle is INVISIBLE. The header's current
	 * parent is cast to RelativeLayout, which holds because every header container is one.
	 */
	private void resetTab() {
		((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
		
		// Both bars are made visible again, whatever state the previously shown list left them in.
		topicBarView.setVisibility(View.VISIBLE);
		footBarView.setVisibility(View.VISIBLE);
		
		likenumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		likenumTriangleView.setVisibility(View.INVISIBLE);
		favCollocationListView.setVisibility(View.GONE);
		
		collocationsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		collocationsnumTriangleView.setVisibility(View.INVISIBLE);
		collocationItemListView.setVisibility(View.GONE);
		
		followsnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		followsnumTriangleView.setVisibility(View.INVISIBLE);
		followsListView.setVisibility(View.GONE);
		
		fansnumLayoutView.setBackgroundColor(Color.TRANSPARENT);
		fansnumTriangleView.setVisibility(View.INVISIBLE);
		fansListView.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles the favourite state of a liked collocation. Users who are not logged in are sent to
	 * LoginActivity, isfavorite 0 adds, 1 removes, and any other value does nothing.
	 */
	private void updateFavCollcations(final CollocationsAndGoods collocationsAndGoods, final ImageView isfavoriteView) {
		if (!CommUtils.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (collocationsAndGoods.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(getActivity(), collocationsAndGoods.getId(), new AsyncHttpResponseHandler() {				
				@Override
				public void onSuccess(String response) {
					try{					
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							// After a successful change, nothing is toggled locally. The profile
							// counters, the liked list and the own-collocation list are all
							// reloaded from offset 0 so that counts and heart icons match the
							// server.
							getUserInfo();
							getFavAll(true, true);
							getCollocationByUID(true, true);
						} else {
							CommUtils.makeToast(getActivity(), retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(getActivity(), "网络连接失败");
				}
			});
		} else if (collocationsAndGoods.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(getActivity(), collocationsAndGoods.getId(), new AsyncHttpResponseHandler() {				
				@Override
				public void onSuccess(String response) {
					try{					
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							getUserInfo();
							getFavAll(true, true);
							getCollocationByUID(true, true);
						} else {
							CommUtils.makeToast(getActivity(), retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(getActivity(), "网络连接失败");
				}
			});
		}
	}
	
	/**
	 * Same toggle as the overload above, for a collocation from the user's own list, with the same
	 * login check and the same three reloads on success.
	 */
	private void updateFavCollcations(final CollocationItem collocationItem, final ImageView isfavoriteView) {
		if (!CommUtils.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (collocationItem.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(getActivity(), collocationItem.getId(), new AsyncHttpResponseHandler() {				
				@Override
				public void onSuccess(String response) {
					try{					
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							getUserInfo();
							getFavAll(true, true);
							getCollocationByUID(true, true);
						} else {
							CommUtils.makeToast(getActivity(), retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(getActivity(), "网络连接失败");
				}
			});
		} else if (collocationItem.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(getActivity(), collocationItem.getId(), new AsyncHttpResponseHandler() {				
				@Override
				public void onSuccess(String response) {
					try{					
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							getUserInfo();
							getFavAll(true, true);
							getCollocationByUID(true, true);
						} else {
							CommUtils.makeToast(getActivity(), retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(getActivity(), "网络连接失败");
				}
			});
		}
	}
	
	/**
	 * Follows or unfollows the user in a relation row. Logged-out users go to LoginActivity, an
	 * already-followed uid opens the confirmation dialog, and otherwise addFollow is sent at once.
	 */
	private void updateFollow(final RelationItem relationItem, final TextView followView) {
		if (!CommUtils.isLogin(getActivity())) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (followIdSet.contains(relationItem.getUid())) {
			removeFollowDialog(relationItem, followView);
		} else {
			RequestHelper.addFollow(getActivity(), relationItem.getUid(), new AsyncHttpResponseHandler() {				
				@Override
				public void onSuccess(String response) {
					try{					
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							// On success the uid joins followIdSet and the item is appended to
							// followsArray, so the follows tab shows the new user without a
							// reload.
							followIdSet.add(relationItem.getUid());
							followsArray.add(relationItem);
							followsAdapter.notifyDataSetChanged();
							fansAdapter.notifyDataSetChanged();
							// The tapped button switches to the unfollow label right away; other
							// rows pick up the change when the adapters redraw.
							followView.setText("取消关注");
							// The counter is parsed from its own text and increased by one, for
							// example "12" becomes "13". Text that is not an integer throws here,
							// and the catch below swallows it after the set and list were already
							// updated.
							followsnumView.setText(String.valueOf(Integer.valueOf(followsnumView.getText().toString()) + 1));
						} else {
							CommUtils.makeToast(getActivity(), retCode);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(getActivity(), "网络连接失败");
				}
			});
		}
	}
	
	/**
	 * Asks for confirmation before unfollowing; the negative button has no listener, so it only
	 * dismisses the dialog.
	 */
	private void removeFollowDialog(final RelationItem relationItem, final TextView followView) {
		new AlertDialog.Builder(getActivity())
		.setTitle("提示")
		.setMessage("确定要取消关注吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RequestHelper.removeFollow(getActivity(), relationItem.getUid(), new AsyncHttpResponseHandler() {				
					@Override
					public void onSuccess(String response) {
						try{					
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							int retCode = jn.findValue("RetCode").asInt();
							if (retCode == 0) {
								// Reverses the follow: the uid leaves the set, and
								// ArrayList.remove(Object) drops the first element in followsArray
								// equal to relationItem.
								followIdSet.remove(relationItem.getUid());
								followsArray.remove(relationItem);
								followsAdapter.notifyDataSetChanged();
								fansAdapter.notifyDataSetChanged();
								followView.setText("关注");
								// Decreases the counter parsed from its text, for example "13"
								// becomes "12", with the same swallowed exception if the text is
								// not numeric.
								followsnumView.setText(String.valueOf(Integer.valueOf(followsnumView.getText().toString()) - 1));
							} else {
								CommUtils.makeToast(getActivity(), retCode);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(getActivity(), "网络连接失败");
					}
				});
			}
		})
		.setNegativeButton("取消", null)
		.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Re-reads the cart count every time the fragment resumes, so changes made on other
		// screens show on the badge.
		int cartCount = getActivity().getSharedPreferences("siren", Context.MODE_PRIVATE).getInt("cart_count", 0);
		// initView already created cartCountView before the first onResume, so normally only the
		// count is updated here.
		if (cartCountView == null) {
			cartCountView = new CartCountView(getActivity(), cartView, cartCount);
		} else {
			cartCountView.setCartCount(cartCount);
		}
		
		// Every resume reloads the profile and the liked list from offset 0, which replaces any
		// liked pages loaded before.
		getUserInfo();
		getFavAll(true, true);
	}
	
	/**
	 * Two-column grid adapter over the fragment's own collocation list. It keeps the same
	 * ArrayList reference, so it sees every change the loaders make, and getItem returns the
	 * position rather than an item.
	 */
	private class CollocationItemAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CollocationItem> collocationItemArray = null;
		
		public CollocationItemAdapter(Context context, ArrayList<CollocationItem> collocationItemArray) {
			this.context = context;
			this.collocationItemArray = collocationItemArray;
		}
		
		// pads odd counts with an invisible cell so the two columns stay even
		@Override
		public int getCount() {
			// Example: 5 items give a count of 6, and position 5 becomes the hidden filler; 6
			// items give 6.
			return collocationItemArray.size() % 2 == 1 ? collocationItemArray.size() + 1 : collocationItemArray.size();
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
			
			// Standard holder reuse: a new row is inflated only when no recycled view is offered,
			// and its child views are cached in the tag.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView)convertView.findViewById(R.id.cover);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.isFavoriteView = (ImageView)convertView.findViewById(R.id.isfavorite);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder)convertView.getTag();
			}

			// Positions past the data are the filler cell. INVISIBLE rather than GONE keeps the
			// cell taking up space in its column.
			if (position < collocationItemArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				
				final CollocationItem collocationItem = collocationItemArray.get(position);
				holder.titleView.setText(collocationItem.getTitle());
				if (collocationItem.getIsfavorite() == 0) {
					holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
				} else {
					holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
				}
				// A final copy is needed for the anonymous listener. The listener is set again on
				// every bind, so a recycled cell always acts on the item it currently shows.
				final GViewHolder clickHolder = holder;
				holder.isFavoriteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateFavCollcations(collocationItem, clickHolder.isFavoriteView);
					}
				});
				
				// The cover's own width and height fix the cell's aspect ratio, so the staggered
				// columns reserve the right height before the image loads.
				holder.coverView.setImageRatio(collocationItem.getCover_width(), collocationItem.getCover_height());
				ImageLoader.getInstance().displayImage(collocationItem.getCover(), holder.coverView, options);
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		private class GViewHolder {
			ScaleImageView				coverView;
			TextView						titleView;
			ImageView						isFavoriteView;
		}
	}
	
	/**
	 * Grid adapter for liked items, mixing goods (liketype 1) and collocations (liketype 0) in the
	 * same collocation_item layout. It pads odd counts with a hidden cell in the same way.
	 */
	private class CollocationsAndGoodsAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CollocationsAndGoods> collocationsAndGoods = null;
		
		public CollocationsAndGoodsAdapter(Context context, ArrayList<CollocationsAndGoods> collocationsAndGoods) {
			this.context = context;
			this.collocationsAndGoods = collocationsAndGoods;
		}
		
		// pads odd counts with an invisible cell so the two columns stay even
		@Override
		public int getCount() {
			return collocationsAndGoods.size() % 2 == 1 ? collocationsAndGoods.size() + 1 : collocationsAndGoods.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				holder.coverView = (ScaleImageView)convertView.findViewById(R.id.cover);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.isFavoriteView = (ImageView)convertView.findViewById(R.id.isfavorite);
				holder.priceView = (TextView)convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder)convertView.getTag();
			}

			if (position < collocationsAndGoods.size()) {
				convertView.setVisibility(View.VISIBLE);
				
				// The item is read from the fragment's collocationsAndGoodsArray, which is the
				// same list this adapter was constructed with.
				final CollocationsAndGoods collocationsAndGoods = collocationsAndGoodsArray.get(position);
				// Goods show a price and no heart, at a fixed 3:4 image ratio; a liketype other
				// than 0 or 1 matches neither branch, so the recycled cell keeps what it showed
				// before.
				if (collocationsAndGoods.getLiketype() == 1) {
					if (collocationsAndGoods.getPic() != null) {
						holder.titleView.setText(collocationsAndGoods.getTitle());
						holder.isFavoriteView.setVisibility(View.GONE);
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥" + collocationsAndGoods.getPrice());
						holder.coverView.setImageRatio(3, 4);
						ImageLoader.getInstance().displayImage(collocationsAndGoods.getPic(), holder.coverView, options);
					} else {
						holder.titleView.setText("");
						holder.isFavoriteView.setVisibility(View.GONE);
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥0.00");
						holder.coverView.setImageRatio(3, 4);
						ImageLoader.getInstance().displayImage(null, holder.coverView, options);
					}
				} else if (collocationsAndGoods.getLiketype() == 0) {
					// Collocations show the heart, whose drawable reflects isfavorite, and hide
					// the price; the cover's own size sets the ratio.
					if (collocationsAndGoods.getCover() != null) {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText(collocationsAndGoods.getTitle());
						if (collocationsAndGoods.getIsfavorite() == 0) {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
						} else {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
						}
						final GViewHolder clickHolder = holder;
						holder.isFavoriteView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping the heart hands the item to updateFavCollcations, which
								// reloads the lists on success rather than changing the icon
								// directly.
								updateFavCollcations(collocationsAndGoods, clickHolder.isFavoriteView);
							}
						});
						
						holder.coverView.setImageRatio(collocationsAndGoods.getCover_width(), collocationsAndGoods.getCover_height());
						ImageLoader.getInstance().displayImage(collocationsAndGoods.getCover(), holder.coverView, options);
					} else {
						// Placeholder for a collocation without a cover: the title is cleared, and
						// a null URI loads the default picture.
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText("");
						ImageLoader.getInstance().displayImage(null, holder.coverView, options);
					}
				}
			} else {
				convertView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		private class GViewHolder {
			ScaleImageView				coverView;
			TextView						titleView;
			TextView						priceView;
			ImageView						isFavoriteView;
		}
	}
	
	/**
	 * Vertical list adapter shared by the follows and fans tabs. Each instance wraps one of the
	 * fragment's relation lists and reads followIdSet for button labels.
	 */
	private class RelationItemAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<RelationItem> relationItemArray = null;
		
		public RelationItemAdapter(Context context, ArrayList<RelationItem> relationItemArray) {
			this.context = context;
			this.relationItemArray = relationItemArray;
		}
		
		@Override
		public int getCount() {
			return relationItemArray.size();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.relation_item, null, false);
				holder.backgroundView = (RelativeLayout)convertView.findViewById(R.id.background);
				holder.portraitView = (ImageView)convertView.findViewById(R.id.portrait);
				holder.nicknameView = (TextView)convertView.findViewById(R.id.nickname);
				holder.followView = (TextView)convertView.findViewById(R.id.follow);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder)convertView.getTag();
			}
			
			final RelationItem relationItem = relationItemArray.get(position);
			ImageLoader.getInstance().displayImage(relationItem.getPortrait(), holder.portraitView, options);
			holder.nicknameView.setText(relationItem.getNickname());
			// Picks the box background from the position. Example: with 3 rows, position 0 gets
			// box_top, 1 box_middle and 2 box_bottom, and a single row gets box_single.
			if (relationItemArray.size() == 1) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_single);
			} else if (position == 0) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_top);
			} else if (position == relationItemArray.size() - 1) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_bottom);
			} else {
				holder.backgroundView.setBackgroundResource(R.drawable.box_middle);
			}
			
			// The label is taken from followIdSet, not from which tab the row is in, so a fan the
			// user also follows shows the unfollow text.
			if (followIdSet.contains(relationItem.getUid())) {
				holder.followView.setText("取消关注");
			} else {
				holder.followView.setText("关注");
			}
			final GViewHolder clickHolder = holder;
			holder.followView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click handler is set again on every bind, so a recycled row acts on its
					// current relationItem and updates its own button text.
					updateFollow(relationItem, clickHolder.followView);
				}
			});
			
			return convertView;
		}
		
		private class GViewHolder {
			RelativeLayout		backgroundView;
			ImageView			portraitView;
			TextView			nicknameView;
			TextView			followView;
		}
	}
}
