/*
 * Shows the details of one return order passed in as a serialized argument: consignee name,
 * address and phone, the original and return order numbers, the request time, an optional block of
 * pickup fields, and a list of returned products. onCreateView inflates the layout into the
 * inherited mView, then onViewCreated reads the RejectOrder, binds the child views in initView and
 * fills them in updateView, in that order. The inner adapter draws one row per entry of the same
 * order's getBak() list, and getPriceFormat styles each row's count and price.
 */
package com.Valvifen.Siren.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.RejectOrder;
import com.Valvifen.Siren.Models.RejectProduct;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.BounceListView;

public class RejectOrderDetailFragment extends BaseFragment {
    private BounceListView mProductidsListView;
    private TextView mConsigneeName = null;
    private TextView mConsigneeAddresss = null;
    private TextView mConsigneeMobile = null;
    private TextView rejectIdTv;
    private TextView orderidView;
    private TextView orderTimeTv;
    /**
     * Null until onViewCreated reads it from the arguments; updateView and the product adapter
     * both read this one instance.
     */
    private RejectOrder mRejectOrder;
    /**
     * Two alternative sections: updateView hides llWuLiu and shows rlZiTi only when getZt() is 1,
     * otherwise both keep their layout defaults.
     */
    private View llWuLiu, rlZiTi;
    private TextView tvZiTiCode, tvZiTiDate, tvZiTiAddress, tvShouHuoRen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView because initView looks up every child view through it rather than through
        // the view passed to onViewCreated.
        mView = inflater.inflate(R.layout.fragment_reject_order_detail, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires a Serializable RejectOrder under the "rejectorder" key; with no arguments
        // bundle this throws, and with the key absent mRejectOrder is null and updateView fails on
        // its first getter.
        mRejectOrder = (RejectOrder) getArguments().getSerializable("rejectorder");
        // initView must run first, since updateView writes to the fields it assigns.
        initView();
        updateView();
    }

