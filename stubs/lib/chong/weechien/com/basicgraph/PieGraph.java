// Stand-in for the basicgraph chart library (not served on the package registry): a view that
// draws a pie of the added slices, each slice's angle proportional to its share of the total.
package chong.weechien.com.basicgraph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieGraph extends View {

    private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieGraph(Context context) {
        this(context, null);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.FILL);
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public ArrayList<PieSlice> getSlices() {
        return slices;
    }

    public void removeSlices() {
        slices.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieSlice slice : slices) {
            total += Math.max(0, slice.getValue());
        }
        if (total <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);

        // start at twelve o'clock and go clockwise
        float start = -90f;
        for (PieSlice slice : slices) {
            float sweep = 360f * Math.max(0, slice.getValue()) / total;
            if (sweep > 0) {
                slicePaint.setColor(slice.getColor());
                canvas.drawArc(oval, start, sweep, true, slicePaint);
            }
            start += sweep;
        }
    }
}
