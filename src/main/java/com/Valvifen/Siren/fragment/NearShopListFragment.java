/*
 * Lists nearby shops fetched from the server for the search text and the device position, and lets
 * the user open a shop, navigate, call or choose an address. onActivityCreated wires the search
 * box, the adapter and, when location permission allows, the shared location service. Each
 * accepted fix stores the coordinates and posts message 165, and the handler answers with
 * loadDataFromServer. That method also runs on every text change and shortly after each onResume.
 * A request counter lets only the newest response replace mShopList, which NearShopAdapter renders
 * with one trailing spacer row.
 */
package com.Valvifen.Siren.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.MyLatLng;
import com.Valvifen.Siren.Models.Shop;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ChooseAddressActivity;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.service.LocationService;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsCode;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.OpenLocalMapUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家列表
 */
public class NearShopListFragment extends BaseFragment {

    /**
     * Its text is sent as the keyword of every request, and each edit triggers a reload.
     */
    private EditText mEditsearch;
    private View imgsearchs;
    /**
     * Stays 0 until the first accepted fix; the tap handlers treat any value of 0 or below as no
     * position.
     */
    private double mLat;
    private double mLng;
    private String mAddress;
    private View mView;
    /**
     * Cleared and refilled in place by each accepted response; the adapter reads it directly, so
     * it is never null.
     */
    private ArrayList<Shop> mShopList = new ArrayList<Shop>();
    private ListView nearShopGoodsListView;
    private NearShopAdapter mNearShopAdapter = null;
    private RelativeLayout mRelnodata;
    private View rlContent;
    /**
     * Holds the visible row count reported by the scroll listener; it is reset to 0 on each text
     * edit and picks the row selected after a load.
     */
    private int mVisibleItemCount;
    /**
     * Clear icon drawn at the right edge of the search box while it has text; the touch listener
     * treats that area as a clear button.
     */
    private Drawable mIconSearchDefault;

    /**
     * Its progress reference count rises once per request and falls in onFinish.
     */
    private ProgressLayoutView mProgressLayoutView;
    private InputMethodManager imm;
    /**
     * Raised once per request and captured by the response handler. For example, typing two
     * characters issues requests 1 and 2, and a late answer to request 1 is dropped because the
     * counter is already 2.
     */
    private int mRequestSeq;

