/*
 * Runs a search screen: it loads hot keywords from the server into a grid, shows saved search
 * history, and fetches matching brands as the user types. History is stored as a JSON array of
 * HistorySearchKey in the "siren" SharedPreferences under "history_search_json", and is shown
 * sorted newest first. Up to defaultCount entries are shown, with a footer that expands the list
 * or clears it. Every way of starting a search goes through goTo, which opens a GoodsListFragment
 * with the keyword and records it in history only when type is "1". Each request raises the
 * progress view's reference count, and that request's onFinish lowers it again.
 */
package com.Valvifen.Siren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Valvifen.Siren.Models.BrandModel;
import com.Valvifen.Siren.Models.HistorySearchKey;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.ScannerQRCodeActivity;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.BounceListView;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.maxwin.view.CustomGridView;

/**
 * Relies on mView, mFragmentManager and detach(boolean) from BaseFragment. initview reads mView,
 * so it only works after onCreateView has run, which onActivityCreated ensures.
 */
public class SearchFragmentNew extends BaseFragment {
    private CustomGridView gridview;
    private InputMethodManager imm;//点击输入框弹出键盘一边显示listview，一遍自动弹出键盘
    private ListView mList;
    private EditText editsearch;
    private Drawable mIconSearchDefault;
    private ProgressLayoutView progressLayoutView = null;
    private ScrollView mLindata;
    private RelativeLayout mRelnodata;
    /**
     * Filled by getData from each brand response it accepts and read by BrandAdapter. It is
     * cleared and refilled in place, so the same adapter can stay bound.
     */
    private ArrayList<BrandModel> mBrandList = new ArrayList<BrandModel>();
    private LinearLayout ib_back;
    private LinearLayout saoyisao;
    /**
     * Rows shown in listview_history. This is either a copy of the first defaultCount entries or
     * the very same object as history_all_list_data, and clearData checks which.
     */
    private List<HistorySearchKey> history_list;
    /**
     * Full history as read from preferences, newest first.
     */
    private List<HistorySearchKey> history_all_list_data;
    private BounceListView listview_history;
    private View view_history;
    private searchHistoryListViewAdapter history_adapter;
    private static final int defaultCount = 3;//默认数据量 用于改变
    private View vFooter;
    private TextView txtOperate;
    private RelativeLayout relbackground;
    /**
     * Time of the last accepted search action, used to ignore repeat presses that come within 1000
     * ms.
     */
    private long lastClickTime = 0;
    /**
     * One instance is reused for every brand result; getData binds it again after each refill.
     */
    private BrandAdapter mBrandAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView so that initview can find the child views later.
        mView = inflater.inflate(R.layout.fragment_search_new, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initview, because the listeners and the forced keyboard display there
        // use it.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initview();
    }

