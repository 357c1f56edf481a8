/*
 * Shows the user's coupon cards, gift cards and points history in three tabbed lists, with image
 * buttons that switch which list is visible. When the view is created it wires the views, applies
 * the stored tab index, then sends one request for both card lists plus the points total and
 * another for the first page of points records. The response handlers refill the fragment's
 * ArrayLists, which the three inner BaseAdapter classes read directly, and then notify those
 * adapters. The first entry of each card list is an empty placeholder drawn as a bind-card row;
 * tapping it opens BindCardActivity, and an OK result sends the card request again.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Giftcard;
import com.Valvifen.Siren.Models.IntegralDetail;
import com.Valvifen.Siren.Models.Youhuicard;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.BindCardActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.maxwin.view.PLA_AdapterView;
import me.maxwin.view.XListView2;

/**
 * The three ArrayLists below are read by position in the inner adapters' getCount and getView, so
 * each change to a list is followed by notifyDataSetChanged on the matching adapter.
 */
public class CardFragment extends BaseFragment {

    /**
     * Request code for BindCardActivity; onActivityResult compares against it so that only results
     * from that screen reload the cards.
     */
    private static final int BIND_CARD = 1;
    private ImageView iv_coupon = null, iv_gif = null, iv_integral = null;
    private LinearLayout integral_ecplain;
    private XListView2 youhuicardListView = null;
    private XListView2 giftcardListView = null;
    private XListView2 integral_listview;
    private RelativeLayout maxJifenLayoutView = null;
    private TextView maxJifenView = null;
    private ProgressLayoutView progressLayoutView = null;
    private YouhuicardAdapter mYouhuicardAdapter = null;
    /**
     * Slot 0 always holds a blank Youhuicard added by getCard, so real coupons start at index 1
     * and the size is at least 1 after any successful load.
     */
    private ArrayList<Youhuicard> mYouhuicardArray = new ArrayList<Youhuicard>();
    private GiftcardAdapter mGiftcardAdapter = null;
    private ArrayList<Giftcard> mGiftcardArray = new ArrayList<Giftcard>();
    private IntegralDetailAdapter mIntegralAdapter;
    private ArrayList<IntegralDetail> mIntegralDeatails = new ArrayList<>();
    /**
     * Points total from the last successful card response; 0 until then.
     */
    private int maxJifen = 0;
    /**
     * Tab to show when the view is built: 0 coupons, 1 gift cards, 2 points. Other values leave
     * every tab image and list as the layout defines them.
     */
    private int currentItem = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        return view;
    }

    /**
     * Order matters: initView fills every view field, setCurrentItem and both requests dereference
     * them, and getCard also needs progressLayoutView, which initView sets last.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setCurrentItem(currentItem);
        getCard();
        // Loads the first page of points records (offset 0) and replaces any that are already
        // held.
        getIntegral(true, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The card lists are reloaded only when the bind screen reports RESULT_OK; a cancelled
        // bind leaves the current lists untouched.
        if (requestCode == BIND_CARD && resultCode == Activity.RESULT_OK) {
            getCard();
        }
    }

    private void initView(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through BaseFragment's detach, passing true.
                CardFragment.this.detach(true);
            }
        });


        iv_coupon = (ImageView) view.findViewById(R.id.iv_coupon);
        iv_gif = (ImageView) view.findViewById(R.id.iv_gif);
        iv_integral = (ImageView) view.findViewById(R.id.iv_integral);
        view.findViewById(R.id.rl_background).setBackgroundColor(Color.WHITE);
        integral_ecplain = (LinearLayout) view.findViewById(R.id.integral_ecplain);
        youhuicardListView = (XListView2) view.findViewById(R.id.youhuicard_list);
        giftcardListView = (XListView2) view.findViewById(R.id.giftcard_list);
        integral_listview = (XListView2) view.findViewById(R.id.integral_listview);
        maxJifenLayoutView = (RelativeLayout) view.findViewById(R.id.max_jifen_layout);
        // Both card lists are loaded in full by one request, so pull-to-refresh and load-more are
        // switched off for them.
        youhuicardListView.setPullRefreshEnable(false);
        youhuicardListView.setPullLoadEnable(false);
        giftcardListView.setPullRefreshEnable(false);
        giftcardListView.setPullLoadEnable(false);
        // Only the points list is paged, so it alone gets pull-to-refresh and load-more.
        integral_listview.setPullRefreshEnable(true);
        integral_listview.setPullLoadEnable(true);
        // A pull-down refresh asks for offset 0 and clears the list once data arrives; load-more
        // asks from the current size and appends.
        integral_listview.setXListViewListener(new XListView2.IXListViewListener() {
            @Override
            public void onRefresh() {
                getIntegral(true, true);
            }

            @Override
            public void onLoadMore() {
                getIntegral(false, false);
            }
        });

        maxJifenView = (TextView) view.findViewById(R.id.max_jifen);
        // The three tab handlers each set all three tab images and all five list and panel views,
        // so the tab last tapped fully decides what is shown.
        iv_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_coupon.setImageResource(R.drawable.coupon_select);
                iv_gif.setImageResource(R.drawable.gif_unselect);
                iv_integral.setImageResource(R.drawable.integral_unselect);
                youhuicardListView.setVisibility(View.VISIBLE);
                giftcardListView.setVisibility(View.GONE);
                maxJifenLayoutView.setVisibility(View.GONE);
                integral_ecplain.setVisibility(View.GONE);
                integral_listview.setVisibility(View.GONE);
            }
        });

        iv_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_coupon.setImageResource(R.drawable.coupon_unselect);
                iv_gif.setImageResource(R.drawable.gif_select);
                iv_integral.setImageResource(R.drawable.integral_unselect);
                youhuicardListView.setVisibility(View.GONE);
                giftcardListView.setVisibility(View.VISIBLE);
                maxJifenLayoutView.setVisibility(View.GONE);
                integral_ecplain.setVisibility(View.GONE);
                integral_listview.setVisibility(View.GONE);
            }
        });

        // The points tab shows the total panel and its explanation, but shows the records list
        // only if it holds at least one entry; getIntegral shows it later if records arrive while
        // this tab is open.
        iv_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_coupon.setImageResource(R.drawable.coupon_unselect);
                iv_gif.setImageResource(R.drawable.gif_unselect);
                iv_integral.setImageResource(R.drawable.integral_select);
                youhuicardListView.setVisibility(View.GONE);
                giftcardListView.setVisibility(View.GONE);
                maxJifenLayoutView.setVisibility(View.VISIBLE);
                integral_ecplain.setVisibility(View.VISIBLE);
                if (mIntegralDeatails.size() > 0) {
                    integral_listview.setVisibility(View.VISIBLE);
                } else {
                    integral_listview.setVisibility(View.GONE);
                }

            }
        });

        // Position 0 is the placeholder row from getCard, drawn by the adapter as the bind-card
        // button; taps on real cards do nothing.
        youhuicardListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> plaAdapterView, View view, int i, long l) {
                if (i == 0) {
                    Intent intent = new Intent(CardFragment.this.mContext, BindCardActivity.class);
                    Bundle bundle = new Bundle();
                    // The "from" extra tells BindCardActivity which list the bind was started
                    // from; the gift-card handler passes "giftcard" instead.
                    bundle.putString("from", "youhuicard");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, BIND_CARD);
                }
            }
        });

        // Adapters are given the fragment's Context; each keeps only the application context,
        // which it uses to inflate rows.
        mYouhuicardAdapter = new YouhuicardAdapter(mContext);
        youhuicardListView.setAdapter(mYouhuicardAdapter);

        mGiftcardAdapter = new GiftcardAdapter(mContext);
        giftcardListView.setAdapter(mGiftcardAdapter);

        mIntegralAdapter = new IntegralDetailAdapter(mContext);
        integral_listview.setAdapter(mIntegralAdapter);

        giftcardListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> plaAdapterView, View view, int i, long l) {
                if (i == 0) {
                    Intent intent = new Intent(CardFragment.this.mContext, BindCardActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "giftcard");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, BIND_CARD);
                }
            }
        });

        // Fetched before setCurrentItem runs below, and before onViewCreated calls getCard, which
        // uses it straight away.
        progressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);
        setCurrentItem(currentItem);
    }

    /**
     * Only stores the index; it takes effect the next time the view is built, so it has to be
     * called before onViewCreated to choose the opening tab.
     */
    protected void setCurrentIndex(int currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Sets the tab images and the three main lists for index 0, 1 or 2 and ignores any other
     * value. Unlike the tab click handlers, it leaves integral_ecplain and integral_listview as
     * they are.
     */
    protected void setCurrentItem(int index) {
        if (index == 0) {
            iv_coupon.setImageResource(R.drawable.coupon_select);
            iv_gif.setImageResource(R.drawable.gif_unselect);
            iv_integral.setImageResource(R.drawable.integral_unselect);
            youhuicardListView.setVisibility(View.VISIBLE);
            giftcardListView.setVisibility(View.GONE);
            maxJifenLayoutView.setVisibility(View.GONE);
        } else if (index == 1) {
            iv_coupon.setImageResource(R.drawable.coupon_unselect);
            iv_gif.setImageResource(R.drawable.gif_select);
            iv_integral.setImageResource(R.drawable.integral_unselect);
            youhuicardListView.setVisibility(View.GONE);
            giftcardListView.setVisibility(View.VISIBLE);
            maxJifenLayoutView.setVisibility(View.GONE);
        } else if (index == 2) {
            iv_coupon.setImageResource(R.drawable.coupon_unselect);
            iv_gif.setImageResource(R.drawable.gif_unselect);
            iv_integral.setImageResource(R.drawable.integral_select);
            youhuicardListView.setVisibility(View.GONE);
            giftcardListView.setVisibility(View.GONE);
            maxJifenLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches both card lists and the points total in one request and rebuilds the coupon and
     * gift-card lists from the response.
     */
    private void getCard() {
        // Paired with decreaseProgressRef in onFinish, which runs after success or failure, so the
        // progress counter returns to its previous level either way.
        progressLayoutView.increaseProgressRef();
        RequestHelper.getCards(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    // findValue searches the whole tree and returns the first field with this name
                    // at any depth. If "RetCode" is missing it returns null, and the
                    // NullPointerException is caught below, so nothing is updated.
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode youhuicardJn = jn.findValue("youhuicard");
                        JsonNode giftcardJn = jn.findValue("giftcard");
                        // A missing "youhuicard" or "giftcard" field makes findValue return null
                        // and throws before either list is touched. A JSON null value is read as a
                        // null array, which the null checks below allow, leaving just the
                        // placeholder.
                        Youhuicard[] resultArray1 = om.readValue(youhuicardJn.toString(), Youhuicard[].class);
                        Giftcard[] resultArray2 = om.readValue(giftcardJn.toString(), Giftcard[].class);

                        // get youhuicard
                        mYouhuicardArray.clear();
                        // The blank first entry is the bind-card row; the adapters and item-click
                        // handlers treat position 0 as that row, so it must be added before the
                        // real cards.
                        mYouhuicardArray.add(new Youhuicard());
                        if (resultArray1 != null) {
                            for (Youhuicard youhuicard : resultArray1) {
                                if (youhuicard != null) {
                                    // Null array elements are skipped, so a response of [null,
                                    // {…}] shows one card after the placeholder.
                                    mYouhuicardArray.add(youhuicard);
                                }
                            }
                        }
                        mYouhuicardAdapter.notifyDataSetChanged();

                        //get giftcard
                        mGiftcardArray.clear();
                        mGiftcardArray.add(new Giftcard());
                        if (resultArray2 != null) {
                            for (Giftcard giftcard : resultArray2) {
                                if (giftcard != null) {
                                    mGiftcardArray.add(giftcard);
                                }
                            }
                        }
                        mGiftcardAdapter.notifyDataSetChanged();

                        // get jifen
                        int jifen = jn.findValue("jifen").findValue("jifen").asInt();
                        maxJifen = jifen;
                        maxJifenView.setText(String.valueOf(maxJifen));

                    } else {
                        // A non-zero RetCode leaves every list and the total as they were and
                        // shows a toast through CommUtils, which is given the code.
                        CommUtils.makeToast(mContext, retCode);
                    }
                } catch (Exception e) {
                    // Parse and lookup errors are only printed, so the user sees no message and
                    // the lists stay in whatever state they reached before the throw.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(mContext, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Requests one page of points records. isHeader true means a refresh from offset 0 that
     * replaces the list; false means load-more that appends. isHeader is final because the
     * anonymous handler reads it.
     */
    private void getIntegral(boolean isFirst, final boolean isHeader) {
        // Example: with 23 records held, load-more sends offset 23 and 10; a refresh always sends
        // offset 0.
        int offset = 0;
        if (!isHeader) {
            offset = mIntegralDeatails.size();
        }

        RequestHelper.getIntegral(mContext, offset, 10, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        // A missing "data" field throws here and is caught below; a present "data"
                        // without "items" gives null and skips the update entirely, keeping the
                        // old records even on refresh.
                        JsonNode da = jn.findValue("data").findValue("items");
                        if (da != null) {
                            IntegralDetail[] resultArray3 = om.readValue(da.toString(), IntegralDetail[].class);
                            // Clearing waits until the new page has parsed, so a refresh that
                            // fails leaves the old records on screen.
                            if (isHeader) {
                                mIntegralDeatails.clear();
                            }
                            if (resultArray3 != null) {
                                for (IntegralDetail youhuicard : resultArray3) {
                                    if (youhuicard != null) {
                                        mIntegralDeatails.add(youhuicard);
                                    }
                                }
                            }
                            mIntegralAdapter.notifyDataSetChanged();
                            // The points tab is taken to be open when the total panel is visible.
                            // This only ever makes the list visible; an empty result leaves its
                            // visibility as it was.
                            if (maxJifenLayoutView.getVisibility() == View.VISIBLE && mIntegralDeatails.size() > 0) {
                                integral_listview.setVisibility(View.VISIBLE);
                            }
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
                // Shows a fixed-text toast; the error and content are not used.
                CommUtils.makeToast(mContext, "网络连接失败");
            }

            // Runs after success or failure, so the pull indicator never stays spinning.
            @Override
            public void onFinish() {
                // Load-more is switched back on after every request.
                integral_listview.setPullLoadEnable(true);
                // Stops the indicator that started the request: the header for refresh, the footer
                // for load-more.
                if (isHeader) {
                    integral_listview.stopRefresh();
                } else {
                    integral_listview.stopLoadMore();
                }
            }
        });


    }

    /**
     * Renders mYouhuicardArray: row 0 as the bind-card button and every other row as a coupon
     * whose background depends on its amount.
     */
    private class YouhuicardAdapter extends BaseAdapter {

        private Context context;

        public YouhuicardAdapter(Context context) {
            // Holding the application context rather than the activity keeps the adapter from
            // pinning the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mYouhuicardArray.size();
        }

        /**
         * Returns the position, not the Youhuicard; code that needs the card reads
         * mYouhuicardArray directly.
         */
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
                // Inflated with no parent, so the root's layout params from R.layout.card are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.card, null, false);
                viewHolder.backgroundView = (ImageView) convertView.findViewById(R.id.background);
                viewHolder.cardnumView = (TextView) convertView.findViewById(R.id.cardnum);
                viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
                viewHolder.expiredtimeView = (TextView) convertView.findViewById(R.id.expiredtime);
                viewHolder.isdefaultView = (ImageView) convertView.findViewById(R.id.isdefault);
                viewHolder.bindcardView = (ImageView) convertView.findViewById(R.id.bind_card);
                viewHolder.mainLayoutView = (LinearLayout) convertView.findViewById(R.id.main_layout);
                viewHolder.bg = convertView.findViewById(R.id.rl_background);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind, not only on inflate, so recycled rows stay white as well.
            viewHolder.bg.setBackgroundColor(Color.WHITE);

            // Position 0 shows only the bind-card image, hiding the card face, so the blank
            // placeholder's fields are never read.
            if (position == 0) {
                viewHolder.bindcardView.setVisibility(View.VISIBLE);
                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.mainLayoutView.setVisibility(View.GONE);
                viewHolder.isdefaultView.setVisibility(View.GONE);
            } else {
                viewHolder.bindcardView.setVisibility(View.GONE);
                viewHolder.backgroundView.setVisibility(View.VISIBLE);
                viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
                // isdefaultView is made visible and then hidden again two lines down, so it ends
                // up hidden on every row.
                viewHolder.isdefaultView.setVisibility(View.VISIBLE);

                Youhuicard youhuicard = mYouhuicardArray.get(position);
                viewHolder.isdefaultView.setVisibility(View.GONE);
                // The thresholds are inclusive upper bounds: an amount of 100 gets background 1,
                // 150 gets 2, 250 gets 3, and 301 or more gets 4.
                if (youhuicard.getMoney() <= 100) {
                    viewHolder.backgroundView.setImageResource(R.drawable.card_background1);
                } else if (youhuicard.getMoney() <= 200) {
                    viewHolder.backgroundView.setImageResource(R.drawable.card_background2);
                } else if (youhuicard.getMoney() <= 300) {
                    viewHolder.backgroundView.setImageResource(R.drawable.card_background3);
                } else {
                    viewHolder.backgroundView.setImageResource(R.drawable.card_background4);
                }
                if (StringUtil.isEmpty(youhuicard.getCardnum())) {
                    viewHolder.cardnumView.setText("");
                } else {
                    // The card number is shown with a fixed prefix; an empty number gives blank
                    // text so a recycled row shows no old value.
                    viewHolder.cardnumView.setText("编号:" + youhuicard.getCardnum());
                }

                if (StringUtil.isEmpty(youhuicard.getMoney())) {
                    viewHolder.moneyView.setText("");
                } else {
                    viewHolder.moneyView.setText(String.valueOf(youhuicard.getMoney()));
                }
                if (StringUtil.isEmpty(youhuicard.getExpiredtime())) {
                    viewHolder.expiredtimeView.setText("");
                } else {
                    viewHolder.expiredtimeView.setText(String.valueOf(youhuicard.getExpiredtime()));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView backgroundView, isdefaultView, bindcardView;
            TextView cardnumView, moneyView, expiredtimeView;
            LinearLayout mainLayoutView;
            View bg;
        }

    }


    /**
     * Renders mGiftcardArray in the same way as YouhuicardAdapter: row 0 is the bind-card button
     * and the other rows are gift cards, using the same R.layout.card and ViewHolder fields.
     */
    private class GiftcardAdapter extends BaseAdapter {

        private Context context;

        public GiftcardAdapter(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mGiftcardArray.size();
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
                viewHolder.backgroundView = (ImageView) convertView.findViewById(R.id.background);
                viewHolder.cardnumView = (TextView) convertView.findViewById(R.id.cardnum);
                viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
                viewHolder.expiredtimeView = (TextView) convertView.findViewById(R.id.expiredtime);
                viewHolder.isdefaultView = (ImageView) convertView.findViewById(R.id.isdefault);
                viewHolder.bindcardView = (ImageView) convertView.findViewById(R.id.bind_card);
                viewHolder.mainLayoutView = (LinearLayout) convertView.findViewById(R.id.main_layout);
                viewHolder.bg = convertView.findViewById(R.id.rl_background);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bg.setBackgroundColor(Color.WHITE);

            // As in the coupon adapter, position 0 hides the whole card face and shows only the
            // bind image.
            if (position == 0) {
                viewHolder.bindcardView.setVisibility(View.VISIBLE);
                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.mainLayoutView.setVisibility(View.GONE);
                viewHolder.isdefaultView.setVisibility(View.GONE);
            } else {
                viewHolder.bindcardView.setVisibility(View.GONE);
                viewHolder.backgroundView.setVisibility(View.VISIBLE);
                viewHolder.mainLayoutView.setVisibility(View.VISIBLE);
                viewHolder.isdefaultView.setVisibility(View.VISIBLE);

                Giftcard giftcard = mGiftcardArray.get(position);
                viewHolder.isdefaultView.setVisibility(View.GONE);

                // source_type 1 takes priority over cardtype. Otherwise only cardtype 0 and 1
                // choose an image.
                if (giftcard.getSource_type() == 1) {
                    viewHolder.backgroundView.setImageResource(R.drawable.card_background1);
                } else {
                    if (giftcard.getCardtype() == 0) {
                        viewHolder.backgroundView.setImageResource(R.drawable.card_background11);
                    } else if (giftcard.getCardtype() == 1) {
                        viewHolder.backgroundView.setImageResource(R.drawable.card_background_local);
                    }
                }

                // The card number view is reused to show the gift card's title here.
                if (StringUtil.isEmpty(giftcard.getCard_title())) {
                    viewHolder.cardnumView.setText("");
                } else {
                    viewHolder.cardnumView.setText(giftcard.getCard_title());
                }

                if (StringUtil.isEmpty(giftcard.getMoney())) {
                    viewHolder.moneyView.setText("");
                } else {
                    viewHolder.moneyView.setText(String.valueOf(giftcard.getMoney()));
                }
                if (StringUtil.isEmpty(giftcard.getExpiredtime())) {
                    viewHolder.expiredtimeView.setText("");
                } else {
                    viewHolder.expiredtimeView.setText(String.valueOf(giftcard.getExpiredtime()));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView backgroundView, isdefaultView, bindcardView;
            TextView cardnumView, moneyView, expiredtimeView;
            LinearLayout mainLayoutView;
            View bg;
        }

    }

    /**
     * Renders mIntegralDeatails as rows showing the date, the signed points amount and the
     * description, with no placeholder row, so position n is record n.
     */
    private class IntegralDetailAdapter extends BaseAdapter {

        private Context context;

        public IntegralDetailAdapter(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mIntegralDeatails.size();
        }

        @Override
        public Object getItem(int position) {
            // As in the other adapters, returns the position rather than the record.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.integral_item, null, false);
                viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.tvIntegral);
                viewHolder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Records are read by position from the shared list, so getCount and this lookup
            // always agree once the list change has been notified.
            IntegralDetail integralDetail = mIntegralDeatails.get(position);
            // Negative amounts are drawn in #4a275f and others in #ff3e3e. The number keeps
            // its sign, so a spend shows as e.g. "-20".
            if (integralDetail.getJifen() < 0) {
                viewHolder.tvIntegral.setTextColor(Color.parseColor("#4a275f"));
                // Concatenating with "" turns the int into its decimal text, minus sign included.
                viewHolder.tvIntegral.setText(integralDetail.getJifen() + "");
            } else {
                viewHolder.tvIntegral.setTextColor(Color.parseColor("#ff3e3e"));
                viewHolder.tvIntegral.setText(integralDetail.getJifen() + "");
            }
            // Empty fields are set to "" instead of being skipped, so recycled rows never show an
            // earlier record's date or description.
            if (StringUtil.isEmpty(integralDetail.getCreatetime())) {
                viewHolder.tvDate.setText("");
            } else {
                viewHolder.tvDate.setText(integralDetail.getCreatetime());
            }

            if (StringUtil.isEmpty(integralDetail.getDesc())) {
                viewHolder.tvDetail.setText("");
            } else {
                viewHolder.tvDetail.setText(String.valueOf(integralDetail.getDesc()));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvIntegral, tvDate, tvDetail;
        }

    }
}
