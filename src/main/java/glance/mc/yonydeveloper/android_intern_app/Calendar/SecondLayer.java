package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView nested inside a row of the month list.
 */
public class SecondLayer extends ExpandableListView {

	public SecondLayer(Context context) {
		super(context);
	}

	// a huge AT_MOST height lets the nested list lay out all of its rows
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 999999999 fits the 30-bit size field of a MeasureSpec, whose maximum is 1073741823.
		int newHeightSpec = MeasureSpec.makeMeasureSpec(999999999, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}
}
