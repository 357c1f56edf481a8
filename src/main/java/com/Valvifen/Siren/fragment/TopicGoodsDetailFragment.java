/*
 * Shows one topic's products as a list under a header image whose height follows the topic image's
 * aspect ratio, and lets the user share the topic, open a product, or favorite a product. On view
 * creation the topic_id argument is read; if online, loadDataFromServer fetches the topic, fills
 * mTopicDetails and hands the comma-joined product ids to checkZiTj, which merges promotion fields
 * and, in its onFinish, refreshes the adapter and loads the header image. Each request raises a
 * progress counter before sending and lowers the same counter in onFinish. A favorite tap while
 * logged out starts the login screen, and onActivityResult retries the tap with the item and views
 * saved at click time.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.TopicDetail;
import com.Valvifen.Siren.Models.ZiTi;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ConstantsField;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.ShareUtils;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.StringUtils;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PLA_AbsListView;
import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.XListView2;

/**
 * Fragment whose rows come from mTopicDetails, which the inner adapter reads directly, so every
 * change to that list must be followed by notifyDataSetChanged before the list shows it.
 */
public class TopicGoodsDetailFragment extends BaseFragment {

    private XListView2 mListView = null;
    private TopicDetailAdapter mTopicDetailAdapter = null;
    private ArrayList<TopicDetail> mTopicDetails = new ArrayList<TopicDetail>();
    private TextView blankView = null;
    private ProgressLayoutView mProgressLayoutView = null;
    private LinearLayout mCartView = null;
    /**
     * Holds the last "message" text from the share response, shown as a toast when share data is
     * empty.
     */
    private String errorMessage = "-1";
    /**
     * The four share fields are filled by shareByGoodsList and reused for every later share while
     * isHaveData is true.
     */
    private String share_title = "";
    private String share_content = "";
    private String share_url = "";
    private String share_img = "";
    /**
     * Copy of topic_id, sent as the search content when asking the server for a share link.
     */
    private String words = "";
    /**
     * Becomes true once share data has been fetched; from then on the cart button calls shares
     * directly instead of requesting again.
     */
    private boolean isHaveData = false;
    private RelativeLayout mRelNoNetwrok;
    private  String topic_id;
    private ImageView mTopImage;
    /**
     * mTopicDetail, mIsfavoriteView and mLikenumView are set by a favorite tap so the toggle can
     * be repeated from onActivityResult after a login.
     */
    private ImageView mIsfavoriteView;
    private TextView mLikenumView;
    private TopicDetail mTopicDetail;
    private TextView title;
    /**
     * mImageTitle and mImageUrl come from the topic detail response; mImageUrl is the header image
     * and the fallback share image.
     */
    private String mImageTitle;
    private String mImageUrl;
    /**
     * Header view added to the list; its size is reset from the topic image ratio once data
     * arrives.
     */
    private View mHeadView;
    private RelativeLayout rebackground;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is the field inherited from BaseFragment; every findViewById in this class reads
        // it, so it must be assigned here.
        mView = inflater.inflate(R.layout.fragment_topic_detail, container,false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment has to be created with an arguments Bundle holding "topic_id"; without
        // arguments getArguments returns null and this line throws.
        topic_id = getArguments().getString("topic_id");
        words = topic_id;
        // initView has to run before the network check, because both noNetWhen and
        // loadDataFromServer use views it looks up.
        initView();
        if(!NetWorkUtils.checkNetState(mContext)){

            noNetWhen();
        }else{
            mRelNoNetwrok.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // (true, true) uses the full-screen progress counter and clears the list before
            // filling it.
            loadDataFromServer(true, true);
        }

    }

    /**
     * Public entry to the share flow; always asks the server, unlike the cart button, which reuses
     * cached share data.
     */
    public void getshare() {
        shareByGoodsList();
    }

