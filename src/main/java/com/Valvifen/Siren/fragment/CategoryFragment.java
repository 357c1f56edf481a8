/*
 * Shows the category browser: main categories in the left list and, on the right, the selected
 * one's cover and groups with their sub categories. onViewCreated draws the tree cached in the
 * database first. If the network is up, it then asks the server; the answer is merged, written
 * back to the cache and drawn. Both sources pass through show, which replaces mLeftCats and
 * mRightCats and keeps mSelected on the same main category id; showRight rebuilds the right pane
 * from those two lists. Search, groups and sub categories are added over this fragment in
 * R.id.main_content.
 */
package com.Valvifen.Siren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Category;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.RightCat;
import com.Valvifen.Siren.Models.RightCatSub;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.CommUtils;
import com.Valvifen.Siren.util.ImageLoaderUtil;
import com.Valvifen.Siren.util.NetWorkUtils;
import com.Valvifen.Siren.util.RequestHelper;
import com.Valvifen.Siren.util.StringUtil;
import com.Valvifen.Siren.view.OnSingleClickListener;
import com.Valvifen.Siren.view.PredicateLayout;
import com.Valvifen.Siren.view.ProgressLayoutView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类: the category tree (getTypeListDataNew). The main categories stand in the left column; the
 * selected one shows its cover and its groups on the right, each with its sub categories. A
 * group or a sub category opens GoodsListFragment (topic "category_good", argument "group").
 * The tree is cached in the RightCat tables and drawn from there until the server answers.
 */
public class CategoryFragment extends BaseFragment {

	private ProgressLayoutView mProgressLayoutView;
	private ListView mLeftListView;
	private LinearLayout mRightLayout;
	private ImageView mCoverView;
	private TextView mBlankView;
	private RelativeLayout mRelNoNetwrok;
	private LeftAdapter mLeftAdapter;

	/** Main categories: id, title and cover image. */
	private final ArrayList<Productids> mLeftCats = new ArrayList<Productids>();
	/**
	 * Every group of every main category, each carrying its sub list; showRight picks out those
	 * whose pid matches the selected main category.
	 */
	private final ArrayList<RightCat> mRightCats = new ArrayList<RightCat>();
	/**
	 * An index into mLeftCats, not an id; show maps it back onto the same id whenever the lists
	 * are replaced.
	 */
	private int mSelected = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_category, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mProgressLayoutView = (ProgressLayoutView) mView.findViewById(R.id.progress_layout);
		mLeftListView = (ListView) mView.findViewById(R.id.lvLeftCat);
		mRightLayout = (LinearLayout) mView.findViewById(R.id.llRightCat);
		mCoverView = (ImageView) mView.findViewById(R.id.ivCover);
		mBlankView = (TextView) mView.findViewById(R.id.blank);
		mRelNoNetwrok = (RelativeLayout) mView.findViewById(R.id.rlNoNetwrok);

