/*
 * Runs a search screen. When opened it shows two things: hot keywords fetched from the server in a
 * grid, and recent search keys read from SharedPreferences in a list that is cut to three rows
 * until the footer expands it. While the user types, each text change queries brands for the field
 * text and swaps the area below between a results list and a no-data panel. Every chosen keyword
 * goes through goTo, which detaches this fragment, adds a GoodsListFragment, and records the
 * keyword in history only for type "1". The fields history_all_list_data and history_list are
 * shared by initview, the footer click, clearData and the history adapter.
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
 * Uses mView, mContext, mFragmentManager and detach inherited from BaseFragment; mView is only
 * usable after onCreateView has inflated it.
 */
public class SearchFragment extends BaseFragment {

    private LinearLayout ib_back;
    private InputMethodManager imm;
    private EditText mEditsearch;
    private Drawable mIconSearchDefault;
    private CustomGridView gridview;
    private BounceListView listview_history;
    private View view_history;
    private ImageView saoyisao;
    private SearchHistoryListViewAdapter history_adapter;
    /**
     * Shared with BrandAdapter, which reads it directly; getData clears and refills it in place,
     * so the adapter always sees the latest response.
     */
    private ArrayList<BrandModel> mBrandList = new ArrayList<>();
    private ListView mList;
    private ScrollView mLindata;
    private RelativeLayout mRelnodata;
    private ProgressLayoutView progressLayoutView = null;
    private BrandAdapter mBrandAdapter;
    private RelativeLayout relbackground;
    /**
     * Time of the last accepted or rejected IME search action, used to drop repeats that come less
     * than 1000 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Full stored history, sorted newest first by getHistoryList.
     */
    private List<HistorySearchKey> history_all_list_data;
    /**
     * Rows the history adapter shows. When history has more than defaultCount entries this is a
     * separate list holding the first defaultCount of them; otherwise it is the same list object
     * as history_all_list_data.
     */
    private List<HistorySearchKey> history_list;
    private View vFooter;
    private TextView txtOperate;
    /**
     * Taken from the "hide_footbar" argument and true when there are no arguments. It is passed to
     * detach on back and forwarded unchanged to GoodsListFragment.
     */
    private boolean mShowFootbar = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_new, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initview, because the back, scanner and search listeners all call
        // imm.
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mShowFootbar = bundle.getBoolean("hide_footbar");
        }
        initview();
    }

    /**
     * Number of history rows shown while collapsed. For example, five stored keys show three rows
     * plus the expand footer.
     */
    private static final int defaultCount = 3;

    /**
     * Order matters here. History is loaded before the footer decision, and the footer is added
     * before getHistoryListView sets the adapter, because older Android ListView versions only
     * accept footers before an adapter is set.
     */
    public void initview() {

        progressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
        gridview = (CustomGridView) mView.findViewById(R.id.gridview);
        listview_history = (BounceListView) mView.findViewById(R.id.listview_history);
        view_history = (View) mView.findViewById(R.id.view_history);
        mLindata = (ScrollView) mView.findViewById(R.id.lindata);
        mRelnodata = (RelativeLayout) mView.findViewById(R.id.relnodata);
        relbackground = (RelativeLayout) mView.findViewById(R.id.relback);
        relbackground.setBackgroundColor(getResources().getColor(R.color.white));

        ib_back = (LinearLayout) mView.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                imm.hideSoftInputFromWindow(mEditsearch.getWindowToken(), 0);
                detach(mShowFootbar);
            }
        });
        saoyisao = (ImageView) mView.findViewById(R.id.img_scaner);
        saoyisao.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void OnSingleClick(View v) {
                imm.hideSoftInputFromWindow(mEditsearch.getWindowToken(), 0);
                // The scanner activity is started with an empty extras bundle.
                Intent intent = new Intent(mContext, ScannerQRCodeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Asynchronous; the grid stays empty until the response arrives.
        getHotListView();

        history_all_list_data = getHistoryList();

        // The footer exists only when there is more history than fits collapsed, so vFooter stays
        // null otherwise and later removals check for that.
        if (history_all_list_data.size() > defaultCount) {

            vFooter = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_footer, null);
            txtOperate = (TextView) vFooter.findViewById(R.id.txtOperate);
            txtOperate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ("0".equals(txtOperate.getTag().toString().trim())) {//点击展开

                        // Refills the display list in place from storage, so the adapter, which
                        // holds this same list object, shows every entry after the notify.
                        history_list.clear();
                        history_all_list_data = getHistoryList();
                        history_list.addAll(history_all_list_data);

                        history_adapter.notifyDataSetChanged();
                        txtOperate.setText("清空全部搜索记录");
                        txtOperate.setTag("1");
                    } else if ("1".equals(txtOperate.getTag().toString().trim())) {//点击收起 这里实现的是清空
                        // With -1, clearData asks for confirmation and then wipes the whole
                        // history.
                        clearData(-1);
                    }
                }
            });
            listview_history.addFooterView(vFooter);
        }

        getHistoryListView();

        mEditsearch = (EditText) mView.findViewById(R.id.editsearch);
        mEditsearch.setFocusable(true);
        mEditsearch.setFocusableInTouchMode(true);
        mEditsearch.requestFocus();
        // SHOW_FORCED opens the keyboard as soon as the screen appears, with focus already in the
        // field.
        imm.showSoftInput(mEditsearch, InputMethodManager.SHOW_FORCED);

        // Drawn at the right end of the field only while it holds text; the touch listener below
        // treats that area as a clear button.
        mIconSearchDefault = getResources().getDrawable(R.drawable.search_del);

        mList = (ListView) mView.findViewById(R.id.listview);
        mBrandAdapter = new BrandAdapter();

        mEditsearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        int curX = (int) event.getX();

                        // A tap lifted within 38 pixels of the right edge clears non-blank text.
                        // For example, with a width of 600, any x above 562 clears. The event is
                        // consumed only when something was cleared, so other taps still move the
                        // cursor.
                        if (curX > (v.getWidth() - 38)) {
                            if (!"".equals(mEditsearch.getText().toString().trim())) {
                                mEditsearch.setText("");
                                result = true;
                            }
                        }
                        break;
                }
                return result;
            }
        });

        mEditsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and the results, and brings back the hot and
                // history area.
                if (s.length() == 0) {
                    mEditsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mList.setVisibility(View.GONE);
                    mLindata.setVisibility(View.VISIBLE);
                    mRelnodata.setVisibility(View.GONE);
                } else {
                    mEditsearch.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);
                    // Every edit starts a request; getData drops responses whose keyword no longer
                    // matches the field.
                    getData();
                }
            }
        });

        mEditsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = mEditsearch.getText().toString().trim();
                    //防止多次点击
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime is updated even when the action is ignored, so rapid presses
                    // keep extending the block. For example, presses at 0, 800 and 1500 ms: only
                    // the first is accepted, since 1500 − 800 is below 1000.
                    if (currentTime - lastClickTime < 1000) {
                        lastClickTime = currentTime;
                        return true;
                    }
                    lastClickTime = currentTime;
                    // A blank key only re-runs the brand query; a non-blank key opens results and
                    // is saved to history because type is "1".
                    if ("".equals(key)) {
                        getData();
                    } else {
                        goTo(key, "1");
                    }
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
    }

    /**
     * A position of -1 clears everything after a dialog; any other value removes that displayed
     * row at once without asking.
     */
    public void clearData(int position) {
        if (position == -1) {
            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否清除全部搜索记录？").setPositiveButton("清除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        history_list.clear();
                        history_all_list_data.clear();
                        // Both lists are emptied first, so an empty JSON array is stored.
                        uppdateToXmlByList(history_list);
                        history_adapter.notifyDataSetChanged();

                        view_history.setVisibility(View.GONE);
                        if (vFooter != null) {
                            listview_history.removeFooterView(vFooter);
                        }
                    } catch (Exception e) {
                    }
                }
            }).setNegativeButton("取消", null).show();
        } else {
            HistorySearchKey removed = history_list.remove(position);
            // the displayed list may hold only part of the history; keep the rest stored
            if (history_all_list_data != history_list) {
                // List.remove(Object) matches by equals, so the same entry is also dropped from
                // the full list that is written to storage.
                history_all_list_data.remove(removed);
            }
            uppdateToXmlByList(history_all_list_data);
            history_adapter.notifyDataSetChanged();

            // Once no rows remain, the whole history section and its footer are removed from view.
            if (history_list.size() <= 0) {
                view_history.setVisibility(View.GONE);
                if (vFooter != null) {
                    listview_history.removeFooterView(vFooter);
                }
            }
        }
    }

    /**
     * Reads the stored JSON array, defaulting to an empty array, skips null entries and sorts
     * newest first. If parsing throws, readValue fails before the loop runs, so the empty list is
     * returned.
     */
    public List<HistorySearchKey> getHistoryList() {
        List<HistorySearchKey> ls = null;
        try {
            SharedPreferences sp = mContext.getSharedPreferences("siren", Context.MODE_PRIVATE);
            String cartJson = sp.getString("history_search_json", "[]");
            ObjectMapper om = new ObjectMapper();

            ls = new ArrayList<HistorySearchKey>();
            HistorySearchKey[] resultArray = om.readValue(cartJson, HistorySearchKey[].class);

            for (HistorySearchKey temp : resultArray) {
                if (null != temp) {
                    ls.add(temp);
                }
            }

            if (null != ls && ls.size() > 0) {
                // Returns 1 when lhs is earlier, so entries saved later come first; equal dates
                // return -1.
                Collections.sort(ls, new Comparator<HistorySearchKey>() {
                    public int compare(HistorySearchKey lhs, HistorySearchKey rhs) {
                        Date date1 = stringToDate(lhs.getDate());
                        Date date2 = stringToDate(rhs.getDate());

                        if (date1.before(date2)) {
                            return 1;//降序排序
                        }
                        return -1;
                    }
                });
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return ls;
    }

    /**
     * Builds history_list for the collapsed view. It copies the first defaultCount entries when
     * there are more, and otherwise aliases the full list. An adapter is created only when there
     * is at least one entry.
     */
    public void getHistoryListView() {
        history_list = new ArrayList<HistorySearchKey>();
        history_list.clear();
        if (history_all_list_data.size() > defaultCount) {
            int len = history_all_list_data.size();

            // With five entries, indices 0, 1 and 2 are copied and the loop stops at 3.
            for (int i = 0; i < len; i++) {
                if (i == defaultCount) {
                    break;
                }
                history_list.add(history_all_list_data.get(i));

            }
        } else {
            history_list = history_all_list_data;
        }

        if (null != history_list && history_list.size() > 0) {
            history_adapter = new SearchHistoryListViewAdapter(mContext, history_list);
            listview_history.setAdapter(history_adapter);
            view_history.setVisibility(View.VISIBLE);
        } else {
            view_history.setVisibility(View.GONE);
        }
    }

    public void getHotListView() {
        // Balanced by decreaseProgressRef in onFinish, which runs after both success and failure.
        progressLayoutView.increaseProgressRef();
        RequestHelper.getHostSearchByKeyWords(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (response != null) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);

                        // findValue searches the whole tree for RetCode. Zero means success; any
                        // other code is handed to CommUtils.makeToast.
                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            JsonNode da = jn.path("items");
                            String str = da.toString();
                            if (!"".equals(str)) {
                                // Each element of the items array is read as text. For example,
                                // ["a","b"] gives a and b, and an empty array gives no keywords.
                                if (str.startsWith("[") && str.endsWith("]")) {
                                    List<String> list = new ArrayList<String>();
                                    list.clear();
                                    for (JsonNode item : da) {
                                        list.add(item.asText());
                                    }

                                    if (null != list && list.size() > 0) {

                                        List<String> ls = new ArrayList<String>();
                                        ls.clear();

                                        int len = list.size();
                                        for (int i = 0; i < len; i++) {
                                            // asText already returns unquoted text for string
                                            // nodes, so this only changes keywords whose own text
                                            // starts and ends with a quote.
                                            ls.add(removeFirstAndLastStr(list.get(i)));
                                        }

                                        if (null != ls && ls.size() > 0) {
                                            // The grid keeps its previous adapter when no keywords
                                            // are returned.
                                            SearchGridViewAdapter adapter = new SearchGridViewAdapter(mContext, ls);
                                            gridview.setAdapter(adapter);
                                        }
                                    }
                                }
                            }
                        } else {
                            CommUtils.makeToast(mContext, retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                CommUtils.makeToast(mContext, "网络连接失败");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * Strips one leading and one trailing double quote only when both are present. For example,
     * "\"abc\"" becomes abc, while "abc" and "\"abc" are returned unchanged.
     */
    private static String removeFirstAndLastStr(String str) {
        if (null != str && !"".equals(str)) {
            if (str.startsWith("\"") && str.endsWith("\"")) {
                str = str.substring(1, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * Overwrites the stored history with the given list serialized as JSON; commit writes
     * synchronously before returning.
     */
    private void uppdateToXmlByList(List<HistorySearchKey> ls) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences("siren", Context.MODE_PRIVATE);
            ObjectMapper om = new ObjectMapper();

            String cartJson = om.writeValueAsString(ls);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("history_search_json", cartJson);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites storage without any entry whose name equals keyword, then appends the keyword with
     * the current time. Storage order is not kept, because getHistoryList sorts by date. For
     * example, stored [a, b] plus a search for a gives [b, a], with a carrying the new time.
     */
    private void updateHistoryJson(String keyword, Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("siren", Context.MODE_PRIVATE);
            String cartJson = sp.getString("history_search_json", "[]");
            ObjectMapper om = new ObjectMapper();

            ArrayList<HistorySearchKey> productidsArray = new ArrayList<HistorySearchKey>();
            HistorySearchKey[] resultArray = om.readValue(cartJson, HistorySearchKey[].class);

            for (HistorySearchKey temp : resultArray) {
                if (null != temp && !temp.getName().equals(keyword)) {
                    productidsArray.add(temp);
                }
            }
            productidsArray.add(new HistorySearchKey(keyword, getCurrentTime()));

            uppdateToXmlByList(productidsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same pattern that getCurrentTime writes, so stored dates parse back for sorting.
     */
    public static Date stringToDate(String dateString) {
        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateValue = simpleDateFormat.parse(dateString, position);
        return dateValue;
    }

    public String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Results list visible; the hot/history area and the no-data panel hidden.
     */
    private void show() {
        mList.setVisibility(View.VISIBLE);
        mLindata.setVisibility(View.GONE);
        mRelnodata.setVisibility(View.GONE);
    }

    /**
     * Only the no-data panel visible.
     */
    private void hide() {
        mList.setVisibility(View.GONE);
        mLindata.setVisibility(View.GONE);
        mRelnodata.setVisibility(View.VISIBLE);
    }

    /**
     * Captures the trimmed field text at call time so that onSuccess can compare it with the field
     * later; the request starts at offset 0.
     */
    public void getData() {
        final String keywords = mEditsearch.getText().toString().trim();
        progressLayoutView.increaseProgressRef();

        int offset = 0;
        RequestHelper.getBrandByKeyWords(mContext, keywords, offset, 120, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Ignore responses for a keyword that is no longer in the field.
                if (!keywords.equals(mEditsearch.getText().toString().trim())) {
                    return;
                }
                if (response != null) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        JsonNode jn = om.readTree(response);

                        int retCode = jn.findValue("RetCode").asInt();
                        if (retCode == 0) {
                            // findValue takes the first "items" anywhere in the response, and it
                            // is re-parsed into BrandModel objects, skipping nulls.
                            JsonNode itemsJn = jn.findValue("items");
                            BrandModel[] resultArray = om.readValue(itemsJn.toString(), BrandModel[].class);
                            if (resultArray != null) {
                                mBrandList.clear();
                                for (BrandModel model : resultArray) {
                                    if (model != null) {
                                        mBrandList.add(model);
                                    }
                                }
                                // Setting the adapter again makes the list redraw from the
                                // refilled mBrandList.
                                mList.setAdapter(mBrandAdapter);
                            }
                            if (mBrandList != null && mBrandList.size() > 0) {
                                show();
                            } else {
                                hide();
                            }
                        } else {
                            CommUtils.makeToast(mContext, retCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure shows the no-data panel rather than stale results.
                        hide();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure only a toast is shown; the panels keep their current state.
                CommUtils.makeToast(mContext, "网络连接失败");
            }

            @Override
            public void onFinish() {
                progressLayoutView.decreaseProgressRef();
            }
        });
    }

    /**
     * type "1" records the keyword in history; the hot grid and history rows pass "" so they are
     * not re-recorded.
     */
    public void goTo(String keyword, String type) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditsearch.getWindowToken(), 0);
        // This fragment is detached before the results fragment is added into main_content.
        detach(false);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        GoodsListFragment goodsDetailFragment = new GoodsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("topic", "search");
        bundle.putString("keyword", keyword);
        bundle.putBoolean("hide_footbar", mShowFootbar);
        goodsDetailFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left, R.anim.in_from_left, R.anim.in_from_right);
        fragmentTransaction.add(R.id.main_content, goodsDetailFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state.
        fragmentTransaction.commitAllowingStateLoss();

        if ("1".equals(type)) {
            updateHistoryJson(keyword, mContext);
        }
    }

    /**
     * Reads mBrandList directly, so it reflects whatever getData last put there.
     */
    public class BrandAdapter extends BaseAdapter{
        ViewHolder mViewHolder;

        @Override
        public int getCount() {
            return mBrandList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBrandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Reuses the history row layout; the holder is stored as the view tag for recycled
                // rows.
                convertView = mContext.getLayoutInflater().inflate(R.layout.fragment_search_listview_item,parent,false);

                mViewHolder = new ViewHolder();
                mViewHolder.txtcontent = (TextView) convertView.findViewById(R.id.txtcontent);
                mViewHolder.relall = (LinearLayout) convertView.findViewById(R.id.rlContent);
                mViewHolder.imgclock = (ImageView)convertView.findViewById(R.id.imgclock);
                mViewHolder.imgdel = (ImageView)convertView.findViewById(R.id.imgdel);
                mViewHolder.viewHeight = convertView.findViewById(R.id.bottomMargin);
                convertView.setTag(mViewHolder);
            }else{
                mViewHolder = (ViewHolder)convertView.getTag();
            }
            // The clock, delete and bottom-spacer parts of the shared row layout are hidden for
            // brand results.
            mViewHolder.imgclock.setVisibility(View.GONE);
            mViewHolder.imgdel.setVisibility(View.GONE);
            mViewHolder.viewHeight.setVisibility(View.GONE);
            mViewHolder.txtcontent.setText(mBrandList.get(position).getTitle());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mViewHolder.txtcontent.getLayoutParams();
            // Indents the title by 15 dp, converted to pixels for the device.
            params.setMargins(CommUtils.dp2px(mContext,15),0,0,0);
            mViewHolder.txtcontent.setLayoutParams(params);

            final int positions = position;
            mViewHolder.relall.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void OnSingleClick(View v) {
                    // Tapping a brand searches its title and saves it to history.
                    goTo(mBrandList.get(positions).getTitle().toString().trim(),"1");
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        public TextView txtcontent = null;
        public ImageView imgclock = null;
        public ImageView imgdel = null;
        public View viewHeight = null;
        public LinearLayout relall = null;
    }

    /**
     * Lays out hot keywords in pairs. Even positions are left cells and odd positions are right
     * cells, and the first two positions form the top row.
     */
    private class SearchGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> ls;

        public SearchGridViewAdapter(Context context, List<String> list) {
            mContext = context;
            this.ls = list;
        }

        @Override
        public int getCount() {
            return ls.size();
        }

        @Override
        public Object getItem(int position) {
            return ls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolders viewHolder;
            if (view == null) {
                viewHolder = new ViewHolders();
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_gridview_item, null);
                viewHolder.txtcontent = (TextView) view.findViewById(R.id.txtcontent);
                viewHolder.relall = (RelativeLayout) view.findViewById(R.id.rlContent);
                viewHolder.view_bottom = (View) view.findViewById(R.id.view_bottom);
                viewHolder.view_right = (View) view.findViewById(R.id.view_right);
                viewHolder.view_top = (View) view.findViewById(R.id.view_top);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolders) view.getTag();
            }
            viewHolder.txtcontent.setText(ls.get(position).toString());
            viewHolder.relall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hot keyword taps are not saved to history.
                    goTo(ls.get(position).toString().trim(), "");
                }
            });
            // Right cells get a 15-pixel text indent, no right divider, and top and bottom lines
            // indented 5 pixels from the left; these margins are raw pixels, not dp.
            if (position % 2 == 1) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
                params.setMargins(15, 0, 0, 0);
                viewHolder.txtcontent.setLayoutParams(params);
                viewHolder.view_right.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.view_bottom.getLayoutParams();
                params2.setMargins(5, 0, 0, 0);
                viewHolder.view_bottom.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder.view_top.getLayoutParams();
                params3.setMargins(5, 0, 0, 0);
                viewHolder.view_top.setLayoutParams(params3);

            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.txtcontent.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                viewHolder.txtcontent.setLayoutParams(params);
                // A left cell that is the last item has no neighbor, so its right divider is
                // hidden. For example, with five keywords position 4 hides view_right.
                if (position == ls.size() - 1) {
                    viewHolder.view_right.setVisibility(View.GONE);
                } else {
                    viewHolder.view_right.setVisibility(View.VISIBLE);
                }

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.view_bottom.getLayoutParams();
                params2.setMargins(0, 0, 5, 0);
                viewHolder.view_bottom.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder.view_top.getLayoutParams();
                params3.setMargins(0, 0, 5, 0);
                viewHolder.view_top.setLayoutParams(params3);

            }

            // Only positions 0 and 1 draw a top line.
            if (position > 1) {
                viewHolder.view_top.setVisibility(View.GONE);
            } else {
                viewHolder.view_top.setVisibility(View.VISIBLE);
            }

            return view;
        }

        final class ViewHolders {
            TextView txtcontent;
            RelativeLayout relall;
            View view_right, view_top, view_bottom;
        }
    }

    /**
     * Holds the same list object as the fragment's history_list, so changes made by clearData and
     * the footer appear after notifyDataSetChanged.
     */
    private class SearchHistoryListViewAdapter extends BaseAdapter {
        private Context mContext;
        private List<HistorySearchKey> ls;

        public SearchHistoryListViewAdapter(Context context, List<HistorySearchKey> list) {
            mContext = context;
            this.ls = list;
        }

        @Override
        public int getCount() {
            return ls.size();
        }

        @Override
        public Object getItem(int position) {
            return ls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolders viewHolder;
            if (view == null) {
                viewHolder = new ViewHolders();
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_search_listview_item, null);
                viewHolder.txtcontent = (TextView) view.findViewById(R.id.txtcontent);
                viewHolder.relall = (LinearLayout) view.findViewById(R.id.rlContent);
                viewHolder.imgdel = (ImageView) view.findViewById(R.id.imgdel);
                viewHolder.viewHeight = view.findViewById(R.id.bottomMargin);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolders) view.getTag();
            }
            viewHolder.txtcontent.setText(ls.get(position).getName().toString().trim());
            viewHolder.relall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    goTo(ls.get(position).getName().toString().trim(), "");
                }
            });
            viewHolder.imgdel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Passes the row position, which clearData uses to index history_list, the
                    // same list this adapter shows.
                    clearData(position);
                }
            });

            // Only the last row shows the bottom spacer.
            if (position == ls.size() - 1) {
                viewHolder.viewHeight.setVisibility(View.VISIBLE);
            } else {
                viewHolder.viewHeight.setVisibility(View.GONE);
            }

            return view;
        }

        final class ViewHolders {
            TextView txtcontent;
            LinearLayout relall;
            ImageView imgdel;
            View viewHeight;
        }
    }
}
