/*
 * Shows the user's receipt (invoice) requests as a paged pull-to-refresh list, lets them add a
 * request, pay for one or cancel one. Each load runs through loadDataFromServer, which fills
 * mRecepitItemArray from a JSON reply; ItemAdapter renders that shared list, and its row buttons
 * lead to buyReceipt or deleteDialog. Both of those reload the list on success. The chosen payment
 * method is kept in shared preferences under "select_pay_which", and the static WXPAY_RESULT_STATE
 * is checked in onResume to trigger a reload.
 */
package com.Valvifen.Siren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.OrderObj;
import com.Valvifen.Siren.Models.RecepitItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ActivityPaySelecter;
import com.Valvifen.Siren.activity.SirenApplication;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.util.wxpay.WXPay;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.alipay.android.AlipayPay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import me.maxwin.view.AutoHideXListView;

public class OwnerRecepitFragment extends BaseFragment {

    private LinearLayout linadd;
    private AutoHideXListView listView;
    private RelativeLayout mRelnodata;
    private ProgressLayoutView mProgressLayoutView = null;
    private ItemAdapter mReceiptAdapter = null;
    /**
     * Backing list for the adapter. A refresh replaces its contents; load-more appends to it. Its
     * size is the offset of the next page.
     */
    private ArrayList<RecepitItem> mRecepitItemArray = new ArrayList<RecepitItem>();

    private int mPosition = -1;

