/*
 * Shows the user's coupons, gift cards and points balance as three tabs, and lets the user mark
 * cards for use. The view is built first, then two server requests fill the card lists and the
 * points value. Both list adapters read the fragment's own arrays and selected-id lists. Row 0 of
 * each list is a bind-card row that opens BindCardActivity. A successful bind comes back through
 * onActivityResult and triggers a full reload. Tapping any other row toggles that card's id in the
 * matching selection list.
 */
package com.Valvifen.Siren.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Giftcard;
import com.Valvifen.Siren.Models.Youhuicard;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class CardFragment extends Fragment {
	//用于activityForResult
		private static final int BIND_CARD = 1;//绑定卡
	//信息成员
		//初始化时
			private TextView youhuicardView = null;//优惠券tab项
			private TextView giftcardView = null;//一卡通tab项
			private TextView jifenView = null;//积分tab项
			private ImageView youhuicardTriangleView = null;//优惠券下的三角形
			private ImageView giftcardTriangleView = null;//一卡通下的三角形
			private ImageView jifenTriangleView = null;//积分下的三角形
			private ListView youhuicardListView = null;//优惠券tab
			private ListView giftcardListView = null;//一卡通tab
			private RelativeLayout maxJifenLayoutView = null;
			private TextView maxJifenView = null;//可用积分
			private ProgressLayoutView progressLayoutView = null;
		//与服务器交互后
			private YouhuicardAdapter youhuicardAdapter = null;
			private ArrayList<Youhuicard> youhuicardArray = new ArrayList<>();
			private GiftcardAdapter giftcardAdapter = null;
			private ArrayList<Giftcard> giftcardArray = new ArrayList<>();
			/**
			 * Holds ids the user has toggled on. Each tap adds or removes one id, so an id is
			 * never stored twice.
			 */
			private ArrayList<Integer> useYouhuicardidArray = new ArrayList<>();//使用的优惠券ID
			private ArrayList<Integer> useGiftcardidArray = new ArrayList<>();//使用的一卡通ID
			/**
			 * Overwritten by each successful user-info response and shown in maxJifenView.
			 */
			private int maxJifen = 0;//可用积分
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.card_fragment, container, false);
		
		// initView must run before loadDataFromServer, because it assigns progressLayoutView and
		// creates the adapters that the request callbacks use.
		initView(view);
		
		//向服务器请求
		loadDataFromServer();
		
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed bind leaves the current lists as they are; only RESULT_OK
		// refetches.
		if (requestCode == BIND_CARD && resultCode == Activity.RESULT_OK) {
			//向服务器重新请求
			loadDataFromServer();
		}
	}
	
	private void initView(View view) {
		final ImageButton slidingMenuView = (ImageButton)view.findViewById(R.id.sliding_menu);
		slidingMenuView.setOnClickListener(new View.OnClickListener() {
			
			// The host activity must be a MineActivity, or this cast throws when the menu button
			// is tapped.
			@Override
			public void onClick(View v) {
				((MineActivity) getActivity()).onSlidingMenuViewClick();
			}
		});
		youhuicardView = (TextView)view.findViewById(R.id.youhuicard);
		giftcardView = (TextView)view.findViewById(R.id.giftcard);
		jifenView = (TextView)view.findViewById(R.id.jifen);
		youhuicardTriangleView = (ImageView)view.findViewById(R.id.youhuicard_triangle);
		giftcardTriangleView = (ImageView)view.findViewById(R.id.giftcard_triangle);
		jifenTriangleView = (ImageView)view.findViewById(R.id.jifen_triangle);
		youhuicardListView = (ListView)view.findViewById(R.id.youhuicard_list);
		giftcardListView = (ListView)view.findViewById(R.id.giftcard_list);
		maxJifenLayoutView = (RelativeLayout)view.findViewById(R.id.max_jifen_layout);
		maxJifenView = (TextView)view.findViewById(R.id.max_jifen);
		//优惠券项
		youhuicardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// resetTab first clears the highlight and content of all three tabs, so after a
				// click only the tapped tab is highlighted and shown.
				resetTab();
				youhuicardView.setBackgroundColor(Color.WHITE);
				youhuicardView.setTextColor(getResources().getColor(R.color.text_green));
				youhuicardTriangleView.setVisibility(View.VISIBLE);
				youhuicardListView.setVisibility(View.VISIBLE);
			}
		});
		//一卡通项
		giftcardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetTab();
				giftcardView.setBackgroundColor(Color.WHITE);
				giftcardView.setTextColor(getResources().getColor(R.color.text_green));
				giftcardTriangleView.setVisibility(View.VISIBLE);
				giftcardListView.setVisibility(View.VISIBLE);
			}
		});
		jifenView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetTab();
				jifenView.setBackgroundColor(Color.WHITE);
				jifenView.setTextColor(getResources().getColor(R.color.text_green));
				jifenTriangleView.setVisibility(View.VISIBLE);
				// The points tab shows a layout with the balance instead of a list.
				maxJifenLayoutView.setVisibility(View.VISIBLE);
			}
		});
		youhuicardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Row 0 is the bind row the adapter always adds. The "from" extra tells
				// BindCardActivity which card type was tapped, and the result returns with
				// BIND_CARD.
				if (position == 0) {
					Intent intent = new Intent(getActivity(), BindCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "youhuicard");
					intent.putExtras(bundle);
					startActivityForResult(intent, BIND_CARD);
					// Applied right after starting the activity so the slide animation is used for
					// that transition.
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// Data rows are offset by one. For example, with 3 coupons the rows are 0 to
					// 3, and tapping row 2 reads youhuicardArray index 1.
					int youhuicardid = youhuicardArray.get(position-1).getId();
					if (useYouhuicardidArray.contains(youhuicardid)) {
						// The Integer cast selects remove(Object), which removes the id value; a
						// plain int would call remove(int) and remove by index instead.
						useYouhuicardidArray.remove((Integer)youhuicardid);
					} else {
						useYouhuicardidArray.add(youhuicardid);
					}
					// Redraws the rows so the selection mark follows the toggled id.
					youhuicardAdapter.notifyDataSetChanged();
				}
			}
		});
		// Adapters are created once per view and read the fragment's lists directly, so a reload
		// only needs notifyDataSetChanged.
		youhuicardAdapter = new YouhuicardAdapter(getActivity());
		youhuicardListView.setAdapter(youhuicardAdapter);
		giftcardAdapter = new GiftcardAdapter(getActivity());
		giftcardListView.setAdapter(giftcardAdapter);
		giftcardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				if (position == 0) {
					Intent intent = new Intent(getActivity(), BindCardActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "giftcard");
					intent.putExtras(bundle);
					startActivityForResult(intent, BIND_CARD);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					// Same one-row offset as the coupon list, for giftcardArray.
					int giftcardid = giftcardArray.get(position-1).getId();
					if (useGiftcardidArray.contains(giftcardid)) {
						useGiftcardidArray.remove((Integer)giftcardid);
					} else {
						useGiftcardidArray.add(giftcardid);
					}
					giftcardAdapter.notifyDataSetChanged();
				}
			}
		});
		// Assigned last in initView; loadDataFromServer depends on it being set.
		progressLayoutView = (ProgressLayoutView)view.findViewById(R.id.progress_layout);
	}
	//重置
	private void resetTab() {
		// Triangles use INVISIBLE so they keep their space in the tab bar, while the content views
		// use GONE and take no space.
		youhuicardView.setBackgroundColor(Color.TRANSPARENT);
		youhuicardView.setTextColor(getResources().getColor(R.color.text_normal));
		youhuicardTriangleView.setVisibility(View.INVISIBLE);
		youhuicardListView.setVisibility(View.GONE);
		giftcardView.setBackgroundColor(Color.TRANSPARENT);
		giftcardView.setTextColor(getResources().getColor(R.color.text_normal));
		giftcardTriangleView.setVisibility(View.INVISIBLE);
		giftcardListView.setVisibility(View.GONE);
		jifenView.setBackgroundColor(Color.TRANSPARENT);
		jifenView.setTextColor(getResources().getColor(R.color.text_normal));
		jifenTriangleView.setVisibility(View.INVISIBLE);
		maxJifenLayoutView.setVisibility(View.GONE);
	}
	//与服务器交互
	private void loadDataFromServer() {
		// Each of the two requests increments the progress reference before sending and decrements
		// it in its own onFinish, so the calls stay balanced.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getCards(getActivity(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue searches the whole JSON tree for the first field with this name;
					// if the field is absent it returns null and asInt throws, which the catch
					// below handles.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode youhuicardJn = jn.findValue("youhuicard");
						JsonNode giftcardJn = jn.findValue("giftcard");
						// Both arrays are parsed before either list is cleared, so a parse failure
						// leaves the previously shown cards in place.
						Youhuicard[] resultArray1 = om.readValue(youhuicardJn.toString(),Youhuicard[].class);
						Giftcard[] resultArray2 = om.readValue(giftcardJn.toString(), Giftcard[].class);
						// The lists are cleared and refilled in place because the adapters read
						// these same objects. The selected-id lists are kept, so a card that is
						// still returned with the same id stays marked.
						youhuicardArray.clear();
						if (resultArray1 != null) {
							for (Youhuicard youhuicard: resultArray1) {
								youhuicardArray.add(youhuicard);
							}
						}
						youhuicardAdapter.notifyDataSetChanged();
						giftcardArray.clear();
						if (resultArray2 != null) {
							for (Giftcard giftcard: resultArray2) {
								giftcardArray.add(giftcard);
							}
						}
						giftcardAdapter.notifyDataSetChanged();
					} else {
						// A non-zero RetCode is handed to CommUtils.makeToast, and the lists are
						// left unchanged.
						CommUtils.makeToast(getActivity(), retCode);
					}
				} catch (Exception e) {
					// Parse errors are only printed; the user sees no message.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
			@Override
			public void onFinish() {
				// onFinish runs after either onSuccess or onFailure, so the progress reference is
				// released on both paths.
				progressLayoutView.decreaseProgressRef();
			}
		});
		//获取用户信息
		int userId = getActivity().getSharedPreferences("siren", Context.MODE_PRIVATE).getInt("user_id", 0);
		// The user id comes from the "siren" preferences and is 0 when none is stored. The two
		// requests run at the same time, so their callbacks may finish in either order.
		progressLayoutView.increaseProgressRef();
		RequestHelper.getUserInfo(getActivity(), userId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						int jifen = jn.findValue("jifen").asInt();
						// Only the points field is used from the user-info response.
						maxJifen = jifen;
						maxJifenView.setText(String.valueOf(maxJifen));
					} else {
						CommUtils.makeToast(getActivity(), retCode);
					}
				} catch (Exception e) {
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
	
	private class YouhuicardAdapter extends BaseAdapter {
		private Context context;
		
		public YouhuicardAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// The extra 1 is the bind row at position 0; an empty list still shows that one row.
			return youhuicardArray.size()+1;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a card; the code here reads the arrays
			// directly by position minus one.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no view to reuse; the holder is cached in
			// the tag so reused rows skip the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.card, null, false);
				viewHolder.backgroundView = (ImageView)convertView.findViewById(R.id.background);
				viewHolder.cardnumView = (TextView)convertView.findViewById(R.id.cardnum);
				viewHolder.moneyView = (TextView)convertView.findViewById(R.id.money);
				viewHolder.expiredtimeView = (TextView)convertView.findViewById(R.id.expiredtime);
				viewHolder.isdefaultView = (ImageView)convertView.findViewById(R.id.isdefault);
				viewHolder.bindcardView = (ImageView)convertView.findViewById(R.id.bindcard);
				viewHolder.mainLayoutView = (LinearLayout)convertView.findViewById(R.id.main_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The bind row hides the card graphics. The main layout is INVISIBLE rather than GONE
			// so the row keeps its card height.
			if (position == 0) {
				viewHolder.bindcardView.setVisibility(View.VISIBLE);
				viewHolder.backgroundView.setVisibility(View.GONE);
				viewHolder.mainLayoutView.setVisibility(View.INVISIBLE);
				viewHolder.isdefaultView.setVisibility(View.GONE);
			} else {
				viewHolder.bindcardView.setVisibility(View.GONE);
				viewHolder.backgroundView.setVisibility(View.VISIBLE);
				viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
				// Set visible here, then overwritten by the selection check just below.
				viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				Youhuicard youhuicard = youhuicardArray.get(position-1);
				//选中标志
				if (useYouhuicardidArray.contains(youhuicard.getId())) {
					viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isdefaultView.setVisibility(View.GONE);
				}
				// Chooses a background by amount band. For example, 100 gives background1, 150
				// gives background2, 250 gives background3 and 301 gives background4.
				if (youhuicard.getMoney() <= 100) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background1);
				} else if (youhuicard.getMoney() <= 200) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background2);
				} else if (youhuicard.getMoney() <= 300) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background3);
				} else {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background4);
				}
				viewHolder.cardnumView.setText("编号:"+youhuicard.getCardnum());
				viewHolder.moneyView.setText(String.valueOf(youhuicard.getMoney()));
				viewHolder.expiredtimeView.setText(youhuicard.getExpiredtime());
			}
			return convertView;
		}
		private class ViewHolder {
			ImageView backgroundView;
			TextView cardnumView;
			TextView moneyView;
			TextView expiredtimeView;
			ImageView isdefaultView;
			ImageView bindcardView;
			LinearLayout mainLayoutView;
		}
	}
	
	/**
	 * Mirrors YouhuicardAdapter but reads giftcardArray and useGiftcardidArray; the two adapters
	 * share the card row layout.
	 */
	private class GiftcardAdapter extends BaseAdapter {
		private Context context;
		
		public GiftcardAdapter(Context context) {
			this.context = context;
		}
		@Override
		public int getCount() {
			// One more than the number of gift cards, for the bind row.
			return giftcardArray.size()+1;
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
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.card, null, false);
				viewHolder.backgroundView = (ImageView)convertView.findViewById(R.id.background);
				viewHolder.cardnumView = (TextView)convertView.findViewById(R.id.cardnum);
				viewHolder.moneyView = (TextView)convertView.findViewById(R.id.money);
				viewHolder.expiredtimeView = (TextView)convertView.findViewById(R.id.expiredtime);
				viewHolder.isdefaultView = (ImageView)convertView.findViewById(R.id.isdefault);
				viewHolder.bindcardView = (ImageView)convertView.findViewById(R.id.bindcard);
				viewHolder.mainLayoutView = (LinearLayout)convertView.findViewById(R.id.main_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			if (position == 0) {
				viewHolder.bindcardView.setVisibility(View.VISIBLE);
				viewHolder.backgroundView.setVisibility(View.GONE);
				viewHolder.mainLayoutView.setVisibility(View.INVISIBLE);
				viewHolder.isdefaultView.setVisibility(View.GONE);
			} else {
				viewHolder.bindcardView.setVisibility(View.GONE);
				viewHolder.backgroundView.setVisibility(View.VISIBLE);
				viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
				viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				// Position minus one maps the row to its gift card, matching the click handler's
				// offset.
				Giftcard giftcard = giftcardArray.get(position-1);
					//选中标志
				if (useGiftcardidArray.contains(giftcard.getId())) {
					viewHolder.isdefaultView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.isdefaultView.setVisibility(View.GONE);
				}
				// Uses the same amount bands as the coupon rows, so equal amounts get the same
				// background in both tabs.
				if (giftcard.getMoney() <= 100) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background1);
				} else if (giftcard.getMoney() <= 200) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background2);
				} else if (giftcard.getMoney() <= 300) {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background3);
				} else {
					viewHolder.backgroundView.setBackgroundResource(R.drawable.card_background4);
				}
				viewHolder.cardnumView.setText("编号:"+giftcard.getCardnum());
				viewHolder.moneyView.setText(String.valueOf(giftcard.getMoney()));
				viewHolder.expiredtimeView.setText(giftcard.getExpiredtime());
			}
			// The returned view is either newly inflated or recycled with all its fields reset
			// above, since a reused row may last have shown the bind row or a different card.
			return convertView;
		}
		private class ViewHolder {
			ImageView backgroundView;
			TextView cardnumView;
			TextView moneyView;
			TextView expiredtimeView;
			ImageView isdefaultView;
			ImageView bindcardView;
			LinearLayout mainLayoutView;
		}
	}
}
