/*
 * Shows a pull-to-refresh pager of topic covers with a dated header, plus a left sliding menu for
 * search, goods groups and brands. onCreate builds the views, then starts one topic request and
 * one main-group request. Each async handler parses a JSON reply, checks RetCode, refills a shared
 * list and notifies its adapter; its onFinish releases the progress reference its caller took. A
 * main-group tap fetches sub-groups and flips the menu to its second page, and a sub-group tap
 * opens the goods screen. Share results arrive through a Handler and become toasts.
 */
package com.Valvifen.Siren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.Valvifen.Siren.Models.GoodsGroup;
import com.Valvifen.Siren.Models.GoodsMainGroup;
import com.Valvifen.Siren.Models.TopicObj;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommDef;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LunarCalendar;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class TopicObjActivity extends FootBarActivity {
	private SlidingMenu menu = null;
	private ProgressLayoutView menuProgressLayoutView = null;	
	private TextView dayOfWeekView = null;
	private TextView dayOfMonthView = null;
	private TextView monthView = null;
	private TextView lunarView = null;
	private PullToRefreshViewPager topicObjViewPagerView = null;
	private ProgressLayoutView progressLayoutView = null;
	private DisplayImageOptions options = null;
	
	/**
	 * Topics backing the pager. A successful load replaces the whole list, and the page listener
	 * and share button index it directly with pager positions.
	 */
	private ArrayList<TopicObj> topicObjArray = new ArrayList<TopicObj>();
	private TopicObjAdapter topicObjAdapter = null;
	
	/**
	 * Main groups in the menu's first list. After a successful load its last element is the
	 * appended brand entry, which the item click listener relies on.
	 */
	private ArrayList<GoodsMainGroup> goodsMainGroupArray = new ArrayList<GoodsMainGroup>();
	private GoodsMainGroupAdapter goodsMainGroupAdapter = null;
	/**
	 * Main group tapped most recently. It is set before its sub-group request, then read by that
	 * request's success handler and by sub-group taps.
	 */
	private GoodsMainGroup selectGoodsMainGroup = null;
	/**
	 * Sub-groups of selectGoodsMainGroup, shown on the menu's second page.
	 */
	private ArrayList<GoodsGroup> goodsGroupArray = new ArrayList<GoodsGroup>();
	private GoodsGroupAdapter goodsGroupAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.topic_obj_activity);
	    
	    // Checks for an app update on any network, not only Wi-Fi.
	    UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        
	    // One option set shared by every topic page. The default picture covers loading, empty and
	    // failed URLs; loaded covers fade in over 300 ms and are cached in memory and on disc.
	    options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.default_pic)
		.showImageForEmptyUri(R.drawable.default_pic)
		.showImageOnFail(R.drawable.default_pic)
		.displayer(new FadeInBitmapDisplayer(300))
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();

	    // Must run before the two requests below. It creates the menu, which assigns
	    // menuProgressLayoutView and the adapters, and it sets progressLayoutView; the request
	    // handlers use all of these.
	    initView();
	    
	    // true selects the full progress indicator for the first load. Pull-to-refresh passes
	    // false instead.
	    getTopic(true);
	    getGoodsMainGroup();
	}

	private void initView() {
		// Built first so the menu's views, adapters and progress view exist before anything else
		// uses them.
		addSlidingMenu();
		
		ImageButton slidingMenuView = (ImageButton)findViewById(R.id.sliding_menu);
		slidingMenuView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Guards the toggle in case the menu has not been created.
				if (menu != null)
					menu.toggle();
			}
		});
		
		dayOfWeekView = (TextView)findViewById(R.id.day_of_week);
		dayOfMonthView = (TextView)findViewById(R.id.day_of_month);
		monthView = (TextView)findViewById(R.id.month);
		lunarView = (TextView)findViewById(R.id.lunar);
		
		topicObjViewPagerView = (PullToRefreshViewPager)findViewById(R.id.topic_obj_view_pager);
		// A pull re-fetches the whole topic list, and getTopic(false) ends the refresh animation
		// in its onFinish.
		topicObjViewPagerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {
			@Override
			public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {	
				getTopic(false);
			}			
		});
		topicObjAdapter = new TopicObjAdapter(this);
		final ViewPager vp = topicObjViewPagerView.getRefreshableView();
		vp.setAdapter(topicObjAdapter);
		// Redraws the date header for the page that becomes current by parsing its topicdate as
		// yyyy-MM-dd HH:mm:ss. Parse or index errors are only printed, so the previous header
		// stays.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {				
			@Override
			public void onPageSelected(int index) {
				try {
					SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					// Output pattern: four-digit year and two-digit month, each followed by its
					// Chinese unit character.
					SimpleDateFormat toSdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(fromSdf.parse(topicObjArray.get(index).getTopicdate()));
					
					dayOfWeekView.setText(getDayOfWeek(calendar));
					dayOfMonthView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
					monthView.setText(toSdf.format(calendar.getTime()));
					// The lunar date is built from the same parsed calendar, after a fixed prefix.
					lunarView.setText("农历 " + (new LunarCalendar(calendar)).toString());
				}
				catch (Exception e) {
					e.printStackTrace();	
				}
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		ImageButton shareView = (ImageButton)findViewById(R.id.share);
		shareView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Nothing to share until the topics have been loaded
				if (topicObjArray.isEmpty())
					return;
				// The pager position equals the list index because TopicObjAdapter maps each
				// position straight to topicObjArray.
				TopicObj topicObj = topicObjArray.get(vp.getCurrentItem());
				// The topic URL template, filled with the topic id, is used as the link and is
				// also appended to the fixed share text.
				share(topicObj.getTitle(), topicObj.getCoverimg(), String.format(CommDef.TOPIC_URL, topicObj.getId()), CommDef.TOPIC_TEXT + String.format(CommDef.TOPIC_URL, topicObj.getId()));
			}
		});
		
		// Assigned last, but getTopic is only called after initView returns, so it is set by then.
		progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
	}
	
	private void getGoodsMainGroup() {
		// Each increase is matched by the decrease in onFinish, which runs after success and after
		// failure.
		menuProgressLayoutView.increaseProgressRef();
		RequestHelper.getGoodsMainGroup(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response){
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole tree, so the first RetCode field anywhere in
					// the reply decides. Zero means success; any other code is passed to
					// CommUtils.makeToast.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						jn = jn.findValue("main_group_list");
						GoodsMainGroup[] resultArray = om.readValue(jn.toString(), GoodsMainGroup[].class);
						goodsMainGroupArray.clear();
						for (GoodsMainGroup result : resultArray)
							goodsMainGroupArray.add(result);
						// A fixed brand entry is appended after the server groups. It is re-added
						// after every clear, so it stays last: with three server groups it sits at
						// index 3, the size() - 1 that the menu click listener checks.
						goodsMainGroupArray.add(new GoodsMainGroup(0, "品牌", "", ""));
						goodsMainGroupAdapter.notifyDataSetChanged();
					}
					else
						CommUtils.makeToast(TopicObjActivity.this, retCode);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(TopicObjActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				menuProgressLayoutView.decreaseProgressRef();
			}
		});
	}
	
	/**
	 * isFirst chooses which progress reference is taken here and released in onFinish. The two
	 * must pair, so the flag is captured as final for the handler.
	 */
	private void getTopic(final boolean isFirst) {
		if (isFirst)
			progressLayoutView.increaseProgressRef();
		else
			progressLayoutView.increaseProgressLayoutRef();
		RequestHelper.getTopic(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response){
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						jn = jn.findValue("items");
						TopicObj[] resultArray = om.readValue(jn.toString(), TopicObj[].class);
						// The list is cleared and refilled, not appended, so a refresh replaces
						// every page. POSITION_NONE in the adapter forces each page to be rebuilt.
						topicObjArray.clear();
						for (TopicObj result : resultArray)
							topicObjArray.add(result);
						topicObjAdapter.notifyDataSetChanged();
						// The header starts at the first topic because that is the page shown
						// after a reload. An empty items array makes get(0) throw here; the outer
						// catch handles it, leaving the header unchanged.
						try {
							SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
							SimpleDateFormat toSdf = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
							
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(fromSdf.parse(topicObjArray.get(0).getTopicdate()));
							
							dayOfWeekView.setText(getDayOfWeek(calendar));
							dayOfMonthView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
							monthView.setText(toSdf.format(calendar.getTime()));
							lunarView.setText("农历 " + (new LunarCalendar(calendar)).toString());
						}
						catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else
						CommUtils.makeToast(TopicObjActivity.this, retCode);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(TopicObjActivity.this, "网络连接失败");
			}
			@Override
			public void onFinish() {
				// Releases the reference taken at the start of getTopic, choosing the same kind as
				// the isFirst branch there.
				if (isFirst)
					progressLayoutView.decreaseProgressRef();
				else {
					// Ends the pull animation only on the refresh path, since the first load never
					// started it.
					topicObjViewPagerView.onRefreshComplete();
					progressLayoutView.decreaseProgressLayoutRef();
				}
			}
		});
	}
	
	private void addSlidingMenu() {
        // The menu is left-sided and cannot be opened by swiping over the content
        // (TOUCHMODE_NONE), so the toolbar button's toggle is the way to open it.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // The menu width is two thirds of the device width; for example, 1080 px gives 720.
        menu.setBehindWidth(CommUtils.getDeviceWidth(this) * 2 / 3);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        View view = LayoutInflater.from(this).inflate(R.layout.topic_obj_sliding_menu, null, false);
        final RelativeLayout firstLayoutView = (RelativeLayout)view.findViewById(R.id.first_layout);
        final EditText searchView = (EditText)view.findViewById(R.id.search);
        final ListView goodsMainGroupListView = (ListView)view.findViewById(R.id.goods_main_group_list);
        final RelativeLayout secondLayoutView = (RelativeLayout)view.findViewById(R.id.second_layout);
        final ListView goodsGroupListView = (ListView)view.findViewById(R.id.goods_group_list);
        ImageButton backView = (ImageButton)view.findViewById(R.id.back);
        final TextView cnNameView = (TextView)view.findViewById(R.id.cn_name);
        // Kept in a field because getGoodsMainGroup and the main-group click handler both count
        // their requests on it.
        menuProgressLayoutView = (ProgressLayoutView)view.findViewById(R.id.menu_progress_layout);
        
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action with non-empty text opens the goods screen in search
				// mode. Returning false leaves the event unconsumed in every case.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					final String keyword = searchView.getText().toString();
					if (!keyword.equals("")) {
						Intent intent = new Intent(TopicObjActivity.this, GoodsObjActivity.class);
		        		Bundle bundle = new Bundle();
		        		bundle.putString("topic", "search");
		        		bundle.putString("keyword", keyword);
		        		intent.putExtras(bundle);
		        		startActivity(intent);
		        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				return false;
			}
        });
        
        goodsMainGroupAdapter = new GoodsMainGroupAdapter(this);
        goodsMainGroupListView.setAdapter(goodsMainGroupAdapter);
        goodsMainGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last entry is the brand item appended after loading
				if (position == goodsMainGroupArray.size() - 1) {
					Intent intent = new Intent(TopicObjActivity.this, BrandActivity.class);
	        		startActivity(intent);
	        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else {
					// Stored before the request so the success handler and later sub-group taps
					// read the same main group.
					selectGoodsMainGroup = goodsMainGroupArray.get(position);
					// Paired with the decrease in this request's onFinish.
					menuProgressLayoutView.increaseProgressRef();
					RequestHelper.getGoodsGroup(TopicObjActivity.this, selectGoodsMainGroup.getId(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response){
							try {
								ObjectMapper om = new ObjectMapper();
								JsonNode jn = om.readTree(response);
								int retCode = jn.findValue("RetCode").asInt();
								if (retCode == 0) {
									jn = jn.findValue("goods_group_list");
									GoodsGroup[] resultArray = om.readValue(jn.toString(), GoodsGroup[].class);
									goodsGroupArray.clear();
									for (GoodsGroup result : resultArray)
										goodsGroupArray.add(result);
									goodsGroupAdapter.notifyDataSetChanged();
									// The header shows the chosen main group's name. The layouts
									// flip to the second page only after sub-groups arrive; on
									// failure or a non-zero RetCode the first page stays.
									cnNameView.setText(selectGoodsMainGroup.getCn_name());
									firstLayoutView.setVisibility(View.GONE);
									secondLayoutView.setVisibility(View.VISIBLE);
								}
								else
									CommUtils.makeToast(TopicObjActivity.this, retCode);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							CommUtils.makeToast(TopicObjActivity.this, "网络连接失败");
						}
						@Override
						public void onFinish() {
							menuProgressLayoutView.decreaseProgressRef();
						}
					});
				}
			}
		});
        backView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Returns to the main-group page. The sub-group list keeps its items until the
				// next successful fetch.
				firstLayoutView.setVisibility(View.VISIBLE);
				secondLayoutView.setVisibility(View.GONE);
			}
		});
        goodsGroupAdapter = new GoodsGroupAdapter(this);
        goodsGroupListView.setAdapter(goodsGroupAdapter);
        goodsGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the main group, the tapped sub-group and the first entry of that
				// sub-group's sub list, cast to Serializable, as the goods screen's starting
				// selection.
				GoodsGroup selectGoodsGroup = goodsGroupArray.get(position);
				Intent intent = new Intent(TopicObjActivity.this, GoodsObjActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("topic", "group");
        		bundle.putSerializable("goods_main_group", selectGoodsMainGroup);
        		bundle.putSerializable("goods_group", selectGoodsGroup);
        		bundle.putSerializable("goods_detail_group", (Serializable)selectGoodsGroup.getSub().get(0));
        		intent.putExtras(bundle);
        		startActivity(intent);
        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
        });
        
        menu.setMenu(view);   	
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) to a Chinese weekday name, with the
	 * table chosen by the calendar's first day of week. With Sunday first, Monday (2) gives
	 * week1[1]. With Monday first, Monday gives (2 + 5) % 7 = 0, week2[0], and Sunday gives (1 +
	 * 5) % 7 = 6, the last entry. Any other first day gives an empty string.
	 */
	private String getDayOfWeek(Calendar calendar) {
		String[] week1 = {"日", "一", "二", "三", "四", "五", "六"};
		String[] week2 = {"一", "二", "三", "四", "五", "六", "日"};
		if (calendar.getFirstDayOfWeek() == Calendar.SUNDAY)
			return "星期" + week1[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		else if (calendar.getFirstDayOfWeek() == Calendar.MONDAY)
			return "星期" + week2[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7];
		else
			return "";
	}
	
	/**
	 * Opens the share dialog with one URL used as title link, site link and page link. The site
	 * name is the app name, and setSilent(false) shows the editor before sending.
	 */
	private void share(String title, String pic, String url, String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		
	   	oks.setTitle(title);
	   	
	   	oks.setTitleUrl(url);
	   	
	   	oks.setText(content);
	   	
	   	oks.setImageUrl(pic);
	   	
	   	oks.setUrl(url);
	   	
	   	oks.setSite(getString(R.string.app_name));
	   	oks.setSiteUrl(url);
	   	
	   	oks.setSilent(false);
	   	
	   	// Outcomes are posted to handler as codes rather than toasted here: 3 means complete, 4
	   	// cancel and 5 error, with the platform as obj.
	   	oks.setCallback(new PlatformActionListener() {	
			public void onError(Platform plat, int action, Throwable t) {
				handler.sendMessage(handler.obtainMessage(5, plat));
			}		
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {	
				handler.sendMessage(handler.obtainMessage(3, plat));
			}
			public void onCancel(Platform plat, int action) {
				handler.sendMessage(handler.obtainMessage(4, plat));
			}
		});

		oks.show(this);
	}
	
	/**
	 * Created with the activity, so toasts run on the thread that built it. Email and
	 * WechatFavorite get no toast for any outcome. Other platforms get their name plus a success,
	 * cancel or failure suffix.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				Platform plat = (Platform)msg.obj;
				if (!plat.getName().equals("Email") && !plat.getName().equals("WechatFavorite"))
					CommUtils.makeToast(TopicObjActivity.this, plat.getName() + "分享成功");
			}
			else if (msg.what == 4) {
				Platform plat = (Platform)msg.obj;
				if (!plat.getName().equals("Email") && !plat.getName().equals("WechatFavorite"))
					CommUtils.makeToast(TopicObjActivity.this, plat.getName() + "分享取消");
			}
			else if (msg.what == 5) {
				Platform plat = (Platform)msg.obj;
				if (!plat.getName().equals("Email") && !plat.getName().equals("WechatFavorite"))
					CommUtils.makeToast(TopicObjActivity.this, plat.getName() + "分享失败");
			}
		}
	};

    @Override
	protected void onPause(){
		super.onPause();
		// The analytics session pause and resume calls must pair with the activity lifecycle.
		MobclickAgent.onPause(this);  
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    
    /**
     * List adapter for the sub-group page. It reads goodsGroupArray directly, so it must be
     * notified after every change.
     */
    private class GoodsGroupAdapter extends BaseAdapter {
		private Context context = null;

		public GoodsGroupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return goodsGroupArray.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsGroupArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder
			// to avoid repeated lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.goods_group, null);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			GoodsGroup goodsGroup = goodsGroupArray.get(position);
			holder.nameView.setText(goodsGroup.getName());
			
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
		}
	}
    
    /**
     * List adapter for the main-group page, reading goodsMainGroupArray including the trailing
     * brand entry.
     */
    private class GoodsMainGroupAdapter extends BaseAdapter {
		private Context context = null;

		public GoodsMainGroupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return goodsMainGroupArray.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsMainGroupArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.goods_main_group, null);
				holder = new ViewHolder();
				holder.cnNameView = (TextView)convertView.findViewById(R.id.cn_name);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			GoodsMainGroup goodsMainGroup = goodsMainGroupArray.get(position);
			holder.cnNameView.setText(goodsMainGroup.getCn_name());
			
			return convertView;
		}

		private class ViewHolder {
			TextView cnNameView;
		}
	}
	
	/**
	 * Pager adapter over topicObjArray, with one freshly inflated cover view per page.
	 */
	private class TopicObjAdapter extends PagerAdapter {
		private Context context = null;
		
		public TopicObjAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return topicObjArray.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Inflates a new page on every call; no views are recycled between positions.
			View convertView = LayoutInflater.from(context).inflate(R.layout.topic_obj, null, false);
			ImageView coverimgView = (ImageView)convertView.findViewById(R.id.coverimg);
			final TopicObj topicObj = topicObjArray.get(position);
			ImageLoader.getInstance().displayImage(topicObj.getCoverimg(), coverimgView, options);
			coverimgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A topic without a url opens its goods list in the app. One with a url opens
					// in the web view.
					if (topicObj.getUrl() == null) {
						Intent intent = new Intent(TopicObjActivity.this, TopicGoodsObjActivity.class);
		        		Bundle bundle = new Bundle();
		        		bundle.putSerializable("topic_obj", topicObj);
		        		intent.putExtras(bundle);
		        		startActivity(intent);
		        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else {
						// For logged-in users, user_id and user_token are read from the siren
						// preferences (defaults 0 and empty) and appended as u and tk. They are
						// joined with '?', so the stored url is expected to have no query of its
						// own.
						if (CommUtils.isLogin(TopicObjActivity.this)) {
							String url = topicObj.getUrl();
							SharedPreferences sp = getSharedPreferences("siren", Context.MODE_PRIVATE);
							int userId = sp.getInt("user_id", 0);
							String userToken = sp.getString("user_token", "");
							url = url + "?u=" + userId + "&tk=" + userToken;
							Intent intent = new Intent(TopicObjActivity.this, WebviewActivity.class);
			        		Bundle bundle = new Bundle();
			        		bundle.putString("url", url);
			        		intent.putExtras(bundle);
			        		startActivity(intent);
			        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						else {
							String url = topicObj.getUrl();
							Intent intent = new Intent(TopicObjActivity.this, WebviewActivity.class);
			        		Bundle bundle = new Bundle();
			        		bundle.putString("url", url);
			        		intent.putExtras(bundle);
			        		startActivity(intent);
			        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
			});
			
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager destroy and re-create every page on
			// notifyDataSetChanged, which is how a reload shows the new topics.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == object;
		}
	}
}
