// Stand-in for the basicgraph chart library (not served on the package registry): a view that
// draws one vertical bar per Bar, scaled to the largest value, with the value above each bar and
// its name below it.
package chong.weechien.com.basicgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {

    private final ArrayList<Bar> bars = new ArrayList<Bar>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
    }

    public void setBars(ArrayList<Bar> points) {
        bars.clear();
        if (points != null) {
            bars.addAll(points);
        }
        invalidate();
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = bars.size();
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float textHeight = textPaint.getTextSize() * 1.5f;
        // room for the value above the bars and the names below them
        float chartTop = top + textHeight;
        float baseLine = bottom - textHeight;
        if (baseLine <= chartTop || right <= left) {
            return;
        }

        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }

        float slot = (right - left) / count;
        float gap = slot * 0.2f;
        for (int i = 0; i < count; i++) {
            Bar bar = bars.get(i);
            float barLeft = left + i * slot + gap / 2;
            float barRight = barLeft + slot - gap;
            float barHeight = (max > 0) ? (baseLine - chartTop) * bar.getValue() / max : 0;
            barPaint.setColor(bar.getColor());
            canvas.drawRect(barLeft, baseLine - barHeight, barRight, baseLine, barPaint);

            float centreX = (barLeft + barRight) / 2;
            canvas.drawText(formatValue(bar.getValue()), centreX, baseLine - barHeight - textPaint.descent(), textPaint);
            CharSequence name = TextUtils.ellipsize(bar.getName(), new android.text.TextPaint(textPaint),
                    slot, TextUtils.TruncateAt.END);
            canvas.drawText(name, 0, name.length(), centreX, bottom - textPaint.descent(), textPaint);
        }
        canvas.drawLine(left, baseLine, right, baseLine, axisPaint);
    }

    private static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
