/*
 * Outer adapter of the two-level calendar list. Each group is a month header, and each of its rows
 * is a nested SecondLayer list driven by a SecondLayerAdapter for one day. The constructor keeps
 * references to the header list, day list and month map that CalendarActivity filled, rather than
 * copies.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.List;
import java.util.TreeMap;

public class FirstLayerAdapter extends BaseExpandableListAdapter {
	private Context context;

	private int parentLevelCount;

	private List<String> listDataHeader;
	private TreeMap<String, TreeMap<String, List<ItemCalendar>>> hashMap;
	private List<String> dateList;

	public FirstLayerAdapter(Context context, List<String> listDataHeader, List<String> dateList, TreeMap<String, TreeMap<String, List<ItemCalendar>>> hashMap) {
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.dateList = dateList;
		this.hashMap = hashMap;
		// The group count is fixed here, so headers added to the list later are not shown.
		parentLevelCount = listDataHeader.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions serve as the child and group objects and as their ids, which hasStableIds
		// declares stable.
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// A new nested list and adapter are built on every call, and convertView is not reused.
		// The group and child positions let SecondLayerAdapter find its day.
		final SecondLayer secondLayer = new SecondLayer(this.context);
		secondLayer.setAdapter(new SecondLayerAdapter(this.context, hashMap, listDataHeader, dateList, childPosition, groupPosition));
		secondLayer.setGroupIndicator(null);

		return secondLayer;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One row per distinct day in that month, looked up in the month map by the header text.
		return hashMap.get(listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return parentLevelCount;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.row_first, null);
		TextView monthTextView = convertView.findViewById(R.id.headerMonth);
		TextView yearTextView = convertView.findViewById(R.id.headerYear);
		// Headers have the "MMMM yyyy" shape from CalendarActivity, so parts[0] is the month name
		// and parts[1] the year. Precondition: the header contains a space.
		String[] parts = listDataHeader.get(groupPosition).split(" ");
		String month = parts[0];
		String year = parts[1];
		monthTextView.setText(month);
		yearTextView.setText(year);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