		// At the bottom of its host (CategoryActivity's tab) there is nothing to go back to.
		View back = mView.findViewById(R.id.relback);
		List<Fragment> fragments = mFragmentManager.getFragments();
		// getFragments can return null before any fragment is added, and a fragment at index 0 has
		// nothing beneath it.
		if (fragments == null || fragments.isEmpty() || fragments.get(0) == this) {
			back.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				detach(true);
			}
		});
		mView.findViewById(R.id.editsearch).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
				SearchFragment fragment = new SearchFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hide_footbar", true);
				fragment.setArguments(bundle);
				// Enter, exit, pop-enter and pop-exit animations in that order; add rather than
				// replace keeps this fragment alive underneath.
				fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
						R.anim.in_from_left, R.anim.in_from_right);
				fragmentTransaction.add(R.id.main_content, fragment);
				// commitAllowingStateLoss lets a tap after the state is saved go through instead
				// of throwing, at the cost of the transaction being lost if the state is restored.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});

		mLeftAdapter = new LeftAdapter();
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelected = position;
				mLeftAdapter.notifyDataSetChanged();
				showRight();
			}
		});

		// The cache is drawn before any request, so offline with a cache the user sees the stored
		// tree and no retry panel; only offline with nothing cached shows the panel.
		loadFromCache();
		if (!NetWorkUtils.checkNetState(mContext)) {
			if (mLeftCats.isEmpty()) {
				noNetWhen();
			}
		} else {
			loadDataFromServer();
		}
	}

	private void noNetWhen() {
		mRelNoNetwrok.setVisibility(View.VISIBLE);
		// The retry does nothing while the network is still down; it hides the panel and reloads
		// only once a connection exists.
		mView.findViewById(R.id.txtLoadAgain).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void OnSingleClick(View v) {
				if (NetWorkUtils.checkNetState(mContext)) {
					mRelNoNetwrok.setVisibility(View.GONE);
					loadDataFromServer();
				}
			}
		});
	}

	/** Draws the cached tree, if any: main categories in the order their groups were stored. */
	private void loadFromCache() {
		try {
			List<RightCat> rightCats = mDaoManager.queryAllRightCat();
			List<RightCatSub> subs = mDaoManager.queryAllRightCatSub();
			ArrayList<Productids> leftCats = new ArrayList<Productids>();
			// Main categories are rebuilt from the groups' stored pid, pname and pimage in
			// first-seen order, so a main category without any group does not come back from the
			// cache.
			for (RightCat rightCat : rightCats) {
				if (findLeft(leftCats, rightCat.getPid()) == null) {
					Productids left = new Productids();
					left.setId(rightCat.getPid());
					left.setTitle(rightCat.getPname());
					left.setImage(rightCat.getPimage());
					leftCats.add(left);
				}
				ArrayList<RightCatSub> children = new ArrayList<RightCatSub>();
				for (RightCatSub sub : subs) {
					// The trailing dash keeps prefixes exact: group "5-1" takes sub "5-1-3" but
					// not "5-12-3", because "5-12-3" does not start with "5-1-".
					if (sub.getGroup() != null && sub.getGroup().startsWith(rightCat.getGroup() + "-")) {
						children.add(sub);
					}
				}
				rightCat.setSub(children);
			}
			// Runs even when the tables are empty, which shows the blank text and an empty right
			// pane.
			show(leftCats, rightCats);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Replaces the cached tree with the one the server sent. */
	private void saveToCache(List<RightCat> rightCats) {
		try {
			ArrayList<RightCatSub> subs = new ArrayList<RightCatSub>();
			for (RightCat rightCat : rightCats) {
				subs.addAll(rightCat.getSub());
			}
			// The old rows go before the new ones are added, and groups are inserted in server
			// order, which loadFromCache relies on for the left column's order.
			mDaoManager.deleteAllRightCat();
			mDaoManager.deleteAllRightCatSub();
			mDaoManager.addRightCat(rightCats);
			mDaoManager.addRightCatSub(subs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void loadDataFromServer() {
		// Balanced by decreaseProgressRef in onFinish, which runs after success and after failure
		// alike.
		mProgressLayoutView.increaseProgressRef();
		RequestHelper.getCategory(mContext, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The answer can arrive after the fragment has left its activity; drawing then
				// would touch views and a context that are gone.
				if (!isAdded()) {
					return;
				}
				try {
					ObjectMapper om = new ObjectMapper();
					JsonNode jn = om.readTree(response);
					// findValue takes the first "RetCode" anywhere in the tree; a non-zero code
					// only toasts and leaves the cache and the screen as they were.
					int retCode = jn.findValue("RetCode").asInt();
					if (retCode != 0) {
						CommUtils.makeToast(mContext, retCode);
						return;
					}
					JsonNode data = jn.get("data");
					Category category = om.treeToValue(data, Category.class);
					// The same data node is read twice: Category gives leftCat and coverImg, while
					// rightCat is read separately as an array.
					RightCat[] rightArray = om.treeToValue(data.path("rightCat"), RightCat[].class);
					ArrayList<Productids> leftCats = new ArrayList<Productids>();
					if (category.getLeftCat() != null) {
						leftCats.addAll(category.getLeftCat());
					}
					// A main category's cover is the coverImg entry with its id.
					if (category.getCoverImg() != null) {
						// For example, leftCat holding id 1 and coverImg holding {id 1, image X}
						// gives main category 1 the cover X; a cover whose id is in no leftCat
						// entry is ignored.
						for (Productids cover : category.getCoverImg()) {
							Productids left = findLeft(leftCats, cover.getId());
							if (left != null) {
								left.setImage(cover.getImage());
							}
						}
					}
					ArrayList<RightCat> rightCats = new ArrayList<RightCat>();
					if (rightArray != null) {
						for (RightCat rightCat : rightArray) {
							// A group whose pid matches no main category is dropped from both the
							// screen and the cache; the kept ones carry their main category's name
							// and cover so loadFromCache can rebuild the left column.
							Productids left = findLeft(leftCats, rightCat.getPid());
							if (left != null) {
								rightCat.setPname(left.getTitle());
								rightCat.setPimage(left.getImage());
								rightCats.add(rightCat);
							}
						}
					}
					saveToCache(rightCats);
					show(leftCats, rightCats);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (!isAdded()) {
					return;
				}
				// With nothing shown yet, the retry panel appears; when a cached tree is on
				// screen, a toast is enough.
				if (mLeftCats.isEmpty()) {
					noNetWhen();
				} else {
					CommUtils.makeToast(mContext, "网络连接失败");
				}
			}

			@Override
			public void onFinish() {
				mProgressLayoutView.decreaseProgressRef();
			}
		});
	}

	/**
	 * Linear scan that returns the first entry with the id, or null when there is none.
	 */
	private static Productids findLeft(List<Productids> leftCats, int id) {
		for (Productids left : leftCats) {
			if (left.getId() == id) {
				return left;
			}
		}
		return null;
	}

	/** Shows a tree, keeping the selected main category when it is still there. */
	private void show(List<Productids> leftCats, List<RightCat> rightCats) {
		// The id is taken before the lists are replaced; -1 when nothing was shown. For example,
		// if id 40 sat at index 2 and the new list holds it at index 3, mSelected becomes 3; if 40
		// is gone, it falls back to 0.
		int selectedId = mSelected < mLeftCats.size() ? mLeftCats.get(mSelected).getId() : -1;
		mLeftCats.clear();
		mLeftCats.addAll(leftCats);
		mRightCats.clear();
		mRightCats.addAll(rightCats);
		mSelected = 0;
		// No break, so with duplicate ids the last match wins.
		for (int i = 0; i < mLeftCats.size(); i++) {
			if (mLeftCats.get(i).getId() == selectedId) {
				mSelected = i;
			}
		}
		mLeftAdapter.notifyDataSetChanged();
		mBlankView.setVisibility(mLeftCats.isEmpty() ? View.VISIBLE : View.GONE);
		showRight();
	}

	/** The cover and the groups of the selected main category. */
	private void showRight() {
		mRightLayout.removeAllViews();
		// show and the list clicks only ever set valid positions, so this is reached only when
		// mLeftCats is empty.
		if (mSelected >= mLeftCats.size()) {
			mCoverView.setVisibility(View.GONE);
			return;
		}
		Productids left = mLeftCats.get(mSelected);
		if (StringUtil.isEmpty(left.getImage())) {
			mCoverView.setVisibility(View.GONE);
		} else {
			mCoverView.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadNetImage(left.getImage(), mCoverView);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (final RightCat rightCat : mRightCats) {
			// Groups keep the order of mRightCats, that is, the server's or the cache's order.
			if (rightCat.getPid() != left.getId()) {
				continue;
			}
			View groupView = inflater.inflate(R.layout.right_category_two, mRightLayout, false);
			TextView nameView = (TextView) groupView.findViewById(R.id.tvName);
			nameView.setText(rightCat.getName());
			nameView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void OnSingleClick(View v) {
					// The whole group: its path "main-group" lists the goods of every sub.
					RightCatSub all = new RightCatSub();
					all.setName(rightCat.getName());
					all.setGroup(rightCat.getGroup());
					openGoodsList(all);
				}
			});
			PredicateLayout subLayout = (PredicateLayout) groupView.findViewById(R.id.plSub);
			for (final RightCatSub sub : rightCat.getSub()) {
				TextView subView = (TextView) inflater.inflate(R.layout.right_category_three_item_text,
						subLayout, false);
				subView.setText(sub.getName());
				subView.setOnClickListener(new OnSingleClickListener() {
					@Override
					public void OnSingleClick(View v) {
						openGoodsList(sub);
					}
				});
				subLayout.addView(subView);
			}
			mRightLayout.addView(groupView);
		}
	}

	private void openGoodsList(RightCatSub group) {
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		GoodsListFragment fragment = new GoodsListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("hide_footbar", true);
		bundle.putString("topic", "category_good");
		// The name and group path travel as a Serializable argument; a sub category and the
		// synthetic whole-group entry are passed the same way.
		bundle.putSerializable("group", group);
		fragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(R.anim.out_from_right, R.anim.out_from_left,
				R.anim.in_from_left, R.anim.in_from_right);
		fragmentTransaction.add(R.id.main_content, fragment);
		fragmentTransaction.commitAllowingStateLoss();
		// Sent only here, after the commit; the search button hides nothing through this
		// broadcast.
		Intent intent = new Intent("com.siren.siren.hide.foot.bar");
		intent.putExtra("no_animation", true);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Reads mLeftCats and mSelected directly, so every change to either needs
	 * notifyDataSetChanged, as show and the click listener do.
	 */
	private class LeftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mLeftCats.size();
		}

		@Override
		public Object getItem(int position) {
			return mLeftCats.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; it carries nothing about the category's own id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.left_category_item, parent, false);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.tvName);
			nameView.setText(mLeftCats.get(position).getTitle());
			boolean selected = position == mSelected;
			// Both colours are set on every call because a recycled row may still carry the
			// selected look of another position.
			convertView.setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#FFEEEEEE"));
			nameView.setTextColor(selected ? Color.parseColor("#FFE53935") : Color.parseColor("#FF333333"));
			return convertView;
		}
	}
}
