/*
 * Runs a keyword search for nearby shops and keeps a local search history. Each non-empty edit of
 * the search box sends the keyword to RequestHelper.getNearShopList, along with the latest
 * latitude and longitude or, before any location fix, fixed default coordinates. The parsed shops
 * fill a list whose rows open NearShopGoodsFragment. History is stored as a JSON array of Shop
 * under one SharedPreferences key. It is read and sorted newest first when the view is built,
 * shown three entries at a time behind an expand/clear footer, and rewritten when an entry is
 * deleted, all are cleared or a search result is opened. Location comes from the GPS or network
 * provider, registered in initview and removed in onDestroyView.
 */
package com.Valvifen.Siren.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.maxwin.view.CustomGridView;

/**
 * The view fields are looked up in initview, which onActivityCreated calls after onCreateView has
 * inflated mView, so none of them may be used before that point.
 */
public class NearShopSearchFragment extends BaseFragment {
	private CustomGridView gridview;
	private BounceListView listview_history;
	private EditText editsearch;
	private ListView mList;
	private NearShopAdapter mShopAdapter;
	private View txtcancel;
	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Longitude and latitude are kept as decimal strings and stay null until showLocation receives
	 * a fix; getData parses them back to double and substitutes fixed defaults while they are
	 * null.
	 */
	private String mLng;
	private String mLat;
	/**
	 * Backing data for NearShopAdapter; it is cleared and refilled on each accepted search
	 * response, and the adapter reads it directly.
	 */
	private ArrayList<Shop> mShopList = new ArrayList<Shop>();
	private Drawable mIconSearchDefault;

	private RelativeLayout mRelnodata;
	private ScrollView mLindata;
	private TextView txtOperate;
	private View vFooter;
	/**
	 * Entries the history list currently shows. When the full history has three or fewer entries,
	 * this is the very same list object as history_all_list_data, so changes to one appear in the
	 * other.
	 */
	private List<Shop> history_list;
	/**
	 * Full stored history, sorted newest first by getHistoryList.
	 */
	private List<Shop> history_all_list_data;
	private View view_history;
	private InputMethodManager imm;
	private View relbackground;
	private long lastClickTime = 0;
	/**
	 * Filled from the "hide_footbar" argument and passed to detach when the cancel button is
	 * pressed; it stays true when the fragment has no arguments.
	 */
	private boolean mShowFootbar = true;

