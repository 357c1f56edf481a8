/*
 * Builds a home screen from a pull-to-refresh list with five fixed sections: a looping banner
 * carousel with entry tiles, a horizontal recommendation row, an activity list, a theme grid and a
 * two-column waterfall. getIndexData first fills five shared lists from the local database, then
 * requests fresh data, replaces the lists on success and writes copies back to the database on a
 * worker thread. HomeAdapter rebuilds every section from those lists whenever its rows are drawn.
 * Item taps route through onSelectedClick, onThemedClick or onTJClick, which add a fragment over
 * main_content, while getshare loads share data gated by isHaveData.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Conver;
import com.Valvifen.Siren.Models.HuoDong;
import com.Valvifen.Siren.Models.Recommend;
import com.Valvifen.Siren.Models.SpecialRemcommend;
import com.Valvifen.Siren.Models.ThemeModel;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.ScannerQRCodeActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.HomeListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yalantis.phoenix.PullToRefreshView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.CustomGridView;
import me.maxwin.view.ScaleImageView;

/**
 * 功能：首页
 */
public class HomeFragment extends BaseFragment {
    // 进度条控件
    private ProgressLayoutView mProgressLayoutView = null;
    private ConverAdapter mConverAdapter = null;
    /**
     * Banner items. Their count sets the number of dots and the modulo used to fold carousel
     * pages, and while it is zero getIndexData keeps scheduling a reload every 3 seconds.
     */
    private List<Conver> mListConver = new ArrayList<Conver>();
    private List<Recommend> mRecommendList = new ArrayList<Recommend>();
    /**
     * Activity items. When both this list and mListConver are empty, againLoadData and the request
     * failure handler treat the screen as having nothing to show and switch to the no-network
     * page.
     */
    private List<HuoDong> mListHuoDong = new ArrayList<HuoDong>();
    private List<ThemeModel> mListTheme = new ArrayList<ThemeModel>();
    /**
     * Unlike the other four lists, a successful request assigns a new list object to this field
     * instead of refilling it, so readers must go through the field each time rather than hold an
     * earlier reference.
     */
    private List<SpecialRemcommend> mListSpecialRemcommend = new ArrayList<SpecialRemcommend>();
    private LayoutInflater mLayoutInflater = null;
    private PullToRefreshView mPullToRefreshView;
    private ImageView mImageScrollViewToTop;
    private HomeListView mHomeListView;
    private RecommendAdapter mRecommendAdapter;
    private HomeAdapter mHomeAdapter;
    private ViewPager mViewPager;
    private LinearLayout ll_point;
    /**
     * Number of waterfall columns. Column width is the device width divided by this, minus 2dp,
     * and items are dealt to columns round-robin.
     */
    private int mColumn = 2;
    /**
     * Set when the user starts dragging the carousel, so that only a finished drag, not an
     * automatic page change, restarts the auto-advance timer when scrolling goes idle.
     */
    private boolean isDragging = false;
    /**
     * Milliseconds used as both the first delay and the repeat period of the carousel timer: the
     * first automatic advance comes 5000 ms after start, then one every 5000 ms.
     */
    private int mConverTimerInterval = 5 * 1000;
    private Timer mTimer;
    /**
     * Index of the dot currently enabled; onPageSelected disables this dot before enabling the new
     * one, so it must always point at an existing child of ll_point.
     */
    private int mPrePosition = 0;
    /**
     * Virtual page count reported by ConverAdapter while banners exist; the carousel starts near
     * its middle so the user can swipe either way.
     */
    private int mConverMax = 888;
    private TextView mEditTextSearch;
    private ImageView mImageViewScaner;
    private ImageView mImgaeViewShare;
    private RelativeLayout mTitleBarOutside;
    /**
     * Holds the last message text from the share response, shown as a toast when a later fetch
     * returns empty data.
     */
    private String errorMessage="-1";
    /**
     * The four share fields are filled by getshare and passed unchanged to ShareUtils.share by
     * shares; before the first successful fetch they stay empty.
     */
    private String share_title="";
    private String share_content="";
    private String share_url="";
    private String share_img="";
    private RelativeLayout mRelNoNetwrok;
    /**
     * Becomes true after the first successful share fetch and never goes back to false; the share
     * buttons call shares directly only once it is set.
     */
    private boolean isHaveData = false;
    /**
     * Reload loop driver: message 205 is sent by getIndexData with a 3-second delay whenever no
     * banners are loaded, and each delivery calls getIndexData again. noNetWhen and onDestroyView
     * remove all pending messages, which ends the loop.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if( msg.what == 205){
                getIndexData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself; mView is then used by initView to look up every child.
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView both wires the views and starts the index and share requests, so loading begins
        // as soon as the activity exists.
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the carousel timer and drops queued reload messages so neither runs against views
        // that have been destroyed.
        cancleAutoConver();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        RelativeLayout relback = (RelativeLayout) mView.findViewById(R.id.relback);
        relback.setBackgroundColor(Color.WHITE);
        mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
        mHomeListView = (HomeListView) mView.findViewById(R.id.homeListView);
        mTitleBarOutside = (RelativeLayout) mView.findViewById(R.id.title_bar_outside);
        mTitleBarOutside.setBackgroundColor(Color.parseColor("#ffffff"));
        mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pull_to_refresh);
        mImageScrollViewToTop = (ImageView) mView.findViewById(R.id.imgtotop);
        mRelNoNetwrok = (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);
        // This inflater is shared by every adapter and by addBitMapToImage, so it must be set
        // before the list adapter is attached in getIndexData.
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageScrollViewToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scrollTo alone does not change the list's adapter position, so setSelection(0)
                // is also called to move the first row back into view.
                mHomeListView.scrollTo(0, 0);
                mHomeListView.setSelected(true);
                mHomeListView.setSelection(0);
            }
        });
        // Hands the scroll-to-top button to HomeListView for its own handling.
        mHomeListView.setTopView(mImageScrollViewToTop);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 800 ms before reloading, and the refresh spinner is cleared right after
                // againLoadData starts its request rather than when the response arrives.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        againLoadData();
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 800);
            }
        });
        mImgaeViewShare = (ImageView) mView.findViewById(R.id.img_share);
        mImgaeViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If share data is already loaded the share sheet opens at once; otherwise
                // getshare fetches it, and because isHaveData is still false on that first
                // success, the sheet only opens on the next tap.
                if(isHaveData) {
                    shares();
                }else{
                    getshare();
                }
            }
        });
        mImageViewScaner = (ImageView) mView.findViewById(R.id.img_scaner);
        mImageViewScaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scanner activity with an empty bundle; nothing is read back from it
                // here.
                Intent intent = new Intent(mContext, ScannerQRCodeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mEditTextSearch = (TextView) mView.findViewById(R.id.editsearch);
        // 进入搜索界面
        mTitleBarOutside.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // The search fragment is added over main_content rather than replacing it, so this
                // fragment stays underneath; commitAllowingStateLoss lets the commit go ahead even
                // after the activity has saved its state.
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                SearchFragment fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("hide_footbar", true);
                fragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        // Starts with the list shown and the no-network page hidden, then loads index data and
        // share data; either load can switch to the no-network page later.
        mRelNoNetwrok.setVisibility(View.GONE);
        mPullToRefreshView.setVisibility(View.VISIBLE);
        getIndexData();
        getshare();
    }
    /**
     * Shows the no-network page, hides the list and removes pending messages, which stops the
     * 3-second reload loop. The retry button listener is set again on each call and reloads index
     * and share data only if the network check passes.
     */
    private void noNetWhen() {
        mRelNoNetwrok.setVisibility(View.VISIBLE);
        mPullToRefreshView.setVisibility(View.GONE);
        mHandler.removeCallbacksAndMessages(null);
        // 重新点击刷新提交回调
        mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // 判断网络连接
                if(NetWorkUtils.checkNetState(mContext)) {
                    mRelNoNetwrok.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    getIndexData();
                    getshare();
                }
            }
        });
    }
    /**
     * Passes the iv_down_image view and the progress view to ShareUtils together with the share
     * fields stored by getshare.
     */
    private void shares() {
        ImageView imageView = (ImageView) mView.findViewById(R.id.iv_down_image);
        ShareUtils.share(imageView, mProgressLayoutView, mContext, share_title, share_img, share_url, share_content);
    }

    /**
     * 启动详情
     * @param huoDong 被点击的活动
     */
    private void setConver(HuoDong huoDong) {
        // Copies the activity item's fields into a Conver so an activity tap follows the same
        // type-based routing as a banner tap in onSelectedClick.
        Conver con = new Conver();
        con.setGroup(huoDong.getGroup());
        con.setId(huoDong.getId());
        con.setImg_height(huoDong.getImg_height());
        con.setImg_width(huoDong.getImg_width());
        con.setImg_url(huoDong.getImg_url());
        con.setSort( huoDong.getSort());
        con.setTitle(huoDong.getTitle());
        con.setType(huoDong.getType());
        con.setTopic_id(huoDong.getTopic_id());
        con.setUrl(huoDong.getUrl());
        onSelectedClick(con);
    }

    /**
     * Shows the entry tile row and wires its four tiles; the first three open their fragment
     * directly, while the fourth first requires the user to be logged in.
     */
    public void showOnlySellGenuineGoods(View view){
        final LinearLayout llShowConver = (LinearLayout) view.findViewById(R.id.lin_OnlySellGenuineGoods);
        final LinearLayout lin_main_t1 = (LinearLayout) view.findViewById(R.id.lin_main_t1);
        final LinearLayout lin_main_t2 = (LinearLayout) view.findViewById(R.id.lin_main_t2);
        final LinearLayout lin_main_t3 = (LinearLayout) view.findViewById(R.id.lin_main_t3);
        final LinearLayout lin_main_t4 = (LinearLayout) view.findViewById(R.id.lin_main_t4);
        llShowConver.setVisibility(View.VISIBLE);
        lin_main_t1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                CategoryFragment fragment = new CategoryFragment();
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        lin_main_t2.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                BrandListFragment fragment = new BrandListFragment();
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        lin_main_t3.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                ActiveFragment fragment = new ActiveFragment();
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        lin_main_t4.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                if (!CommUtils.isLogin(mContext)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // Request code 156 must match the check in onActivityResult, which opens the
                    // same CommonOrder screen once login returns RESULT_OK.
                    startActivityForResult(intent, 156);
                } else {
                    FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                    CommonOrder commonOrder = new CommonOrder();
                    // The same index of -1 is set in onActivityResult, so both paths open
                    // CommonOrder identically.
                    commonOrder.setCurrentIndex(-1);
                    fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                    fragmentTransaction.add(R.id.main_content, commonOrder);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Wires the copy of the title bar that sits inside the first list row; its share, scanner and
     * search actions repeat those of the outer bar.
     */
    private void showTitleBarInside(View view) {
        View titleBarInside = view.findViewById(R.id.title_bar_inside);
        // Passes both the outer and the inner title bar to HomeListView for its own handling.
        mHomeListView.setTitleBar(mTitleBarOutside, titleBarInside);
        final ImageView imgaeViewShare = (ImageView) view.findViewById(R.id.img_share2);
        final ImageView imageViewScaner = (ImageView) view.findViewById(R.id.img_scaner2);
        imgaeViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isHaveData) {
                    shares();
                }else{
                    getshare();
                }
            }
        });
        imageViewScaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScannerQRCodeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        titleBarInside.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                SearchFragment fragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("hide_footbar", true);
                fragment.setArguments(bundle);
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
    }

    public void showConver(View view) {
        // A fresh dot row is built below, so the enabled-dot index is reset to match its first
        // dot.
        mPrePosition = 0;
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        mConverAdapter = new ConverAdapter();
        mViewPager.setAdapter(mConverAdapter);
        // Dots are 10dp square and each has a 10dp left margin; at a density of 3 that is 30px for
        // both size and gap.
        int pointWH = CommUtils.dp2px(mContext, 10);
        // One dot per banner, with only the first enabled; onPageSelected later moves the enabled
        // state to the dot of the current banner.
        for (int k = 0; k < mListConver.size(); k++) {
            ImageView point = new ImageView(mContext);
            if (k == 0) {
                // 默认选中第一个点
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            point.setBackgroundResource(R.drawable.point_select);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointWH, pointWH);
            params.leftMargin = pointWH;
            point.setLayoutParams(params);
            ll_point.addView(point);
        }
        // startAutoConver creates a new Timer on every call and showConver runs each time row 0 is
        // rebuilt, so the old timer is cancelled first to keep only one running.
        cancleAutoConver();
        startAutoConver();
        // Starts the carousel near the middle of its mConverMax virtual pages so it can be swiped
        // both ways. The start is a multiple of the list size, so it maps to banner 0 and the
        // first dot. With 888 pages and 5 banners: 444 - 444 % 5 = 440, and 440 % 5 = 0. The
        // banner list empty starts at page 0, because the modulo divides by its size.
        int item = mListConver.size() > 0 ? mConverMax / 2 - mConverMax / 2 % mListConver.size() : 0;
        mViewPager.setCurrentItem(item);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Folds the virtual page back onto the banner list; with 5 banners, page 442 gives
                // 442 % 5 = 2, so dot 2 is enabled and the previous dot disabled.
                int realPosition = position % mListConver.size();
                ll_point.getChildAt(mPrePosition).setEnabled(false);
                ll_point.getChildAt(realPosition).setEnabled(true);
                mPrePosition = realPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag stops the timer; when the pager goes idle after that drag the timer
                // restarts, so the next automatic advance comes a full 5 seconds after the user's
                // swipe. Settling alone changes nothing.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                    cancleAutoConver();
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {

                } else if (state == ViewPager.SCROLL_STATE_IDLE && isDragging) {
                    isDragging = false;
                    cancleAutoConver();
                    startAutoConver();
                }
            }
        });
    }

    /**
     * TimerTask runs on the timer's own thread, so the page change is posted through
     * mContext.runOnUiThread, which requires mContext to be an Activity.
     */
    private void startAutoConver() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Advances one virtual page; which banner that page shows is decided
                            // by the modulo in ConverAdapter.instantiateItem.
                            int nextItem = mViewPager.getCurrentItem() + 1;
                            mViewPager.setCurrentItem(nextItem);
                        }
                    });
                }
            }
        };
        mTimer.schedule(timerTask, mConverTimerInterval, mConverTimerInterval);
    }

    /**
     * Setting the field to null after cancel makes repeated calls do nothing and lets
     * startAutoConver create a fresh timer.
     */
    private void cancleAutoConver() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Pull-to-refresh entry point. When banners and activity items are both empty it shows the
     * no-network page without checking the network; otherwise it checks connectivity and either
     * shows that page or calls getIndexData.
     */
    private void againLoadData() {
        boolean checkNetState = mListConver!=null&&mListConver.size()==0&&mListHuoDong!= null&&mListHuoDong.size()==0;
        if(checkNetState){
            CommUtils.makeToast(mContext,getResources().getString(R.string.nonetwork));
            noNetWhen();
        }else {
            // 判断网络连接状态
            if(!NetWorkUtils.checkNetState(getActivity())) {
                CommUtils.makeToast(mContext,getResources().getString(R.string.nonetwork));
                noNetWhen();
            }else{
                getIndexData();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login launched from the fourth entry tile, with request code 156,
        // leads here; the login state is checked again before opening the order screen.
        if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
            if (CommUtils.isLogin(mContext)) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                CommonOrder commonOrder = new CommonOrder();
                commonOrder.setCurrentIndex(-1);
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, commonOrder);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

    }
    /**
     * 获取分享内容
     */
    public void getshare() {
        // Requests the share content. A RetCode of 0 with a non-empty data object stores title,
        // content, url and image; empty data or a non-zero code produce toasts instead, and parse
        // errors and request failures are ignored.
        RequestHelper.getShareUrlByIndex(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    // Jackson's path returns a missing node for an absent key, and asInt on it
                    // gives 0, so a response without RetCode takes the success branch.
                    int retCode = jn.path("RetCode").asInt();
                    errorMessage = jn.path("message").asText();
                    JsonNode data = jn.path("data");
                    if (retCode == 0) {
                        // A text node such as "data":"" is compared by its text and anything else
                        // by its JSON form, so an empty string leads to the else branch instead of
                        // reading the fields.
                        if (!"".equals(data.isTextual() ? data.asText() : data.toString())) {
                            JsonNode jns = om.readTree(data.toString());
                            // 失败以后可能返回"data":""这种形式,因此要判断下非空,
                            // 然后单独解析
                            share_title = jns.path("title").asText();
                            // asText on a missing field returns an empty string, so an absent key
                            // leaves that share field empty rather than failing.
                            share_content = jns.path("content").asText();
                            share_url = jns.path("url").asText();
                            share_img = jns.path("img").asText();
                            // The first successful fetch only stores the fields and sets the flag;
                            // once the flag is set, a later successful fetch, such as the retry
                            // from noNetWhen, also opens the share sheet straight away.
                            if(isHaveData){
                                shares();
                            }
                            isHaveData=true;
                        } else {
                            // An empty data payload is shown as a toast only after share data has
                            // loaded once; before that it is silent.
                            if(isHaveData) {
                                CommUtils.makeToast(mContext, errorMessage);
                            }
                        }
                    } else {
                        // A non-zero RetCode is passed as a number to CommUtils.makeToast.
                        CommUtils.makeToast(mContext, retCode);
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Fills the lists from the database cache and shows them if any banners exist, then always
     * starts the network request. Each cached list replaces the in-memory one only when the cache
     * is non-empty, so existing data is kept otherwise.
     */
    public void getIndexData() {
        try {
            List<Conver> converList = mDaoManager.queryAllConver();
            if (converList != null && converList.size() > 0) {
                mRelNoNetwrok.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                mListConver.clear();
                mListConver.addAll(converList);
            }
            List<Recommend> recommendList = mDaoManager.queryAllRecommend();
            if (recommendList != null && recommendList.size() > 0) {
                mRelNoNetwrok.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                mRecommendList.clear();
                mRecommendList.addAll(recommendList);
            }
            List<HuoDong> hongDoneList = mDaoManager.queryAllHuoDong();
            if (hongDoneList != null && hongDoneList.size() > 0) {
                mListHuoDong.clear();
                mListHuoDong.addAll(hongDoneList);
            }
            List<ThemeModel> themeList = mDaoManager.queryAllTheme();
            if (themeList != null && themeList.size() > 0) {
                mListTheme.clear();
                mListTheme.addAll(themeList);
            }
            List<SpecialRemcommend> specialRemcommendList = mDaoManager.queryAllSpecialRecommend();
            if (specialRemcommendList != null && specialRemcommendList.size() > 0) {
                mListSpecialRemcommend.clear();
                mListSpecialRemcommend.addAll(specialRemcommendList);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        //替换listview
        if (mListConver.size() > 0) {
            // The first data creates and attaches the adapter, and later data only notifies it;
            // each notify rebuilds all five rows, because HomeAdapter inflates every row anew.
            if (mHomeAdapter == null) {
                mHomeAdapter = new HomeAdapter();
                mHomeListView.setAdapter(mHomeAdapter);
            } else {
                mHomeAdapter.notifyDataSetChanged();
            }
        }else{
            // With no banners yet, message 205 reloads after 3000 ms, and each reload sends it
            // again while the list stays empty; the loop ends once banners arrive or noNetWhen or
            // onDestroyView clear the messages.
            mHandler.sendEmptyMessageDelayed(205, 3*1000);
        }


        RequestHelper.getIndexData(mContext, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress view is raised only when no banners are on screen; with cached
                // content visible the request runs without it.
                if (mListConver.size() == 0) {
                    mProgressLayoutView.increaseProgressRef();
                }
            }
            @Override
            public void onSuccess(String response) {
                try {
                    mRelNoNetwrok.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.path("RetCode").asInt();

                    // findValue searches the whole response tree and returns null when the key is
                    // absent, so a missing value becomes an empty string and createCommit shows
                    // nothing.
                    String goodsday =  jn.findValue("goodsday") != null ? jn.findValue("goodsday").asText() : "";
                    String    currentday = jn.findValue("currentday") != null ? jn.findValue("currentday").asText() : "";

                    // The notice check runs before RetCode is looked at, so it depends only on the
                    // two values being present anywhere in the response.
                    createCommit(goodsday,currentday);

                    if (retCode == 0) {
                        JsonNode itemsJn = jn.path("data");
                        JsonNode jsnode_cover = itemsJn.path("cover");
                        // Each section is parsed before its list is cleared, so a parse error
                        // jumps to the catch with earlier sections already replaced and this and
                        // later sections unchanged.
                        List<Conver> converList = om.readValue(jsnode_cover.toString(), new TypeReference<List<Conver>>() {
                        });
                        mListConver.clear();
                        mListConver.addAll(converList);
                        List<Recommend> recommendList = om.readValue(itemsJn.path("tuijian").toString(), new TypeReference<List<Recommend>>() {
                        });
                        mRecommendList.clear();
                        mRecommendList.addAll(recommendList);
                        List<HuoDong> huoDongList = om.readValue(itemsJn.path("huodong").toString(), new TypeReference<List<HuoDong>>() {
                        });
                        mListHuoDong.clear();
                        mListHuoDong.addAll(huoDongList);
                        List<ThemeModel> themeModels = om.readValue(itemsJn.path("theme").toString(), new TypeReference<List<ThemeModel>>() {
                        });
                        mListTheme.clear();
                        mListTheme.addAll(themeModels);

                        JsonNode jsnode_tbtj = itemsJn.path("tbtuijian");
                        mListSpecialRemcommend.clear();
                        // This list is reassigned rather than refilled; GoodsObjAdapter and
                        // specialRemcommendA read the field each time, so they see the new list.
                        mListSpecialRemcommend = ((List<SpecialRemcommend>) om.readValue(jsnode_tbtj.toString(), new TypeReference<List<SpecialRemcommend>>() {
                        }));
                        // Rebinding happens only when RetCode is 0; on any other code the lists
                        // and screen keep their previous content.
                        if (mHomeAdapter == null) {
                            mHomeAdapter = new HomeAdapter();
                            mHomeListView.setAdapter(mHomeAdapter);
                        } else {
                            mHomeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CommUtils.makeToast(mContext, retCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request shows the no-network page when the device is offline, or when
                // it is online but there are neither banners nor activity items to display.
                boolean checkNetState = NetWorkUtils.checkNetState(getActivity());
                if(!checkNetState) {
                    CommUtils.makeToast(mContext,getResources().getString(R.string.nonetwork));
                    noNetWhen();
                }else{
                    boolean isheck = mListConver!=null&&mListConver.size()==0&&mListHuoDong!= null&&mListHuoDong.size()==0;
                    if(isheck){
                        noNetWhen();
                    }
                }
            }
            @Override
            public void onFinish() {
                // Persists only when banners exist, so an empty or failed response never wipes the
                // cache. The lists are copied because the worker thread writes them while the main
                // thread may clear and refill the fields.
                if(mListConver.size()>0){
                    final List<Conver> converCopy = new ArrayList<Conver>(mListConver);
                    final List<Recommend> recommendCopy = new ArrayList<Recommend>(mRecommendList);
                    final List<ThemeModel> themeCopy = new ArrayList<ThemeModel>(mListTheme);
                    final List<HuoDong> huoDongCopy = new ArrayList<HuoDong>(mListHuoDong);
                    final List<SpecialRemcommend> specialCopy = new ArrayList<SpecialRemcommend>(mListSpecialRemcommend);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each table is deleted and then refilled in turn; an exception
                                // stops at that point, leaving the tables after it unchanged.
                                mDaoManager.deleteAllConver();
                                mDaoManager.addConver(converCopy);
                                mDaoManager.deleteAllRecommend();
                                mDaoManager.addRecommend(recommendCopy);
                                mDaoManager.deleteAllTheme();
                                mDaoManager.addTheme(themeCopy);
                                mDaoManager.deleteAllHuoDong();
                                mDaoManager.addHuoDong(huoDongCopy);
                                mDaoManager.deleteAllSpecialRecommend();
                                mDaoManager.addSpecialRecommend(specialCopy);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }
    /**
     * Column containers of the waterfall, rebuilt by specialRemcommendA and indexed by column
     * number in addBitMapToImage.
     */
    ArrayList<LinearLayout> mLinearLayouts = new ArrayList<LinearLayout>();


    /**
     * Shows the notice dialog only when both values are non-blank and the currentday stored under
     * comimit_word_time is absent or different. If the stored value equals currentday nothing
     * appears, so the notice shows once per new currentday.
     */
    private void createCommit(final String goodsday, final String currentday) {
        if(StringUtil.isNotBlank(goodsday)&&StringUtil.isNotBlank(currentday)){

            if(mSharedPreferences.
                    getString("comimit_word_time", null)==null){
                createDialog( goodsday, currentday);
            }else if(!mSharedPreferences.
                    getString("comimit_word_time", "").equals(currentday)){
                createDialog( goodsday, currentday);
            }

        }
    }
        /**
         * Binds the theme grid to mListTheme, or hides the section when it is empty; the adapter
         * holds the same list object, which getIndexData refills in place.
         */
        private void theme(View view) {
        View linear_mogou_theme = view.findViewById(R.id.linear_mogou_zt);
        CustomGridView gridViewTheme = (CustomGridView) view.findViewById(R.id.grid_mogou_zt);
        if (mListTheme != null && mListTheme.size() > 0) {
            ThemeAdapter themeAdapter = new ThemeAdapter(mListTheme);
            gridViewTheme.setAdapter(themeAdapter);
            gridViewTheme.setFocusable(false);
            gridViewTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads from mListTheme at the clicked position, the same list the grid
                    // adapter was built from, so indexes line up.
                    ThemeModel themeModel = mListTheme.get(position);
                    onThemedClick(themeModel);
                }
            });
            linear_mogou_theme.setVisibility(View.VISIBLE);
        } else {
            linear_mogou_theme.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the activity section header to ActiveFragment and binds the activity list, or hides
     * the list section when there are no activity items.
     */
    private void huodong(View view) {
        View linear_mogou_hd = view.findViewById(R.id.linear_mogou_hd);
        RelativeLayout huodongrel = (RelativeLayout) view.findViewById(R.id.huodongrel);
        BounceListView listViewActive = (BounceListView) view.findViewById(R.id.listview_mogou_huodong);
        huodongrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                ActiveFragment fragment = new ActiveFragment();
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, fragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        if (mListHuoDong != null && mListHuoDong.size() > 0) {
            HuoDongImagesAdapter activeAdapter = new HuoDongImagesAdapter(mContext);
            listViewActive.setAdapter(activeAdapter);
            linear_mogou_hd.setVisibility(View.VISIBLE);
            listViewActive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An activity tap is converted into a Conver by setConver and routed like a
                    // banner tap.
                    HuoDong huoDong = mListHuoDong.get(position);
                    setConver(huoDong);
                }
            });
        } else {
            linear_mogou_hd.setVisibility(View.GONE);
        }
    }

    /**
     * Lays out every recommendation in one horizontal row sized for three items per screen width,
     * or hides the section when there are none.
     */
    private void recommend(View view) {
        if (mRecommendList != null && mRecommendList.size() > 0) {
            int size = mRecommendList.size();
            int w = CommUtils.getDeviceWidth(mContext);
            int columns = 3;
            int spacingWidth = CommUtils.dp2px(mContext, 1);
            // With a 1080px screen and 1dp = 3px: itemWidth = (1080 - 3 * 2) / 3 = 358, and 5
            // items give a grid width of 358 * 5 + 4 * 3 = 1802px.
            int itemWidth = (int) ((w - spacingWidth * (columns - 1)) / columns);
            int gridviewWidth = (int) (itemWidth * size + (size - 1) * spacingWidth);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.FILL_PARENT);
            GridView gridView = (GridView) view.findViewById(R.id.grid);
            gridView.setLayoutParams(params);
            gridView.setColumnWidth(itemWidth);
            gridView.setHorizontalSpacing(spacingWidth);
            gridView.setStretchMode(GridView.NO_STRETCH);
            // Setting the column count to the item count keeps all items in a single row, which is
            // why the grid width is computed from every item.
            gridView.setNumColumns(size);
            mRecommendAdapter = new RecommendAdapter(mRecommendList, itemWidth);
            gridView.setAdapter(mRecommendAdapter);
            //滑动条是否显示
            view.findViewById(R.id.view5).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lin_mogou_tj).setVisibility(View.VISIBLE);
            view.findViewById(R.id.listview_mogou_tj).setVisibility(View.VISIBLE);
        } else {
            //滑动条是否显示
            view.findViewById(R.id.view5).setVisibility(View.GONE);
            view.findViewById(R.id.lin_mogou_tj).setVisibility(View.GONE);
            view.findViewById(R.id.listview_mogou_tj).setVisibility(View.GONE);
        }
    }

    /**
     * Builds mColumn vertical column layouts inside waterfall_container and deals the items into
     * them round-robin; with no items it leaves the container untouched.
     */
    private void specialRemcommendA(View view) {
        if (mListSpecialRemcommend != null && mListSpecialRemcommend.size() > 0) {
            mLinearLayouts.clear();
            LinearLayout waterfall_container = (LinearLayout) view.findViewById(R.id.waterfall_container);
            for (int i = 0; i < mColumn; i++) {
                LinearLayout layout = new LinearLayout(mContext);
                // With a 1080px screen, 2 columns and 1dp = 3px: 1080 / 2 - 6 = 534px per column,
                // with a 1dp margin on each column's inner side.
                int item_width = ((CommUtils.getDeviceWidth(mContext) / mColumn) - CommUtils.dp2px(mContext, 2));
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(item_width, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    itemParam.setMargins(0, 0, CommUtils.dp2px(mContext, 1), 0);
                } else if (i == 1) {
                    itemParam.setMargins(CommUtils.dp2px(mContext, 1), 0, 0, 0);
                }
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(itemParam);
                mLinearLayouts.add(layout);
                waterfall_container.addView(layout);
            }
            int j = 0;
            int count = mListSpecialRemcommend.size();
            // Items go to columns in turn: with 5 items and 2 columns the columns are 0, 1, 0, 1,
            // 0, so column 0 gets three items.
            for (int c = 0; c < count; c++) {
                addBitMapToImage(j, c, mListSpecialRemcommend.get(c));
                j++;
                if (j >= mColumn) {
                    j = 0;
                }
            }
        }
    }

    /**
     * Inflates one waterfall card, sizes its image to the column width keeping the image's aspect
     * ratio, and adds it to column j; tapping the card opens the goods detail through onTJClick.
     */
    private void addBitMapToImage(int j, int i, SpecialRemcommend model) {
        View view = mLayoutInflater.inflate(R.layout.vertical_listview_waterfall_flow_item, null);
        int item_width = ((CommUtils.getDeviceWidth(mContext) / mColumn) - CommUtils.dp2px(mContext, 2));
        ImageView imageView = (ImageView) view.findViewById(R.id.pbl_image);
        String url = model.getImg_url();
        TextView txtprice = (TextView) view.findViewById(R.id.txtprice);
        txtprice.setText("￥" + model.getPrice());

        TextView txtprice1 = (TextView) view.findViewById(R.id.txttitle);
        txtprice1.setText(model.getTitle());

        if (model.getImg_width() > 0) {
            // Scales the stored image height to the column width with integer division: a 600x800
            // image in a 534px column gets 800 * 534 / 600 = 712px. Zero width skips this to avoid
            // dividing by zero.
            int imgHeigh = (model.getImg_height() * item_width) / model.getImg_width();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(item_width, imgHeigh);
            imageView.setLayoutParams(layoutParams);
        }
        imageView.setTag(url);
        ImageLoaderUtil.loadNetImage(url, imageView);
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.lin);
        lin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                onTJClick(model, null);
            }
        });
        mLinearLayouts.get(j).addView(view);
    }

    private void createDialog(final String goodsDay, final String currentday) {
        final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
        // The dialog is given a view before show and then its window content is replaced with the
        // same layout; the lookups below read from the layout set on the window.
        dlg.setView(mLayoutInflater.inflate(R.layout.goods_day,null));
        dlg.show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.goods_day);
        WindowManager.LayoutParams layparam = window.getAttributes();
        // The dialog window is stretched to the full display width.
        layparam.width = mContext.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(layparam);
        TextView commitContent = (TextView) window.findViewById(R.id.commitContent);
        commitContent.setText(goodsDay);
        ImageView ivKnow = (ImageView) window.findViewById(R.id.ivKnow);
        ivKnow.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing currentday makes createCommit skip the dialog until the server sends a
                // different currentday; commit writes the value synchronously.
                mSharedPreferences.edit().putString("comimit_word_time", currentday).commit();
                dlg.dismiss();
            }
        });

    }


    /**
     * banner・发现点击回调
     * @param conver
     */
    public void onSelectedClick(Conver conver) {
        // A null url or the literal text "null" both become an empty string before being passed to
        // the web view fragment.
        String url = "";
        if(conver.getUrl() != null){
            if(conver.getUrl().toString().equals("null")){
                url = "";
            }else{
                url = conver.getUrl().toString();
            }
        }
        // Routes by type: 1 opens a web view with the url, 2 a goods list for this banner, 3 a
        // topic detail by topic_id; any other type does nothing.
        if (conver.getType() == 1) {//跳转到webview->url
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            WebviewFragment fragment = new WebviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
            // Types 1 and 2 also send this broadcast with no_animation set to true; type 3 sends
            // none.
            Intent intent = new Intent("com.siren.siren.hide.foot.bar");
            intent.putExtra("no_animation", true);
            mContext.sendBroadcast(intent);
        } else if (conver.getType() == 2) {//跳转到主题商品列表
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            GoodsListFragment fragment = new GoodsListFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("hide_footbar", true);
            bundle.putString("topic", "conver");
            bundle.putSerializable("conver", conver);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
            Intent intent = new Intent("com.siren.siren.hide.foot.bar");
            intent.putExtra("no_animation", true);
            mContext.sendBroadcast(intent);
        } else if (conver.getType() == 3) {// 跳转到专题商品列表
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            TopicGoodsDetailFragment topicGoodsFragment = new TopicGoodsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("topic_id", conver.getTopic_id());
            topicGoodsFragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 专题回调
     * @param conver
     */
    public void onThemedClick(ThemeModel conver) {
        // The type is turned into a string and compared with "1", "2" and "3", following the same
        // routing as onSelectedClick but passing the theme under the "theme" key.
        String type = String.valueOf(conver.getType());
        String url = conver.getUrl();
        if ("1".equals(type)) {//跳转到webview->url
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            WebviewFragment fragment = new WebviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
            Intent intent = new Intent("com.siren.siren.hide.foot.bar");
            intent.putExtra("no_animation", true);
            mContext.sendBroadcast(intent);
        } else if ("2".equals(type)) {//跳转到主题商品列表
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            GoodsListFragment fragment = new GoodsListFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("hide_footbar", true);
            bundle.putString("topic", "theme");
            bundle.putSerializable("theme", conver);
            fragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
            Intent intent = new Intent("com.siren.siren.hide.foot.bar");
            intent.putExtra("no_animation", true);
            mContext.sendBroadcast(intent);
        } else if ("3".equals(type)) {//跳转到专题商品列表
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            TopicGoodsDetailFragment topicGoodsFragment = new TopicGoodsDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("topic_id", conver.getTopic_id());
            topicGoodsFragment.setArguments(bundle);
            fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
            fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 推荐点击回调
     * @param specialRemcommend
     * @param recommend
     */
    public void onTJClick(SpecialRemcommend specialRemcommend, Recommend recommend) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
        Bundle bundle = new Bundle();
        // When both arguments are given the recommendation's product id wins; when both are null
        // no goodsid is put in the bundle.
        if (recommend != null) {
            bundle.putString("goodsid", recommend.getProduc_id());
        } else if (specialRemcommend != null) {
            bundle.putString("goodsid", specialRemcommend.getProduc_id());
        }
        bundle.putBoolean("hide_footbar", true);
        topicGoodsFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
        fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Unlike the banner and theme routes, this broadcast carries the hide_footbar extra
        // instead of no_animation.
        Intent intent = new Intent("com.siren.siren.hide.foot.bar");
        intent.putExtra("hide_footbar", true);
        mContext.sendBroadcast(intent);
    }

    /**
     * Serves the five home sections as list rows; each row's content comes from one of the shared
     * lists.
     */
    private class HomeAdapter extends BaseAdapter {

        public HomeAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Fixed at five rows; a section with no data still has its row and hides its own
            // content.
            return 5;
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
            // convertView is ignored and each row is inflated anew, so every redraw of row 0
            // rebuilds the dots and restarts the carousel timer, and every redraw of row 4
            // rebuilds the waterfall columns.
            if (position == 0) {
                convertView = mLayoutInflater.inflate(R.layout.home_item, null, false);
                LogUtil.i("position", "=====position=" + (position + 1));
                showTitleBarInside(convertView);
                showConver(convertView);
                showOnlySellGenuineGoods(convertView);
            } else if (position == 1) {
                LogUtil.i("position", "=====position=" + (position + 1));
                convertView = mLayoutInflater.inflate(R.layout.home_tj, null, false);
                recommend(convertView);
            } else if (position == 2) {
                convertView = mLayoutInflater.inflate(R.layout.home_active, null, false);
                LogUtil.i("position", "=====position=" + (position + 1));
                huodong(convertView);
            } else if (position == 3) {
                LogUtil.i("position", "=====position=" + (position + 1));
                convertView = mLayoutInflater.inflate(R.layout.home_theme, null, false);
                theme(convertView);
            } else if (position == 4) {
                LogUtil.i("position", "=====position=" + (position + 1));
                convertView = mLayoutInflater.inflate(R.layout.home_tbtj, null, false);
                specialRemcommendA(convertView);
            }
            return convertView;
        }
    }

    /**
     * List adapter over mListSpecialRemcommend with view holders; unlike the waterfall it sizes
     * images to the full column width without the 2dp reduction.
     */
    private class GoodsObjAdapter extends BaseAdapter {
        public GoodsObjAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mListSpecialRemcommend.size();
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
                convertView = mLayoutInflater.inflate(R.layout.vertical_listview_waterfall_flow_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.pbl_image);
                holder.txtprice = (TextView) convertView.findViewById(R.id.txtprice);
                holder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            final SpecialRemcommend model = mListSpecialRemcommend.get(position);
            String url = model.getImg_url();
            holder.txtprice.setText("￥" + model.getPrice());
            holder.txttitle.setText(model.getTitle());

            int itemWidth = CommUtils.getDeviceWidth(mContext) / mColumn;
            if (model.getImg_width() > 0) {
                // Same aspect-ratio scaling as the waterfall, skipped when the stored width is
                // zero.
                int imgHeigh = (model.getImg_height() * itemWidth) / model.getImg_width();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, imgHeigh);
                holder.imageView.setLayoutParams(params);
            }
            ImageLoaderUtil.loadNetImage(url, holder.imageView);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTJClick(model, null);
                }
            });
            return convertView;
        }

        private class GViewHolder {
            ImageView imageView;
            ScaleImageView picView;
            TextView txtprice;
            TextView txttitle;
        }
    }

    /**
     * Adapter for the horizontal recommendation row; itemWidth comes from recommend so every cell
     * matches the grid's column width.
     */
    private class RecommendAdapter extends BaseAdapter {
        private List<Recommend> images = null;
        private int itemWidth;

        public RecommendAdapter(List<Recommend> ls_tuijian, int itemWidth) {
            images = ls_tuijian;
            this.itemWidth = itemWidth;
        }

        @Override
        public int getCount() {
            return images.size();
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
            ViewHolder holder;
            // View holder reuse: views are looked up once per inflated cell and then read back
            // from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.horizontal_listview_item, (ViewGroup) null, false);
                holder = new ViewHolder();
                holder.imagesView = (ImageView) convertView.findViewById(R.id.vp_image);
                holder.txtprice = (TextView) convertView.findViewById(R.id.txtprice);
                holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
                holder.txttitles = (TextView) convertView.findViewById(R.id.txttitles);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Recommend model = images.get(position);
            holder.txtprice.setText("￥" + model.getPrice());
            holder.txttitles.setBackgroundResource(R.color.transparent);
            // Titles are drawn in white over a transparent background.
            holder.txttitles.setTextColor(getResources().getColor(R.color.white));
            String titles = model.getTitle().toString().trim();
            holder.txttitles.setText(titles);

            if (model.getImg_width() > 0) {
                // Scales the image height to itemWidth; a 400x500 image in a 358px cell gets 358 *
                // 500 / 400 = 447px.
                int imgHeigh = (itemWidth * model.getImg_height()) / model.getImg_width();
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(itemWidth, imgHeigh);
                holder.imagesView.setLayoutParams(rl);
            }
            ImageLoaderUtil.loadNetImage(model.getImg_url(), holder.imagesView);
            holder.lin.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    onTJClick(null, model);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            ImageView imagesView;
            TextView txtprice;
            TextView txttitles;
            LinearLayout lin;
        }
    }


    /**
     * Adapter for the activity list, reading mListHuoDong directly on each call; the context is
     * kept as the application context.
     */
    public class HuoDongImagesAdapter extends BaseAdapter {
        private Context context = null;

        public HuoDongImagesAdapter(Context context) {
            super();
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mListHuoDong.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.vertical_listview_item, (ViewGroup) null, false);
                holder = new ViewHolder();
                holder.imagesView = (ImageView) convertView.findViewById(R.id.vp_image);
                holder.view_white = convertView.findViewById(R.id.view_white);
                holder.lin = convertView.findViewById(R.id.lin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HuoDong conver = mListHuoDong.get(position);
            String ulr = mListHuoDong.get(position).getImg_url();
            if (conver.getImg_width() > 0) {
                // Activity images span the full device width from ConstantsField; at 1080px a
                // 750x300 image gets 1080 * 300 / 750 = 432px.
                int imgHeigh = (ConstantsField.devicePixelsWidth * conver.getImg_height()) / conver.getImg_width();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ConstantsField.devicePixelsWidth, imgHeigh);
                holder.imagesView.setLayoutParams(layoutParams);
            }

            ImageLoaderUtil.loadNetImage(ulr, holder.imagesView);
            // view_white is shown on every row except the first, so the first row has nothing
            // before its image.
            if (position > 0) {
                holder.view_white.setVisibility(View.VISIBLE);
            } else {
                holder.view_white.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imagesView;
            View lin, view_white;
        }
    }

    /**
     * Adapter for the theme grid; every cell gets the same column width computed once in the
     * constructor.
     */
    private class ThemeAdapter extends BaseAdapter {
        private List<ThemeModel> images = null;
        private int columnWidth;

        public ThemeAdapter(List<ThemeModel> ls_huodong) {
            images = ls_huodong;
            // Two columns sharing a 2dp reduction: with 1080px and 1dp = 3px, (1080 - 6) / 2 =
            // 537px.
            columnWidth = (ConstantsField.devicePixelsWidth - CommUtils.dp2px(mContext, 2)) / 2;
        }

        @Override
        public int getCount() {
            return images.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.vertical_gridview_items, null, false);
                holder = new ViewHolder();
                holder.imagesView = (ImageView) convertView.findViewById(R.id.vp_image);
                holder.lin = (LinearLayout) convertView.findViewById(R.id.lin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ThemeModel model = images.get(position);
            if (model.getImg_width() > 0) {
                int imgHeigh = (columnWidth * model.getImg_height()) / model.getImg_width();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, imgHeigh);
                holder.imagesView.setLayoutParams(layoutParams);
            }
            // Theme cells load their image from getImg, not getImg_url.
            ImageLoaderUtil.loadNetImage(images.get(position).getImg(), holder.imagesView);
            return convertView;
        }

        private class ViewHolder {
            ImageView imagesView;
            LinearLayout lin;
        }
    }

    /**
     * Pager adapter for the banner carousel; each virtual page is inflated fresh and removed again
     * in destroyItem.
     */
    private class ConverAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Virtual position folded onto the banner list, which getCount keeps non-empty
            // whenever pages exist.
            int realPosition = position % mListConver.size();
            View view = mLayoutInflater.inflate(R.layout.topic_obj, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.coverimg);
            final Conver conver = mListConver.get(realPosition);
            if (conver.getImg_width() > 0) {
                int imgHeigh = (ConstantsField.devicePixelsWidth * conver.getImg_height()) / conver.getImg_width();
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ConstantsField.devicePixelsWidth, imgHeigh);
                image.setLayoutParams(rl);
                // The ViewPager gets the same size as the banner image, so the pager height
                // follows whichever banner page was instantiated most recently.
                mViewPager.setLayoutParams(rl);
            }
            ImageLoaderUtil.loadNetImage(conver.getImg_url(), image);
            view.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    onSelectedClick(conver);
                }
            });
            // The inflated view itself is returned as the page key, which is what the identity
            // check in isViewFromObject expects.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reports a fixed large page count instead of the list size so the banner appears to
            // loop, or none while the list is empty. instantiateItem folds each virtual position
            // back onto the list with a modulo.
            return mListConver.size() > 0 ? mConverMax : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