    private void initView() {
        RelativeLayout rl_background = (RelativeLayout) mView.findViewById(R.id.rl_background);
        rl_background.setBackgroundColor(Color.WHITE);
        mConsigneeName = (TextView) mView.findViewById(R.id.consigneeName);
        mConsigneeAddresss = (TextView) mView.findViewById(R.id.consigneeAddresss);
        mConsigneeMobile = (TextView) mView.findViewById(R.id.consigneeMobile);
        rejectIdTv = (TextView) mView.findViewById(R.id.rejectIdTv);
        orderidView = (TextView) mView.findViewById(R.id.originOrderTv);
        orderTimeTv = (TextView) mView.findViewById(R.id.orderTimeTv);
        ImageView back = (ImageView) mView.findViewById(R.id.back);//返回键
        mProductidsListView = (BounceListView) mView.findViewById(R.id.productids_list);
        tvZiTiCode = (TextView) mView.findViewById(R.id.tvZiTiCode);
        tvZiTiDate = (TextView) mView.findViewById(R.id.tvZiTiDate);
        tvZiTiAddress = (TextView) mView.findViewById(R.id.tvZiTiAddress);
        tvShouHuoRen = (TextView) mView.findViewById(R.id.tvShouHuoRen);
        llWuLiu = mView.findViewById(R.id.llWuLiu);
        rlZiTi = mView.findViewById(R.id.rlZiTi);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detach(true);
            }
        });

    }

    private void updateView() {
        // The adapter is built from the inherited mContext and holds a reference to the same
        // RejectOrder, so the list shows whatever getBak() holds at bind time.
        ProductidsAdapter productidsAdapter = new ProductidsAdapter(mContext, mRejectOrder);
        mProductidsListView.setAdapter(productidsAdapter);
        // Each header field follows one rule: a value StringUtil.isEmpty reports empty shows as
        // blank text, otherwise the value is shown, with a label prefix for the order numbers and
        // request time.
        if (StringUtil.isEmpty(mRejectOrder.getPeople())) {
            mConsigneeName.setText("");
        } else {
            mConsigneeName.setText(mRejectOrder.getPeople());
        }

        if (StringUtil.isEmpty(mRejectOrder.getAddress())) {
            mConsigneeAddresss.setText("");
        } else {
            mConsigneeAddresss.setText(mRejectOrder.getAddress());
        }

        if (StringUtil.isEmpty(mRejectOrder.getPhone())) {
            mConsigneeMobile.setText("");
        } else {
            mConsigneeMobile.setText(mRejectOrder.getPhone());
        }

        if (StringUtil.isEmpty(mRejectOrder.getOrderid())) {
            orderidView.setText("");
        } else {
            orderidView.setText("原订单号:  " + mRejectOrder.getOrderid());
        }

        if (StringUtil.isEmpty(mRejectOrder.getThorderid())) {
            rejectIdTv.setText("");
        } else {
            rejectIdTv.setText("退换货单:  " + mRejectOrder.getThorderid());
        }

        if (StringUtil.isEmpty(mRejectOrder.getTime())) {
            orderTimeTv.setText("");
        } else {
            orderTimeTv.setText("退货申请时间:  " + mRejectOrder.getTime());
        }
        // Only a getZt() of exactly 1 switches sections and relabels tvShouHuoRen; the three
        // pickup fields are filled here and nowhere else, so for other values they keep their
        // layout text.
        if (mRejectOrder.getZt() == 1) {
            tvShouHuoRen.setText("提货人");
            llWuLiu.setVisibility(View.GONE);
            rlZiTi.setVisibility(View.VISIBLE);
            if (StringUtil.isEmpty(mRejectOrder.getZt_shop())) {
                tvZiTiCode.setText("");
            } else {
                tvZiTiCode.setText(mRejectOrder.getZt_shop());
            }

            if (StringUtil.isEmpty(mRejectOrder.getZt_time())) {
                tvZiTiDate.setText("");
            } else {
                tvZiTiDate.setText(mRejectOrder.getZt_time());
            }

            if (StringUtil.isEmpty(mRejectOrder.getZt_address())) {
                tvZiTiAddress.setText("");
            } else {
                tvZiTiAddress.setText(mRejectOrder.getZt_address());
            }
        }
    }

    /**
     * Applies one size span to the first character and another to the rest, with sizes read as dp
     * because the span's second argument is true, and the same colour to both parts;
     * Color.parseColor throws on a malformed colour string. Example: "￥12.5" with 16, 16 and
     * "#3A3A3A" gives "￥" at 16dp and "12.5" at 16dp, both that grey. The else branch only handles
     * the empty string, where both spans cover the range 0 to 0.
     */
    private SpannableStringBuilder getPriceFormat(String str, int startSize, int endSize, String color) {
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        if (str.length() >= 1) {
            style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(endSize, true), 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            style.setSpan(new AbsoluteSizeSpan(startSize, true), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    private class ProductidsAdapter extends BaseAdapter {
        private Context context;
        private RejectOrder rejectOrder = null;

        public ProductidsAdapter(Context context, RejectOrder rejectOrder) {
            // The application context keeps the adapter from holding an activity context, and rows
            // are inflated with it.
            this.context = context.getApplicationContext();
            this.rejectOrder = rejectOrder;
        }

        @Override
        public int getCount() {
            // One row per element of getBak(); a null list would throw here.
            return rejectOrder.getBak().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the product, so code that needs the product must index
            // getBak() itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row and caches its child views in a tag only when the list has no
            // recycled row; a recycled row reuses its cached holder, so every field below must be
            // reset on each bind.
            if (convertView == null) {
                // A null root means the row's own layout parameters from the XML are not applied
                // against the list.
                convertView = LayoutInflater.from(context).inflate(R.layout.reject_barter_productid_item, null, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.product_iv);
                holder.pinpaiView = (TextView) convertView.findViewById(R.id.tvPinPai);
                holder.colornameView = (TextView) convertView.findViewById(R.id.colorname);
                holder.countView = (TextView) convertView.findViewById(R.id.count);
                holder.priceView = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.rejectStatus =  (TextView) convertView.findViewById(R.id.rejectStatus);
                holder.pinpai_bottom_line = convertView.findViewById(R.id.pinpai_bottom_line);
                holder.pinpai_bottom_dashed = convertView.findViewById(R.id.pinpai_bottom_dashed);
                holder.pinpai_top_line = convertView.findViewById(R.id.pinpai_top_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Assumes every element of getBak() is a RejectProduct; any other type throws
            // ClassCastException.
            RejectProduct rejectProduct = (RejectProduct) rejectOrder.getBak().get(position);

            if (StringUtil.isEmpty(rejectProduct.getTitle())) {
                holder.title.setText("");
            } else {
                holder.title.setText(rejectProduct.getTitle());
            }

            // Restores the default visibilities on every bind, because the state branch below may
            // have hidden the brand row and status on whichever product last used this recycled
            // row.
            holder.pinpai_top_line.setVisibility(View.VISIBLE);
            holder.pinpaiView.setVisibility(View.VISIBLE);
            holder.pinpai_bottom_line.setVisibility(View.VISIBLE);
            holder.pinpai_bottom_dashed.setVisibility(View.GONE);
            holder.rejectStatus.setVisibility(View.VISIBLE);


            if (StringUtil.isEmpty(rejectProduct.getBrand())) {
                holder.pinpaiView.setText("");
            } else {
                holder.pinpaiView.setText(rejectProduct.getBrand());
            }

            if (!StringUtil.isEmpty(rejectProduct.getImg())) {
                ImageLoaderUtil.loadNetImage(rejectProduct.getImg(), holder.imageView);
            }

            // The colour and size text are built in two steps, so this step must come first: the
            // size branch appends to whatever text this one left. Example: Ys "红" and Cm "M" give
            // "颜色: 红;尺码: M"; an empty Ys gives just "尺码: M".
            if (StringUtil.isEmpty(rejectProduct.getYs())) {
                holder.colornameView.setText("");
            } else {
                holder.colornameView.setText("颜色: " + rejectProduct.getYs() + ";");
            }

            if (StringUtil.isEmpty(rejectProduct.getCm())) {
                // With no size value the text set above is written back unchanged.
                holder.colornameView.setText(holder.colornameView.getText());
            } else {
                holder.colornameView.setText(holder.colornameView.getText() + "尺码: " + rejectProduct.getCm());
            }

            if (StringUtil.isEmpty(rejectProduct.getCount())) {
                holder.countView.setText("");
            } else {
                // Count is shown with an "X" prefix, e.g. count "2" gives "X2", with both parts at
                // 16dp in the same grey.
                holder.countView.setText(getPriceFormat("X" + rejectProduct.getCount(), 16, 16, "#3A3A3A"));
            }

            if (StringUtil.isEmpty(rejectProduct.getPrice())) {
                holder.priceView.setText("");
            } else {
                // Price gets the "￥" prefix; with both sizes 16 the symbol and digits are drawn
                // the same size.
                holder.priceView.setText(getPriceFormat("￥" + rejectProduct.getPrice().toString(), 16, 16,
                        "#3A3A3A"));
            }

            // States 0 to 5 each map to a fixed status label; any other value hides the status
            // text, and if the product also reports isHideEqualPinPai, the brand text and its
            // solid lines are hidden and the dashed divider is shown in their place.
            if(rejectProduct.getState() == 0){
                holder.rejectStatus.setText("申请中");
            }else if(rejectProduct.getState() == 1){
                holder.rejectStatus.setText("同意申请");
            }else if(rejectProduct.getState() == 2){
                holder.rejectStatus.setText("拒绝申请");
            }else if(rejectProduct.getState() == 3){
                holder.rejectStatus.setText("确认寄回");
            }else if(rejectProduct.getState() == 4){
                holder.rejectStatus.setText("退货成功");
            }else if(rejectProduct.getState() == 5){
                holder.rejectStatus.setText("退货失败");
            }else{
                holder.rejectStatus.setVisibility(View.GONE);
                if (rejectProduct.isHideEqualPinPai()) {
                    holder.pinpai_bottom_line.setVisibility(View.GONE);
                    holder.pinpai_bottom_dashed.setVisibility(View.VISIBLE);
                    holder.pinpaiView.setVisibility(View.GONE);
                    holder.pinpai_top_line.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Holds a row's child views once found, so a recycled row is bound without repeating
         * findViewById.
         */
        private class ViewHolder {
            ImageView imageView;
            TextView pinpaiView;
            TextView colornameView;
            TextView countView;
            TextView priceView;
            TextView title;
            TextView rejectStatus;
            View pinpai_bottom_line;
            View pinpai_bottom_dashed;
            View pinpai_top_line;
        }
    }
}
