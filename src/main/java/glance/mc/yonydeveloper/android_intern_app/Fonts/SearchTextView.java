/*
 * Text view that loads its typeface from the app's font asset in both constructors, so views built
 * in code and views inflated from layouts look alike. Each new view loads the font file again.
 */
package glance.mc.yonydeveloper.android_intern_app.Fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// TextView in the app's search font
public class SearchTextView extends AppCompatTextView {

    public SearchTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ScalaSansOT.otf"));
    }

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ScalaSansOT.otf"));
    }
}