    public void initview() {
        progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
        gridview=(CustomGridView)mView.findViewById(R.id.gridview);
        listview_history = (BounceListView) mView.findViewById(R.id.listview_history);
        view_history = (View) mView.findViewById(R.id.view_history);
        mLindata = (ScrollView) mView.findViewById(R.id.lindata);
        mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
        relbackground = (RelativeLayout) mView.findViewById(R.id.relback);
        relbackground.setBackgroundColor(getResources().getColor(R.color.white));
        ib_back = (LinearLayout) mView.findViewById(R.id.ib_back);
        // Hides the keyboard before detach(true), so it does not stay open over the screen
        // underneath.
        ib_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                detach(true);
            }
        });
        saoyisao = (LinearLayout) mView.findViewById(R.id.saoyisao);
        saoyisao.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                // Opens the scanner with an empty extras bundle.
                Intent intent = new Intent(getActivity(), ScannerQRCodeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Asynchronous: the hot keyword grid is filled only when the response arrives.
        getHotListView();
        // Read before the footer check, because the footer depends on how many entries are stored.
        history_all_list_data = getHistoryList();
        // The footer exists only when there are more than defaultCount entries. For example, 5
        // stored entries get a footer and 3 get none. It is added before getHistoryListView calls
        // setAdapter, which older ListView versions require for footers.
        if(history_all_list_data.size()>defaultCount){
            vFooter = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_footer, null);
            txtOperate = (TextView)vFooter.findViewById(R.id.txtOperate);
            txtOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the footer's state. With "0", the list expands: history_list
                    // is refilled with every entry and the tag becomes "1", so the next tap asks
                    // to clear everything instead.
                    if("0".equals(txtOperate.getTag().toString().trim())){
                        // history_list is the adapter's own list, so it is cleared and refilled in
                        // place rather than replaced. Otherwise notifyDataSetChanged would not
                        // show the change.
                        history_list.clear();
                        history_all_list_data = getHistoryList();
                        history_list.addAll(history_all_list_data);
                        history_adapter.notifyDataSetChanged();
                        txtOperate.setText("清空全部搜索记录");
                        txtOperate.setTag("1");
                    }else if("1".equals(txtOperate.getTag().toString().trim())){
                        // -1 asks clearData to confirm, then remove all history.
                        clearData(-1);
                    }
                }
            });
            listview_history.addFooterView(vFooter);
        }
        // Needs history_all_list_data already loaded above.
        getHistoryListView();
        editsearch = (EditText) mView.findViewById(R.id.editsearch);
        editsearch.setFocusable(true);
        editsearch.setFocusableInTouchMode(true);
        editsearch.requestFocus();
        // Focus and SHOW_FORCED make the keyboard open as soon as the screen appears.
        imm.showSoftInput(editsearch,InputMethodManager.SHOW_FORCED);
        // The clear icon, drawn at the right of the field while it holds text.
        mIconSearchDefault = getResources().getDrawable(R.drawable.search_del);
        mList = (ListView) mView.findViewById(R.id.listview);
         mBrandAdapter = new BrandAdapter();
        editsearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();
                        // A touch that ends within 38 px of the right edge counts as a tap on the
                        // clear icon. For example, with a width of 400, any x above 362 clears
                        // non-empty text. Returning true stops the tap from also moving the
                        // cursor.
                        if (curX > v.getWidth() - 38 && !"".equals(editsearch.getText().toString().trim())) {
                            // Setting empty text fires afterTextChanged, which restores the hot
                            // and history area.
                            editsearch.setText("");
                            consumed = true;
                        }
                        break;
                    default:
                        break;
                }
                return consumed;
            }
        });

        editsearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Empty text removes the clear icon, hides both the result list and the no-data
                // view, and shows the keyword and history area again.
                if (s.length() == 0) {
                    editsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mList.setVisibility(View.GONE);
                    mLindata.setVisibility(View.VISIBLE);
                    mRelnodata.setVisibility(View.GONE);
                } else {
                    editsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
                    // Every non-empty edit sends a request. Responses for older text are dropped
                    // in getData by comparing keywords.
                    getData();
                }
            }
        });

        editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = editsearch.getText().toString().trim();

                    long currentTime = System.currentTimeMillis();
                    // A second search action within 1000 ms is swallowed, and the time is still
                    // updated, so rapid presses keep extending the window. For example, presses at
                    // 0, 600 and 1300 ms: only the first goes through, because each later gap is
                    // measured from the press before it.
                    if (currentTime - lastClickTime < 1000) {
                        lastClickTime = currentTime;
                        return true;
                    }
                    lastClickTime = currentTime;
                    // An empty query only refreshes the brand list. A non-empty one opens results
                    // with type "1", so it is saved to history.
                    if ("".equals(key)) {
                        getData();
                    } else {
                        goTo(key, "1");
                    }
                }
                // Returning false lets the editor's default action handling continue.
                return false;
            }
        });

    }

    //清空搜索记录
    public void clearData(final int position) {
        // -1 means clear everything after a confirmation dialog. Any other value is an index into
        // history_list, the rows on screen.
        if (position == -1) {
            new AlertDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("是否清除全部搜索记录？")
                    .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // Both lists are cleared, and the empty history_list is written,
                                // so preferences end up holding an empty array. If the two lists
                                // are the same object, both calls clear that one list.
                                history_list.clear();
                                history_all_list_data.clear();
                                uppdateToXmlByList(history_list);
                                history_adapter.notifyDataSetChanged();
                                // With no entries left, the whole history block and its footer are
                                // removed.
                                view_history.setVisibility(View.GONE);
                                if (vFooter != null) {
                                    listview_history.removeFooterView(vFooter);
                                }

                            }catch(Exception e){

                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            // Removes the row from the visible list first. It is removed from the full list by
            // equality only when the lists differ; if they are the same object, removing again
            // would drop a second entry.
            HistorySearchKey removed = history_list.remove(position);
            if (history_list != history_all_list_data) {
                history_all_list_data.remove(removed);
            }
            // Saves the full list, not the visible one, so entries beyond the first defaultCount
            // are not lost.
            uppdateToXmlByList(history_all_list_data);
            history_adapter.notifyDataSetChanged();
            // Hides the section once the last visible row is gone, even if the full list still has
            // entries.
            if (history_list.size() <= 0) {
                view_history.setVisibility(View.GONE);
                if (vFooter != null) {
                    listview_history.removeFooterView(vFooter);
                }
            }
        }
    }

    public List<HistorySearchKey> getHistoryList() {
        List<HistorySearchKey> ls = null;
        try {
            // Mode 0 is MODE_PRIVATE. A missing key reads as "[]", giving an empty list.
            SharedPreferences sp = getActivity().getSharedPreferences("siren", 0);
            String cartJson = sp.getString("history_search_json", "[]");
            ObjectMapper om = new ObjectMapper();
            ls = new ArrayList<HistorySearchKey>();
            // Null array elements are skipped.
            for (HistorySearchKey temp : om.readValue(cartJson, HistorySearchKey[].class)) {
                if (temp != null) {
                    ls.add(temp);
                }
            }
            if (ls != null && ls.size() > 0) {
                // Sorts newest first: compare returns 1 when lhs is earlier, so later entries move
                // ahead. For example, an entry saved at 11:00:00 sorts before one saved at
                // 10:00:00.
                Collections.sort(ls, new Comparator<HistorySearchKey>() {
                    public int compare(HistorySearchKey lhs, HistorySearchKey rhs) {
                        Date d1 = stringToDate(lhs.getDate());
                        Date d2 = stringToDate(rhs.getDate());
                        return d1.before(d2) ? 1 : -1;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ls;
    }


    public void getHistoryListView(){
        // A new list on each call, so an adapter made earlier keeps its own list.
        history_list = new ArrayList<HistorySearchKey>();
        history_list.clear();
        // With more than defaultCount entries, only the first three are copied. For example, 5
        // entries give indices 0, 1 and 2. Otherwise history_list becomes the same object as the
        // full list, which clearData detects by identity.
        if (history_all_list_data.size() > defaultCount) {
            int len = history_all_list_data.size();
            for (int i = 0; i < len; i++) {
                if(i==defaultCount){
                    break;
                }
                history_list.add(history_all_list_data.get(i));
            }
        } else {
            history_list = history_all_list_data;
        }

        if (history_list != null && history_list.size() > 0) {
            // The adapter keeps this reference, so later in-place edits show up after
            // notifyDataSetChanged.
            history_adapter = new searchHistoryListViewAdapter(getActivity(), history_list);
            listview_history.setAdapter(history_adapter);
            view_history.setVisibility(View.VISIBLE);
        } else {
            view_history.setVisibility(View.GONE);
        }

    }

    public void getHotListView(){
        // Paired with decreaseProgressRef in onFinish, which runs after success or failure.
        progressLayoutView.increaseProgressRef();
        RequestHelper.getHostSearchByKeyWords(getActivity(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (response != null) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);
                        // findValue searches the whole tree for RetCode. A non-zero code is passed
                        // to makeToast instead of filling the grid.
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            JsonNode itemsNode = jn.path("items");
                            // Each element of the items array is read as text. For example,
                            // ["a","b"] gives a and b, and an empty array gives no keywords.
                            String str = itemsNode.toString();
                            // Goes on only when the items node prints as a bracketed array.
                            if(!("".equals(str))&& str.startsWith("[") && str.endsWith("]")){
                                List<String> list = new ArrayList<>();
                                list.clear();
                                for (JsonNode item : itemsNode) {
                                    list.add(item.asText());
                                }
                                if(list != null && list.size()>0){
                                    List<String> ls = new ArrayList<>();
                                    ls.clear();
                                    int len = list.size();
                                    for(int i =0;i<len;i++){
                                        // Strips one pair of surrounding double quotes if an
                                        // item's text still has them. For example, "\"shoes\""
                                        // becomes shoes, and plain text is left as it is.
                                        ls.add(removeFirstAndLastStr(list.get(i)));
                                    }
                                    if(ls!=null&&ls.size()>0){
                                        // A new grid adapter is made for each successful response.
                                        searchGridViewAdapter adapter = new searchGridViewAdapter(getActivity(),ls);
                                        gridview.setAdapter(adapter);
                                    }
                                }
                            }
                        } else {
                            CommUtils.makeToast(getActivity(), retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                CommUtils.makeToast(getActivity(), "网络连接失败");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });
    }



    //去除字符串首尾的双引号
    private static String removeFirstAndLastStr(String str)
    {
        // Only text that starts and ends with a double quote is trimmed. Anything else, including
        // null or empty, comes back unchanged.
        if(str != null && !("".equals(str)) && str.startsWith("\"") && str.endsWith("\""))
        {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }
    /**
     * Writes the whole list as JSON over the stored history. commit writes it synchronously before
     * returning.
     */
    private void uppdateToXmlByList(List<HistorySearchKey> ls) {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences("siren", 0);
            ObjectMapper om = new ObjectMapper();
            String cartJson = om.writeValueAsString(ls);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("history_search_json", cartJson);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //点击搜索更新搜索历史记录json
    private void updateHistoryJson(String keyword, Context context) {
        // Uses the context passed in rather than getActivity(), and reads straight from
        // preferences rather than from the in-memory lists.
        try {
            SharedPreferences sp = context.getSharedPreferences("siren", 0);
            String cartJson = sp.getString("history_search_json", "[]");
            ObjectMapper om = new ObjectMapper();
            ArrayList<HistorySearchKey> productidsArray = new ArrayList<HistorySearchKey>();
            for (HistorySearchKey temp : om.readValue(cartJson, HistorySearchKey[].class)) {
                // Drops any stored entry with the same name, so each keyword appears once. For
                // example, stored [a, b] followed by a search for a gives [b, a], with a carrying
                // the new time.
                if (temp != null && !temp.getName().equals(keyword)) {
                    productidsArray.add(temp);
                }
            }
            // New entries are appended at the end. Display order comes from the date sort in
            // getHistoryList, not from storage order.
            productidsArray.add(new HistorySearchKey(keyword, getCurrentTime()));
            uppdateToXmlByList(productidsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //String转化为Date
    public static Date stringToDate(String dateString) {
        // Parsing with a ParsePosition returns null on bad text instead of throwing. The pattern
        // matches the one getCurrentTime writes.
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateValue = simpleDateFormat.parse(dateString, position);
        return dateValue;
    }

    /**
     * Makes the timestamp saved with each history entry. It uses the same pattern stringToDate
     * parses, so the two must change together.
     */
    public String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }


    /**
     * Results found: shows only the brand list.
     */
    private void show() {
        mList.setVisibility(View.VISIBLE);
        mLindata.setVisibility(View.GONE);
        mRelnodata.setVisibility(View.GONE);
    }

    /**
     * No results: shows only the no-data view.
     */
    private void hide() {
        mList.setVisibility(View.GONE);
        mLindata.setVisibility(View.GONE);
        mRelnodata.setVisibility(View.VISIBLE);
    }

    public void getData() {
        // Captured so the response can be checked against the text still in the field.
        final String keywords = editsearch.getText().toString().trim();
        progressLayoutView.increaseProgressRef();
        int offset = 0;
        RequestHelper.getBrandByKeyWords(getActivity(), keywords, offset, 120, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Ignores responses whose query no longer matches the field. Without this check, a
                // slow reply for "ab" could overwrite the results for "abc".
                if (response != null && keywords.equals(editsearch.getText().toString().trim())) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            JsonNode itemsJn = jn.findValue("items");
                            // Serializes the items node again and binds it to BrandModel objects.
                            BrandModel[] resultArray = om.readValue(itemsJn.toString(), BrandModel[].class);
                            if (resultArray != null) {
                                // The old list is cleared only when the array parsed; null models
                                // are skipped.
                                mBrandList.clear();
                                for (BrandModel model : resultArray) {
                                    if (model != null) {
                                        mBrandList.add(model);
                                    }
                                }
                                // Setting the adapter again refreshes the list and scrolls it back
                                // to the top.
                                mList.setAdapter(mBrandAdapter);
                            }
                            if (mBrandList != null && mBrandList.size() > 0) {
                                show();
                            } else {
                                hide();
                            }
                        } else {
                            CommUtils.makeToast(getActivity(), retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hide();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                CommUtils.makeToast(getActivity(), "网络连接失败");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });
    }


    public void goTo(String keyword, String type) {
        // A local manager that shadows the field with the same service.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
        // Detaches this screen before adding the result fragment to main_content.
        detach(false);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        GoodsListFragment goodsDetailFragment = new GoodsListFragment();
        fragmentTransaction.add(R.id.main_content, goodsDetailFragment);
        Bundle bundle = new Bundle();
        bundle.putString("topic", "search");
        bundle.putString("keyword", keyword);
        goodsDetailFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction go ahead even if state has already been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
        // Broadcasts the foot bar hide action with no_animation set to true.
        Intent intent = new Intent("com.siren.siren.hide.foot.bar");
        intent.putExtra("no_animation", true);
        getActivity().sendBroadcast(intent);
        // Only type "1" records history, which covers the search action and brand taps. History
        // rows and hot keywords pass an empty type, so they are not saved again.
        if ("1".equals(type)) {
            updateHistoryJson(keyword, getActivity());
        }
    }


    /**
     * Row views shared by BrandAdapter, which uses every field.
     */
    public class ViewHolder {
        public TextView txtcontent = null;

        public ImageView imgdel = null;
        public ImageView imgclock;
        public View viewHeight = null;
        public LinearLayout relall = null;
    }

    /**
     * Shows the brand titles from mBrandList, which getData refills; tapping a row searches that
     * title.
     */
    public class BrandAdapter extends BaseAdapter {
        /**
         * Holds the holder for the row being bound, set again on every getView call.
         */
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return mBrandList.size();
        }

        @Override
        public Object getItem(int i) {
            return mBrandList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.fragment_search_listview_item, viewGroup, false);
                mViewHolder = new ViewHolder();
                mViewHolder.txtcontent = (TextView) view.findViewById(R.id.txtcontent);
                mViewHolder.relall = (LinearLayout) view.findViewById(R.id.relall);
                mViewHolder.imgclock = (ImageView) view.findViewById(R.id.imgclock);
                mViewHolder.imgdel = (ImageView) view.findViewById(R.id.imgdel);
                mViewHolder.viewHeight = (View) view.findViewById(R.id.viewHeight);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // History-only parts of the shared row layout are hidden, and the title is indented 15
            // dp, converted to pixels.
            mViewHolder.imgclock.setVisibility(View.GONE);
            mViewHolder.imgdel.setVisibility(View.GONE);
            mViewHolder.viewHeight.setVisibility(View.GONE);
            mViewHolder.txtcontent.setText(mBrandList.get(position).getTitle());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewHolder.txtcontent.getLayoutParams();
            params.setMargins(CommUtils.dp2px(getActivity(), 15.0F), 0, 0, 0);
            mViewHolder.txtcontent.setLayoutParams(params);

            // Captures the bound position, so a tap searches that brand's title with type "1" and
            // saves it to history.
            final int positions = position;
            mViewHolder.relall.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View view) {
                    goTo(mBrandList.get(positions).getTitle().toString().trim(), "1");
                }
            });
            return view;
        }
    }

    /**
     * Shows the history rows. ls is the same list as history_list, so clearData's in-place edits
     * appear after notifyDataSetChanged.
     */
    private class searchHistoryListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<HistorySearchKey> ls;

        public searchHistoryListViewAdapter(Context context, List<HistorySearchKey> list) {
            mContext = context;
            this.ls = list;
        }

        public int getCount() {
            return ls.size();
        }

        public Object getItem(int position) {
            return ls.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolders viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolders();
                // Inflated without a parent, so the root layout parameters from the XML are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_listview_item, null);
                viewHolder.txtcontent = (TextView) convertView.findViewById(R.id.txtcontent);
                viewHolder.relall = (LinearLayout) convertView.findViewById(R.id.relall);
                viewHolder.imgdel = (ImageView) convertView.findViewById(R.id.imgdel);
                viewHolder.viewHeight = (View) convertView.findViewById(R.id.viewHeight);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolders) convertView.getTag();
            }
            viewHolder.txtcontent.setText(ls.get(position).getName().toString().trim());
            // The listeners capture the position at bind time. A tap searches that entry without
            // saving it again; the delete icon removes that index through clearData.
            viewHolder.relall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTo(ls.get(position).getName().toString().trim(), "");
                }
            });
            viewHolder.imgdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearData(position);
                }
            });
            // The spacer view is shown only under the last row. For example, with 3 rows only
            // position 2 shows it.
            if (position == ls.size() - 1) {
                viewHolder.viewHeight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.viewHeight.setVisibility(View.GONE);
            }
            return convertView;
        }

        final class ViewHolders {
            TextView txtcontent;
            LinearLayout relall;
            ImageView imgdel;
            View viewHeight;
        }
    }

    /**
     * Shows the hot keywords as grid cells. A tap searches the keyword without adding it to
     * history.
     */
    private class searchGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> ls;

        public searchGridViewAdapter(Context context, List<String> list) {
            mContext = context;
            this.ls = list;
        }
        public int getCount() {
            return ls.size();
        }

        public Object getItem(int position) {
            return ls.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolders viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolders();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_gridview_item, null);
                viewHolder.txtcontent = (TextView) convertView.findViewById(R.id.txtcontent);
                viewHolder.relall = (RelativeLayout)convertView.findViewById(R.id.relall);
                viewHolder.view_bottom = (View)convertView.findViewById(R.id.view_bottom);
                viewHolder.view_right = (View)convertView.findViewById(R.id.view_right);
                viewHolder.view_top = (View)convertView.findViewById(R.id.view_top);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolders) convertView.getTag();
            }
            viewHolder.txtcontent.setText(ls.get(position).toString());
            viewHolder.relall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTo(ls.get(position).toString().trim(), "");
                }
            });
                // Cells are laid out in pairs. Odd positions are treated as right cells: text
                // margin 15, no right divider, and top and bottom lines offset by 5 on the left.
                if(position%2==1){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
                    params.setMargins(15, 0, 0, 0);
                    viewHolder.txtcontent.setLayoutParams(params);
                    viewHolder.view_right.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder. view_bottom.getLayoutParams();
                    params2.setMargins(5, 0, 0, 0);
                    viewHolder.view_bottom.setLayoutParams(params2);
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder. view_top.getLayoutParams();
                    params3.setMargins(5, 0, 0, 0);
                    viewHolder.view_top.setLayoutParams(params3);
                }else{
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    viewHolder.txtcontent.setLayoutParams(params);
                    // An even position is a left cell. It keeps its right divider unless it is the
                    // last item. For example, with 5 items, position 4 has no divider.
                    if(position==ls.size()-1){
                        viewHolder.view_right.setVisibility(View.GONE);
                    }else{
                        viewHolder.view_right.setVisibility(View.VISIBLE);
                    }
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder. view_bottom.getLayoutParams();
                    params2.setMargins(0, 0, 5, 0);
                    viewHolder.view_bottom.setLayoutParams(params2);
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder. view_top.getLayoutParams();
                    params3.setMargins(0, 0, 5, 0);
                    viewHolder.view_top.setLayoutParams(params3);
                }
                // Only positions 0 and 1, the first pair, show the top line.
                if(position>1){
                    viewHolder.view_top.setVisibility(View.GONE);
                }else{
                    viewHolder.view_top.setVisibility(View.VISIBLE);
                }
            return convertView;
        }

        final class ViewHolders {
            TextView txtcontent;
            RelativeLayout relall;
            View view_bottom;
            View view_top;
            View view_right;
        }
    }

}
