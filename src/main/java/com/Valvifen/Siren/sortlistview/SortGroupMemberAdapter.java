package com.Valvifen.Siren.sortlistview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.Valvifen.Siren.R;

import java.util.List;

/**
 * One row per brand, in the sorted order of the list. The first brand of each letter also shows
 * the letter above it, and the chosen brand (falg) is shown in the highlight colour. Sections are
 * letter char codes, as the SideBar gives them.
 */
public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {

	private List<GroupMemberBean> list = null;

	private Context mContext;

	public SortGroupMemberAdapter(Context mContext, List<GroupMemberBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_group_member_item, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		GroupMemberBean model = list.get(position);

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(model.getName());
		if (model.isFalg()) {
			viewHolder.tvTitle.setTextColor(Color.parseColor("#9164a6"));
		} else {
			viewHolder.tvTitle.setTextColor(Color.parseColor("#646464"));
		}
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * The char code of the position's sort letter, for example 66 for "B".
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first position filed under the given letter code, or -1 when no brand is.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0, count = getCount(); i < count; i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
