/*
 * Drives a list in which each row is one letter group: a header showing the group's letter and a
 * grid of that group's member images. getView builds a fresh inner grid adapter for every row it
 * binds and reports taps back through onListGridItemClick as a group index plus an item index. The
 * SectionIndexer part maps a letter's char code to the first row whose type equals that letter;
 * getSections returns null, and section and position are treated as the same number.
 */
package com.Valvifen.Siren.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.util.ImageLoaderUtil;

import java.util.List;

import me.maxwin.view.CustomGridView;

public class SortGroupBrandAdapter extends BaseAdapter implements SectionIndexer{
	/**
	 * One entry per row, in display order; replaced as a whole by updateListView and must not be
	 * null, since getCount calls size().
	 */
	private List<GroupDataModle> list = null;
	private Context mContext;

	/**
	 * onclick must not be null: it is called on every grid tap without a check.
	 */
	public SortGroupBrandAdapter(Context mContext, List<GroupDataModle> list,onListGridItemClick onclick) {
		this.mContext = mContext;
		this.list = list;
		this.callBack = onclick;
	}
	private onListGridItemClick callBack;
	public interface onListGridItemClick{
		void onClick(int groupPosition, int itemPosition);
	}
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<GroupDataModle> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_group_member_item_new, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.gridView = (CustomGridView) view.findViewById(R.id.gridview);
			viewHolder.viewspace = view.findViewById(R.id.viewspace);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final List<GroupMemberBean> lp = list.get(position).getLs();
		viewHolder.tvLetter.setText(list.get(position).getType());
		// Rows are recycled, so the spacer must be set both ways on every bind; only the last row
		// shows it.
		if(position == list.size()-1){
			viewHolder.viewspace.setVisibility(View.VISIBLE);
		}else{
			viewHolder.viewspace.setVisibility(View.GONE);
		}
		// A new inner adapter is created each time a row is bound, so a recycled row always shows
		// the current group's members.
		gridViewAdapter grea = new gridViewAdapter(mContext, lp);
		viewHolder.gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position2, long id) {
				// position is the outer row index captured from getView, position2 the cell within
				// that grid; tapping the third image in the second group reports onClick(1, 2).
				callBack.onClick(position, position2);
			}
		});
		viewHolder.gridView.setAdapter(grea);
		return view;
	}
	final static class ViewHolder {
		TextView tvLetter;
		CustomGridView gridView;
		View viewspace;
	}
	
	private class gridViewAdapter extends BaseAdapter {
		private Context mContext;
		List<GroupMemberBean> ls;
		public gridViewAdapter(Context context, List<GroupMemberBean> list) {
			this.mContext = context;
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
			final GroupMemberBean model = this.ls.get(position);
			ViewHolders viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolders();
				view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
				viewHolder.brandImageView = (ImageView) view.findViewById(R.id.brandImageView);// 根据ID进行强转
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) view.getTag();
			}
			// Every bind starts a load of the member's picture into the cell's image view,
			// overwriting whatever a recycled cell last showed.
			ImageLoaderUtil.loadImgNoRest(model.getModel().getPic(),viewHolder.brandImageView);
			return view;
		}
		final class ViewHolders {
			ImageView brandImageView;
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类首字母的char值获取该分类在列表中的位置,找不到返回-1
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Stays -1 when no group matches.
		int h = -1;
		for (int i = 0, len = list.size(); i < len; i++) {
			// The char code becomes a one-letter string, e.g. 65 gives "A"; the comparison is
			// case-sensitive and the first matching group wins.
			String str = (char) sectionIndex + "";
			if (list.get(i).getType().toString().equals(str))
				return h = i;
		}
		return h;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Identity mapping: each row counts as its own section.
		return position;
	}
}
