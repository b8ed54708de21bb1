/*
 * An expandable-list adapter that shows exactly one day: the month key comes from listDataHeader
 * at monthBarPosition, and the day is the key at secondLayerPos among that month's sorted day keys
 * in the nested TreeMap. The day's calendar events are the children. getGroupView fills the days
 * field from the month's keys, and getChildView and getChildrenCount read that field, so they
 * depend on getGroupView having run first. Tapping an event opens CalendarEventActivity with that
 * event attached.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

//Adapter for Expandable ListView
class SecondLayerAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Month key to (day key to that day's events); since TreeMaps sort keys as strings, a position
     * index counts in that string order.
     */
    private TreeMap<String, TreeMap<String, List<ItemCalendar>>> hashMap;
    private List<String> listDataHeader, dateList, days;
    /**
     * secondLayerPos indexes the selected month's sorted day keys; monthBarPosition indexes
     * listDataHeader to pick the month key.
     */
    private int secondLayerPos, monthBarPosition;
    private String dayName;

    //constructor for SecondLayerAdapter
    public SecondLayerAdapter(Context context, TreeMap<String, TreeMap<String, List<ItemCalendar>>> hashMap,
                              List<String> listDataHeader, List<String> dateList, int secondLayerPos, int monthBarPosition){
        this.context = context;
        this.hashMap = hashMap;
        this.listDataHeader = listDataHeader;
        this.dateList = dateList;
        this.secondLayerPos = secondLayerPos;
        this.monthBarPosition = monthBarPosition;
    }


    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // Always one group, the single day this adapter was built for.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //Populates the second layer of the expandable list view
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the collapsed state needs no colour reset
        // below; the layout's defaults apply.
        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_third, null);
        TextView dayNameTextView, dayNumTextView, clickInfo;
        dayNameTextView = row.findViewById(R.id.dayName);
        dayNumTextView = row.findViewById(R.id.dayNum);
        clickInfo = row.findViewById(R.id.clickInfo);

        //get the specific day from the specific month's map
        days = new ArrayList<>(hashMap.get(listDataHeader.get(monthBarPosition)).keySet());
        // Day keys must hold a space with the number before the name: a key such as "12 Mon"
        // splits into ["12", "Mon"], giving dayNum "12" and dayName "Mon"; a key without a space
        // makes temp[1] throw.
        String temp[] = days.get(secondLayerPos).split(" ");
        dayName = temp[1];
        String dayNum = temp[0];

        dayNameTextView.setText(dayName);
        dayNumTextView.setText(dayNum);

        // Only an expanded day gets white text on the green background, and its click hint is
        // hidden.
        if(isExpanded) {
            dayNameTextView.setTextColor(Color.WHITE);
            dayNumTextView.setTextColor(Color.WHITE);
            clickInfo.setVisibility(View.INVISIBLE);
            row.setBackgroundColor(row.getResources().getColor(R.color.green));
        }

        return row;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and the single group and its events keep their positions while
        // the adapter lives.
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    //Populates the third layer of the expandable list view
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Uses the same month and day keys as the group row, relying on days as set by
        // getGroupView.
        final ItemCalendar calendarEvent = hashMap.get(listDataHeader.get(monthBarPosition)).get(days.get(secondLayerPos)).get(childPosition);

        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_second, null);
        TextView calendarItemTextView = row.findViewById(R.id.calendarItemText);
        calendarItemTextView.setText(calendarEvent.getTitle());
        TextView time = row.findViewById(R.id.time);
        time.setText(calendarEvent.getTime());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CalendarEventActivity.class);
                // putExtra takes the event object directly, so ItemCalendar must be Serializable
                // or Parcelable for this call to compile.
                i.putExtra("calendarEvent", calendarEvent);
                context.startActivity(i);
            }
        });

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of events stored under the selected day; it reads days, so it needs
        // getGroupView to have filled that list first.
        return hashMap.get(listDataHeader.get(monthBarPosition)).get(days.get(secondLayerPos)).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
