/*
 * Stand-in for the plainpie library's pie chart (not served here): a circle with the percentage
 * drawn as a filled arc, an inner disc inset by the inner padding, and the inner text on it.
 */
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int percentageBackgroundColor = Color.BLUE;
    private int innerPadding;
    private float percentage;
    private String innerText = "";

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPercentageBackgroundColor(int color) {
        percentageBackgroundColor = color;
        invalidate();
    }

    public void setPieInnerPadding(int padding) {
        innerPadding = padding;
        invalidate();
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public float getPercentage() {
        return percentage;
    }

    public void setInnerText(String text) {
        innerText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(bounds, paint);
        paint.setColor(percentageBackgroundColor);
        canvas.drawArc(bounds, -90, 360f * percentage / 100f, true, paint);
        float inset = Math.min(innerPadding, size / 2f);
        bounds.inset(inset, inset);
        paint.setColor(Color.WHITE);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(bounds.width() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(innerText, bounds.centerX(), bounds.centerY() - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
