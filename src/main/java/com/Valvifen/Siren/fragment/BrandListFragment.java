/*
 * Shows brands as a list of A–Z sections. onActivityCreated either shows a retry panel or requests
 * brand groups. A successful response fills brandGroupArray, and initViews then builds the views
 * from it. filledData gives each brand a first-letter key taken from the pinyin of its title.
 * getList groups the brands by that key into sections, with "#" placed last, and
 * SortGroupBrandAdapter renders those sections. A side bar jumps to a letter, a floating header
 * follows the scroll, and taps add new fragments over main_content.
 */
package com.Valvifen.Siren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.Models.BrandGroup;
import com.Valvifen.Siren.sortlistview.CharacterParser;
import com.Valvifen.Siren.sortlistview.GroupDataModle;
import com.Valvifen.Siren.sortlistview.GroupMemberBean;
import com.Valvifen.Siren.sortlistview.PinyinComparator;
import com.Valvifen.Siren.sortlistview.SideBar;
import com.Valvifen.Siren.sortlistview.SortGroupBrandAdapter;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.hydromatic.linq4j.Enumerable;
import net.hydromatic.linq4j.Grouping;
import net.hydromatic.linq4j.Linq4j;
import net.hydromatic.linq4j.function.Function1;
import net.hydromatic.linq4j.function.Predicate1;

public class BrandListFragment extends BaseFragment {

	private View mLLContent;

	private RelativeLayout mRelNoNetwrok;