    /**
     * Reports mShopList.size()+1 rows: positions below the size show shops, and the last position
     * shows only the bottom spacer.
     */
    private class NearShopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 末尾多一项用作底部留白
            return mShopList.size()+1;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Shop, so callers must index mShopList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder is created once per inflated view, stored as its tag
            // and read back on reuse.
            GViewHolder holder;
            if (convertView == null) {
                holder = new GViewHolder();
                convertView = (LayoutInflater.from(getActivity()).inflate(R.layout.near_shop_list_item, null, false));
                holder.tvShopTitle=(TextView)convertView.findViewById(R.id.tvShopTitle);
                holder.tvShopPhone=(TextView)convertView.findViewById(R.id.tvShopPhone);
                holder.tvShopTime=(TextView)convertView.findViewById(R.id.tvShopTime);
                holder.tvAddress=(TextView)convertView.findViewById(R.id.tvAddress);
                holder.tvNotice=(TextView)convertView.findViewById(R.id.tvNotice);
                holder.tvDistanceShop=(TextView)convertView.findViewById(R.id.tvDistanceShop);
                holder.ivShopLogo=(ImageView)convertView.findViewById(R.id.ivShopLogo);
                holder.ivZiTi=convertView.findViewById(R.id.ivZiTi);
                holder.ivNavigation=convertView.findViewById(R.id.ivNavigation);
                holder.rlContent=convertView.findViewById(R.id.rlContent);
                holder.bottomMargin=convertView.findViewById(R.id.bottomMargin);
                holder.ivCallPhone=convertView.findViewById(R.id.ivCallPhone);
                holder.llNav=convertView.findViewById(R.id.llNav);
                holder.llZiTi=convertView.findViewById(R.id.llZiTi);
                holder.llAddress=convertView.findViewById(R.id.llAddress);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            // True only for the extra row, where position equals the list size; with 3 shops,
            // positions 0 to 2 are shops and 3 is the spacer. Both branches set both visibilities
            // because a recycled view may come from the other kind of row.
            if(position+1==mShopList.size()+1){
                holder.bottomMargin.setVisibility(View.VISIBLE);
                holder.rlContent.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
            }else{
                holder.bottomMargin.setVisibility(View.GONE);
                holder.rlContent.setVisibility(View.VISIBLE);
                final Shop shop=mShopList.get(position);
                // Empty fields are set to "" explicitly so that a recycled row does not keep the
                // previous shop's text.
                if(TextUtils.isEmpty(shop.getShop_name())){
                    holder.tvShopTitle.setText("");
                }else{
                    holder.tvShopTitle.setText(shop.getShop_name());
                }
                if(TextUtils.isEmpty(shop.getTelephone())){
                    holder.tvShopPhone.setText("");
                }else{
                    holder.tvShopPhone.setText(shop.getTelephone());
                }
                if(TextUtils.isEmpty(shop.getShop_open())){
                    holder.tvShopTime.setText("");
                }else{
                    holder.tvShopTime.setText(shop.getShop_open());
                }
                if(TextUtils.isEmpty(shop.getShop_address())){
                    holder.tvAddress.setText("");
                }else{
                    holder.tvAddress.setText(shop.getShop_address());
                }
                if(TextUtils.isEmpty(shop.getShop_title())){
                    holder.tvNotice.setText("");
                }else{
                    holder.tvNotice.setText(shop.getShop_title());
                }
                // 0 or less shows nothing. 1000 or more goes through ArithUtil.div by 1000 with a
                // km suffix, so 1200 takes that branch. Smaller values, such as 800, go through
                // ArithUtil.doubleToString with an m suffix.
                if(shop.getDistance()<=0){
                    holder.tvDistanceShop.setText("");
                }else if(shop.getDistance()>=1000){
                    double distance=ArithUtil.div(shop.getDistance(),1000);
                    holder.tvDistanceShop.setText(distance+"km");
                }else{
                    holder.tvDistanceShop.setText(ArithUtil.doubleToString(shop.getDistance())+"m");
                }
                if (StringUtil.isNotBlank(shop.getShop_logo())) {
                    holder.ivShopLogo.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.loadSmallRoundImg(mContext, shop.getShop_logo(), holder.ivShopLogo);
                }else{
                    // INVISIBLE rather than GONE keeps the logo's space so the row layout does not
                    // shift.
                    holder.ivShopLogo.setVisibility(View.INVISIBLE);
                }
                // Listeners are rebound on every call because each one captures this row's shop,
                // and a recycled view would otherwise act on an earlier shop.
                holder.llZiTi.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        enterNearShopGoods(shop);
                    }
                });
                holder.rlContent.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        enterNearShopGoods(shop);
                    }
                });
                holder.llNav.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        navDialog(shop);
                    }
                });
                holder.ivCallPhone.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        callPhone(shop.getTelephone());
                    }
                });
                holder.llAddress.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void OnSingleClick(View v) {
                        // Both positions are required before opening the address screen; the shop
                        // and a MyLatLng of the device position go in the bundle under the keys
                        // shop and myPostion.
                        if(mLat<=0||mLng<=0){
                            CommUtils.makeToast(mContext, "未获取位置信息");
                        }else if (shop.getShop_lat()<=0||shop.getShop_lng()<=0) {
                            CommUtils.makeToast(mContext, "没有商家位置信息");
                        }else{
                            //跳转到选择地址
                            Intent intent = new Intent(mContext, ChooseAddressActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shop", shop);
                            MyLatLng myLatLng = new MyLatLng(mLat, mLng, mAddress);
                            bundle.putSerializable("myPostion", myLatLng);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
                //设置选中的背景
                if(shop.isCheck()){
                    // A checked shop gets a white background and every other shop row a light grey
                    // one.
                    convertView.setBackgroundColor(Color.WHITE);
                }else{
                    convertView.setBackgroundColor(Color.parseColor("#F0F0F2"));
                }
            }
            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        private class GViewHolder {
            TextView tvShopTitle;
            TextView tvShopPhone;
            TextView tvShopTime;
            TextView tvAddress;
            TextView tvNotice;
            TextView tvDistanceShop;
            ImageView ivShopLogo;
            View ivZiTi;
            View ivNavigation;
            View rlContent;
            View bottomMargin;
            View ivCallPhone;
            View llNav;
            View llZiTi;
            View llAddress;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onActivityCreated and noNetWhen can look up views after creation.
        mView = inflater.inflate(R.layout.fragment_near_shop_list, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEditsearch = (EditText) mView.findViewById(R.id.editsearch);
        nearShopGoodsListView = (ListView) mView.findViewById(R.id.nearShopGoodsListView);
        mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
        rlContent = mView.findViewById(R.id.rlContent);
        mIconSearchDefault=getResources().getDrawable(R.drawable.search_del);//获取清除图标
        mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
        imgsearchs=mView.findViewById(R.id.imgsearchs);
        imm= (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        //搜索框的点击事件，当点击到图标时，清除文本内容
        mEditsearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isClear = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        if (curX > v.getWidth() - CommUtils.dp2px(mContext,40)) {
                            if (!"".equals(mEditsearch.getText().toString().trim())) {
                                mEditsearch.setText("");
                                isClear = true;
                            }
                        }
                        break;
                }
                return isClear;
            }
        });
        mNearShopAdapter = new NearShopAdapter();
        nearShopGoodsListView.setAdapter(mNearShopAdapter);
        mEditsearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Resetting to 0 means a load caused by typing does not move the list selection.
                mVisibleItemCount=0;
                if (s.length() == 0) {
                    mEditsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    mEditsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
                }
                // Every edit starts a request; the sequence check in loadDataFromServer discards
                // answers to earlier edits.
                loadDataFromServer();
            }
        });
        mEditsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes focus away from the search icon, makes the box focusable and opens the
                // soft keyboard on it.
                imgsearchs.clearFocus();
                mEditsearch.setFocusable(true);
                mEditsearch.setFocusableInTouchMode(true);
                mEditsearch.requestFocus();  //获取焦点
                imm.showSoftInput(mEditsearch, 0);
            }
        });
        // Location starts only below Android M or when fine or coarse permission is granted.
        // Otherwise neither location nor the scroll listener is set up, and the onResume load runs
        // with coordinates of 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Uses the service instance held by the application; the listener registered here is
            // removed in onDestroy.
            mLocationService = ((SirenApplication) (getActivity().getApplication())).mLocationService;
            mLocationService.registerListener(mListener);
            mLocationService.setLocationOption(mLocationService
                    .getDefaultLocationClientOption());
            mLocationService.start();
            // Without network it shows the no-data view with a retry action and returns before the
            // scroll listener is attached.
            if(!NetWorkUtils.checkNetState(getActivity())){
                noNetWhen();
                return;
            }else{
                nearShopGoodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        mVisibleItemCount=visibleItemCount;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delays the load by 300 ms on every resume, so the list also refreshes when returning
        // from another screen.
        mHandler.sendEmptyMessageDelayed(165, 300);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes pending messages, including queued 165 loads, so nothing reloads after the
        // fragment stops.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 拨打电话
     *
     */
    private void callPhone(String phone) {
        // An empty number only shows a toast. Otherwise ACTION_DIAL opens the dialer prefilled
        // with the number and places no call itself.
        if(StringUtil.isEmpty(phone)){
            CommUtils.makeToast(mContext,"电话号码为空");
        }else{
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private LocationService mLocationService;

    @Override
    public void onDestroy() {
        // Null when the permission check in onActivityCreated failed, because the service was
        // never taken or started then.
        if (mLocationService != null) {
            mLocationService.unregisterListener(mListener); // 注销掉监听
            mLocationService.stop(); // 停止定位服务
        }
        super.onDestroy();
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * fragment, so handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 165 is posted by onResume and by the location listener, so the list loads
            // without a fix too, and each accepted fix reloads it with the new coordinates.
            if (msg.what == 165) {
                loadDataFromServer();
            }
        }

    };

    /**
     * Shows the no-data view and binds retry. Retry does nothing while still offline; once online
     * it shows the list container and loads again.
     */
    private void noNetWhen() {
        hide();
        mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                if(!NetWorkUtils.checkNetState(getActivity())){
                }else{
                    show();
                    loadDataFromServer();
                }
            }
        });
    }

    /**
     * Counts one progress reference, then sends the current search text and last known
     * coordinates, which are 0 before any fix.
     */
    private void loadDataFromServer() {
        mProgressLayoutView.increaseProgressRef();
        final int seq = ++mRequestSeq;
        RequestHelper.getNearShopList(getActivity(),mEditsearch.getText().toString(),mLat,mLng, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // A stale response returns early, but onFinish still runs, so the progress count
                // stays balanced.
                if (seq != mRequestSeq) {
                    return;
                }
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    // RetCode 0 means success; its data node is parsed into a Shop list and null
                    // entries are skipped.
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode leftCategory = jn.findValue("data");
                        List<Shop> listShop = om.readValue(leftCategory.toString(), new TypeReference<List<Shop>>() {
                        });
                        if (listShop != null) {
                            mShopList.clear();
                            for (Shop model : listShop) {
                                if (model != null) {
                                     mShopList.add(model);
                                }
                            }
                            mNearShopAdapter.notifyDataSetChanged();
                        }
                        // A non-empty list shows the content area and selects row
                        // mVisibleItemCount-1 if that count is positive; an empty result shows the
                        // no-data view.
                        if(mShopList!=null&&mShopList.size()>0){
                            if(mVisibleItemCount>0){
                                nearShopGoodsListView.setSelection(mVisibleItemCount-1);
                            }
                            show();
                        }else{
                            hide();
                        }
                    } else {
                        // A nonzero code is passed straight to the toast helper and the current
                        // list is left unchanged.
                        CommUtils.makeToast(getActivity(), retCode);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the previous list stays on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();
            }

            @Override
            public void onFinish() {
                // The library calls onFinish after both success and failure, which releases the
                // reference taken at the start of loadDataFromServer.
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }


    /**
     * show and hide toggle between the list container and the no-data view; exactly one of them is
     * visible after each call.
     */
    private void show() {
        rlContent.setVisibility(View.VISIBLE);
        mRelnodata.setVisibility(View.GONE);
    }

    private void hide() {
        rlContent.setVisibility(View.GONE);
        mRelnodata.setVisibility(View.VISIBLE);
    }

    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations and location type 167 are ignored. An accepted fix updates the fields
            // and the static copies in ConstantsCode, then posts the reload message.
            if (location != null && location.getLocType() != 167) {
                mLat = location.getLatitude();
                mLng = location.getLongitude();
                mAddress = location.getAddrStr();
                ConstantsCode.mLat=mLat;
                ConstantsCode.mLng=mLng;
                ConstantsCode.mAddress=mAddress;
                mHandler.sendEmptyMessage(165);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    };

    /**
     * 选择用哪个地图
     */
    private void navDialog(final Shop shop) {
        // Item index 0 opens the first map app and index 1 the second, matching the array order;
        // both positions must be positive first.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String[] cities = {"高德地图", "百度地图"};
        builder.setItems(cities, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(mLat<=0||mLng<=0){
                    CommUtils.makeToast(mContext, "未获取位置信息");
                }else if (shop.getShop_lat()<=0||shop.getShop_lng()<=0) {
                    CommUtils.makeToast(mContext, "没有商家位置信息");
                }else{
                    if (which == 0) {
                        OpenLocalMapUtil.openGaoDeMap(mContext, mLat, mLng,
                                mAddress,shop.getShop_lat(), shop. getShop_lng(),shop.getShop_name());
                    } else if (which == 1) {
                        OpenLocalMapUtil.openBaiduMap(mContext, mLat,
                                mLng, mAddress,shop.getShop_lat(), shop.getShop_lng(),shop.getShop_name());
                    }
                }
            }
        });
        builder.show();
    }


    /**
     * 显示详情界面
     *
     * @param shop
     */
    public void enterNearShopGoods(Shop shop) {
        // Hides the keyboard, then adds rather than replaces a NearShopGoodsFragment in
        // main_content, so this list stays underneath. Its bundle holds the shop, the device
        // position under myPostion, and hide_footbar true; a null shop leaves only hide_footbar.
        // commitAllowingStateLoss lets the commit proceed even after state has been saved.
        imm.hideSoftInputFromWindow(mEditsearch.getWindowToken(), 0);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        NearShopGoodsFragment nearShopFragment = new NearShopGoodsFragment();
        Bundle bundle = new Bundle();
        if (shop != null) {
            bundle.putSerializable("shop", shop);
            MyLatLng myLatLng = new MyLatLng(mLat, mLng, mAddress);
            bundle.putSerializable("myPostion", myLatLng);
        }
        bundle.putBoolean("hide_footbar", true);
        nearShopFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
        fragmentTransaction.add(R.id.main_content, nearShopFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

}
