package com.Valvifen.Siren.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.GoodsItemDetail;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.Skus;
import com.Valvifen.Siren.util.ArithUtil;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.DoubleFunction1;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate1;

/**
 * Acts as the PopupWindow's dismiss listener, so every way of closing the popup passes through
 * onDismiss below.
 */
public class BabyPopWindow implements PopupWindow.OnDismissListener {

    private ScrollView scroll;
    private LinearLayout framelayout1;
    private TextView add_cart_layout, buy_now, tvOriginPriceTab;
    private TextView tvPrice, tvCXTab, tvCXPrice;
    private TextView mUnderstockTV;
    private ImageView imgclose = null;
    private ImageView mMinusImageView;
    private ImageView mAddImageView;
    private EditText mGoodsCountEditText = null;
    private PredicateLayout gridColorView = null;
    private PredicateLayout gridSizeView = null;
    private RelativeLayout iscustomizeView = null;
    private LinearLayout requiredFieldsView = null;
    private TextView stockNumberView = null;
    private CheckBox checkIscustomizeView = null;
    private EditText edt_height = null;
    private EditText edt_bust = null;
    private EditText edt_waist = null;
    private EditText edt_hip = null;
    private EditText edt_shoulder = null;
    private EditText edt_shoulder_to_knee = null;
    private EditText edt_shoulder_to_ground = null;
    private EditText edt_chestgap = null;
    private EditText edt_bodylength = null;
    private EditText edt_armlength = null;
    private EditText edt_leguplength = null;
    private EditText edt_legdownlength = null;
    private EditText edt_legup = null;
    private EditText edt_legdown = null;
    private PopupWindow popupWindow;
    private Context context;
    private ProgressLayoutView progressLayoutView = null;
    private GoodsItemDetail goodsItemDetail = null;
    private String topic = null;
    /**
     * Index of the cart line being edited; it is assigned only when topic is "edit_cart" and is
     * handed back through onClickOKPop.
     */
    private int cartPosition = 0;
    /**
     * The cart line being built. The constructor fills in the product-level fields, and updateSkus
     * and the quantity handlers overwrite skuid, color, size, price, stock and count as the
     * selection changes.
     */
    private Productids mProductids = new Productids();
    /**
     * SKU matching the current color and size, or null when either is unselected or that
     * combination has no stock (getSkusStock returns null in that case).
     */
    private Skus mSkus = null;
    /**
     * Selected color description, compared with each color chip's text; null means no color chip
     * is selected.
     */
    private String mSelectSepcification = null;
    private String mSelectSize = null;
    /**
     * All SKUs of the product. It is reassigned in the constructor to the list returned by getSkus
     * and is read by setPriceSection and getSkusStock.
     */
    private List<Skus> ls = new ArrayList<Skus>();
    /**
     * Distinct color descriptions and sizes in first-seen order; one chip is created per entry.
     */
    private List<String> mSpecificationList = new ArrayList<String>();
    private List<String> sizeList = new ArrayList<String>();
    private int mProductCount = 0;
    /**
     * Set to true just before a dismissal that has already been reported to the listener, so that
     * onDismiss does not report it a second time.
     */
    private boolean bOne = false;
    private View view12;
    /**
     * topic selects the mode: "edit_cart", "add_cart" or "buy_now". skusid picks the preselected
     * SKU and count the starting quantity; cartPosition is kept only in edit mode.
     */
    public BabyPopWindow(Context context, String topic, int product_id, final String pic_url, final GoodsItemDetail goodsItemDetail, int skusid, int cartPosition, int count) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.add_cart_activity, null);
        framelayout1 = (LinearLayout) view.findViewById(R.id.framelayout1);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        framelayout1.setBackgroundColor(context.getResources().getColor(R.color.white));
        scroll.setBackgroundColor(context.getResources().getColor(R.color.white));
        add_cart_layout = (TextView) view.findViewById(R.id.add_cart_layout);
        buy_now = (TextView) view.findViewById(R.id.buy_now);
        tvOriginPriceTab = (TextView) view.findViewById(R.id.tvOriginPriceTab);
        view12 = (View) view.findViewById(R.id.view12);
        imgclose = (ImageView) view.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is raised before dismiss() so that onDismiss skips its own "onDismiss"
                // report; only "imgclose" reaches the listener.
                bOne = true;
                mOnItemClickListener.onClickOKPop("imgclose", null, 0);
                dissmiss();
            }
        });
        // Width and height are MATCH_PARENT, so the popup covers the whole window; the inflated
        // layout decides where the visible panel sits.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        // A fully transparent background drawable, so only the layout's own white panels are
        // drawn.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        // Routes every dismissal, including back key and outside touches, to onDismiss.
        popupWindow.setOnDismissListener(this);
        this.topic = topic;
        this.goodsItemDetail = goodsItemDetail;
        if (mProductCount == 0) {
            mProductCount = 1;
        }
        // The count argument becomes the starting quantity; it is written into mProductids below
        // and into the quantity field in initViews.
        this.mProductCount = count;
        List<Skus> ls_2 = goodsItemDetail.getSkus();
        // Logs each SKU's attributes under tag "xx" for debugging; nothing else reads these
        // strings.
        for (int i = 0, len = ls_2.size(); i < len; i++) {
            String str = "Color=" + ls_2.get(i).getColor() + ",Color_desc=" + ls_2.get(i).getColor_desc() + ",Main_color=" + ls_2.get(i).getMain_color() + ",=" + ls_2.get(i).getPrice() + ",Size=" + ls_2.get(i).getSize() + ",Stock=" + ls_2.get(i).getStock();
            LogUtil.i("xx", "str_" + i + "=" + str);
        }
        // Edit mode hides the buy-now button and its divider and relabels the add button, so the
        // only action left is saving the edited line.
        if (this.topic.equals("edit_cart")) {
            view12.setVisibility(View.GONE);
            buy_now.setVisibility(View.GONE);
            add_cart_layout.setText("保存");

            this.cartPosition = cartPosition;
        }

        // Picks the first SKU whose id equals skusid and seeds both selections from it. If none
        // matches, mSkus and both selections stay null and no chip starts out selected.
        for (Skus temp : goodsItemDetail.getSkus()) {
            if (temp.getId() == skusid) {
                mSkus = temp;
                if (mSkus != null) {
                    mSelectSepcification = mSkus.getColor_desc();
                    mSelectSize = mSkus.getSize();
                }
                break;
            }
        }
        // Only product-level fields are copied here; SKU-level fields such as skuid, color, size
        // and price are filled in by updateSkus at the end of initViews.
        mProductids.setId(product_id);
        mProductids.setImage(pic_url);
        mProductids.setTitle(goodsItemDetail.getTitle());
        mProductids.setPinpai(goodsItemDetail.getBrand());
        mProductids.setPinpaiid(goodsItemDetail.getPinpai_id());
        mProductids.setIs_baoshui(goodsItemDetail.getIs_baoshui());
        mProductids.setOld_price(goodsItemDetail.getOld_price());
        mProductids.setZt(goodsItemDetail.getZt());
        mProductids.setIs_cx_number(goodsItemDetail.getIs_cx_number());
        mProductids.setIs_cx_stime(goodsItemDetail.getIs_cx_stime());
        mProductids.setIs_cx_etime(goodsItemDetail.getIs_cx_etime());
        mProductids.setIs_cx_price(goodsItemDetail.getIs_cx_price());
        mProductids.setPos_code(goodsItemDetail.getPos_code());
        mProductids.setShop_address(goodsItemDetail.getShop_address());
        mProductids.setShop_id(goodsItemDetail.getShop_id());
        mProductids.setCount(mProductCount);
        ls = goodsItemDetail.getSkus();
        // Builds the chip lists with contains() to drop duplicates while keeping first-seen order.
        // For example, SKUs (red,S), (red,M), (blue,S) give colors [red, blue] and sizes [S, M].
        for (int i = 0, len = ls.size(); i < len; i++) {
            if (!mSpecificationList.contains(ls.get(i).getColor_desc())) {
                mSpecificationList.add(ls.get(i).getColor_desc());
            }
            if (!sizeList.contains(ls.get(i).getSize())) {
                sizeList.add(ls.get(i).getSize());
            }
        }
        // Must run last, because it builds the chips from the lists above and highlights the
        // preselected values.
        initViews(view);
    }

    /**
     * Shows the price range across all SKUs, using linq4j min and max over getPrice. Prices 99.0,
     * 129.0, 99.0 give "￥99.0 ~ 129.0"; equal prices give a single value; a null or empty list
     * gives "￥0". Values appear in Java's default double formatting.
     */
    private void setPriceSection() {
        if (ls != null && ls.size() > 0) {
            double defatult_min = Linq4j.asEnumerable(ls).min(new DoubleFunction1<Skus>() {
                @Override
                public double apply(Skus s) {
                    return s.getPrice();
                }
            });
            double defatult_max = Linq4j.asEnumerable(ls).max(new DoubleFunction1<Skus>() {
                @Override
                public double apply(Skus s) {
                    return s.getPrice();
                }
            });
            if (defatult_min == defatult_max) {
                tvPrice.setText("￥" + defatult_min);
            } else {
                tvPrice.setText("￥" + defatult_min + " ~ " + defatult_max);
            }
        } else {
            tvPrice.setText("￥0");
        }
    }

    /**
     * Looks up every view, restores saved measurements, wires the quantity, chip and confirm
     * listeners, and ends with updateSkus so that the preselected SKU's price, stock and count are
     * shown.
     */
    private void initViews(View view) {
        progressLayoutView = (ProgressLayoutView) view.findViewById(R.id.progress_layout);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvCXTab = (TextView) view.findViewById(R.id.tvCXTab);
        tvCXPrice = (TextView) view.findViewById(R.id.tvCXPrcie);
        ImageView imgs = (ImageView) view.findViewById(R.id.imgs);
        TextView txttitles = (TextView) view.findViewById(R.id.txttitles);

        // The "siren" preferences file holds the measurements saved by checkProductids; each field
        // falls back to an empty string if it was never saved.
        SharedPreferences sp = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
        edt_height = (EditText) view.findViewById(R.id.edt_height);
        edt_bust = (EditText) view.findViewById(R.id.edt_bust);
        edt_waist = (EditText) view.findViewById(R.id.edt_waist);
        edt_hip = (EditText) view.findViewById(R.id.edt_hip);
        edt_shoulder = (EditText) view.findViewById(R.id.edt_shoulder);
        edt_shoulder_to_knee = (EditText) view.findViewById(R.id.edt_shoulder_to_knee);
        edt_shoulder_to_ground = (EditText) view.findViewById(R.id.edt_shoulder_to_ground);
        edt_chestgap = (EditText) view.findViewById(R.id.edt_chestgap);
        edt_bodylength = (EditText) view.findViewById(R.id.edt_bodylength);
        edt_armlength = (EditText) view.findViewById(R.id.edt_armlength);
        edt_leguplength = (EditText) view.findViewById(R.id.edt_leguplength);
        edt_legdownlength = (EditText) view.findViewById(R.id.edt_legdownlength);
        edt_legup = (EditText) view.findViewById(R.id.edt_legup);
        edt_legdown = (EditText) view.findViewById(R.id.edt_legdown);
        edt_height.setText(sp.getString("height", ""));
        edt_bust.setText(sp.getString("bust", ""));
        edt_waist.setText(sp.getString("waist", ""));
        edt_hip.setText(sp.getString("hip", ""));
        edt_shoulder.setText(sp.getString("shoulder", ""));
        edt_shoulder_to_knee.setText(sp.getString("shoulder_to_knee", ""));
        edt_shoulder_to_ground.setText(sp.getString("shoulder_to_ground", ""));
        edt_chestgap.setText(sp.getString("chestgap", ""));
        edt_bodylength.setText(sp.getString("bodylength", ""));
        edt_armlength.setText(sp.getString("armlength", ""));
        edt_leguplength.setText(sp.getString("leguplength", ""));
        edt_legdownlength.setText(sp.getString("legdownlength", ""));
        edt_legdown.setText(sp.getString("legdown", ""));
        edt_legup.setText(sp.getString("legup", ""));

        checkIscustomizeView = (CheckBox) view.findViewById(R.id.check_iscustomize);
        iscustomizeView = (RelativeLayout) view.findViewById(R.id.iscustomize);
        requiredFieldsView = (LinearLayout) view.findViewById(R.id.required_fields);
        TextView stockDays = (TextView) view.findViewById(R.id.txt_stock_days);
        stockNumberView = (TextView) view.findViewById(R.id.txt_stock_count);
        mMinusImageView = (ImageView) view.findViewById(R.id.minusIv);
        mAddImageView = (ImageView) view.findViewById(R.id.addIv);
        mUnderstockTV = (TextView) view.findViewById(R.id.understock);

        // The customization row starts hidden. Tapping it while the box is checked toggles the
        // measurement panel; tapping it while unchecked checks the box, and the listener below
        // then shows the panel.
        iscustomizeView.setVisibility(View.GONE);
        iscustomizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkIscustomizeView.isChecked()) {
                    if (requiredFieldsView.getVisibility() == View.VISIBLE) {
                        requiredFieldsView.setVisibility(View.GONE);
                    } else {
                        requiredFieldsView.setVisibility(View.VISIBLE);
                    }
                } else {
                    checkIscustomizeView.setChecked(true);
                }
            }
        });
        // The checkbox state alone decides whether the measurement panel is visible.
        checkIscustomizeView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    requiredFieldsView.setVisibility(View.VISIBLE);
                } else {
                    requiredFieldsView.setVisibility(View.GONE);
                }

            }
        });
        // Puts the cursor after any existing text in the quantity field.
        mGoodsCountEditText = (EditText) view.findViewById(R.id.edt_stock_count);
        mGoodsCountEditText.setSelection(mGoodsCountEditText.getText()
                .toString().length());
        mGoodsCountEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Strips one leading zero when the text has two or more characters, for example "05"
            // becomes "5". setText re-enters this watcher, so "007" becomes "07" and then, in the
            // nested call, "7"; the outer call afterwards continues with the field's current text.
            public void afterTextChanged(Editable s) {
                if (s.length() >= 2) {
                    if (s.toString().startsWith("0")) {
                        String aa = s.toString().substring(1, s.toString().length());
                        mGoodsCountEditText.setText(aa);
                        mGoodsCountEditText.setSelection(mGoodsCountEditText.getText().toString().length());
                    }
                }
                // The field is read again because the zero-stripping above may have changed it.
                String text = mGoodsCountEditText.getText().toString();
                int count = 0;
                if (!text.equals("")) {
                    // Integer.valueOf throws NumberFormatException for text that is not a decimal
                    // int, such as a value above 2147483647.
                    count = Integer.valueOf(text).intValue();
                    showConfirmButton();
                }
                //检测库存
                if (checkStock()) {
                    if ("0".equals(text) || "".equals(text)) {
                        hideConfirmButton();
                    } else {

                        if (mSelectSepcification != null && mSelectSize != null) {
                            showConfirmButton();
                        } else {
                            hideConfirmButton();
                        }
                    }
                    // Clamps the quantity to the stock. With mStock 3, typing 5 rewrites the field
                    // to "3", which runs this watcher again, and 3 is stored as the count.
                    if (count > mStock) {
                        mGoodsCountEditText.setText("" + mStock);
                        count = mStock;
                    }
                    mProductids.setCount(count);
                    if (mSkus != null) {
                        CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
                        // The price label shows the SKU's unit price, not the total for the
                        // quantity.
                        double b = mSkus.getPrice();
                        tvPrice.setText("\uFFE5" + b);
                    }

                    // Stops before moving the cursor when the field is empty.
                    if (!(mGoodsCountEditText.getText().toString().length() > 0)) {
                        return;
                    }
                    //输入数字过后光标移到最后面
                    mGoodsCountEditText.setSelection(mGoodsCountEditText.getText().toString().length());

                }
            }
        });

        // The watcher is already attached, so this initial value goes through the checks above.
        // mStock is still its default of 999 here; clamping to the real stock happens when
        // updateSkus runs at the end of this method.
        mGoodsCountEditText.setText(String.valueOf(mProductCount));
        // Items with iscustomize equal to 1 hide the stock count.
        if (goodsItemDetail.getIscustomize() == 1) {
            stockNumberView.setVisibility(View.GONE);
        }
        // An empty field counts as 1. The quantity never drops below 1 through this button, and
        // each decrement hides the understock note.
        mMinusImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = Integer.parseInt(mGoodsCountEditText.getText().toString().equals("") ? "1" : mGoodsCountEditText.getText().toString());
                if (count > 1) {
                    --count;
                    mGoodsCountEditText.setText(String.valueOf(count));
                    mUnderstockTV.setVisibility(View.GONE);
                    mProductids.setCount(count);
                }
            }
        });
        // Increments only when checkStock passes and the count is below mStock. For example, with
        // mStock 3 and the field at "3", a toast is shown instead, and the understock note appears
        // when a SKU is resolved.
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStock()) {
                    String str = mGoodsCountEditText.getText().toString().equals("") ? "1" : mGoodsCountEditText.getText().toString();
                    int count = Integer.parseInt(str);
                    if (count < mStock) {
                        ++count;
                        mGoodsCountEditText.setText(String.valueOf(count));
                        mProductids.setCount(count);
                    } else {
                        CommUtils.makeToast(context, "库存不足");
                        if (mSkus != null) {
                            mUnderstockTV.setVisibility(View.VISIBLE);
                        } else {
                            mUnderstockTV.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });


        gridSizeView = (PredicateLayout) view.findViewById(R.id.gridSize);
        gridColorView = (PredicateLayout) view.findViewById(R.id.gridColor);

        // One chip per distinct color, in list order. The chip equal to the preselected color gets
        // the selected background and text color; all others start unselected and clickable.
        for (int i = 0, len = mSpecificationList.size(); i < len; i++) {
            GViewHolder holder = createAddCartItem(mSpecificationList.get(i));
            if (mSpecificationList.get(i) != null && mSpecificationList.get(i).equals(mSelectSepcification)) {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                holder.nameView.setTextColor(Color.parseColor("#9164A6"));
            } else {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                holder.nameView.setTextColor(Color.parseColor("#646464"));
            }
            holder.backgroundView.setOnClickListener(colorOnClickListener);
            gridColorView.addView(holder.backgroundView);
        }
        // The size chips are built the same way; the click handlers later find each chip's value
        // through the holder stored as its tag.
        for (int i = 0, len = sizeList.size(); i < len; i++) {
            GViewHolder holder = createAddCartItem(sizeList.get(i));
            if (sizeList.get(i) != null && sizeList.get(i).equals(mSelectSize)) {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                holder.nameView.setTextColor(Color.parseColor("#9164A6"));
            } else {
                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                holder.nameView.setTextColor(Color.parseColor("#646464"));
            }
            holder.backgroundView.setClickable(true);
            holder.backgroundView.setOnClickListener(sizeOnClickListener);
            gridSizeView.addView(holder.backgroundView);
        }
        mUnderstockTV.setVisibility(View.GONE);
        txttitles.setText(StringUtils.ToDBC(mProductids.getTitle()));
        ImageLoaderUtil.loadNetImage(mProductids.getImage(), imgs);
        // getBeihuoqi is shown as a number of days in the customization row.
        stockDays.setText("定制时间为" + goodsItemDetail.getBeihuoqi() + "天");

        // Starts with the full price range; updateSkus at the end of this method replaces it with
        // one SKU price once a SKU is resolved.
        setPriceSection();
        // The promotion is shown only when both the promotion price and the promotion count are
        // above zero. In that case the regular price is greyed and struck through, and the
        // promotion line states how many units get the lower price.
        if (!(mProductids.getIs_cx_price() > 0 && mProductids.getIs_cx_number() > 0)) {
            tvCXPrice.setVisibility(View.GONE);
            tvCXTab.setVisibility(View.GONE);
            tvOriginPriceTab.setVisibility(View.GONE);
        } else {
            // Building the BigDecimal from Double.toString keeps the decimal digits as Java prints
            // them, for example 59.9 stays 59.9.
            BigDecimal b = new BigDecimal(Double.toString(mProductids.getIs_cx_price()));
            tvCXTab.setVisibility(View.VISIBLE);
            tvCXTab.setText("购买前" + mProductids.getIs_cx_number() + "件享受折扣价￥" + ArithUtil.doubleToString(b.doubleValue()) + ",超出数量以结算为准");
            tvCXPrice.setText("￥" + ArithUtil.doubleToString(b.doubleValue()));
            tvPrice.setTextColor(Color.parseColor("#a9a9a9"));
            // ORs strike-through into the existing paint flags so the other flags stay set.
            tvPrice.getPaint().setFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvOriginPriceTab.setVisibility(View.VISIBLE);
        }


        // Add or save button. An empty or "0" quantity is first reset to "1"; that setText runs
        // the watcher, which updates the count in mProductids only when checkStock passes.
        add_cart_layout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View view) {
                if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                    mGoodsCountEditText.setText("1");
                }
                // checkProductids validates the selection, count and stock, and for customizable
                // items may attach or clear the measurements before anything is stored or sent.
                if (checkProductids()) {
                    // The progress reference is released after the try block, so it is also
                    // released when an exception is caught.
                    progressLayoutView.increaseProgressRef();
                    try {
                        SharedPreferences sp = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
                        // A missing entry reads as "[]", so the first guest item starts from an
                        // empty cart.
                        String cartJson = sp.getString("cart_json", "[]");
                        ObjectMapper om = new ObjectMapper();
                        // The new item goes in first; any stored entries that are kept follow it
                        // in stored order.
                        ArrayList<Productids> productidsArray = new ArrayList<Productids>();
                        productidsArray.add(mProductids);
                        // bo is only logged; the branch below calls isLogin again.
                        Boolean bo = CommUtils.isLogin((Activity) context);
                        LogUtil.i("xx", "isLogin=" + bo);
                        if (CommUtils.isLogin((Activity) context)) {
                            // Logged-in users send only this item to the server; the stored guest
                            // cart_json is left as it is.
                            asyncCart(productidsArray);
                        } else {
                            // Guest cart: the stored "cart_json" array is merged with the new
                            // item. An entry with the same id and skuid, where neither side has a
                            // stature, is folded into mProductids by adding its count, or is
                            // replaced by mProductids when editing a cart item. All other
                            // entries are kept after it. For example, stored [{id 5, skuid 7,
                            // count 2}] plus a new count of 1 gives one entry with count 3, and
                            // cart_count becomes 3.
                            Productids[] resultArray = om.readValue(cartJson, Productids[].class);

                            if (resultArray != null && resultArray.length > 0) {
                                for (Productids temp : resultArray) {
                                    if (temp != null) {
                                        if (!(mProductids.getStature() == null
                                                && temp.getStature() == null
                                                && mProductids.getId() == temp.getId()
                                                && mProductids.getSkuid() == temp.getSkuid())) {
                                            productidsArray.add(temp);
                                        } else {
                                            if (!"edit_cart".equals(topic)) {
                                                mProductids.setCount(mProductids.getCount() + temp.getCount());
                                            }
                                        }
                                    }
                                }
                            }
                            int cartCount = 0;
                            for (Productids productids : productidsArray) {
                                cartCount = cartCount + productids.getCount();
                            }
                            String cartJson1 = om.writeValueAsString(productidsArray);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("cart_json", cartJson1);
                            editor.putInt("cart_count", cartCount);
                            // commit writes synchronously, so the new cart and count are stored
                            // before the listener is called below.
                            editor.commit();
                        }
                        // Raised before dismiss() so onDismiss does not also report "onDismiss".
                        bOne = true;
                        // Only "edit_cart" passes mProductids and cartPosition back. With topic
                        // "buy_now" this button reports "add_cart" with no product, as add mode
                        // does, and with any other topic no callback fires and the popup stays
                        // open.
                        if ("add_cart".equals(topic)) {
                            mOnItemClickListener.onClickOKPop("add_cart", null, 0);
                            popupWindow.dismiss();
                        } else if (topic.equals("edit_cart")) {
                            mOnItemClickListener.onClickOKPop("edit_cart", mProductids, cartPosition);
                            popupWindow.dismiss();
                        } else if ("buy_now".equals(topic)) {
                            mOnItemClickListener.onClickOKPop("add_cart", null, 0);
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    progressLayoutView.decreaseProgressRef();
                }
            }
        });
        // Buy-now skips the cart entirely and hands the validated mProductids to the listener with
        // tag "buy_now".
        buy_now.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View view) {
                if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                    mGoodsCountEditText.setText("1");
                }
                if (checkProductids()) {
                    progressLayoutView.increaseProgressRef();
                    bOne = true;
                    mOnItemClickListener.onClickOKPop("buy_now", mProductids, 0);
                    popupWindow.dismiss();
                    progressLayoutView.decreaseProgressRef();
                }
            }
        });
        updateSkus();
    }

    /**
     * Builds the request body by hand: {"prodata":{"id|skuid|shop_id":count,...},"type":1}. For
     * one item with id 5, skuid 7, shop 2 and count 3 this gives {"prodata":{"5|7|2":3},"type":1};
     * the first item opens the inner object and the last one closes it with "},". Measurements and
     * other fields are not sent, and a null or empty list sends nothing.
     */
    public void asyncCart(ArrayList<Productids> productidsArray) {
        if (productidsArray != null && productidsArray.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            sb.append("\"prodata\":");
            for (int i = 0, len = productidsArray.size(); i < len; i++) {
                Productids modle = productidsArray.get(i);
                if (i == 0) {
                    sb.append("{");
                }
                String str = "\"" + modle.getId() + "|" + modle.getSkuid() + "|" + modle.getShop_id() + "\":" + modle.getCount();
                sb.append(str);
                if (i != len - 1) {
                    sb.append(",");
                }
                if (i == len - 1) {
                    sb.append("},");
                }
            }
            sb.append("\"type\":");
            sb.append(1);
            sb.append("}");
            setCart(sb.toString());
        }
    }

    /**
     * Posts the body through RequestHelper.setCart. Success only logs the response; failure and
     * finish do nothing, and the popup has already been dismissed by then.
     */
    public void setCart(String prodata) {
        LogUtil.i("xx", "prodata=" + prodata);
        RequestHelper.setCart((Activity) context, prodata, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                LogUtil.i("xx", "加入购物车结果=" + arg0);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Returns the first SKU in ls whose color description and size equal the arguments and whose
     * stock is above zero, otherwise null. With ls [(red,S,0), (red,M,4)], ("red","S") gives null
     * and ("red","M") gives the second SKU. The select step returns each SKU unchanged and only
     * serves to build the list.
     */
    public Skus getSkusStock(final String clolr, final String size) {
        List<Skus> tmpList = Linq4j.asEnumerable(ls).where(
                new Predicate1<Skus>() {
                    public boolean apply(Skus skus) {
                        return skus.getColor_desc().equals(clolr) && skus.getSize().equals(size) && skus.getStock() > 0;
                    }
                }
        ).select(new Function1<Skus, Skus>() {
            public Skus apply(Skus skus) {
                return skus;
            }
        }).toList();
        if (tmpList != null && tmpList.size() > 0) {
            return tmpList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Checks in order: color selected, size selected, then a resolved SKU with stock. The first
     * check that fails shows its own toast and the method returns false.
     */
    private boolean checkStock() {
        if (mSelectSepcification == null) {
            CommUtils.makeToast(context, "请选择规格");
        } else if (mSelectSize == null) {
            CommUtils.makeToast(context, "请选择参数");
        } else if (mSkus != null && mSkus.getStock() > 0) {
            return true;
        } else {
            CommUtils.makeToast(context, "库存不足");
        }
        return false;
    }

    /**
     * Pushes the resolved SKU into mProductids and the labels. Negative stock is shown and stored
     * as 0. A quantity above the stock is rewritten to the stock, for example stock 2 and field
     * "5" gives "2", which runs the watcher again. With no SKU, the price resets to the range, the
     * stock shows "-", and mStock becomes 999 so the quantity field is not limited.
     */
    private void updateSkus() {
        if (mSkus != null) {
            mProductids.setSkuid(mSkus.getId());
            mProductids.setColor(mSkus.getColor());
            mProductids.setColorname(mSkus.getColor_desc());
            mProductids.setSize(mSkus.getSize());
            int i = mSkus.getStock();
            if (i < 0) {
                i = 0;
            }

            stockNumberView.setText("库存 " + i + "件");
            mStock = i;

            mProductids.setPrice(mSkus.getPrice());
            CommUtils.mul(mSkus.getPrice(), (double) mProductids.getCount()).doubleValue();
            double b = mSkus.getPrice();
            tvPrice.setText("￥" + b);
            // The field is never empty here: the chip handlers reset empty text to "1" first, and
            // initViews writes mProductCount before calling this method.
            int textCount = Integer.valueOf(mGoodsCountEditText.getText().toString()).intValue();
            if (textCount > mStock) {
                mStock = mStock;
                mGoodsCountEditText.setText("" + mStock);
            } else {
                mProductids.setCount(textCount);
            }
            String text = mGoodsCountEditText.getText().toString();
            if (!"0".equals(text) && !"".equals(text)) {
                showConfirmButton();
            } else {
                hideConfirmButton();
            }
            mProductids.setStock(i);
        } else {
            mProductids.setPrice(0.0);
            stockNumberView.setText("库存 -件");
            mStock = 999;
            mProductids.setStock(0);

            setPriceSection();

            hideConfirmButton();
        }
    }

    /**
     * Each path through these two helpers ends with the understock note hidden; neither one
     * touches any button.
     */
    private void showConfirmButton() {
        if (mStock <= 0) {
            hideConfirmButton();
        } else {
            mUnderstockTV.setVisibility(View.GONE);
        }
    }

    private void hideConfirmButton() {
        if (mStock <= 0) {
        }
        mUnderstockTV.setVisibility(View.GONE);
    }


    /**
     * Checks in order: color, size and a nonzero count; then stock for ordinary items, or
     * measurements for customizable ones. Each failure shows a toast and returns false. For
     * customizable items the stock is not compared.
     */
    private boolean checkProductids() {
        if (mSelectSepcification == null) {
            CommUtils.makeToast(context, "请选择规格");
            return false;
        }
        if (mSelectSize == null) {
            CommUtils.makeToast(context, "请选择参数");
            return false;
        }
        if (mProductids.getCount() == 0) {
            CommUtils.makeToast(context, "请选择购买数量");
            return false;
        }
        if (goodsItemDetail.getIscustomize() == 0) {
            // the selected combination may have no stock left, in which case mSkus is null
            if (mSkus == null || mProductids.getCount() > mSkus.getStock()) {
                CommUtils.makeToast(context, "购买数量超出库存，请重新选择");
                return false;
            }
        } else {
            if (checkIscustomizeView.isChecked()) {
                // Only these seven measurements are required; the other seven are optional.
                if (edt_height.getText().length() == 0
                        || edt_bust.getText().length() == 0
                        || edt_waist.getText().length() == 0
                        || edt_hip.getText().length() == 0
                        || edt_shoulder.getText().length() == 0
                        || edt_shoulder_to_knee.getText().length() == 0
                        || edt_shoulder_to_ground.getText().length() == 0
                ) {
                    CommUtils.makeToast(context, "请填写完整的身材尺寸");
                    return false;
                } else {
                    try {
                        // Every field, filled or not, is saved so that initViews can prefill it
                        // the next time.
                        SharedPreferences sp = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("height", edt_height.getText().toString());
                        editor.putString("bust", edt_bust.getText().toString());
                        editor.putString("waist", edt_waist.getText().toString());
                        editor.putString("hip", edt_hip.getText().toString());
                        editor.putString("shoulder", edt_shoulder.getText().toString());
                        editor.putString("shoulder_to_knee", edt_shoulder_to_knee.getText().toString());
                        editor.putString("shoulder_to_ground", edt_shoulder_to_ground.getText().toString());
                        editor.putString("chestgap", edt_chestgap.getText().toString());
                        editor.putString("bodylength", edt_bodylength.getText().toString());
                        editor.putString("armlength", edt_armlength.getText().toString());
                        editor.putString("leguplength", edt_leguplength.getText().toString());
                        editor.putString("legdownlength", edt_legdownlength.getText().toString());
                        editor.putString("legup", edt_legup.getText().toString());
                        editor.putString("legdown", edt_legdown.getText().toString());
                        editor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The optional measurements are used only when all seven are filled; otherwise
                    // all seven are passed as 0.0. The second and ninth arguments are 0.0 in both
                    // cases.
                    Productids.Stature stature;
                    if (edt_chestgap.getText().length() != 0
                            && edt_bodylength.getText().length() != 0
                            && edt_armlength.getText().length() != 0
                            && edt_leguplength.getText().length() != 0
                            && edt_legdownlength.getText().length() != 0
                            && edt_legup.getText().length() != 0
                            && edt_legdown.getText().length() != 0) {
                        stature = mProductids.new Stature(
                                Double.valueOf(edt_height.getText().toString()),
                                Double.valueOf(0.0),
                                Double.valueOf(edt_shoulder.getText().toString()),
                                Double.valueOf(edt_bust.getText().toString()),
                                Double.valueOf(edt_hip.getText().toString()),
                                Double.valueOf(edt_chestgap.getText().toString()),
                                Double.valueOf(edt_waist.getText().toString()),
                                Double.valueOf(edt_armlength.getText().toString()),
                                Double.valueOf(0.0),
                                Double.valueOf(edt_bodylength.getText().toString()),
                                Double.valueOf(edt_leguplength.getText().toString()),
                                Double.valueOf(edt_legdownlength.getText().toString()),
                                Double.valueOf(edt_legup.getText().toString()),
                                Double.valueOf(edt_legdown.getText().toString()),
                                Double.valueOf(edt_shoulder_to_knee.getText().toString()),
                                Double.valueOf(edt_shoulder_to_ground.getText().toString()));
                    } else {
                        stature = mProductids.new Stature(
                                Double.valueOf(edt_height.getText().toString()),
                                Double.valueOf(0.0),
                                Double.valueOf(edt_shoulder.getText().toString()),
                                Double.valueOf(edt_bust.getText().toString()),
                                Double.valueOf(edt_hip.getText().toString()),
                                Double.valueOf(0.0),
                                Double.valueOf(edt_waist.getText().toString()),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(0.0),
                                Double.valueOf(edt_shoulder_to_knee.getText().toString()),
                                Double.valueOf(edt_shoulder_to_ground.getText().toString()));
                    }


                    mProductids.setStature(stature);
                }
            } else {
                // Unchecking clears the measurements, which lets the guest-cart merge treat this
                // item as the same line as a stored entry with equal id and skuid.
                mProductids.setStature(null);
            }
        }
        return true;
    }

    /**
     * Handles a color chip tap. It walks every color chip: the tapped one is toggled, and each
     * other chip is enabled or greyed depending on whether it has stock with the selected size.
     * The size row is then restyled for the new color, and mSkus is resolved from both selections.
     */
    private View.OnClickListener colorOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                mGoodsCountEditText.setText("1");
            }
            for (int i = 0, len = gridColorView.getChildCount(); i < len; ++i) {
                GViewHolder holder = (GViewHolder) gridColorView.getChildAt(i).getTag();
                if (view == holder.backgroundView) {
                    // Tapping the selected color clears it. If a size is still selected, that size
                    // chip stays highlighted and every color is rechecked against it; otherwise
                    // all size chips are re-enabled as unselected.
                    if (holder.text.equals(mSelectSepcification)) {
                        mSelectSepcification = null;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                        if (mSelectSize != null) {
                            for (int j = 0, length = gridSizeView.getChildCount(); j < length; ++j) {
                                GViewHolder holder1 = (GViewHolder) gridSizeView.getChildAt(j).getTag();
                                holder1.backgroundView.setClickable(true);
                                String size = holder1.text;
                                if (size.equals(mSelectSize)) {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#9164A6"));

                                    // This inner loop reuses holder1 for color chips; the outer
                                    // loop's next index then reads the next size chip again from
                                    // its own tag.
                                    for (int k = 0, same = gridColorView.getChildCount(); k < same; ++k) {
                                        holder1 = (GViewHolder) gridColorView.getChildAt(k).getTag();
                                        holder1.backgroundView.setClickable(true);
                                        String color = holder1.text;
                                        LogUtil.i("xx", "color_onclick color=" + color + ",size=" + mSelectSize);
                                        Skus sku = getSkusStock(color, mSelectSize);
                                        if (sku != null) {
                                            holder1.backgroundView.setClickable(true);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                        } else {
                                            holder1.backgroundView.setClickable(false);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                            holder1.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                                        }
                                    }
                                } else {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                }
                            }
                        } else {
                            for (int j = 0, length = gridSizeView.getChildCount(); j < length; ++j) {
                                holder = (GViewHolder) gridSizeView.getChildAt(j).getTag();
                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                            }
                        }


                    } else {
                        // A newly selected color greys out the sizes that have no stock with it
                        // and keeps the selected size highlighted when it is still available. For
                        // example, with (red,S,2) and (blue,M,1), choosing red greys M.
                        mSelectSepcification = holder.text;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                        holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                        for (int j = 0, length = gridSizeView.getChildCount(); j < length; ++j) {
                            holder = (GViewHolder) gridSizeView.getChildAt(j).getTag();
                            String size = holder.text;
                            Skus sku = getSkusStock(mSelectSepcification, size);
                            if (sku != null) {
                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                                if (size.equals(mSelectSize)) {
                                    holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                                }
                            } else {
                                holder.backgroundView.setClickable(false);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                            }
                        }

                    }
                } else {
                    // A color chip that was not tapped is greyed and made unclickable when it has
                    // no stock with the selected size; with no size selected it is simply enabled.
                    if (mSelectSize != null) {
                        Skus sku = getSkusStock(holder.text, mSelectSize);
                        if (sku != null) {
                            holder.backgroundView.setClickable(true);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                            holder.nameView.setTextColor(Color.parseColor("#646464"));
                        } else {
                            holder.backgroundView.setClickable(false);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                            holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                        }
                    } else {
                        holder.backgroundView.setClickable(true);
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                    }
                }
            }
            // When the chosen combination has no stock, getSkusStock returns null, so updateSkus
            // shows "-" stock and the price range.
            if (mSelectSepcification != null && mSelectSize != null) {
                mSkus = getSkusStock(mSelectSepcification, mSelectSize);
            } else {
                mSkus = null;
            }
            updateSkus();

        }
    };
    /**
     * Handles a size chip tap the same way as colorOnClickListener, with the color and size rows
     * swapped.
     */
    private View.OnClickListener sizeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ("".equals(mGoodsCountEditText.getText().toString()) || "0".equals(mGoodsCountEditText.getText().toString())) {
                mGoodsCountEditText.setText("1");
            }
            for (int i = 0, len = gridSizeView.getChildCount(); i < len; ++i) {
                GViewHolder holder = (GViewHolder) gridSizeView.getChildAt(i).getTag();
                if (view == holder.backgroundView) {
                    // Tapping the selected size clears it. If a color is still selected, the size
                    // row is rechecked against that color; otherwise all color chips are
                    // re-enabled as unselected.
                    if (holder.text.equals(mSelectSize)) {
                        mSelectSize = null;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                        if (mSelectSepcification != null) {
                            for (int j = 0, length = gridColorView.getChildCount(); j < length; ++j) {
                                GViewHolder holder1 = (GViewHolder) gridColorView.getChildAt(j).getTag();
                                holder1.backgroundView.setClickable(true);
                                String color = holder1.text;
                                holder1.backgroundView.setClickable(true);
                                if (color.equals(mSelectSepcification)) {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#9164A6"));
                                    for (int k = 0, same = gridSizeView.getChildCount(); k < same; ++k) {
                                        holder1 = (GViewHolder) gridSizeView.getChildAt(k).getTag();
                                        holder1.backgroundView.setClickable(true);
                                        holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                        String size = holder1.text;
                                        LogUtil.i("xx", "size_onclick  color=" + color + ",size=" + mSelectSize);
                                        Skus sku = getSkusStock(mSelectSepcification, size);
                                        if (sku != null) {
                                            holder1.backgroundView.setClickable(true);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                        } else {
                                            holder1.backgroundView.setClickable(false);
                                            holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                            holder1.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                                        }
                                    }
                                } else {
                                    holder1.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                    holder1.nameView.setTextColor(Color.parseColor("#646464"));
                                }
                            }
                        } else {
                            for (int j = 0, length = gridColorView.getChildCount(); j < length; ++j) {
                                holder = (GViewHolder) gridColorView.getChildAt(j).getTag();
                                holder.backgroundView.setClickable(true);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                            }
                        }


                    } else {
                        // A newly selected size greys out the colors with no stock in that size
                        // and keeps the selected color highlighted when it is still available.
                        mSelectSize = holder.text;
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                        holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                        for (int j = 0, length = gridColorView.getChildCount(); j < length; ++j) {
                            holder = (GViewHolder) gridColorView.getChildAt(j).getTag();
                            String color = holder.text;
                            Skus sku = getSkusStock(color, mSelectSize);
                            if (sku != null) {
                                holder.backgroundView.setClickable(true);
                                holder.nameView.setTextColor(Color.parseColor("#646464"));
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                                if (color.equals(mSelectSepcification)) {
                                    holder.backgroundView.setBackgroundResource(R.drawable.btn_selected);
                                    holder.nameView.setTextColor(Color.parseColor("#9164A6"));
                                }
                            } else {
                                holder.backgroundView.setClickable(false);
                                holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                                holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                            }
                        }

                    }
                } else {
                    // A size chip that was not tapped is checked against the selected color, or
                    // simply enabled when no color is selected.
                    if (mSelectSepcification != null) {
                        Skus sku = getSkusStock(mSelectSepcification, holder.text);
                        if (sku != null) {
                            holder.backgroundView.setClickable(true);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                            holder.nameView.setTextColor(Color.parseColor("#646464"));
                        } else {
                            holder.backgroundView.setClickable(false);
                            holder.backgroundView.setBackgroundResource(R.drawable.btn_no_used);
                            holder.nameView.setTextColor(Color.parseColor("#c8c8c8"));
                        }
                    } else {
                        holder.backgroundView.setClickable(true);
                        holder.backgroundView.setBackgroundResource(R.drawable.btn_no_selected);
                        holder.nameView.setTextColor(Color.parseColor("#646464"));
                    }
                }
            }
            if (mSelectSepcification != null && mSelectSize != null) {
                mSkus = getSkusStock(mSelectSepcification, mSelectSize);
            } else {
                mSkus = null;
            }
            updateSkus();

        }
    };
    /**
     * Upper limit for the quantity field and the plus button. It holds the resolved SKU's stock (0
     * or more), or 999 when no SKU is resolved.
     */
    private int mStock = 999;//库存

    /**
     * Inflates one chip and stores the holder as the tag of the inflated root view; the click
     * handlers read holders back with getTag() on each child of the chip rows.
     */
    private GViewHolder createAddCartItem(String text) {
        GViewHolder holder = new GViewHolder();
        holder.text = text;
        View convertView = LayoutInflater.from(context).inflate(R.layout.style_obj, null, false);
        holder.backgroundView = (RelativeLayout) convertView.findViewById(R.id.background);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.nameView.setText(text);
        convertView.setTag(holder);
        return holder;

    }


    /**
     * Links a chip's views to its attribute value; text is what the handlers compare with the
     * current selections.
     */
    private class GViewHolder {
        RelativeLayout backgroundView;
        TextView nameView;
        String text;
    }

    /**
     * Tags sent are "imgclose", "add_cart", "edit_cart", "buy_now" and "onDismiss". A product is
     * passed only with "edit_cart" and "buy_now", and position only matters for "edit_cart".
     */
    public interface OnItemClickListener {
        void onClickOKPop(String tag, Productids productids, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * A raised bOne means the closing action has already been reported, so it is only reset. Any
     * other dismissal, such as the back key or an outside touch, reports "onDismiss".
     */
    @Override
    public void onDismiss() {
        if (bOne) {
            this.bOne = false;
        } else {
            mOnItemClickListener.onClickOKPop("onDismiss", null, 0);
        }
    }

    /**
     * Despite its name, this shows the popup at the bottom of the window that holds view. Focus
     * and outside touch are set after showing, and update() applies them to the window that is
     * already showing.
     */
    public void showAsDropDown(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

    }

    /**
     * Dismissing calls onDismiss, which reports "onDismiss" unless bOne was raised first.
     */
    public void dissmiss() {
        popupWindow.dismiss();
    }
}