	private ProgressLayoutView progressLayoutView = null;
	/**
	 * Holds the last successful server result. When it is empty, a failure shows the retry panel;
	 * when it has data, a failure only shows a toast.
	 */
	private ArrayList<BrandGroup> brandGroupArray = new ArrayList<BrandGroup>();

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortGroupBrandAdapter adapter;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<GroupMemberBean> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private TextView title;
	private LinearLayout titleLayout;
	private View viewLine;
	private TextView tvNofriends;
	/**
	 * Starts at -1, which no row position can equal, so the first onScroll always sets the header
	 * text.
	 */
	private int lastFirstVisibleItem = -1;
	private RelativeLayout title_bar;
	/**
	 * One entry per letter section. Both the adapter's list positions and onScroll's row index
	 * read into it directly.
	 */
	private List<GroupDataModle> ls;
	private RelativeLayout relbackground;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_brand_list, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressLayoutView = (ProgressLayoutView) mView
				.findViewById(R.id.progress_layout);
		mRelNoNetwrok = ((RelativeLayout) mView
				.findViewById(R.id.rlNoNetwrok));
		mLLContent = mView.findViewById(R.id.llContent);
		relbackground=(RelativeLayout)mView.findViewById(R.id.rl_background);
		relbackground.setBackgroundColor(Color.WHITE);
		if (!NetWorkUtils.checkNetState(mContext)) {

			noNetWhen();

		} else {
			mRelNoNetwrok.setVisibility(View.GONE);
			mLLContent.setVisibility(View.VISIBLE);
			loadDataFromServer();
		}
	}

	/**
	 * The retry click reloads only when the network check passes; otherwise the panel stays as it
	 * is.
	 */
	private void noNetWhen() {
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		mLLContent.setVisibility(View.GONE);

		mView.findViewById(R.id.txtLoadAgain).setOnClickListener(
				new OnSingleClickListener() {

					@Override
					public void OnSingleClick(View v) {
						if (NetWorkUtils.checkNetState(mContext)) {
							mRelNoNetwrok.setVisibility(View.GONE);
							mLLContent.setVisibility(View.VISIBLE);
							loadDataFromServer();
						}
					}
				});
	}

	/**
	 * Called after every successful load. It rebuilds the parser, the adapter and all listeners
	 * from brandGroupArray, so brandGroupArray must already be filled.
	 */
	private void initViews() {
		titleLayout = (LinearLayout) mView
				.findViewById(R.id.title_layout);
		title = (TextView) mView
				.findViewById(R.id.title_layout_catalog);
		title.setBackgroundColor(Color.parseColor("#ffffff"));
		viewLine = mView
				.findViewById(R.id.title_layout_view);
		tvNofriends = (TextView) mView
				.findViewById(R.id.title_layout_no_friends);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) mView.findViewById(R.id.sidrbar);
		dialog = (TextView) mView.findViewById(R.id.dialog);
		dialog.getBackground().setAlpha(200);
		// The side bar shows the touched letter in this dialog view, drawn at alpha 200 out of
		// 255.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no section has that letter, so the list is left where it is.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		title_bar = (RelativeLayout) mView.findViewById(R.id.title_bar_float);

		// Adds SearchFragment on top of this fragment inside main_content without removing this
		// one.
		title_bar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				SearchFragment goodsDetailFragment = new SearchFragment();

				fragmentTransaction.setCustomAnimations(R.anim.out_from_right,
						R.anim.out_from_left, R.anim.in_from_left,
						R.anim.in_from_right);
				fragmentTransaction
						.add(R.id.main_content, goodsDetailFragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
		sortListView = (ListView) mView.findViewById(R.id.country_lvcountry);
		// filledData must run before getList, and ls must exist before the adapter and the scroll
		// listener read it.
		SourceDateList = filledData(brandGroupArray);
		ls = getList(SourceDateList);

		adapter = new SortGroupBrandAdapter(mContext, ls,
				new SortGroupBrandAdapter.onListGridItemClick() {

					@Override
					public void onClick(int list_position, int grid_position) {
						// list_position picks the section in ls and grid_position picks the brand
						// inside it. Its BrandGroup is passed on as "brand_group". The hide
						// broadcast matches the hide_footbar argument.
						if (ls != null && ls.size() > 0) {
							FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
							GoodsListFragment fragment = new GoodsListFragment();

							Bundle bundle = new Bundle();
							bundle.putString("topic", "brand");
							bundle.putBoolean("hide_footbar", true);
							bundle.putSerializable("brand_group",
									ls.get(list_position).getLs()
											.get(grid_position).getModel());
							fragment.setArguments(bundle);

							fragmentTransaction.setCustomAnimations(
									R.anim.out_from_right,
									R.anim.out_from_left,
									R.anim.in_from_left, R.anim.in_from_right);
							fragmentTransaction.add(R.id.main_content, fragment);
							fragmentTransaction.commitAllowingStateLoss();

							Intent intent = new Intent(
									"com.siren.siren.hide.foot.bar");
							intent.putExtra("no_animation", true);
							mContext.sendBroadcast(intent);
						}

					}
				});
		sortListView.setAdapter(adapter);
		// 监听滑动
		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The row position is used directly as the index into ls, so each list row is
				// treated as one section.
				int section = firstVisibleItem;
				int nextSection = firstVisibleItem + 1;
				int nextSecPosition = nextSection;

				// Resets the header's top margin and updates its text only when the first visible
				// row changes. The size check keeps ls.get in range.
				if (firstVisibleItem != lastFirstVisibleItem && section < ls.size()) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					title.setText(ls.get(section).getType());
					viewLine.setBackgroundColor(Color.parseColor("#e6e6e6"));
				}
				// nextSecPosition always equals firstVisibleItem + 1, so this block runs on every
				// scroll callback.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
								.getLayoutParams();
						// Pushes the floating header up as the first row leaves the screen. For
						// example, with titleHeight 40 and bottom 25, topMargin becomes -15, so
						// the header slides 15 px upward.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});

	}

	/**
	 * Groups members by sort letter and orders the keys as strings. "#" sorts before "A", so "#"
	 * arrives first and is then moved to the end; for example, [#, A, M] becomes [A, M, #]. Each
	 * section collects its members with where, which keeps their source order. The shared field
	 * group is cleared and refilled on each call.
	 */
	public List<GroupDataModle> getList(List<GroupMemberBean> SourceDateList) {
		List<GroupDataModle> ls = new ArrayList<GroupDataModle>();
		ls.clear();
		Enumerable<Grouping<String, GroupMemberBean>> lp = Linq4j
				.asEnumerable(SourceDateList).groupBy(
						new Function1<GroupMemberBean, String>() {
							@Override
							public String apply(GroupMemberBean arg0) {
								return arg0.getSortLetters();
							}
						})
				.orderBy(
						new Function1<Grouping<String, GroupMemberBean>, String>() {
							public String apply(
									Grouping<String, GroupMemberBean> arg0) {
								return arg0.getKey();
							}
						});

		group.clear();
		lp.foreach(new Function1<Grouping<String, GroupMemberBean>, String>() {
			public String apply(Grouping<String, GroupMemberBean> arg0) {
				group.add(arg0.getKey());
				return arg0.getKey();
			}
		});
		// Move the "#" group from the front to the end
		if (group != null && group.size() > 0 && group.size() > 1
				&& group.get(0).equals("#")) {
			group.remove(0);
			group.add(group.size(), "#");
		}
		for (int i = 0; i < group.size(); i++) {
			final String typename = group.get(i);
			List<GroupMemberBean> tp_ls = Linq4j.asEnumerable(SourceDateList)
					.where(new Predicate1<GroupMemberBean>() {

						@Override
						public boolean apply(GroupMemberBean arg0) {
							return arg0.getSortLetters().equals(typename);
						}
					}).toList();
			ls.add(new GroupDataModle(typename, tp_ls));
		}
		return ls;
	}

	/**
	 * Holds the section keys from the latest getList call, in display order.
	 */
	List<String> group = new ArrayList<String>();

	/**
	 * 为ListView填充数据
	 * 
	 * @param brands
	 */
	private List<GroupMemberBean> filledData(List<BrandGroup> brands) {
		List<GroupMemberBean> mSortList = new ArrayList<GroupMemberBean>();

		for (int i = 0; i < brands.size(); i++) {
			GroupMemberBean sortModel = new GroupMemberBean();
			sortModel.setName(brands.get(i).getTitle());

			String pinyin = characterParser.getSelling(brands.get(i).getTitle());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			sortModel.setModel(brands.get(i));


			if (sortString.matches("[A-Z]")) {
				// 正则表达式，判断首字母是否是英文字母
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			// Checked after the letter test, so titles starting with this character are always
			// filed under M, whatever the parser returned.
			if (sortModel.getName().startsWith("魅")) {
				sortModel.setSortLetters("M");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * increaseProgressRef here is balanced by decreaseProgressRef in onFinish. onFinish runs after
	 * both success and failure, so the progress count returns to its earlier value.
	 */
	private void loadDataFromServer() {
		progressLayoutView.increaseProgressRef();
		RequestHelper.getBrandgroup(mContext, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(content);
					// findValue returns the first "RetCode" anywhere in the tree. If it is absent,
					// the call throws, the catch below reports the error, and the list is left
					// unchanged.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode == 0) {
						JsonNode brandGroupListJn = jn
								.findValue("brand_group_list");
						// The brand_group_list node is turned back into text and bound to a
						// BrandGroup array.
						BrandGroup[] resultArray = om.readValue(
								brandGroupListJn.toString(),
								BrandGroup[].class);
						if (resultArray != null) {
							// The old list is cleared only after parsing succeeds, so a parse
							// error keeps the previous data. Null elements are skipped.
							brandGroupArray.clear();
							for (BrandGroup brandGroup : resultArray) {
								if (brandGroup != null)
									brandGroupArray.add(brandGroup);
							}
							initViews();

						}

					} else {
						// A non-zero RetCode is passed to the toast helper, and the current list
						// and views are left untouched.
						CommUtils.makeToast(mContext, retCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The same rule as onFailure applies: show the retry panel when nothing has
					// loaded yet, otherwise show a toast and keep the data already shown.
					if (brandGroupArray.size() == 0) {
						noNetWhen();
					} else {
						CommUtils.makeToast(mContext, "网络连接失败");
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (brandGroupArray.size() == 0) {

					noNetWhen();
				} else {
					CommUtils.makeToast(mContext, "网络连接失败");
				}

			}

			@Override
			public void onFinish() {
				progressLayoutView.decreaseProgressRef();
			}
		});
	}
}
