/*
 * Merges several child adapters into one list, each optionally preceded by a caption row. The
 * outer methods walk the sections in insertion order, subtracting each section's row count until
 * the position falls inside one section, then pass that local position to the Section. The Section
 * maps it either to its header or to its child adapter, shifted by the header count. Header views
 * come from the subclass's getHeaderView.
 */
package com.talvolin.commons.view.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that combines several adapters into captioned sections.
 */
public abstract class SectionedAdapter extends BaseAdapter {

	/**
	 * Headers use type 0 and item types are numbered from 1 upward, so they never collide;
	 * isEnabled relies on only headers reporting 0.
	 */
	private static int TYPE_SECTION_HEADER = 0;

	public class Section {

		private String mmCaption;
		private Adapter mmAdapter;
		private int mmBackgroundColor;
		private boolean mmCollapseEmpty;

		Section(String caption, Adapter adapter, int background, boolean collapseEmpty) {
			mmCaption = caption;
			mmAdapter = adapter;
			mmBackgroundColor = background;
			mmCollapseEmpty = collapseEmpty;
		}

		protected String getCaption() {
			return mmCaption;
		}

		/**
		 * Returns 1 only when there is a caption and either collapseEmpty is off or the adapter
		 * holds at least one item; otherwise the section has no header row.
		 */
		public int getHeaderCount() {
			int count = 0;
			if (mmCaption != null) {
				if (mmCollapseEmpty == false) {
					count = 1;
				} else {
					if (mmAdapter != null && mmAdapter.getCount() > 0) {
						count = 1;
					}
				}
			}
			return count;
		}
		
		public int getViewTypeCount() {
			if (mmAdapter != null) return mmAdapter.getViewTypeCount();
			return 0;
		}

		/**
		 * For a header position the Section object itself is returned as the item.
		 */
		public Object getItem(int position) {
			if (position >= getHeaderCount())
				return mmAdapter.getItem(position - getHeaderCount());
			else
				return this;
		}

		/**
		 * current is the first type number given to this section's child types; e.g. after an
		 * earlier section whose adapter has 2 types, current is 1 + 2 = 3 here.
		 */
		public int getViewType(int current, int position) {
			if (position < getHeaderCount()) {
				return TYPE_SECTION_HEADER;
			} else {
				return current + mmAdapter.getItemViewType(position - getHeaderCount());
			}
		}

		public long getItemId(int position) {
			if (position < getHeaderCount())
				return position;
			else
				return mmAdapter.getItemId(position - getHeaderCount());
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (position < getHeaderCount()) {
				return getHeaderView(mmCaption, position, convertView,
						parent);
			} else {
				return mmAdapter.getView(position - getHeaderCount(), convertView,
						parent);
			}
		}

		@Override
		public String toString() {
			return "";
		}

		/**
		 * Rows this section occupies: its items plus its 0 or 1 header; a null adapter adds no
		 * items.
		 */
		public int getSectionCount() {
			int res = 0;
			if (mmAdapter != null) {
				res += mmAdapter.getCount();
			}
			res += getHeaderCount();
			return res;
		}

		public Adapter getAdapter() {
			return mmAdapter;
		}

	}

	private List<Section> sections;

	public SectionedAdapter() {
		sections = new ArrayList<Section>();
	}

	public void addSection(Adapter adapter) {
		sections.add(new Section(null, adapter, -1, false));
	}

	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter, -1, false));
	}

	public void addSection(String caption, Adapter adapter, boolean collapseEmpty) {
		sections.add(new Section(caption, adapter, -1, collapseEmpty));
	}
	
	public void addSection(String caption, Adapter adapter, int color) {
		sections.add(new Section(caption, adapter, color, false));
	}

	/**
	 * Example: sections of 3 and 4 rows, position 5: 5 is not below 3, so c becomes 2, which falls
	 * inside the second section.
	 */
	public Object getItem(int position) {
		int c = position;
		int size;
		for (Section section : sections) {
			size = section.getSectionCount();
			if (c < size) {
				return section.getItem(c);
			} else {
				c= c - size;
			}
		}
		Log.i("SECTIONADAPTER", "Item Not found: " + c);
		return null;
	}

	public long getItemId(int position) {
		int c = position;
		int size;
		for (Section section : sections) {
			size = section.getSectionCount();
			if (c < size) {
				return section.getItemId(c);
			} else {
				c = c - size;
			}
		}
		// Past the last section this returns the leftover offset instead of an id.
		return c;
	}

	public int getCount() {
		int count = 0;
		for (Section section : sections) {
			count += section.getSectionCount();
		}
		return count;
	}

	public int getViewTypeCount() {
		// Starts at 1 for the shared header type, then adds each section's child type count,
		// matching the offsets built in getItemViewType.
		int typeCount = 1;
		for (Section section : sections) {
			typeCount += section.getViewTypeCount();
		}
		return typeCount;
	}

	public int getItemViewType(int position) {
		int current = TYPE_SECTION_HEADER + 1;
		int c = position;
		int size;
		for (Section section : sections) {
			size = section.getSectionCount();
			if (c < size) {
				return section.getViewType(current, c);
			} else {
				current += section.getViewTypeCount();
				c = c - size;
			}
		}
		Log.i("SECTIONADAPTER", "Position Not found: " + c);
		return -1;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Header rows are not clickable, since only they report type 0.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int c = position;
		int size;
		for (Section section : sections) {
			size = section.getSectionCount();
			if (c < size) {
				return section.getView(c, convertView, parent);
			} else {
				c = c - size;
			}
		}
		return null;
	}

	/**
	 * Subclasses build the header row from the caption; convertView, when not null, is a recycled
	 * row of the header type.
	 */
	protected abstract View getHeaderView(String caption,
			int position, View convertView, ViewGroup parent);

	public Object[] getSections() {
		return sections.toArray();
	}
}
