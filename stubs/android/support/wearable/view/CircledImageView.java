// Stand-in for the Wear OS support library's CircledImageView: an ImageView that, while pressed,
// draws a circle of the pressed radius behind its image.
package android.support.wearable.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCircleRadiusPressed;

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(Color.LTGRAY);
    }

    public void setCircleRadiusPressed(float circleRadiusPressed) {
        mCircleRadiusPressed = circleRadiusPressed;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed() && mCircleRadiusPressed > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCircleRadiusPressed, mCirclePaint);
        }
        super.onDraw(canvas);
    }
}