	private SearchHistoryListViewAdapter history_adapter;
	private LocationManager mLocationManager;
	private String mLocationProvider;
	/**
	 * Number of history entries shown before the footer must be used to expand the rest.
	 */
	private static final int defaultCount=3;
	/**
	 * Set when getLastKnownLocation already supplied a fix, so the listener ignores the next
	 * update instead of searching twice.
	 */
	private boolean isFirst=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView =inflater.inflate(R.layout.fragment_near_shop_search, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getArguments();
		if(bundle != null) {
			// A missing key reads as false here, unlike the true default used when there is no
			// Bundle at all.
			mShowFootbar = bundle.getBoolean("hide_footbar");
		}
		initview();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mLocationManager != null) {
			// Stops location callbacks once the view is gone, because the listener touches views
			// and issues requests.
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	public void initview() {
		progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
		gridview = (CustomGridView) mView.findViewById(R.id.gridview);
		listview_history = (BounceListView) mView.findViewById(R.id.listview_history);
		view_history = mView.findViewById(R.id.view_history);
		mLindata = (ScrollView) mView.findViewById(R.id.lindata);
		mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
		relbackground = mView.findViewById(R.id.relback);

		relbackground.setBackgroundColor(getResources().getColor(R.color.white));

		txtcancel = mView.findViewById(R.id.txtcancel);
		txtcancel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				// Hides the keyboard before detaching, so it does not stay on screen over the
				// previous fragment.
				imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
				detach(mShowFootbar);
			}
		});

		history_all_list_data=getHistoryList();
		//添加listview的footer view
		if (history_all_list_data.size() > defaultCount) {
			vFooter = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_footer, null);
			txtOperate = (TextView) vFooter.findViewById(R.id.txtOperate);
			//listview的footer的点击事件
			txtOperate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tag of "0" expands the list to the full history and switches the tag to
					// "1". The next click with tag "1" then asks to clear everything.
					if ("0".equals(txtOperate.getTag().toString().trim())) {
						// history_list is a separate copy whenever the footer exists, so clearing
						// it and re-adding the reloaded full history cannot lose entries.
						history_list.clear();
						history_all_list_data=getHistoryList();
						history_list.addAll(history_all_list_data);
						history_adapter.notifyDataSetChanged();
						txtOperate.setText("清空全部搜索记录");
						txtOperate.setTag("1");
					} else if ("1".equals(txtOperate.getTag().toString().trim())) {
						clearData(-1);
					}
				}
			});
			listview_history.addFooterView(vFooter);
		}

		// Must follow the getHistoryList call above, because it slices history_all_list_data.
		getHistoryListView();

		editsearch = (EditText) mView.findViewById(R.id.editsearch);
		//设置EditText自动获取焦点
		editsearch.setFocusable(true);
		editsearch.setFocusableInTouchMode(true);
		editsearch.requestFocus();
		// SHOW_FORCED opens the keyboard right away so typing can start without tapping the field.
		imm.showSoftInput(editsearch, InputMethodManager.SHOW_FORCED);
		mIconSearchDefault = getResources().getDrawable(R.drawable.search_del);
		mList = (ListView)mView.findViewById(R.id.listview);

		mShopAdapter = new NearShopAdapter();
		editsearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						int curX = (int) event.getX();
						int width = v.getWidth();
						// An ACTION_UP within the rightmost 38 pixels lands on the delete icon
						// placed at the right in afterTextChanged. Clearing the text consumes the
						// touch, and the resulting empty text restores the history view.
						if (curX > width - 38) {
							if (!"".equals(editsearch.getText().toString().trim())) {
								editsearch.setText("");
								return true;
							}
						}
						break;
					default:
						// Only ACTION_UP is handled; every other action is passed on, so normal
						// focusing and cursor placement still work.
						return false;
				}
				return false;
			}
		});
		editsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text removes the delete icon and swaps the result list for the history
				// view. No request is sent.
				if(s.length() == 0) {
					editsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					mList.setVisibility(View.GONE);
					mLindata.setVisibility(View.VISIBLE);
					mRelnodata.setVisibility(View.GONE);
				}else{
					editsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
					// Each change sends a new request. Responses whose keyword no longer matches
					// the box are ignored in onSuccess, so only the latest search reaches the
					// list.
					getData();
				}
			}
		});
		mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		if(Build.VERSION.SDK_INT>=23) {
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED&&
					getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Without either location permission the method stops here. No listener is
				// registered, and searches use the default coordinates.
				return;
			}
		}
		// 获取所有可用的位置提供器
		List<String> providers = mLocationManager.getProviders(true);
		// GPS is preferred over network. If neither provider is enabled, a toast is shown and no
		// updates are requested.
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			//如果是GPS
			mLocationProvider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			//如果是Network
			mLocationProvider = LocationManager.NETWORK_PROVIDER;
		}else {
			Toast.makeText(mContext, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
			return;
		}

		// The cached fix gives coordinates immediately, before the first update arrives.
		Location location = mLocationManager.getLastKnownLocation(mLocationProvider);
		if (location != null) {
			//不为空,显示地理位置经纬度
			isFirst=true;
			showLocation(location);
			LogUtil.e("tag","==========getLastKnownLocation================");
		}
		//绑定监听，有4个参数
		//参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
		//参数2，位置信息更新周期，单位毫秒
		//参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
		//参数4，监听
		mLocationManager.requestLocationUpdates(
				mLocationProvider, 5000, 5, mLocationListener);
	}
	/**
	 * Receives updates requested in initview and removed in onDestroyView.
	 */
	LocationListener mLocationListener = new LocationListener() {
		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		@Override
		public void onLocationChanged(Location location) {
			// Skips exactly one update after a cached fix was used, then handles every later
			// update.
			if(isFirst){
				isFirst=false;
				return;
			}
			LogUtil.e("tag","==========onLocationChanged================");
			// Each update replaces the coordinates used by later searches. It also reruns the
			// search while the history is empty.
			showLocation(location);
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle arg2) {}
	};

	/**
	 * 保存经纬度，没有历史记录时加载数据
	 * @param location
	 */
	private void showLocation(Location location){
		mLat = location.getLatitude()+"";
		mLng = location.getLongitude()+"";
		// With no stored history, a search for the current text (possibly an empty keyword) fills
		// the screen with nearby shops. Once history exists, location updates only refresh the
		// coordinates.
		if(history_all_list_data==null||history_all_list_data.size()==0){
			getData();
		}
	}

	/**
	 * 弹出框，单个删除和全部删除
	 *
	 */
	public void clearData(final int position) {
		// Position -1 means clear everything after confirmation; any other value deletes that row
		// immediately without asking.
		if (position == -1) {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否清除全部搜索记录？").setPositiveButton("清除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Clearing both lists covers both the aliased case and the copied case.
						// Persisting the now-empty list writes "[]" to storage.
						history_list.clear();

						history_all_list_data.clear();
						uppdateToXmlByList(history_list);
						history_adapter.notifyDataSetChanged();
						view_history.setVisibility(View.GONE);
						// The footer only exists when the history started with more than
						// defaultCount entries.
						if (vFooter != null)
							listview_history.removeFooterView(vFooter);
					} catch (Exception e) {
					}
				}
			}).setNegativeButton("取消", null).show();
		} else {
			// The position is an index into history_list, the list the history adapter displays.
			Shop removed = history_list.remove(position);
			// 只显示部分记录时，同步删除完整列表中的该记录，避免未显示的记录被覆盖丢失
			if (history_all_list_data != history_list) {
				history_all_list_data.remove(removed);
			}
			// The full list is what gets persisted, so entries hidden behind the footer are kept.
			uppdateToXmlByList(history_all_list_data);
			history_adapter.notifyDataSetChanged();
			// Deleting the last visible row hides the whole history section even if the full list
			// still has entries beyond it.
			if (history_list.size() <= 0) {
				view_history.setVisibility(View.GONE);
				if (vFooter != null)
					listview_history.removeFooterView(vFooter);
			}
		}
	}


	/**
	 * 获取本地保存的历史记录
	 * @return
	 */
	public List<Shop> getHistoryList() {
		// Returns null only if an exception is thrown before the list is created. A JSON parse
		// failure returns the new empty list.
		List<Shop> ls =null;
		try {
			SharedPreferences sp = mContext.getSharedPreferences("near_shop", Context.MODE_PRIVATE);
			// An absent key reads as "[]", giving an empty list on first use.
			String cartJson = sp.getString("history_search_json", "[]");
			ObjectMapper om = new ObjectMapper();
			ls =new ArrayList<Shop>();
			Shop[] resultArray = om.readValue(cartJson, Shop[].class);
			for (Shop temp : resultArray) {
				// Null array elements are dropped so the comparator and the adapters never see
				// them.
				if (temp != null) {
					ls.add(temp);
				}
			}
			if (ls != null && ls.size() > 0) {
				// Dates are parsed with stringToDate using the format written by getCurrentTime.
				// Any exception thrown while sorting is caught below, and the list is returned in
				// its stored order.
				Collections.sort(ls, new Comparator<Shop>() {
					@Override
					public int compare(Shop lhs, Shop rhs) {
						Date date1 = stringToDate(lhs.getHistory_date());
						Date date2 = stringToDate(rhs.getHistory_date());
						// 按日期降序，最近的记录在前
						return date2.compareTo(date1);
					}
				});

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return ls;
	}

	/**
	 * 获取历史记录的listitem，在本地存储中获取数据并填充
	 */
	public void getHistoryListView() {
		// A fresh list is built on every call, so the adapter created below never shares the
		// previous adapter's list.
		history_list =new ArrayList<>();
		history_list.clear();
		if (history_all_list_data.size()>defaultCount) {
			int len=history_all_list_data.size();
			// Copies entries 0 to defaultCount-1 only. For example, 5 stored entries give 3
			// visible rows, with the remaining 2 reachable through the footer.
			for (int i = 0; i < len; i++) {
				if(i!=defaultCount){
					history_list.add(history_all_list_data.get(i));
				}else{
					break;
				}
			}
		} else {
			// Aliases the full list rather than copying it; clearData checks this identity to
			// decide whether the full list also needs the removal.
			history_list = history_all_list_data;
		}
		if (history_list != null && history_list.size() > 0) {
			history_adapter = new SearchHistoryListViewAdapter(mContext, history_list);
			listview_history.setAdapter(history_adapter);
			view_history.setVisibility(View.VISIBLE);
		} else {
			view_history.setVisibility(View.GONE);
		}
	}

	/**
	 * 如果有双引号把双引号去掉
	 * @param str
	 * @return
	 */
	private static String removeFirstAndLastStr(String str){
		// Strips exactly one pair of surrounding double quotes. A string quoted at one end only,
		// or an empty string, is returned unchanged.
		if(str != null && !"".equals(str) && str.startsWith("\"") && str.endsWith("\"")){
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}

	/**
	 * 用于list的更新保存
	 * @param ls
	 */
	private void uppdateToXmlByList(List<Shop> ls) {
		try {
			SharedPreferences sp = mContext.getSharedPreferences("near_shop", Context.MODE_PRIVATE);
			ObjectMapper om = new ObjectMapper();
			// Writes the list as a JSON array, the same shape getHistoryList and updateHistoryJson
			// read back as Shop[].
			String cartJson = om.writeValueAsString(ls);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("history_search_json",cartJson);
			// commit writes synchronously, so a following getHistoryList sees the new value.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将选中的shop存入搜索历史（去掉同id的旧记录）
	 * @param shop
	 */
	private void updateHistoryJson(Shop shop,Context context){
		try {
			SharedPreferences sp = context.getSharedPreferences("near_shop", Context.MODE_PRIVATE);
			String cartJson = sp.getString("history_search_json","[]");
			ObjectMapper om = new ObjectMapper();
			ArrayList<Shop> shopArr = new ArrayList<Shop>();
			Shop[] resultArray = om.readValue(cartJson, Shop[].class);
			for (Shop temp : resultArray) {
				// Drops any stored entry with the same id, so a shop opened again appears once,
				// with its new timestamp.
				if (temp != null && temp.getId()!=shop.getId()) {
					shopArr.add(temp);
				}
			}
			shop.setHistory_date(getCurrentTime());
			// The shop is appended at the end; its display order comes from sorting by date when
			// the history is read. The in-memory history lists are not updated here.
			shopArr.add(shop);
			uppdateToXmlByList(shopArr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static Date stringToDate(String dateString) {
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Parsing with a ParsePosition returns null instead of throwing when the text does not
		// match the pattern.
		Date dateValue = simpleDateFormat.parse(dateString, position);
		return dateValue;
	}
	/**
	 * 获取当前时间的字符串
	 * @return
	 */
	public String getCurrentTime(){
		// Uses the same pattern stringToDate parses, with one-second resolution, so two entries
		// saved within the same second compare as equal.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String        str       = formatter.format(curDate);
		return str;
	}
	/**
	 * Shows the result list and hides both the history view and the no-results panel.
	 */
	private void show() {
		mList.setVisibility(View.VISIBLE);
		mLindata.setVisibility(View.GONE);
		mRelnodata.setVisibility(View.GONE);
	}

	/**
	 * Shows the no-results panel and hides both the result list and the history view.
	 */
	private void hide() {
		mList.setVisibility(View.GONE);
		mLindata.setVisibility(View.GONE);
		mRelnodata.setVisibility(View.VISIBLE);
	}
	public void getData() {
		// The keyword is captured at send time so onSuccess can compare it with the box when the
		// response arrives.
		final String keywords = editsearch.getText().toString().trim();
		// The progress view counts references. Each request adds one and onFinish removes one, so
		// overlapping searches keep the indicator up until the last one ends.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getNearShopList(mContext, keywords, mLat != null ? Double.parseDouble(mLat) : 39.816490173339844, mLng != null ? Double.parseDouble(mLng) : 109.99370574951172, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}

			@Override
			public void onSuccess(String response) {
				// Responses for a keyword that no longer matches the search box are dropped
				// without touching the list.
				if (response != null && keywords.equals(editsearch.getText().toString().trim())) {
					try {
						ObjectMapper om = new ObjectMapper();
						JsonNode jn = om.readTree(response);
						// RetCode 0 means success. Any other value is passed to
						// CommUtils.makeToast, and the current list stays as it is.
						int retCode = jn.findValue("RetCode").asInt();
						if (retCode == 0) {
							JsonNode itemsJn = jn.findValue("data");
							Shop[] resultArray = om.readValue(itemsJn.toString(), Shop[].class);
							if (resultArray != null) {
								// The list is replaced, not appended to, and the adapter is set
								// again so the new rows are drawn.
								mShopList.clear();
								for (Shop model : resultArray) {
									if (model != null) {
										mShopList.add(model);
									}
								}
								mList.setAdapter(mShopAdapter);
							}
							if (mShopList != null && mShopList.size() > 0) {
								show();
							} else {
								hide();
							}
						} else {
							CommUtils.makeToast(mContext, retCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed response, such as a missing "data" node, shows the
						// no-results panel.
						hide();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure only shows a toast. The visible list and panels stay as they
				// were.
				CommUtils.makeToast(mContext, "网络连接失败");
			}
		});
	}
	public class ViewHolder {
		public TextView tvShopTitle = null;
		public TextView tvShopDistance = null;
		public View bottomMargin = null;
		public View rlContent = null;
		public ImageView ivShopLogo;
	}

	/**
	 * Renders mShopList plus one extra trailing row that only shows a bottom spacer.
	 */
	public class NearShopAdapter extends BaseAdapter {

		ViewHolder holder;

		public NearShopAdapter() {
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 *
		 * @return Count of items.
		 */
		@Override
		public int getCount() {
			// One more than the number of shops. For example, 2 shops give 3 rows, and position 2
			// becomes the spacer row.
			return mShopList.size() + 1;
		}

		/**
		 * Get the data item associated with the specified position in the data set.
		 *
		 * @param position Position of the item whose data we want within the adapter's
		 *                 data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			return mShopList.get(position);
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 *
		 * @param position The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data set.
		 * The last position shows only a bottom margin.
		 *
		 * @param position    The position of the item within the adapter's data set of the
		 *                    item whose view we want.
		 * @param convertView The old view to reuse, if possible.
		 * @param parent      The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = mContext.getLayoutInflater().inflate(R.layout.search_near_shop_listview_item, parent, false);
				holder = new ViewHolder();
				holder.tvShopTitle = (TextView) convertView.findViewById(R.id.tvShopTitle);
				holder.tvShopDistance = (TextView) convertView.findViewById(R.id.tvShopDistance);
				holder.rlContent = convertView.findViewById(R.id.rlContent);
				holder.ivShopLogo = (ImageView)convertView.findViewById(R.id.ivShopLogo);
				holder.bottomMargin = convertView.findViewById(R.id.bottomMargin);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// This test is true only for position == mShopList.size(), the extra trailing row.
			// That row hides its content, so no Shop is read for it.
			if(position+1 == mShopList.size()+1){
				holder.bottomMargin.setVisibility(View.VISIBLE);
				holder.rlContent.setVisibility(View.GONE);
			}else{
				holder.bottomMargin.setVisibility(View.GONE);
				final Shop shop = mShopList.get(position);
				if(StringUtil.isEmpty(shop.getShop_title())){
					holder.tvShopTitle.setText("");
				}else{
					holder.tvShopTitle.setText(shop.getShop_title());
				}
				// A distance of zero or less shows blank. From 1000 up it is divided by 1000 with
				// ArithUtil.div and shown with "km"; for example, 2500 is shown as 2500/1000
				// followed by "km". Smaller values are shown as meters.
				if(shop.getDistance() <= 0.00){
					holder.tvShopDistance.setText("");
				}else{
					if (shop.getDistance()>=1000){
						double distance = ArithUtil.div(shop.getDistance(), 1000.0);
						holder.tvShopDistance.setText(distance + "km");
					}else {
						holder.tvShopDistance.setText(ArithUtil.doubleToString(shop.getDistance()) + "m");
					}
				}
				if(!StringUtil.isEmpty(shop.getShop_logo())){
					ImageLoaderUtil.loadNetImage(shop.getShop_logo(), holder.ivShopLogo);
				}
				final int positions=position;
				holder.rlContent.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						// Type "1" marks the shop as chosen from search results, so enterShopGoods
						// records it in the history.
						enterShopGoods(mShopList.get(positions),"1");

					}
				});
			}
			return convertView;
		}
	}

	public void enterShopGoods(Shop shop,String type){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
		// Removes this fragment before the goods fragment is added on top of main_content.
		detach(true);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		NearShopGoodsFragment goodsDetailFragment = new NearShopGoodsFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("shop", shop);
		bundle.putBoolean("hide_footbar", true);
		goodsDetailFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
				R.anim.in_from_left, R.anim.in_from_right);
		fragmentTransaction.add(R.id.main_content, goodsDetailFragment);
		// commitAllowingStateLoss lets the transaction go through even if the activity's state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
		//更新搜索历史
		if("1".equals(type)){
			updateHistoryJson(shop, mContext);
		}
	}
	/***
	 * 历史记录适配器
	 *
	 */
	private class SearchHistoryListViewAdapter extends BaseAdapter {

		private Context mContext;
		private List<Shop> listShop;

		public SearchHistoryListViewAdapter(Context context, List<Shop> list) {
			this.mContext = context;
			this.listShop = list;
		}

		@Override
		public int getCount() {
			return listShop.size();
		}

		@Override
		public Object getItem(int position) {
			return listShop.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolders viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolders();
				view = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_listview_item, null);
				viewHolder.txtcontent = (TextView) view.findViewById(R.id.txtcontent);
				viewHolder.relall = (LinearLayout) view.findViewById(R.id.rlContent);
				viewHolder.imgdel = (ImageView) view.findViewById(R.id.imgdel);
				viewHolder.bottomMargin = view.findViewById(R.id.bottomMargin);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) view.getTag();
			}
			if(StringUtil.isEmpty(listShop.get(position).getShop_title())){
				viewHolder.txtcontent.setText("");
			}else{
				viewHolder.txtcontent.setText(listShop.get(position).getShop_title());
			}
			viewHolder.relall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty type opens the shop without rewriting its history timestamp.
					enterShopGoods(listShop.get(position),"");
				}
			});
			viewHolder.imgdel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row index equals the index in history_list, which is what clearData
					// removes from.
					clearData(position);
				}
			});
			//对于最后一个Item底部加一个空白区域高度的布局
			if(position == listShop.size() - 1){
				viewHolder.bottomMargin.setVisibility(View.VISIBLE);
			}else{
				viewHolder.bottomMargin.setVisibility(View.GONE);
			}
			return view;
		}

		final class ViewHolders {
			TextView txtcontent;
			LinearLayout relall;
			ImageView imgdel;
			View bottomMargin;
		}
	}

	/***
	 * 大家搜索适配器
	 *
	 */
	private class SearchGridViewAdapter extends BaseAdapter {

		private Context mContext;
		private List<Shop> ls;

		public SearchGridViewAdapter(Context context, List<Shop> list) {
			this.mContext = context;
			this.ls = list;
		}

		@Override
		public int getCount() {
			return ls.size();
		}

		@Override
		public Object getItem(int position) {
			return ls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolders viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolders();
				view = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_gridview_item, null);
				viewHolder.txtcontent = (TextView) view.findViewById(R.id.txtcontent);
				viewHolder.relall = (RelativeLayout) view.findViewById(R.id.rlContent);
				viewHolder.view_bottom = view.findViewById(R.id.view_bottom);
				viewHolder.view_right = view.findViewById(R.id.view_right);
				viewHolder.view_top = view.findViewById(R.id.view_top);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) view.getTag();
			}
			// The label is the Shop's toString result, not its title.
			viewHolder.txtcontent.setText(ls.get(position).toString());
			viewHolder.relall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					enterShopGoods(ls.get(position),"");

				}
			});
			// Odd positions are in the right column: the text is indented, the right divider is
			// hidden, and the lines get a left margin.
			if (position % 2 == 1) {//右侧一列
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
				params.setMargins(15, 0, 0, 0);
				viewHolder.txtcontent.setLayoutParams(params);

				viewHolder.view_right.setVisibility(View.GONE);

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.view_bottom.getLayoutParams();
				params2.setMargins(5, 0, 0, 0);
				viewHolder.view_bottom.setLayoutParams(params2);

				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder.view_top.getLayoutParams();
				params3.setMargins(5, 0, 0, 0);
				viewHolder.view_top.setLayoutParams(params3);
			} else {//左侧一列，最后一项不显示右侧分隔线
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				viewHolder.txtcontent.setLayoutParams(params);

				// A left-column item at the last position has no neighbour to its right, so its
				// divider is hidden. For example, with 5 items, position 4 hides it.
				if (position == ls.size() - 1) {
					viewHolder.view_right.setVisibility(View.GONE);
				} else {
					viewHolder.view_right.setVisibility(View.VISIBLE);
				}

				RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.view_bottom.getLayoutParams();
				params2.setMargins(0, 0, 5, 0);
				viewHolder.view_bottom.setLayoutParams(params2);

				RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder.view_top.getLayoutParams();
				params3.setMargins(0, 0, 5, 0);
				viewHolder.view_top.setLayoutParams(params3);
			}
			// Positions 0 and 1 form the first row of two columns; only they draw the top line.
			if (position > 1) {//第一行之后后其它行不需要顶部横线
				viewHolder.view_top.setVisibility(View.GONE);
			} else {
				viewHolder.view_top.setVisibility(View.VISIBLE);
			}
			return view;
		}

		final class ViewHolders {
			TextView txtcontent;
			RelativeLayout relall;
			View view_right;
			View view_bottom;
			View view_top;
		}
	}
}