    /**
     * Order built from the tapped row just before buyReceipt, which passes it to the payment
     * classes.
     */
    private OrderObj mCurrOrderObj;
    private String mOrderId;
    /**
     * Request code for the payment selector activity, matched in onActivityResult.
     */
    private static final int SELECT_PAY_WHICH = 4;
    /**
     * Public and static so code outside this instance can set it. Only 0 makes onResume reload;
     * -10000 is the idle value.
     */
    public static int WXPAY_RESULT_STATE = -10000;
    /**
     * 1 selects Alipay, 2 selects WeChat pay, and anything else (the default -1) opens the
     * selector first.
     */
    private int mWhichPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_receipt, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWhichPay = mSharedPreferences.getInt("select_pay_which", -1);
        // Clears any value left from an earlier payment, so a stale 0 cannot trigger a reload on
        // the first resume.
        WXPAY_RESULT_STATE = -10000;
        initView(view);
        // First load: full progress indicator, first page.
        loadDataFromServer(true, true);
    }

    private void initView(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detach(true);
            }
        });
        mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
        linadd = (LinearLayout) view.findViewById(R.id.linadd);
        linadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                // When the new-request screen calls back, the list reloads from the first page so
                // the new request appears.
                RecepitOrderFragment recepitItemFragment = new RecepitOrderFragment(new CartFragment.FragmentCallBack() {
                    @Override
                    public void setOnCallBack() {
                        // 回调刷新数据
                        loadDataFromServer(true, true);
                    }
                });
                ft.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
                        R.anim.in_from_left, R.anim.in_from_right);
                ft.add(R.id.main_content, recepitItemFragment);
                // commitAllowingStateLoss lets the transaction commit even if the activity state
                // has already been saved, instead of throwing.
                ft.commitAllowingStateLoss();
            }

        });

        listView = (AutoHideXListView) view.findViewById(R.id.recepit_list);
        mReceiptAdapter = new ItemAdapter(mContext);
        // Both pull gestures are enabled; the listener below maps refresh to a first-page reload
        // and load-more to an append.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAdapter(mReceiptAdapter);
        listView.setXListViewListener(new AutoHideXListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                loadDataFromServer(false, true);
            }

            @Override
            public void onLoadMore() {
                loadDataFromServer(false, false);
            }
        });
        mProgressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);
    }

    /**
     * isFirst chooses the progress indicator: the full one for initial and post-action loads, the
     * layout one for pull gestures. isHeader chooses replace-from-start or append. The matching
     * decrease and stop call in onFinish keep each counter balanced.
     */
    private void loadDataFromServer(final boolean isFirst, final boolean isHeader) {
        if (isFirst) {
            mProgressLayoutView.increaseProgressRef();
        } else {
            mProgressLayoutView.increaseProgressLayoutRef();
        }
        // Paging by offset: with 23 items held, load-more asks for offset 23 with a page size of
        // 10, while a refresh asks for offset 0.
        int offset = 0;
        if (!isHeader) {
            offset = mRecepitItemArray.size();
        }
        // The reply handlers run later and use listView and mProgressLayoutView, so initView must
        // already have run.
        RequestHelper.getSelfReceipt(mContext, offset, 10,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            ObjectMapper om = new ObjectMapper();
                            JsonNode jn = om.readTree(response);
                            // findValue searches the whole JSON tree for the first field with that
                            // name, not only the top level. A missing field makes this throw, and
                            // the catch below absorbs it.
                            int retCode = jn.findValue("RetCode").asInt();
                            if (retCode == 0) {
                                JsonNode itemsJn = jn.findValue("items");
                                RecepitItem[] resultArray = om.readValue(
                                        itemsJn.toString(), RecepitItem[].class);
                                // The list is cleared only after a good reply arrives, so a failed
                                // refresh keeps the old rows.
                                if (isHeader) {
                                    mRecepitItemArray.clear();
                                }
                                // Null entries in the array are skipped so the adapter never
                                // receives a null item.
                                if (resultArray != null) {
                                    for (RecepitItem recepitItem : resultArray) {
                                        if (recepitItem != null) {
                                            mRecepitItemArray.add(recepitItem);
                                        }
                                    }
                                }
                                mReceiptAdapter.notifyDataSetChanged();
                                // An empty list swaps the list view for the no-data panel, and a
                                // non-empty one swaps them back.
                                if (mRecepitItemArray.isEmpty()) {
                                    listView.setVisibility(View.GONE);
                                    mRelnodata.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    mRelnodata.setVisibility(View.GONE);
                                }
                                // The "no more data" toast shows only when this page was empty but
                                // earlier rows exist. For example, with 20 rows held, a load-more
                                // returning 0 items shows it. A refresh returning 0 items empties
                                // the list, so the no-data panel shows instead.
                                if (mRecepitItemArray != null && mRecepitItemArray.size() > 0) {
                                    if (resultArray.length <= 0) {
                                        CommUtils.makeToast(SirenApplication.getContext(), getString(R.string.nomoredata));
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
                        CommUtils.makeToast(mContext, "网络连接失败");
                    }

                    // Runs after success or failure, so the refresh or load-more spinner and the
                    // progress count are always released.
                    @Override
                    public void onFinish() {
                        if (isHeader) {
                            listView.stopRefresh();
                        } else {
                            listView.stopLoadMore();
                        }
                        if (isFirst) {
                            mProgressLayoutView.decreaseProgressRef();
                        } else {
                            mProgressLayoutView.decreaseProgressLayoutRef();
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        // Only the value 0 causes a reload from the first page. The value is then reset so the
        // reload happens only once per result.
        switch (WXPAY_RESULT_STATE) {
            case 0:
                loadDataFromServer(true, true);
                WXPAY_RESULT_STATE = -10000;
                break;
            default:
                break;
        }
        super.onResume();
    }

    private void buyReceipt() {
        // The saved method is read again on every purchase, so a choice made in the selector takes
        // effect on the next tap.
        mWhichPay = mSharedPreferences.getInt("select_pay_which", -1);
        if (mWhichPay == 1) {
            new AlipayPay(mContext, mCurrOrderObj, new AlipayPay.PayCallback() {

                @Override
                public void setOnPayResult(String payResult, int payStatus) {
                    // Only the success (9000) and processing (8000) codes reload the list. Failure
                    // (4000) and network error (6002) only show a toast, and any other code does
                    // nothing.
                    if (payStatus == 4000) {
                        CommUtils.makeToast(mContext, "支付失败");
                    } else if (payStatus == 9000) {
                        CommUtils.makeToast(mContext, "支付成功");
                        loadDataFromServer(true, true);
                    } else if (payStatus == 8000) {
                        CommUtils.makeToast(mContext, "正在处理中...");
                        loadDataFromServer(true, true);
                    } else if (payStatus == 6002) {
                        CommUtils.makeToast(mContext, "网络连接出错!");
                    }
                }
            });
        } else if (mWhichPay == 2) {
            WXPay wxPay = new WXPay(mContext, mCurrOrderObj, true);
            wxPay.start();
        } else {
            Intent intent = new Intent(mContext, ActivityPaySelecter.class);
            intent.putExtra("iszhifubao", true);
            startActivityForResult(intent, SELECT_PAY_WHICH);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SELECT_PAY_WHICH:
                // Extras are read only for RESULT_OK, so a cancelled selector leaves the saved
                // method unchanged.
                if (resultCode == Activity.RESULT_OK
                        && requestCode == SELECT_PAY_WHICH) {
                    boolean mIszhifubao = data.getExtras().getBoolean(
                            "iszhifubao");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    if (mIszhifubao) {
                        mWhichPay = 1;
                        editor.putInt("select_pay_which", 1);
                    } else {
                        mWhichPay = 2;
                        editor.putInt("select_pay_which", 2);
                    }
                    // commit writes synchronously, so the next buyReceipt call sees the new value.
                    editor.commit();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Cancels the request with this invoice number on the server right away; no confirmation is
     * asked here. Its full progress count is separate from the one loadDataFromServer uses.
     */
    private void deleteDialog(String innumber) {
        mProgressLayoutView.increaseProgressRef();
        RequestHelper.deleteReceipt(mContext, innumber, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        CommUtils.makeToast(mContext, "成功");
                        // A successful cancel reloads from the first page, so the row's new status
                        // replaces the cached one.
                        loadDataFromServer(true, true);
                    } else {
                        CommUtils.makeToast(mContext, retCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(mContext, "网络连接失败");
            }

            @Override
            public void onFinish() {
                // Releases the increase made at the start of this method, whatever the outcome.
                mProgressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Renders mRecepitItemArray directly, so notifyDataSetChanged must follow each change to that
     * list.
     */
    private class ItemAdapter extends BaseAdapter {
        private Context context;

        public ItemAdapter(Context context) {
            // The application context is kept so the adapter does not hold the activity.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mRecepitItemArray.size();
        }

        /**
         * Returns the position itself, not the item; getView reads mRecepitItemArray directly.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            GViewHolder holder = null;

            // Rows are recycled through GViewHolder, so every field is set again below to clear
            // values from the row's earlier use.
            if (convertView == null) {
                holder = new GViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.receipt_item_new, null, false);
                holder.recepit_no = (TextView) convertView.findViewById(R.id.recepit_no);
                holder.state = (TextView) convertView.findViewById(R.id.state);
                holder.money = (TextView) convertView.findViewById(R.id.money);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.recepit_name = (TextView) convertView.findViewById(R.id.recepit_name);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                holder.pay_money = (LinearLayout) convertView.findViewById(R.id.pay_money);
                holder.cancle = (LinearLayout) convertView.findViewById(R.id.cancle);
                holder.viewLine = convertView.findViewById(R.id.view_line);
                holder.rlOper = (RelativeLayout) convertView.findViewById(R.id.rl_oper);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            final RecepitItem recepitItem = mRecepitItemArray.get(position);
            // The pay/cancel bar and its divider are first set by payment state, then the status
            // checks below may hide them. For example, is_pay 0 with status 2 ends up hidden, and
            // only status 0 keeps the is_pay choice.
            if (recepitItem.getIs_pay() == 0) {
                holder.viewLine.setVisibility(View.VISIBLE);
                holder.rlOper.setVisibility(View.VISIBLE);
            } else if (recepitItem.getIs_pay() == 1) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
            }
            holder.recepit_no.setText("发票单号:  " + recepitItem.getInvoice_numb());
            if (recepitItem.getStatus() == 0) {
                holder.state.setText("申请中");
            } else if (recepitItem.getStatus() == 1) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
                holder.state.setText("同意受理");
            } else if (recepitItem.getStatus() == 2) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
                holder.state.setText("拒绝受理");
            } else if (recepitItem.getStatus() == 3) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
                holder.state.setText("已寄出");
            } else if (recepitItem.getStatus() == 4) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
                holder.state.setText("已取消");
            } else if (recepitItem.getStatus() == 5) {
                holder.viewLine.setVisibility(View.GONE);
                holder.rlOper.setVisibility(View.GONE);
                holder.state.setText("已收到发票");
            }
            // Empty date or amount clears the text so a recycled row does not show another item's
            // value.
            if (StringUtil.isEmpty(recepitItem.getAddtime())) {
                holder.date.setText("");
            } else {
                holder.date.setText("" + recepitItem.getAddtime());
            }
            if (StringUtil.isEmpty(recepitItem.getInvoice_money())) {
                holder.money.setText("");
            } else {
                holder.money.setText("" + recepitItem.getInvoice_money());
            }

            // The refusal-note label is always shown, even with no note text.
            if (StringUtil.isEmpty(recepitItem.getRefause_memo())) {
                holder.remark.setText("拒绝受理备注:  ");
            } else {
                holder.remark.setText("拒绝受理备注:  " + recepitItem.getRefause_memo());
            }
            if (StringUtil.isEmpty(recepitItem.getInvoice_title())) {
                holder.recepit_name.setText("发票抬头:");
            } else {
                holder.recepit_name.setText("发票抬头: " + recepitItem.getInvoice_title());
            }
            recepitItem.getOrderid();
            // Builds a new order from this row's order id, order state and postage, then starts
            // payment with it. The final position and item are captured per row at bind time.
            holder.pay_money.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    mPosition = position;
                    mOrderId = recepitItem.getOrderid();
                    mCurrOrderObj = null;
                    mCurrOrderObj = new OrderObj();
                    mCurrOrderObj.setOrderid(mOrderId);
                    mCurrOrderObj.setOrderstate(recepitItem.getOrderstate());
                    mCurrOrderObj.setPostage(recepitItem.getPostage());
                    buyReceipt();
                }
            });
            // Cancels by invoice number, not by position, so the right request is targeted even if
            // the list changes before the reply.
            holder.cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    deleteDialog(recepitItem.getInvoice_numb());
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views after one findViewById pass, stored as the row's tag.
         */
        private class GViewHolder {
            TextView recepit_no;
            TextView state;
            TextView money;
            TextView date;
            TextView recepit_name;
            TextView remark;
            LinearLayout pay_money;
            LinearLayout cancle;
            View viewLine;
            RelativeLayout rlOper;
        }
    }

}