    /*通过传入的搜索内容分享-id*/
    private void shareByGoodsList() {
        // Raised here and lowered in onFinish, which runs after both success and failure, so the
        // counter stays balanced.
        mProgressLayoutView.increaseProgressRef();

        RequestHelper.getShareUrlByGoodsTopicList(mContext, words, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    // path never returns null, so a response without RetCode reads as 0 and takes
                    // the success branch.
                    int retCode = jn.path("RetCode").asInt();
                    errorMessage = jn.path("message").asText();
                    JsonNode data = jn.path("data");

                    if (retCode == 0) {

                        // data may arrive as a text node or as an object; text is compared by its
                        // value and an object by its JSON text, and only a non-empty result counts
                        // as share data.
                        if(!"".equals(data.isTextual() ? data.asText() : data.toString())){

                            JsonNode jns = om.readTree(data.toString());

                            share_title = jns.path("title").asText();
                            share_content = jns.path("content").asText();
                            share_url = jns.path("url").asText();
                            share_img = jns.path("img").asText();
                            // The flag is set before shares runs, so later cart taps skip the
                            // request.
                            isHaveData = true;

                            shares();
                        } else {

                            if (isHaveData){
                                CommUtils.makeToast(mContext, errorMessage);
                            }
                        }

                    } else {
                        // On a non-zero code the numeric code itself is passed to the toast
                        // helper.
                        CommUtils.makeToast(mContext, retCode);
                    }

                } catch ( Exception e ) {

                }

            }

            @Override
            public void onFailure(Throwable error) {
            }

            @Override
            public void onFinish() {
                // Runs whether parsing succeeded, threw or the request failed, releasing the
                // counter raised at the start.
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }

    private void shares() {
        // When the server gives no image, the topic icon is used; mImageUrl stays null until the
        // topic detail has loaded.
        if (StringUtil.isEmpty(share_img)){
            share_img=mImageUrl;
        }
        ImageView imageView = (ImageView)   mView.findViewById(R.id.iv_down_image);

        // The share call receives the progress view as well, alongside the collected title, image,
        // link and text.
        ShareUtils.share(imageView, mProgressLayoutView,mContext, share_title, share_img,share_url,share_content);

    }


