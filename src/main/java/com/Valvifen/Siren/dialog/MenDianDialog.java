/*
 * Fetches the stores for a shop, a set of goods ids and a latitude/longitude, lists them, and
 * hands the tapped store to the caller before closing. The constructor builds the handler, stores
 * the arguments, inflates the layout, wires the views in initView, and only then starts the
 * request. That order matters because the response callbacks use the adapter, blank view and
 * progress view that initView assigns. The callback refills the shared menDianArrayList in place
 * and notifies the adapter, which reads that field directly. A tap records the row index and posts
 * a delayed CLOSE_DIALOG. The handler then reads the list at that index, calls the listener and
 * dismisses.
 */
package com.Valvifen.Siren.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.MenDian;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.LogUtil;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class MenDianDialog extends Dialog {

    /**
     * Handler message codes. CLOSE_DIALOG delivers the chosen store and dismisses; SHOW_INPUT is
     * posted in initView, but its branch does nothing here.
     */
    private final int CLOSE_DIALOG = 234;
    private final int SHOW_INPUT = 233;

    private Activity mContext;
    Handler mHandler;
    private EditText etZiTiCode;
    private OnClickListener mOnClickListener;
    private String shopId;
    private String goodsIds;
    private ListView listviewShop;
    private InputMethodManager mInputMethodManager;
    private TextView tvNoSameShop;
    private ProgressLayoutView progressLayoutView = null;
    private double mLat;
    private double mLng;
    /**
     * Shared by the adapter, the response callback and the close handler. It is cleared and
     * refilled rather than reassigned.
     */
    private ArrayList<MenDian> menDianArrayList = new ArrayList<MenDian>();
    private MenDianAdapter menDianAdapter = null;
    private TextView blankView = null;
    /**
     * Row index of the most recent tap, read only when CLOSE_DIALOG is delivered.
     */
    private int mPosition = 0;

    public MenDianDialog(Activity context, String shopId,String goodsIds, double lat, double lng,OnClickListener onClickListener) {
        super(context, R.style.MyDialog);
        // The no-argument Handler binds to the constructing thread's Looper, so the dialog has to
        // be created on a thread that has one, normally the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SHOW_INPUT) {
                } else if (msg.what == CLOSE_DIALOG) {
                    if(mOnClickListener!=null){
                        // Indexes the list as it is at delivery time, 200 ms after the tap, using
                        // the saved position.
                        MenDian menDian = menDianArrayList.get(mPosition);
                        mOnClickListener.onClickListener(menDian);
                    }
                    dismiss();
                }
            }
        };
        mContext = context;
        mLat = lat;
        mLng = lng;
        this.shopId = shopId;
        this.goodsIds =goodsIds;
        mOnClickListener = onClickListener;
        setContentView(R.layout.dialog_shop);
        // Must run before loadDataFromServer, because the callbacks dereference menDianAdapter,
        // blankView and progressLayoutView, which are assigned here.
        initView();
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        RequestHelper.getMenDian(mContext, shopId,goodsIds, mLat, mLng, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    JsonNode jn = om.readTree(response);
                    LogUtil.e("tag", "======" + jn.toString());
                    // findValue searches the whole tree for the first field with this name, so the
                    // code is not required to sit at the top level.
                    int retCode = jn.findValue("RetCode").asInt();
                    if (retCode == 0) {
                        JsonNode itemsJn = jn.findValue("mendian");
                        // A success response without a "mendian" field is treated as an empty
                        // result.
                        if(itemsJn == null){
                            menDianArrayList.clear();
                            menDianAdapter.notifyDataSetChanged();
                        }else {
                            // Jackson maps each array element to a MenDian. The list is then
                            // cleared and refilled so the adapter sees the new rows.
                            List<MenDian> resultArray = om.readValue(itemsJn.toString(), new TypeReference<List<MenDian>>() {});
                            if (resultArray != null) {
                                menDianArrayList.clear();
                                menDianArrayList.addAll(resultArray);
                                menDianAdapter.notifyDataSetChanged();
                            }
                        }
                        // For example, a success response with no "mendian" field leaves zero
                        // rows, so only the blank view shows.
                        if(menDianArrayList.size() == 0){
                            blankView.setVisibility(View.VISIBLE);
                        }else{
                            blankView.setVisibility(View.GONE);
                        }
                    }else if(retCode == 234){
                        tvNoSameShop.setVisibility(View.VISIBLE);
                        blankView.setVisibility(View.GONE);
                        setCanceledOnTouchOutside(true);
                        listviewShop.setVisibility(View.GONE);
                    }else {
                        // Any other nonzero code is passed to the toast helper as a number.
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
                // Runs after both success and failure, balancing the increaseProgressRef in
                // initView.
                progressLayoutView.decreaseProgressRef();
            }
        });

    }

    private void initView(){
        // Stays off unless the server answers with code 234.
        setCanceledOnTouchOutside(false);
        etZiTiCode = (EditText)findViewById(R.id.etZiTiCode);
        listviewShop = (ListView)findViewById(R.id.listviewShop);
        blankView = (TextView)findViewById(R.id.blank);
        tvNoSameShop = (TextView)findViewById(R.id.tvNoSameShop);
        progressLayoutView = (ProgressLayoutView)findViewById(R.id.progress_layout);
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Delivered 200 ms later, but the SHOW_INPUT branch of the handler is empty.
        mHandler.sendEmptyMessageDelayed(SHOW_INPUT, 200);
        menDianAdapter = new MenDianAdapter(mContext);
        listviewShop.setAdapter(menDianAdapter);
        etZiTiCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("tag",s.toString());
            }
        });
        listviewShop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPosition = position;
                // A new tap replaces any pending close message. By delivery time, mPosition holds
                // the latest tap.
                mHandler.removeMessages(CLOSE_DIALOG);
                // The listener receives the store and the dialog closes 200 ms after the last tap.
                mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 200);
            }
        });
        // Paired with decreaseProgressRef in the request's onFinish.
        progressLayoutView.increaseProgressRef();
    }

    /**
     * Reads the outer menDianArrayList directly. getItem and getItemId both return the position,
     * not the store.
     */
    private class MenDianAdapter extends BaseAdapter {

        private Context context = null;

        public MenDianAdapter(Context context) {
            // Inflation uses the application context rather than the Activity passed in.
            this.context = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return menDianArrayList.size();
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
            GViewHolder holder = null;
            if (convertView == null) {
                holder = new GViewHolder();
                // Inflated with a null parent, so layout params on the item's root in XML are not
                // applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.mendian_item, null, false);
                holder.tvShopAddressContent = (TextView) convertView.findViewById(R.id.tvShopAddressContent);
                holder.tvPostCode = (TextView) convertView.findViewById(R.id.tvPostCode);
                convertView.setTag(holder);
            } else {
                holder = (GViewHolder) convertView.getTag();
            }
            MenDian addressItem = menDianArrayList.get(position);
            // An empty code or address is set explicitly to "", so a recycled row never shows the
            // previous row's text.
            if (StringUtil.isEmpty(addressItem.getPos_code())) {
                holder.tvPostCode.setText("");
            } else {
                holder.tvPostCode.setText(addressItem.getPos_code());
            }
            if (StringUtil.isEmpty(addressItem.getShop_address())) {
                holder.tvShopAddressContent.setText("");
            } else {
                holder.tvShopAddressContent.setText(addressItem.getShop_address());
            }
            return convertView;
        }
        private class GViewHolder {
            TextView tvPostCode;
            TextView tvShopAddressContent;
        }
    }

    /**
     * Receives the store at the tapped position when CLOSE_DIALOG is handled.
     */
    public interface OnClickListener {
        void onClickListener(MenDian menDian);
    }
}
