/*
 * Shows a user's profile: a header with portrait, nickname, description and four counters, over
 * four paged lists (favorites, shared collocations, follows, fans), one visible at a time.
 * onCreate reads the shown user's id from the intent and the logged-in id from preferences, builds
 * the views, then starts one request per data set. Each callback parses JSON, treats a RetCode of
 * 0 as success, fills a field list and notifies its adapter. Tapping a counter moves the single
 * header view into that list's header container. The follow and unfollow calls keep followIdSet,
 * shared by the header button and the relation rows, in step with the server.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;

import me.maxwin.view.AutoHideXListView;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.ScaleImageView;

/**
 * Holds all the state for one profile screen. The inner adapters read outer fields directly
 * (options, followIdSet, myselfUserId and, in CollocationsAndGoodsAdapter,
 * collocationsAndGoodsArray), so they work only as inner classes of this activity.
 */
public class HomePageActivity extends Activity {
	
	/**
	 * Request code checked in onActivityResult; a result delivered with this code reloads the
	 * header through getUserInfo.
	 */
	private static final int USER_INFO = 1;
	
	// 用户信息子View
	private ImageView portraitView = null;
	private TextView nicknameView = null;
	private TextView descView = null;
	private TextView followView = null;
	private LinearLayout likenumLayoutView = null;
	private LinearLayout collocationsnumLayoutView = null;
	private LinearLayout followsnumLayoutView = null;
	private LinearLayout fansnumLayoutView = null;
	private TextView likenumView= null;
	private TextView collocationsnumView = null;
	private TextView followsnumView = null;
	private TextView fansnumView = null;
	/**
	 * The small triangle images mark the selected counter tab. resetTab hides all four, and each
	 * tab handler then shows only its own.
	 */
	private ImageView likenumTriangleView = null;
	private ImageView collocationsnumTriangleView = null;
	private ImageView followsnumTriangleView = null;
	private ImageView fansnumTriangleView = null;
	
	// 话题条子View
	private RelativeLayout topicBarView = null;
	
	// ListView子View
	private AutoHideXListView collocationItemListView = null;
	/**
	 * Each of the four lists has its own loader method. Its pull-to-refresh and load-more
	 * callbacks call that loader with isFirst false, so only the first load in onCreate uses the
	 * full progress counter.
	 */
	private AutoHideXListView favCollocationListView = null;
	private AutoHideXListView followsListView = null;
	private AutoHideXListView fansListView = null;
	
	// 购物车子View
	private CartCountView cartCountView = null;
	private ImageButton cartView = null;
	
	// 将用户信息子View封装在一起的RelativeLayout
	private RelativeLayout headerLayoutView = null;
	/**
	 * Each list gets an empty RelativeLayout as its header. headerLayoutView can have only one
	 * parent, so it is moved into whichever of these belongs to the visible list.
	 */
	private RelativeLayout favCollocationHeaderView = null;
	private RelativeLayout collocationItemHeaderView = null;
	private RelativeLayout followsHeaderView = null;
	private RelativeLayout fansHeaderView = null;
	
	// ProgressBar显示封装
	private ProgressLayoutView progressLayoutView = null;
	
	/**
	 * Shared image options for the header portrait and the row images in all three adapters. The
	 * same placeholder is shown while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options = null;
	
	// 收藏的搭配Adapter
	private CollocationsAndGoodsAdapter favCollocationAdapter = null;
	// 分享的搭配Adapter
	private CollocationItemAdapter collocationItemAdapter = null;
	// 关注的Adapter
	private RelationItemAdapter followsAdapter = null;
	// 粉丝Adapter
	private RelationItemAdapter fansAdapter = null;
	
	
	// 收藏的搭配
	private ArrayList<CollocationsAndGoods> collocationsAndGoodsArray = new ArrayList<CollocationsAndGoods>();
	// 收藏的搭配在服务器端已返回的条数
	private int favAllOffset = 0;
	// 分享的搭配
	private ArrayList<CollocationItem> collocationItemArray = new ArrayList<CollocationItem>();
	// 关注
	private ArrayList<RelationItem> followsArray = new ArrayList<RelationItem>();
	// 粉丝
	private ArrayList<RelationItem> fansArray = new ArrayList<RelationItem>();
	
	/**
	 * Id of the profile being shown, taken from the "user_id" intent extra. Every loader request
	 * is made for this id, and the header follow button targets it.
	 */
	private int userId = 0;
	/**
	 * Id of the logged-in user from the "siren" preferences, or 0 when none is stored. With 0,
	 * getAllFollowIds skips its request, and a relation row whose uid equals this value gets no
	 * follow button.
	 */
	private int myselfUserId = 0;
		