    /**
     * Shows the no-network panel in place of the list and binds the retry button to the same
     * first-load request as onViewCreated.
     */
    private void noNetWhen() {


        mRelNoNetwrok.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // While still offline a tap does nothing and the panel stays visible.
                if (!NetWorkUtils.checkNetState(mContext)) {

                } else {
                    mRelNoNetwrok.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    loadDataFromServer(true, true);
                }
            }
        });
    }

    /**
     * Looks up all views, configures the list and attaches the click handlers; called once from
     * onViewCreated before any request is made.
     */
    private void initView() {


        mRelNoNetwrok = (RelativeLayout)mView.findViewById( R.id.rlNoNetwrok);
        mCartView = (LinearLayout)mView.findViewById(R.id.cart);
        blankView = (TextView)mView.findViewById(R.id.blank);
        mProgressLayoutView = (ProgressLayoutView)mView.findViewById(R.id.progress_layout);
        LinearLayout backView = (LinearLayout)mView.findViewById(R.id.back);
        mListView = (XListView2)mView.findViewById(R.id.goods_obj_list);
        mTopImage = (ImageView)mView.findViewById(R.id.top_image);
        mHeadView = mView.findViewById(R.id.topicRl);

        mListView.addHeaderView(mHeadView);
        // Both pull gestures are switched off; content comes from the calls in onViewCreated and
        // the retry button.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        rebackground = (RelativeLayout) mView.findViewById(R.id.rebackground);
        // The container background is forced to opaque white in code.
        rebackground.setBackgroundColor(Color.parseColor("#ffffff"));

        title = (TextView)mView.findViewById(R.id.tvTitle);
        mCartView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                // shareByGoodsList calls shares itself after a successful response, so both
                // branches end in a share.
                if (isHaveData){
                    shares();
                }else {
                    getshare();//向后台获取
                }

            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handled by removing the topmost fragment rather than by the system back
                // stack.
                detach();
            }
        });

        mTopicDetailAdapter = new TopicDetailAdapter(mContext);
        mListView.setAdapter(mTopicDetailAdapter);

        mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // The product page is added on top with add, not replace, so this fragment stays
                // underneath and is shown again when the product page is removed.
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                GoodsDetailFragment topicGoodsFragment = new GoodsDetailFragment();
                Bundle bundle = new Bundle();
                // The id is read from mTopicDetails at the click position, and the new page
                // receives it as a string under "goodsid".
                bundle.putString("goodsid",String.valueOf(mTopicDetails.get(position).getId()));
                bundle.putBoolean("hide_footbar",true);
                topicGoodsFragment.setArguments(bundle);

                // Per setCustomAnimations the four resources are enter, exit, pop-enter and
                // pop-exit, in that order.
                fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
                        R.anim.out_from_left,
                        R.anim.in_from_left,
                        R.anim.in_from_right);
                fragmentTransaction.add(R.id.main_content, topicGoodsFragment);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state; the change is then not kept if that state is restored.
                fragmentTransaction.commitAllowingStateLoss();
                // Broadcast so that a receiver elsewhere in the app can hide the footer bar while
                // the product page is shown.
                Intent intent = new Intent("com.siren.siren.hide.foot.bar");
                intent.putExtra("hide_footbar",true);
                mContext.sendBroadcast(intent);
            }
        });
        // Default empty-state text; replaced by the server's message when a response has no
        // product list.
        blankView.setText("没有专题数据");
        mListView.setXListViewListener(new XListView2.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh uses the small progress counter (isFirst false) but still clears the
                // list and stops the refresh animation (isHeader true).
                loadDataFromServer(false,true);
            }

            @Override
            public void onLoadMore() {
            }
        });

    }

    /**
     * Pops the topmost fragment by hand: it detaches the last entry of getFragments, drops null
     * entries, falls back to a new HomeFragment when none remain, and broadcasts that the footer
     * bar should reappear without animation.
     */
    protected void detach() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The last entry is treated as the fragment on top; the list must not be empty here.
        Fragment fragment = fragments.get(fragments.size() - 1);
        fragmentTransaction.detach(fragment);
        fragments.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // The walk goes from the end so that removing index k does not shift entries still to be
        // visited.
        for (int k = fragments.size() - 1; k >= 0; k --) {
            if (fragments.get(k) == null) {
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragments.remove(k);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        // With no fragments left main_content would be empty, so the home screen is added.
        if (fragments.size() == 0) {
            fragmentTransaction = mFragmentManager.beginTransaction();
            HomeFragment homeFragment = new HomeFragment();

            fragmentTransaction.add(R.id.main_content, homeFragment);
            fragmentTransaction.commitAllowingStateLoss();


        }

        Intent intent = new Intent("com.siren.siren.show.foot.bar");
        intent.putExtra("no_animation",true);
        mContext.sendBroadcast(intent);
    }

    /**
     * isFirst picks which progress counter is raised here and lowered in onFinish (full progress
     * vs. layout progress); isHeader decides whether existing rows are cleared before the new ones
     * are appended and whether the refresh animation is stopped at the end.
     */
    private void loadDataFromServer(final boolean isFirst,final boolean isHeader) {
        if (isFirst) {
            mProgressLayoutView.increaseProgressRef();
        } else {
            mProgressLayoutView.increaseProgressLayoutRef();
        }
        RequestHelper.getTopicDetail(mContext,topic_id, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    // findValue searches the whole tree depth-first and returns null when the key
                    // is absent, so a missing RetCode, title or size key throws here and the catch
                    // below leaves the screen as it was.
                    int retCode = jn.findValue("RetCode").asInt();
                    if(retCode==0){
                        JsonNode itemsJn = jn.findValue("pro_list");
                        if(itemsJn!=null && !itemsJn.toString().equals("")){
                            // The pro_list array maps straight onto TopicDetail objects through
                            // Jackson.
                            TopicDetail[] resultArray = om.readValue(itemsJn.toString(),TopicDetail[].class);
                            mImageTitle = jn.findValue("title").asText();
                            title.setText(mImageTitle);
                            mImageUrl = jn.findValue("topic_icon").asText();
                            int img_widht = jn.findValue("img_width").asInt();
                            int img_heigh = jn.findValue("img_height").asInt();
                            // With a zero width the header keeps its layout size. Otherwise the
                            // height keeps the image ratio at full screen width, e.g. width 1080
                            // and a 750×500 image give 1080*500/750 = 720 px.
                            if (img_widht != 0){
                                int imgHeigh = (int)((ConstantsField.devicePixelsWidth * img_heigh)/img_widht);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                        ConstantsField.devicePixelsWidth,
                                        imgHeigh);
                                mTopImage.setLayoutParams(layoutParams);

                                // The header is a child of the list, so it needs the list's own
                                // LayoutParams type with the same size as the image.
                                PLA_AbsListView.LayoutParams rl = new PLA_AbsListView.LayoutParams(
                                        ConstantsField.devicePixelsWidth,
                                        imgHeigh);
                                mHeadView.setLayoutParams(rl);
                            }
                            // Without isHeader the new products are appended after the existing
                            // ones.
                            if(isHeader){
                                mTopicDetails.clear();
                            }
                            if(resultArray!=null && resultArray.length>0){
                                // Non-null products are added to the list and their ids joined
                                // with commas, e.g. ids 12, 7, 30 build "12,7,30," and the
                                // trailing comma is then removed.
                                StringBuffer str = new StringBuffer();
                                for(TopicDetail goodsObj :resultArray){
                                    if (goodsObj != null){
                                        str.append(goodsObj.getId() + ",");
                                        mTopicDetails.add(goodsObj);
                                    }
                                }
                                str.deleteCharAt(str.length()-1);
                                // The adapter refresh and header image load live in checkZiTj's
                                // onFinish, so they follow only this branch.
                                checkZiTj(str.toString());
                            }


                        }else{
                            // With no product list the server's message replaces the default empty
                            // text.
                            blankView.setText(jn.findValue("message").asText());
                        }

                    }else{
                        CommUtils.makeToast(mContext,retCode);
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable error,String content) {
                // With nothing shown yet, a failure switches to the no-network panel; otherwise a
                // toast appears and the current rows stay.
                if(mTopicDetails.size()==0){
                    noNetWhen();
                }else{
                    CommUtils.makeToast(mContext,"网络连接失败");
                }
            }

            @Override
            public void onFinish() {
                if (isFirst) {
                    mProgressLayoutView.decreaseProgressRef();
                } else {
                    mProgressLayoutView.decreaseProgressLayoutRef();
                }

                // The refresh animation is stopped only for header loads, matching the onRefresh
                // path.
                if(isHeader){
                    mListView.stopRefresh();
                }
            }
        });
    }

   /**
    * Sends the comma-joined ids and copies the promotion start time, end time, price and stock
    * from each returned ZiTi onto the product whose id equals its pro_id.
    */
   private void checkZiTj(String str){
       mProgressLayoutView.increaseProgressRef();
       RequestHelper.checkZiTi(mContext, str, new AsyncHttpResponseHandler(){
           @Override
           public void onSuccess(String response) {
               super.onSuccess(response);

               try {
                   ObjectMapper om = new ObjectMapper();
                   JsonNode jn = om.readTree(response);
                   int retCode = jn.findValue("RetCode").asInt();
                   if (retCode == 0) {
                       JsonNode itemsJn = jn.findValue("ziti");
                       // A TypeReference keeps the element type, so Jackson builds ZiTi objects
                       // rather than maps.
                       List<ZiTi> ztArray = om.readValue(itemsJn.toString(),new TypeReference<List<ZiTi>>() {});
                       if (ztArray != null) {
                           for (int k = 0;k < ztArray.size(); k++){
                               for (int g = 0; g < mTopicDetails.size(); g ++){
                                   if(mTopicDetails.get(g).getId() == ztArray.get(k).getPro_id()) {

                                       mTopicDetails.get(g).setIs_cx_stime(ztArray.get(k).getIs_cx_stime());
                                       mTopicDetails.get(g).setIs_cx_etime(ztArray.get(k).getIs_cx_etime());
                                       mTopicDetails.get(g).setIs_cx_price(ztArray.get(k).getIs_cx_price());
                                       mTopicDetails.get(g).setIs_cx_number(ztArray.get(k).getIs_cx_number());
                                       // Stops at the first matching product, so each promotion
                                       // entry updates at most one row.
                                       break;
                                   }

                               }

                           }

                       }
                   }
                   // The list and the blank view swap visibility by whether any products are held,
                   // and this runs even when RetCode is non-zero.
                   if(mTopicDetails.isEmpty()){
                       mListView.setVisibility(View.GONE);
                       blankView.setVisibility(View.VISIBLE);
                   }else {
                       mListView.setVisibility(View.VISIBLE);
                       blankView.setVisibility(View.GONE);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onFinish() {
               // The adapter refresh and the header image load happen whatever the promotion
               // check returns. The item list itself was already filled by loadDataFromServer.
               mTopicDetailAdapter.notifyDataSetChanged();
               // The header image is loaded only here, after the promotion check, from the URL
               // saved by loadDataFromServer.
               ImageLoaderUtil.loadNetImage(mImageUrl,mTopImage);
               mProgressLayoutView.decreaseProgressRef();
           }
       });
   }

    /**
     * Three cases: logged out opens login; isfavorite 0 adds a favorite; 1 removes it; any other
     * value does nothing. On success the model and the given row views are updated in place,
     * without notifying the adapter.
     */
    private void updateFavGoods(final TopicDetail goodsObj, final ImageView isfavoriteView, final TextView likenumView){
        if(!CommUtils.isLogin(mContext)){
            goToLogin();
        } else if(goodsObj.getIsfavorite() == 0){
            RequestHelper.addFavGoods(mContext, goodsObj.getId(), new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);

                        int retCode = jn.findValue("RetCode").asInt();
                        if(retCode==0){
                            goodsObj.setIsfavorite(1);
                            isfavoriteView.setImageResource(R.drawable.mogou_like2);
                            // Example: likenum 4 becomes 5 and the view shows "5"; its visibility
                            // stays as getView last set it.
                            goodsObj.setLikenum(goodsObj.getLikenum() + 1);
                            likenumView.setText(String.valueOf(goodsObj.getLikenum()));
                        }else{
                            CommUtils.makeToast(mContext,retCode);
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error ,  String content){
                    CommUtils.makeToast(mContext, "网络连接失败");
                }
            });
        }else if(goodsObj.getIsfavorite()==1){  //取消赞
            RequestHelper.removeFavGoods(mContext, goodsObj.getId(), new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);

                        int retCode = jn.findValue("RetCode").asInt();
                        if(retCode==0){
                            goodsObj.setIsfavorite(0);
                            isfavoriteView.setImageResource(R.drawable.mogou_like1);
                            // Removing mirrors adding: flag back to 0, empty heart icon, count
                            // lowered by one.
                            goodsObj.setLikenum(goodsObj.getLikenum() - 1);
                            likenumView.setText(String.valueOf(goodsObj.getLikenum()));
                        }else{
                            CommUtils.makeToast(mContext,retCode);
                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Throwable error ,  String content){
                    CommUtils.makeToast(mContext, "网络连接失败");
                }
            });
        }
    }

    public void goToLogin(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        // 156 is the request code that onActivityResult checks before repeating the favorite
        // toggle.
        startActivityForResult(intent, 156);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login repeats the toggle; a cancelled login leaves the item unchanged.
        if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
            // Uses the item and row views saved by the last favorite tap; the row may have been
            // rebound to another item since then.
            updateFavGoods(mTopicDetail, mIsfavoriteView, mLikenumView);
        }
    }


    private class TopicDetailAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private int itemWidht;
        public TopicDetailAdapter(Context context) {
            layoutInflater=LayoutInflater.from(context);
            // Column width is half the screen minus 6 dp, e.g. 1080 px at density 3 gives 540 - 18
            // = 522 px.
            itemWidht=ConstantsField.devicePixelsWidth/2-CommUtils.dp2px(context,6.0F);
        }

        @Override
        public int getCount() {
            return mTopicDetails.size();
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
            // A fresh row inflates the layout and stores its views in a holder tag; a recycled row
            // reuses them without searching again.
            if (convertView==null) {
                holder=new GViewHolder();
                convertView=layoutInflater.inflate(R.layout.topic_detail_item,null,false);
                holder.picView=(ImageView)convertView.findViewById(R.id.pic);
                holder.priceView=(TextView)convertView.findViewById(R.id.tvPrice);
                holder.titleView=(TextView)convertView.findViewById(R.id.tvTitle);
                holder.topMargin =(RelativeLayout)convertView.findViewById(R.id.topMargin);
                holder.isfavoriteView=(ImageView)convertView.findViewById(R.id.isfavorite);
                holder.likenumView=(TextView)convertView.findViewById(R.id.likenum_tv);
                holder.isfavoriteLayoutView=(LinearLayout)convertView.findViewById(R.id.isfavorite_layout);
                holder.cx_tab=(TextView)convertView.findViewById(R.id.cx_tab);
                holder.tvCXPrice=(TextView)convertView.findViewById(R.id.tvCXTab);
                convertView.setTag(holder);
            }else{
                holder=(GViewHolder)convertView.getTag();
            }

            final TopicDetail topicDetail = mTopicDetails.get(position);
            // Picture height keeps the image ratio at column width, e.g. 522 px wide and a 400×600
            // image give 522*600/400 = 783; a zero width falls back to WRAP_CONTENT.
            int imgHeight = topicDetail.getImg_width() == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : itemWidht * topicDetail.getImg_height() / topicDetail.getImg_width();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    itemWidht,
                    imgHeight);
            // 1 dp margin on left, top and right, none at the bottom.
            layoutParams.setMargins(CommUtils.dp2px(mContext, 1.0F), CommUtils.dp2px(mContext, 1.0F), CommUtils.dp2px(mContext, 1.0F), 0);
            holder.picView.setLayoutParams(layoutParams);
            ImageLoaderUtil.loadNetImage(topicDetail.getIcon(), holder.picView);
            holder.titleView.setText(StringUtils.ToDBC(topicDetail.getTitle()));

            holder.priceView.setText("￥"+CommUtils.getPriceString(topicDetail.getMemprice().doubleValue()));
            // A promotion shows only when both its price and its count are above zero; then the
            // normal price is struck through in grey and the promotion price and tag appear.
            if(topicDetail.getIs_cx_price()>0&&topicDetail.getIs_cx_number()>0){
                holder.priceView.getPaint().setFlags (Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceView.setTextColor(Color.parseColor("#9A9A9A"));
                holder.tvCXPrice.setVisibility(View.VISIBLE);
                holder.cx_tab.setVisibility(View.VISIBLE);
                holder.tvCXPrice.setText("￥"+CommUtils.getPriceString(topicDetail.getIs_cx_price()));
            }else{
                // The strike-through flag is cleared explicitly because a recycled row may still
                // carry it from a promoted item.
                holder.priceView.getPaint().setFlags(holder.priceView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.cx_tab.setVisibility(View.GONE);
                holder.tvCXPrice.setVisibility(View.GONE);
                holder.priceView.setTextColor(Color.parseColor("#141414"));
            }
            // For isfavorite values other than 0 or 1 the icon stays as the recycled row had it.
            if(topicDetail.getIsfavorite() == 0){
                holder.isfavoriteView.setImageResource(R.drawable.mogou_like1);
            }else if(topicDetail.getIsfavorite() == 1){
                holder.isfavoriteView.setImageResource(R.drawable.mogou_like2);
            }
            // Like counts below 5 are hidden.
            if(topicDetail.getLikenum()<5){
                holder.likenumView.setVisibility(View.GONE);
            }else{
                holder.likenumView.setVisibility(View.VISIBLE);
                holder.likenumView.setText(""+topicDetail.getLikenum());
            }

            // A final copy of the holder so the click listener below can reach this row's views.
            final GViewHolder viewHolder = holder;
            holder.isfavoriteLayoutView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    mTopicDetail = null;
                    mIsfavoriteView = null;
                    mLikenumView = null;
                    // The tapped item and its views are saved for onActivityResult, in case the
                    // toggle first has to go through login.
                    mTopicDetail = topicDetail;
                    mIsfavoriteView = viewHolder.isfavoriteView;
                    mLikenumView = viewHolder.likenumView;
                    updateFavGoods(topicDetail, viewHolder.isfavoriteView, viewHolder.likenumView);
                }
            });
            return convertView;
        }

        /**
         * Per-row cache of looked-up child views, stored as the row's tag.
         */
        private class GViewHolder {
            ImageView picView;
            TextView priceView;
            TextView titleView;
            ImageView isfavoriteView;
            TextView likenumView;
            LinearLayout isfavoriteLayoutView;
            RelativeLayout topMargin;
            TextView cx_tab;
            TextView tvCXPrice;
        }
    }

}
