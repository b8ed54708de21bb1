/*
 * Clips the image to a rounded rectangle covering the whole view before the image is drawn. The
 * corner radius is worked out again from the current size on every draw.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

// ImageView drawn with rounded corners
public class RoundedImageView extends AppCompatImageView {

    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius of a fifth of the shorter side
        float radius = Math.min(getWidth(), getHeight()) / 5f;
        // The path is reused across draws, so it is reset first. Without the reset, each draw
        // would add another rectangle to it.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