    /**
     * Ids the logged-in user follows. getAllFollowIds fills it, updateFollow adds to it and
     * removeFollowDialog removes from it. The header button and RelationItemAdapter read it to
     * choose between the follow and unfollow labels. Because it is a set, an id repeated in the
     * server reply is stored once.
     */
    private HashSet<Integer> followIdSet = new HashSet<Integer>();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initView looks up its views. initView must run before the
		// loaders, because their callbacks notify the adapters and update the views it creates.
		setContentView(R.layout.home_page_activity);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic)			// 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_pic)		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_pic)			// 设置图片加载/解码过程中错误时候显示的图片

		.displayer(new FadeInBitmapDisplayer(300))			// 淡入
		.cacheInMemory(true)								// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)									// 设置下载的图片是否缓存在SD卡中
		.build();
		
		// The starting intent must carry extras with an int "user_id"; the follows and fans row
		// clicks build such an intent when they open another profile. If the intent has no extras,
		// getExtras() returns null and this line throws.
		userId = getIntent().getExtras().getInt("user_id");
		myselfUserId = getSharedPreferences("siren", MODE_PRIVATE).getInt("user_id", 0);
		
		initView();
		// These requests are asynchronous and their replies can arrive in any order. For that
		// reason getAllFollowIds notifies the follows and fans adapters itself, in case its set
		// arrives after those lists were drawn.
		getUserInfo();
		getFavAll(true, true);
		getCollocationByUID(true, true);
		getAllFollowIds();
		getFollows(true, true);
		getFans(true, true);
	}
    
    /**
     * Loads the logged-in user's followed ids into followIdSet, then sets the header follow
     * button. The button is hidden on one's own profile; otherwise its label depends on whether
     * the shown user is in the set.
     */
    private void getAllFollowIds() {
    	// With no stored login id, no request is made and the button shows the follow label. A tap
    	// on it then reaches updateFollow, whose login check opens LoginActivity.
    	if (myselfUserId == 0) {
    		followView.setVisibility(View.VISIBLE);
    		followView.setText("关注");
    	}
    	else {
    		// Each increaseProgressRef is paired with the decreaseProgressRef in onFinish, so the
    		// progress view counts outstanding requests. Dropping either side leaves the count
    		// unbalanced.
    		progressLayoutView.increaseProgressRef();
			RequestHelper.getAllFollowIds(
				HomePageActivity.this,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							JsonNode jn = om.readTree(response);
							
							// findValue searches the whole tree for the first field with that
							// name, so "RetCode" can sit at any depth. If the reply has no such
							// field, findValue returns null and asInt throws; the catch below only
							// logs it.
							int retCode = jn.findValue("RetCode").asInt(); 
							if (retCode == 0) {
								JsonNode itemsJn = jn.findValue("items");
								if (itemsJn != null) {
									for (JsonNode item: itemsJn) {
										// Each item contributes its "followed_uid". If the reply
										// has no "items" node, the set is left unchanged but the
										// button below is still updated.
										followIdSet.add(item.findValue("followed_uid").asInt());
									}
								}
								
								// Rows drawn earlier may have used an older set, so both relation
								// lists are redrawn to refresh their follow labels.
								followsAdapter.notifyDataSetChanged();
								fansAdapter.notifyDataSetChanged();
								
								// On the logged-in user's own profile the button is hidden. On any
								// other profile it is shown, and its label tracks followIdSet.
								if (userId == myselfUserId) {
									followView.setVisibility(View.INVISIBLE);
								}
								else {
									followView.setVisibility(View.VISIBLE);
									if (followIdSet.contains(userId)) {
			    						followView.setText("取消关注");
			    					}
			    					else {
			    						followView.setText("关注");
			    					}
								}
							}
							else {
								// A nonzero RetCode is passed to CommUtils.makeToast as a number;
								// the button and the set are left as they were.
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
					
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the progress count
						// drops even when the reply could not be parsed.
						progressLayoutView.decreaseProgressRef();
					}
				});
    	}
    }
    
	// 获取用户信息
	private void getUserInfo() {
		// Fills the header from one user-info reply. It runs at start, after a result with
		// USER_INFO, and after a favorite toggle on a CollocationsAndGoods entry, so the counters
		// match the server after those changes.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getUserInfo(
			HomePageActivity.this,
			userId,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						
						int retCode = jn.findValue("RetCode").asInt(); 
						if (retCode == 0){
							// All seven fields are read with findValue and asText, so numeric
							// counters are shown in their text form. A missing field throws, and
							// the fields after it keep their old text.
							ImageLoader.getInstance().displayImage(jn.findValue("portrait").asText(), portraitView, options);
							nicknameView.setText(jn.findValue("nickname").asText());
							descView.setText(jn.findValue("desc").asText());
							likenumView.setText(jn.findValue("likenum").asText());
							collocationsnumView.setText(jn.findValue("collocationsnum").asText());
							followsnumView.setText(jn.findValue("followsnum").asText());
							fansnumView.setText(jn.findValue("fansnum").asText());
						}
						else {
							CommUtils.makeToast(HomePageActivity.this, retCode);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
				}
				
				@Override
				public void onFinish() {
					progressLayoutView.decreaseProgressRef();
				}
			});
	}
	
	// 获取用户收藏的搭配以及商品
	private void getFavAll(final boolean isFirst, final boolean isheader) {
		// isFirst chooses which progress counter is raised here and lowered in onFinish: the first
		// load uses the progress ref, while refresh and load-more use the layout ref. isheader
		// chooses between a refresh from offset 0 and a load-more after the current data.
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		}
		else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		// A refresh starts at offset 0. A load-more starts after the entries the server has already
		// returned, so with 40 entries received the next page of 20 is requested at offset 40.
		int offset = 0;
		if (!isheader) {
			offset = favAllOffset;
		}
		
		RequestHelper.getFavAll(
			HomePageActivity.this,
			userId,
			offset,
			20,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						
						int retCode = jn.findValue("RetCode").asInt(); 
						if (retCode == 0){
							JsonNode itemsJn = jn.findValue("items");
							
							// The items node is turned back into text and bound to an array of
							// model objects. If the node is absent, itemsJn is null and toString
							// throws into the catch, so the list stays as it was.
							CollocationsAndGoods[] resultArray = om.readValue(itemsJn.toString(), CollocationsAndGoods[].class);
							
							// A refresh discards the old entries only after the new page has
							// parsed, so a failed refresh keeps the current list on screen.
							if (isheader) {
								collocationsAndGoodsArray.clear();
								favAllOffset = 0;
							}
							// favAllOffset counts every entry the server returned, including those
							// skipped below, because skipped entries still take up server
							// positions. Example: a page of 20 with 3 skipped shows 17 entries but
							// moves the offset to 20. The next load-more then starts at 20 rather
							// than at 17.
							favAllOffset += resultArray.length;
							for (CollocationsAndGoods collocationItem: resultArray) {
								// A goods entry (liketype 1) without a picture, or a collocation
								// entry (liketype 0) without a cover, is not added. Any other
								// liketype value is added.
								if ((collocationItem.getLiketype() == 1 && collocationItem.getPic() == null)
									||(collocationItem.getLiketype() == 0 && collocationItem.getCover() == null)) {
									continue;
								}
								collocationsAndGoodsArray.add(collocationItem);
							}
							
							favCollocationAdapter.notifyDataSetChanged();
						}
						else {
							CommUtils.makeToast(HomePageActivity.this, retCode);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
				}
				
				@Override
				public void onFinish() {
					// The refresh spinner or the load-more spinner is stopped, depending on which
					// action started the request, after success and failure alike.
					if (isheader) {
						favCollocationListView.stopRefresh();
					}
					else {
						favCollocationListView.stopLoadMore();
					}
					if (isFirst) {
						progressLayoutView.decreaseProgressRef();
					}
					else {
						progressLayoutView.decreaseProgressLayoutRef();
					}
				}
			});
	}
	
	// 获取用户搭配
	private void getCollocationByUID(final boolean isFirst, final boolean isheader) {
		// Works like getFavAll but for the user's shared collocations. Nothing is filtered here,
		// so the load-more offset is simply the list size: with 40 items held, the next 20 are
		// requested from position 40.
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		}
		else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			offset = collocationItemArray.size();
		}
		
		// The arguments are the context, the profile id, a fixed 1, the offset and a page size of
		// 20.
		RequestHelper.getCollocationByUID(
			HomePageActivity.this,
			userId,
			1,
			offset,
			20,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						
						int retCode = jn.findValue("RetCode").asInt(); 
						if (retCode == 0){
							JsonNode itemsJn = jn.findValue("items");
							
							CollocationItem[] resultArray = om.readValue(itemsJn.toString(), CollocationItem[].class);
							
							// As in getFavAll, the list is cleared only after a reply has parsed,
							// so a failed refresh keeps the old rows.
							if (isheader) {
								collocationItemArray.clear();
							}
							for (CollocationItem collocationItem: resultArray) {
								collocationItemArray.add(collocationItem);
							}
							
							collocationItemAdapter.notifyDataSetChanged();
						}
						else {
							CommUtils.makeToast(HomePageActivity.this, retCode);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
				}
				
				@Override
				public void onFinish() {
					if (isheader) {
						collocationItemListView.stopRefresh();
					}
					else {
						collocationItemListView.stopLoadMore();
					}
					if (isFirst) {
						progressLayoutView.decreaseProgressRef();
					}
					else {
						progressLayoutView.decreaseProgressLayoutRef();
					}
				}
			});
	}
	
	// 获取用户关注
	private void getFollows(final boolean isFirst, final boolean isheader) {
		// Loads a page of the users this profile follows into followsArray. The load-more offset
		// is the current list size; for example, with 20 rows held, the next page starts at 20.
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		}
		else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			offset = followsArray.size();
		}
		
		RequestHelper.getFollows(
			HomePageActivity.this,
			userId,
			offset,
			20,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						
						int retCode = jn.findValue("RetCode").asInt(); 
						if (retCode == 0){
							JsonNode itemsJn = jn.findValue("items");
							
							RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
							
							if (isheader) {
								followsArray.clear();
							}
							for (RelationItem relationItem: resultArray) {
								followsArray.add(relationItem);
							}
							
							// The follow labels in these rows come from followIdSet, so they are
							// correct only once getAllFollowIds has answered; that callback also
							// redraws this list.
							followsAdapter.notifyDataSetChanged();
						}
						else {
							CommUtils.makeToast(HomePageActivity.this, retCode);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
				}
				
				@Override
				public void onFinish() {
					if (isheader) {
						followsListView.stopRefresh();
					}
					else {
						followsListView.stopLoadMore();
					}
					if (isFirst) {
						progressLayoutView.decreaseProgressRef();
					}
					else {
						progressLayoutView.decreaseProgressLayoutRef();
					}
				}
			});
	}
	
	// 获取用户粉丝
	private void getFans(final boolean isFirst, final boolean isheader) {
		// Loads a page of this profile's fans into fansArray, with the same paging, progress and
		// spinner rules as getFollows. updateFollow and removeFollowDialog also rerun it from the
		// start after a follow change on the shown user, so the fans list reloads.
		if (isFirst) {
			progressLayoutView.increaseProgressRef();
		}
		else {
			progressLayoutView.increaseProgressLayoutRef();
		}
		
		int offset = 0;
		if (!isheader) {
			offset = fansArray.size();
		}
		
		RequestHelper.getFans(
			HomePageActivity.this,
			userId,
			offset,
			20,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						
						int retCode = jn.findValue("RetCode").asInt(); 
						if (retCode == 0){
							JsonNode itemsJn = jn.findValue("items");
							
							RelationItem[] resultArray = om.readValue(itemsJn.toString(), RelationItem[].class);
							
							if (isheader) {
								fansArray.clear();
							}
							for (RelationItem relationItem: resultArray) {
								fansArray.add(relationItem);
							}
							
							fansAdapter.notifyDataSetChanged();
						}
						else {
							CommUtils.makeToast(HomePageActivity.this, retCode);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
				}
				
				@Override
				public void onFinish() {
					if (isheader) {
						fansListView.stopRefresh();
					}
					else {
						fansListView.stopLoadMore();
					}
					if (isFirst) {
						progressLayoutView.decreaseProgressRef();
					}
					else {
						progressLayoutView.decreaseProgressLayoutRef();
					}
				}
			});
	}
	
	// 返回后刷新用户信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored. resultCode and data are not checked, so a cancelled
        // result with this code still reloads the header.
        if (requestCode == USER_INFO) {
        	getUserInfo();
        }
	}
	
	private void initView() {
		// 初始化progressLayoutView
		progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
		
		// 返回按钮
		Button backView = (Button)findViewById(R.id.back);
		// Routed through onBackPressed, so the back button and the system back key both close the
		// screen with the same slide animation.
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// 购物车
		cartView = (ImageButton)findViewById(R.id.cart);
		// Opens the cart. When this screen comes back, onResume reads the badge count from
		// preferences again.
		cartView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this, CartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// 用户信息
		{
			// The header and counter views are looked up before the lists are built, because the
			// favorites setup below detaches headerLayoutView from its layout parent.
			headerLayoutView = (RelativeLayout)findViewById(R.id.header_layout);
			
			portraitView = (ImageView)findViewById(R.id.portrait);
			nicknameView = (TextView)findViewById(R.id.nickname);
			descView = (TextView)findViewById(R.id.desc);
			
			followView = (TextView)findViewById(R.id.follow);
			// The header button always targets the profile's userId. It passes its own view so the
			// reply can relabel it.
			followView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateFollow(userId, followView);
				}
			});
			
			likenumLayoutView = (LinearLayout)findViewById(R.id.likenum_layout);
			likenumView = (TextView)findViewById(R.id.likenum);
			likenumTriangleView = (ImageView)findViewById(R.id.likenum_triangle);
			
			collocationsnumLayoutView = (LinearLayout)findViewById(R.id.collocationsnum_layout);
			collocationsnumView = (TextView)findViewById(R.id.collocationsnum);
			collocationsnumTriangleView = (ImageView)findViewById(R.id.collocationsnum_triangle);
			
			followsnumLayoutView = (LinearLayout)findViewById(R.id.followsnum_layout);
			followsnumView = (TextView)findViewById(R.id.followsnum);
			followsnumTriangleView = (ImageView)findViewById(R.id.followsnum_triangle);
			
			fansnumLayoutView = (LinearLayout)findViewById(R.id.fansnum_layout);
			fansnumView = (TextView)findViewById(R.id.fansnum);
			fansnumTriangleView = (ImageView)findViewById(R.id.fansnum_triangle);
			
			// All four counter tabs follow the same steps. resetTab hides every list and detaches
			// the header; the handler then attaches the header to its own list's container,
			// highlights its tab and shows its list. resetTab must run first, because adding a
			// view that still has a parent throws.
			likenumLayoutView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resetTab();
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
		}
		
		// The topic bar is handed to three of the four lists through setHeaderAndFooter, and
		// resetTab makes it visible on every tab switch.
		topicBarView = (RelativeLayout)findViewById(R.id.topic_bar);
		
		// 收藏的搭配
		{
			favCollocationListView = (AutoHideXListView)findViewById(R.id.fav_collocation_list);
			favCollocationHeaderView = new RelativeLayout(this);
			((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
			// The header starts inside the layout from setContentView. It is detached there on the
			// line above and placed in this container, so the favorites list is the one that shows
			// the header at start.
			favCollocationHeaderView.addView(headerLayoutView);
			favCollocationListView.addHeaderView(favCollocationHeaderView);
			
			// The adapter is given the same ArrayList object that getFavAll fills, so calling
			// notifyDataSetChanged after each load is enough to redraw it.
			favCollocationAdapter = new CollocationsAndGoodsAdapter(HomePageActivity.this, collocationsAndGoodsArray);
			favCollocationListView.setAdapter(favCollocationAdapter);
			
			favCollocationListView.setPullRefreshEnable(true);
			favCollocationListView.setPullLoadEnable(true);
			// Pulling down runs the loader as a refresh (isheader true), and pulling up runs it as
			// a load-more. Both pass isFirst false, so they use the layout progress counter.
			favCollocationListView.setXListViewListener(
				new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getFavAll(false, true);
					}
					
					@Override
					public void onLoadMore() {
						getFavAll(false, false);
					}
				});
			
			favCollocationListView.setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
						CollocationsAndGoods collocationsAndGoods = collocationsAndGoodsArray.get(position);
						// liketype 0 entries are collocations and open CollocationDetailActivity;
						// any other liketype is treated as goods and opens
						// GoodsItemDetailActivity. In each branch, tapping an entry that lacks its
						// image does nothing.
						if (collocationsAndGoods.getLiketype() == 0) {
							if (collocationsAndGoods.getCover() != null) {
								// The detail screen expects a serialized CollocationItem under
								// "collocation_item", so the favorite entry is copied into one
								// field by field. Id, likenum and isfavorite are unboxed with
								// intValue, so a null in any of them throws.
								CollocationItem collocationItem = new CollocationItem(
									collocationsAndGoods.getId().intValue(),
									collocationsAndGoodsArray.get(position).getUid(),
									collocationsAndGoods.getTitle(),
									collocationsAndGoods.getDescription(),
									collocationsAndGoods.getCreatetime(),
									collocationsAndGoods.getModifytime(),
									collocationsAndGoods.getLikenum().intValue(),
									collocationsAndGoods.getCover(),
									collocationsAndGoods.getCover_width(),
									collocationsAndGoods.getCover_height(),
									collocationsAndGoods.getPortrait(),
									collocationsAndGoods.getState(),
									collocationsAndGoods.getReviewcount(),
									collocationsAndGoods.getIsfavorite().intValue(),
									collocationsAndGoods.getNickname(),
									collocationsAndGoods.getImage());
								
								Intent intent = new Intent(HomePageActivity.this, CollocationDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("collocation_item", collocationItem);
								intent.putExtras(bundle);
							
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
						else {
							if (collocationsAndGoods.getPic() != null) {
								// In the same way, a GoodsObj is built from the goods fields and
								// sent to the goods detail screen under "goods_obj".
								GoodsObj goodsObj = new GoodsObj(
									collocationsAndGoods.getId(),
									collocationsAndGoodsArray.get(position).getTitle(),
									collocationsAndGoods.getBrand(),
									collocationsAndGoods.getPic(),
									collocationsAndGoods.getPrice(),
									collocationsAndGoods.getTagprice(),
									collocationsAndGoods.getIsfavorite(),
									collocationsAndGoods.getLikenum(),
									collocationsAndGoods.getModel_id(),
									collocationsAndGoods.getOnsale());
								
								Intent intent = new Intent(HomePageActivity.this, GoodsItemDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("goods_obj", goodsObj);
								intent.putExtras(bundle);
							
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				});
		}
		
		// 分享的搭配
		{
			// Set up like the favorites list, but its header container starts empty and receives
			// the header only when its tab is tapped.
			collocationItemListView = (AutoHideXListView)findViewById(R.id.collocation_item_list);
			collocationItemHeaderView = new RelativeLayout(this);
			collocationItemListView.addHeaderView(collocationItemHeaderView);
			
			collocationItemListView.setHeaderAndFooter(topicBarView, null);
			
			collocationItemAdapter = new CollocationItemAdapter(HomePageActivity.this, collocationItemArray);
			collocationItemListView.setAdapter(collocationItemAdapter);
			
			collocationItemListView.setPullRefreshEnable(true);
			collocationItemListView.setPullLoadEnable(true);
			collocationItemListView.setXListViewListener(
				new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getCollocationByUID(false, true);
					}
					
					@Override
					public void onLoadMore() {
						getCollocationByUID(false, false);
					}
				});
			
			// Rows map one-to-one onto collocationItemArray, and the stored item itself is
			// serialized into the intent for the detail screen.
			collocationItemListView.setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(HomePageActivity.this, CollocationDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("collocation_item", collocationItemArray.get(position));
						intent.putExtras(bundle);
						
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
		}
		
		// 关注
		{
			// The follows and fans lists both use RelationItemAdapter, each over a different list.
			// Tapping a row opens another HomePageActivity for that uid, so profile screens can
			// stack.
			followsListView = (AutoHideXListView)findViewById(R.id.follows_list);
			followsHeaderView = new RelativeLayout(this);
			followsListView.addHeaderView(followsHeaderView);
			
			followsListView.setHeaderAndFooter(topicBarView, null);
			
			followsAdapter = new RelationItemAdapter(this, followsArray);
			followsListView.setAdapter(followsAdapter);
			followsListView.setPullRefreshEnable(true);
			followsListView.setPullLoadEnable(true);
			followsListView.setXListViewListener(
				new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getFollows(false, true);
					}
					
					@Override
					public void onLoadMore() {
						getFollows(false, false);
					}
				});
			
			followsListView.setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
						// Opening this same activity with the row's uid as "user_id" provides the
						// extra that onCreate requires.
						Intent intent = new Intent(HomePageActivity.this, HomePageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", followsArray.get(position).getUid());
						intent.putExtras(bundle);
						
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
		}
		
		// 粉丝
		{
			// Same setup as the follows list, but backed by fansArray and reloaded by getFans.
			fansListView = (AutoHideXListView)findViewById(R.id.fans_list);
			fansHeaderView = new RelativeLayout(this);
			fansListView.addHeaderView(fansHeaderView);
			
			fansListView.setHeaderAndFooter(topicBarView, null);
			
			fansAdapter = new RelationItemAdapter(this, fansArray);
			fansListView.setAdapter(fansAdapter);
			fansListView.setPullRefreshEnable(true);
			fansListView.setPullLoadEnable(true);
			fansListView.setXListViewListener(
				new AutoHideXListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						getFans(false, true);
					}
					
					@Override
					public void onLoadMore() {
						getFans(false, false);
					}
				});
				
			fansListView.setOnItemClickListener(
				new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(HomePageActivity.this, HomePageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", fansArray.get(position).getUid());
						intent.putExtras(bundle);
						
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
		}
	}
	
	/**
	 * Puts the screen in a neutral state before a tab is chosen. It detaches the header from
	 * whatever container holds it, clears all tab highlights and triangles, and hides all four
	 * lists. It relies on the header having a RelativeLayout parent, which is true from initView
	 * on.
	 */
	private void resetTab() {
		((RelativeLayout)headerLayoutView.getParent()).removeView(headerLayoutView);
		topicBarView.setVisibility(View.VISIBLE);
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
	
	// 更新分享的我喜欢
	private void updateFavCollcations(final CollocationItem collocationItem, final ImageView isfavoriteView) {
		// 检查是否登录
		if (!CommUtils.isLogin(HomePageActivity.this)) {
			// If the login check fails, LoginActivity is opened and no favorite request is sent.
			Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		// Toggles a shared collocation's favorite state based on its current isfavorite value. A
		// value of 0 sends an add, 1 sends a remove, and any other value sends nothing.
		if (collocationItem.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(
				HomePageActivity.this,
				collocationItem.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt(); 
							if (retCode == 0){
								// This is the same object held in collocationItemArray, so a later
								// redraw of the row keeps the new state. The icon passed in is
								// updated at once, without notifying the adapter. Example: likenum
								// 7 becomes 8 after an add and returns to 7 after a remove.
								collocationItem.setIsfavorite(1);
								isfavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
								collocationItem.setLikenum(collocationItem.getLikenum() + 1);
							}
							else {
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
				});
		}
		else if (collocationItem.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(
				HomePageActivity.this,
				collocationItem.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt(); 
							if (retCode == 0){
								collocationItem.setIsfavorite(0);
								isfavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
								collocationItem.setLikenum(collocationItem.getLikenum() - 1);
							}
							else {
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
				});
		}
	}
	
	// 更新收藏的搭配
	private void updateFavCollcations(final CollocationsAndGoods collocationsAndGoods, final ImageView isfavoriteView) {
		// 检查是否登录
		if (!CommUtils.isLogin(HomePageActivity.this)) {
			Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		
		// The favorites-list version sends the same add or remove request by id. Instead of
		// patching the entry in place, it reloads the header counters, the favorites list and the
		// shared list from the start.
		if (collocationsAndGoods.getIsfavorite() == 0) {
			RequestHelper.addFavCollocation(
				HomePageActivity.this,
				collocationsAndGoods.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt(); 
							if (retCode == 0){
								// Each reload passes isFirst true, so these refreshes use the
								// progress ref, just as the initial loads do.
								getUserInfo();
								getFavAll(true, true);
								getCollocationByUID(true, true);
							}
							else {
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
				});
		}
		else if (collocationsAndGoods.getIsfavorite() == 1) {
			RequestHelper.removeFavCollocation(
				HomePageActivity.this,
				collocationsAndGoods.getId(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt(); 
							if (retCode == 0){
								getUserInfo();
								getFavAll(true, true);
								getCollocationByUID(true, true);
							}
							else {
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
				});
		}
	}
	
	// 更新关注
	private void updateFollow(final int target, final TextView followView) {
		// 检查是否登录
		if (!CommUtils.isLogin(HomePageActivity.this)) {
			Intent intent = new Intent(HomePageActivity.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
			
		// A target already in followIdSet goes through a confirmation dialog before it is removed;
		// any other target is followed right away. target can be the shown profile or a row's uid,
		// and followView is the button that was tapped.
		if (followIdSet.contains(target)) {
			removeFollowDialog(target, followView);
		}
		else {
			RequestHelper.addFollow(
				HomePageActivity.this,
				target,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							ObjectMapper om = new ObjectMapper();
							int retCode = om.readTree(response).findValue("RetCode").asInt();
							if (retCode == 0){
								// The set changes only after the server accepts the request, so
								// labels drawn elsewhere from followIdSet stay consistent with the
								// server.
								followIdSet.add(target);
								followView.setText("取消关注");
								
								// Only following the shown profile changes the fan count in the
								// header. The number is raised locally (for example "12" becomes
								// "13") and the fans list is reloaded. If the text does not parse
								// as an integer, the exception is caught and logged, after the set
								// and label have already changed.
								if (target == userId) {
									fansnumView.setText(String.valueOf(Integer.valueOf(fansnumView.getText().toString()) + 1));
									getFans(true, true);
								}
							}
							else {
								CommUtils.makeToast(HomePageActivity.this, retCode);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
					}
				});
		}
	}
	
	// 删除关注
	private void removeFollowDialog(final int target, final TextView followView) {
		// Asks for confirmation first. Only the positive button sends removeFollow; the negative
		// button has no listener and just closes the dialog.
		new AlertDialog
			.Builder(HomePageActivity.this)
			.setTitle("提示")
			.setMessage("确定要取消关注吗？")
			.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestHelper.removeFollow(
							HomePageActivity.this,
							target,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String response) {
									try {
										ObjectMapper om = new ObjectMapper();
										int retCode = om.readTree(response).findValue("RetCode").asInt(); 
										if (retCode == 0){
											// Mirrors updateFollow: the id leaves the set only
											// after a successful reply. For the shown profile, the
											// fan count drops by one (for example "13" to "12")
											// before the fans list is reloaded.
											followIdSet.remove(target);
											followView.setText("关注");
											
											if (target == userId) {
												fansnumView.setText(String.valueOf(Integer.valueOf(fansnumView.getText().toString()) - 1));
												getFans(true, true);
											}
										}
										else {
											CommUtils.makeToast(HomePageActivity.this, retCode);
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onFailure(Throwable error, String content) {
									CommUtils.makeToast(HomePageActivity.this, "网络连接失败");
								}
							});
					}
				})
			.setNegativeButton(
				"取消",
				null)
			.show();
	}
	
	/**
	 * Binds rows of collocationItemArray with the collocation_item layout: a title, a favorite
	 * icon and a cover sized from the item's stored width and height.
	 */
	private class CollocationItemAdapter extends BaseAdapter {
		private Context context; 
		private ArrayList<CollocationItem> collocationItemArray = null;

		public CollocationItemAdapter(Context context, ArrayList<CollocationItem> collocationItem) {
			this.context = context;
			this.collocationItemArray = collocationItem;
		}

		@Override
		public int getCount() {
			// The count is rounded up to an even number: 5 items report 6, and position 5 gets a
			// view that is made invisible. Counts of 0 and 4 are reported unchanged.
			return (collocationItemArray.size() % 2 == 1) ? (collocationItemArray.size() + 1) : collocationItemArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the item. The click handlers look up items in the
			// backing lists themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GViewHolder holder;
			
			// Rows are recycled. A view is inflated and its children cached in a holder tag only
			// when convertView is null; otherwise the tagged holder is reused, so each field below
			// must be set on every bind.
			if (convertView == null) {
				holder = new GViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				
				holder.coverView = (ScaleImageView)convertView.findViewById(R.id.cover);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.isFavoriteView = (ImageView)convertView.findViewById(R.id.isfavorite);
				
				convertView.setTag(holder);
			}
			else {
				holder = (GViewHolder)convertView.getTag();
			}
			
			// Positions below the list size are real rows. The view is set visible again because a
			// recycled view may have been the hidden padding cell.
			if (position < collocationItemArray.size()) {
				convertView.setVisibility(View.VISIBLE);
				final CollocationItem collocationItem = collocationItemArray.get(position);
				holder.titleView.setText(collocationItem.getTitle());
				if (collocationItem.getIsfavorite() == 0) {
					holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
				}
				else {
					holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
				}
				// The listener is replaced on each bind because a recycled view may have shown a
				// different item. The new listener captures this item and this holder's icon.
				holder.isFavoriteView.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							updateFavCollcations(collocationItem, holder.isFavoriteView);
						}
					});
				holder.coverView.setImageRatio(collocationItem.getCover_width(), collocationItem.getCover_height());
				ImageLoader.getInstance().displayImage(collocationItem.getCover(), holder.coverView, options);
			}
			else {
				convertView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		private class GViewHolder {
			ScaleImageView coverView;
			TextView titleView;
			ImageView isFavoriteView;
		}	
	}
	
	private class CollocationsAndGoodsAdapter extends BaseAdapter {
		private Context context; 
		private ArrayList<CollocationsAndGoods> collocationsAndGoods = null;

		public CollocationsAndGoodsAdapter(Context context, ArrayList<CollocationsAndGoods> collocationsAndGoods) {
			this.context = context;
			this.collocationsAndGoods = collocationsAndGoods;
		}

		@Override
		public int getCount() {
			// Uses the same even padding as CollocationItemAdapter, so 3 entries report 4.
			return (collocationsAndGoods.size() % 2 == 1) ? (collocationsAndGoods.size() + 1) : collocationsAndGoods.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GViewHolder holder;
			
			if (convertView == null) {
				holder = new GViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.collocation_item, null, false);
				
				holder.coverView = (ScaleImageView)convertView.findViewById(R.id.cover);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				holder.isFavoriteView = (ImageView)convertView.findViewById(R.id.isfavorite);
				
				// The price view is looked up once per inflated row. Both kinds of row below set
				// its visibility, because a recycled row may have shown the other kind.
				holder.priceView = (TextView)convertView.findViewById(R.id.price);
				
				convertView.setTag(holder);
			}
			else {
				holder = (GViewHolder)convertView.getTag();
			}
			
			if (position < collocationsAndGoods.size()) {
				convertView.setVisibility(View.VISIBLE);
				// Reads from the outer collocationsAndGoodsArray, the same list object this
				// adapter was given in initView. Inside this block, the local variable shadows the
				// adapter's own list field.
				final CollocationsAndGoods collocationsAndGoods = collocationsAndGoodsArray.get(position);
				// Goods rows (liketype 1) hide the favorite icon, show the price after a yuan
				// sign, and use a fixed 3:4 image ratio.
				if (collocationsAndGoods.getLiketype() == 1) {
					if (collocationsAndGoods.getPic() != null) {
						holder.titleView.setText(collocationsAndGoods.getTitle());
						holder.isFavoriteView.setVisibility(View.GONE);
						
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥" + collocationsAndGoods.getPrice());
						
						holder.coverView.setImageRatio(3, 4);
						ImageLoader.getInstance().displayImage(collocationsAndGoods.getPic(), holder.coverView, options);
					}
					else {
						holder.titleView.setText("");
						holder.isFavoriteView.setVisibility(View.GONE);
						
						holder.priceView.setVisibility(View.VISIBLE);
						holder.priceView.setText("￥0.00");
						
						holder.coverView.setImageRatio(3, 4);
						ImageLoader.getInstance().displayImage(null, holder.coverView, options);
					}
				}
				else if (collocationsAndGoods.getLiketype() == 0) {
					// Collocation rows (liketype 0) show the favorite icon according to
					// isfavorite, hide the price and use the cover's own dimensions. Tapping the
					// icon calls the CollocationsAndGoods version of updateFavCollcations, which
					// reloads the lists.
					if (collocationsAndGoods.getCover() != null) {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText(collocationsAndGoods.getTitle());
						if (collocationsAndGoods.getIsfavorite() == 0) {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_false);
						}
						else {
							holder.isFavoriteView.setBackgroundResource(R.drawable.isfavorite_true);
						}
						holder.isFavoriteView.setOnClickListener(
							new OnClickListener() {
								@Override
								public void onClick(View v) {
						    		updateFavCollcations(collocationsAndGoods, holder.isFavoriteView);
								}
							});
						holder.coverView.setImageRatio(collocationsAndGoods.getCover_width(), collocationsAndGoods.getCover_height());
						ImageLoader.getInstance().displayImage(collocationsAndGoods.getCover(), holder.coverView, options);
					}
					else {
						holder.isFavoriteView.setVisibility(View.VISIBLE);
						holder.priceView.setVisibility(View.GONE);
						holder.titleView.setText("");
						ImageLoader.getInstance().displayImage(null, holder.coverView, options);
					}
				}
			}
			else {
				convertView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		private class GViewHolder {
			ScaleImageView coverView;
			TextView titleView;
			ImageView isFavoriteView;
			
			TextView priceView;
		}	
	}
	
	/**
	 * Binds follows or fans rows from relation_item: a portrait, a nickname, a follow button, and
	 * a background chosen by the row's place in the list.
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
			// Unlike the collocation adapters, there is no padding here; the count is the list
			// size.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GViewHolder holder;
			
			if (convertView == null) {
				holder = new GViewHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.relation_item, null, false);
				
				holder.backgroundView = (RelativeLayout)convertView.findViewById(R.id.background);
				holder.portraitView = (ImageView)convertView.findViewById(R.id.portrait);
				holder.nicknameView = (TextView)convertView.findViewById(R.id.nickname);
				holder.followView = (TextView)convertView.findViewById(R.id.follow);
				
				convertView.setTag(holder);
			}
			else {
				holder = (GViewHolder)convertView.getTag();
			}
			
			final RelationItem relationItem = relationItemArray.get(position);
			ImageLoader.getInstance().displayImage(relationItem.getPortrait(), holder.portraitView, options);
			holder.nicknameView.setText(relationItem.getNickname());
			
			// The backgrounds form one box. A single row uses box_single; otherwise the first row
			// uses box_top, the last box_bottom and the rest box_middle. With 3 rows that gives
			// top, middle, bottom. After a load-more, notifyDataSetChanged redraws the rows, so
			// the previous last row switches to box_middle.
			if (relationItemArray.size() == 1) {
				holder.backgroundView.setBackgroundResource(R.drawable.box_single);
			}
			else {
				if (position == 0) {
					holder.backgroundView.setBackgroundResource(R.drawable.box_top);
				}
				else if (position == relationItemArray.size() - 1) {
					holder.backgroundView.setBackgroundResource(R.drawable.box_bottom);
				}
				else {
					holder.backgroundView.setBackgroundResource(R.drawable.box_middle);
				}
			}
			
			// The logged-in user's own row has no follow button; it is set INVISIBLE rather than
			// GONE, so its space in the row is kept. Other rows take their label from followIdSet
			// and rebind the listener, because a recycled row may have belonged to another user.
			if (relationItem.getUid() == myselfUserId) {
				holder.followView.setVisibility(View.INVISIBLE);
			}
			else {
				holder.followView.setVisibility(View.VISIBLE);
				if (followIdSet.contains(relationItem.getUid())) {
    				holder.followView.setText("取消关注");
    			}
    			else {
    				holder.followView.setText("关注");
    			}
				
				holder.followView.setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
				    		updateFollow(relationItem.getUid(), holder.followView);
						}
					});
			}
			
			return convertView;
		}
		
		private class GViewHolder {
			RelativeLayout backgroundView;
			ImageView portraitView;
			TextView nicknameView;
			TextView followView;
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// The cart count is read on every resume, so a change made in the cart screen shows on
		// return. The badge view is created on the first resume, when cartView already exists from
		// initView; later resumes only update its count.
		SharedPreferences msharedPreferences = getSharedPreferences("siren", Context.MODE_PRIVATE);
		int cartCount = msharedPreferences.getInt("cart_count", 0);
		if (cartCountView == null) {
			cartCountView = new CartCountView(HomePageActivity.this, cartView, cartCount);
		}
		else {
			cartCountView.setCartCount(cartCount);
		}
	}
	
	@Override
	public void onBackPressed() {
		// finish replaces the default back handling so the same slide animation used when opening
		// screens from here runs on leaving.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
