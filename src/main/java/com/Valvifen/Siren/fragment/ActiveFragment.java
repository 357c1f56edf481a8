/*
 * Shows a pull-to-refresh list of activity banners from the server, and a tap on a banner opens a
 * web page, a goods list or a topic detail screen, chosen by the banner's type. onViewCreated
 * wires up the views through initView, then either shows the no-network panel or starts the first
 * load. loadDataFromServer raises a progress counter and passes a MyHandler to
 * RequestHelper.getActiveList. The handler parses the reply into mActiveArray and lowers the same
 * counter in onFinish. ItemAdapter and the item-click listener both read mActiveArray directly by
 * list position.
 */
package com.Valvifen.Siren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Active;
import com.Valvifen.Siren.Models.Conver;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.WebviewActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.XListView2;

public class ActiveFragment extends BaseFragment {
	
	private XListView2 mListView = null;
	private TextView mBlankView = null;
	private RelativeLayout mRelNoNetwrok;
	private View title_bar;
	private ProgressLayoutView mProgressLayoutView = null;
	private RelativeLayout relbackground;
	private ItemAdapter mItemAdapter = null;
	/**
	 * Backing data for ItemAdapter and for tap handling. A list position is used as a direct index
	 * into it.
	 */
	private ArrayList<Active> mActiveArray = new ArrayList<Active>();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_active, container, false);
        return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
		// With no connection, no request is made and the retry panel is shown instead. Otherwise
		// the first load passes isFirst=true, so the full progress view is used.
		if (!NetWorkUtils.checkNetState(getActivity())) {
            noNetWhen();
		}else{
			mRelNoNetwrok.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			loadDataFromServer(true,true);// 第一次请求
		}
	}
	/**
	 * Swaps the list for the no-network panel and arms its retry button. A retry tap hides the
	 * panel and reloads only if a connection is present again; without one the tap does nothing
	 * and the panel stays up. Calling this again just replaces the listener.
	 */
	private void noNetWhen() {
        mRelNoNetwrok.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                if(NetWorkUtils.checkNetState(getActivity())){
                    mRelNoNetwrok.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    loadDataFromServer(true, true);
                }
            }
        });
    }
	private void initView() {
		mListView = (XListView2)mView.findViewById(R.id.listview);
		mBlankView = (TextView)mView.findViewById(R.id.blank);
		title_bar = mView.findViewById(R.id.title_bar_float);
		mRelNoNetwrok =  (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);

		// The floating title bar opens the search screen over the main content and passes
		// hide_footbar=true in its arguments.
		title_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				SearchFragment topicGoodsFragment = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hide_footbar", true);
				topicGoodsFragment.setArguments(bundle);

				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
						R.anim.in_from_left, R.anim.in_from_right);

				// Calling add rather than replace keeps this fragment underneath.
				// commitAllowingStateLoss lets the commit run even after the activity has saved
				// its state, but the transaction is then lost if the activity is recreated.
				fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});

		mProgressLayoutView = (ProgressLayoutView)mView.findViewById(R.id.progress_layout);
		relbackground = (RelativeLayout)mView.findViewById(R.id.relback);
		relbackground.setBackgroundColor(Color.WHITE);
		mItemAdapter = new ItemAdapter();
		mListView.setAdapter(mItemAdapter);
		// Only pull-to-refresh is on and paging is off, so onLoadMore below stays empty and every
		// load here replaces the whole list.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);

		mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				Active active = mActiveArray.get(position);

				// The banner's type picks the destination: 1 opens a web page, 2 a goods list, 3 a
				// topic detail. Any other value does nothing.
				if(active.getType() == 1){
					// A missing url and the literal text "null" both become an empty string, so
					// WebviewActivity always receives a non-null url extra.
					String url = "";
					if(active.getUrl()!=null){
						if(active.getUrl().toString().equals("null")){
							url = "";
						}else{
							url = active.getUrl().toString();
						}
					}
					Intent intent = new Intent(getActivity(),WebviewActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(active.getType() == 2){
					// The banner's fields are copied into a Conver, with topic id and sort turned
					// into strings. GoodsListFragment receives it under the conver key, with topic
					// set to "conver".
					Conver conver = new Conver();
					conver.setImg_url(active.getImg_url());
					conver.setUrl(active.getUrl());
					conver.setType(active.getType());
					conver.setGroup(active.getGroup());
					conver.setTopic_id(String.valueOf(active.getTopic_id()));
					conver.setSort(String.valueOf(active.getSort()));

					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					GoodsListFragment fragment = new GoodsListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("topic", "conver");
					bundle.putSerializable("conver", conver);
					fragment.setArguments(bundle);
					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);
					fragmentTransaction.add(R.id.main_content, fragment);
					fragmentTransaction.commitAllowingStateLoss();
					// After the goods list is added, a broadcast asks for the foot bar to be
					// hidden, with no_animation set to true.
					Intent intent = new Intent("com.siren.siren.hide.foot.bar");
					intent.putExtra("no_animation", true);
					getActivity().sendBroadcast(intent);
				}
				else if(active.getType() == 3){
					FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
					TopicGoodsDetailFragment topicGoodsFragment = new TopicGoodsDetailFragment();
					Bundle bundle = new Bundle();
					bundle.putString("topic_id",String.valueOf(active.getTopic_id()));
					topicGoodsFragment.setArguments(bundle);

					fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
							R.anim.in_from_left, R.anim.in_from_right);

					fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});
		
		mBlankView.setText("暂无活动");
		
		mListView.setXListViewListener(new XListView2.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull refresh is not a first load, so it uses the lighter progress layout. It
				// is a header load, so the reply replaces the list and onFinish stops the refresh
				// animation.
				loadDataFromServer(false, true);
			}

			@Override
			public void onLoadMore() {
				
			}
		});
	}


	/**
	 * isFirst picks which progress counter to raise, and MyHandler.onFinish lowers that same
	 * counter, so each request stays balanced. isHeader makes a successful reply replace the list
	 * instead of appending to it.
	 */
	private void loadDataFromServer(boolean isFirst, boolean isHeader) {
		if (isFirst) {
			mProgressLayoutView.increaseProgressRef();
		}else{
			mProgressLayoutView.increaseProgressLayoutRef();
		}
		RequestHelper.getActiveList(getActivity(), new MyHandler(isFirst, isHeader));
	}
	
	/**
	 * Keeps the two flags of the request that created it, so the reply is applied and the progress
	 * and refresh state are undone to match.
	 */
	private class MyHandler extends AsyncHttpResponseHandler {
		boolean isHeader,isFirst;
		public MyHandler(boolean isFirst, boolean isHeader){
			this.isHeader = isHeader;
			this.isFirst = isFirst;
		}
		@Override
		public void onSuccess(String response) {
			try {
				ObjectMapper om = new ObjectMapper();
				JsonNode jn = om.readTree(response);
				// findValue searches the whole tree, so RetCode and data are found even when
				// nested. If RetCode is missing, findValue gives null and the resulting exception
				// is caught below, leaving the list unchanged.
				int retCode = jn.findValue("RetCode").asInt();
				if (retCode == 0) {
					JsonNode itemsJn = jn.findValue("data");
					Active[] resultArray = om.readValue(itemsJn.toString(),Active[].class);
					if(resultArray != null) {
						// Header loads clear the list before refilling it. Every call in this
						// class passes isHeader=true, so the append path is never taken here.
						if(isHeader){
							mActiveArray.clear();
						}
						for (Active goodsObj : resultArray) {
							if(goodsObj!=null){
								mActiveArray.add(goodsObj);
							}
						}
						
						mItemAdapter.notifyDataSetChanged();
					}
					// The blank text takes the list's place whenever the result is empty, for
					// example when a refresh returns a data array with 0 items.
					if (mActiveArray.isEmpty()) {
						mListView.setVisibility(View.GONE);
						mBlankView.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mBlankView.setVisibility(View.GONE);
					}
				} else {
					// A non-zero RetCode keeps the current list and its visibility as they were.
					CommUtils.makeToast(getActivity(),retCode);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// With nothing on screen, a failure falls back to the retry panel. When banners are
			// already shown they stay, and only a toast appears.
			if(mActiveArray.size() == 0){
				noNetWhen();
			}else {
				CommUtils.makeToast(getActivity(), "网络连接失败");
			}
		}

		@Override
		public void onFinish() {
			// Runs after either success or failure and lowers the counter that loadDataFromServer
			// raised for this request.
			if (isFirst) {
				mProgressLayoutView.decreaseProgressRef();
			}else {
				mProgressLayoutView.decreaseProgressLayoutRef();
			}
			if(isHeader){
				mListView.stopRefresh();
			}
		}
	}
	
	private class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {return mActiveArray.size();}
		@Override
		public Object getItem(int position) {return position;}
		@Override
		public long getItemId(int position) {return position;}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GViewHolder holder;
			// Rows are recycled. A new row is inflated, and its views cached in a GViewHolder,
			// only when no convertView is supplied.
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.active_item, null, false);
				holder.image = (ImageView) convertView.findViewById(R.id.product_iv);
				holder.view_white = convertView.findViewById(R.id.view_white);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			// The image is set on every bind because a recycled row arrives still showing another
			// position's banner. The white overlay is hidden on every row.
			ImageLoaderUtil.loadNetImage(mActiveArray.get(position).getImg_url(), holder.image);
			holder.view_white.setVisibility(View.GONE);
			return convertView;
		}

		private class GViewHolder {
			ImageView image;
			View view_white;
		}
	}

	
}
