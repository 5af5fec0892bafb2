// Stand-in for MPAndroidChart's LineChart (no registry here serves MPAndroidChart). A View that
// draws the data sets of its LineData as lines scaled to the view, with axis labels, grid lines,
// legend and description. A tap highlights the nearest entry and shows the MarkerView there; drag
// moves and pinch or double tap zoom the visible range, as far as the app's flags allow.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;
import java.util.Locale;

/**
 * Keeps its data bounds, zoom and centre in fields; drawing and tap handling map values to pixels
 * through part() and valueAt(). Drag, pinch and double tap change only the zoom and centre
 * fractions, and settle() keeps them within the range.
 */
public class LineChart extends View {
    private LineData data;
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private MarkerView marker;
    private Highlight highlight;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    /** Bounds of the data's values, found by notifyDataSetChanged. */
    private float xMin, xMax, yMin, yMax;
    /** Zoom (1 shows the whole range) and the shown part's centre as a fraction of the whole range. */
    private float zoomX = 1, zoomY = 1, centreX = 0.5f, centreY = 0.5f;
    private final RectF content = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightNearest(e.getX());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (dragEnabled) {
                    centreX += dx / content.width() / zoomX;
                    centreY -= dy / content.height() / zoomY;
                    settle();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoom) {
                    zoomBy(1.4f, 1.4f);
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float both = d.getScaleFactor();
                zoomBy(pinchZoom ? both : d.getCurrentSpanX() / Math.max(1, d.getPreviousSpanX()),
                        pinchZoom ? both : d.getCurrentSpanY() / Math.max(1, d.getPreviousSpanY()));
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
    }

    public LineData getLineData() {
        return data;
    }

    /** Drops the data and any highlight. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /** Finds the bounds of the data again, after data sets were added or changed. */
    public void notifyDataSetChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /** True: a pinch zooms both axes alike; false: each axis by the fingers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Shows the whole range again. */
    public void fitScreen() {
        zoomX = 1;
        zoomY = 1;
        settle();
    }

    /** Zooms in by the factors on top of the present zoom, centred on the values x and y. */
    public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        zoomX = Math.max(1, zoomX * scaleX);
        zoomY = Math.max(1, zoomY * scaleY);
        centreX = (x - xMin) / span(xMin, xMax);
        centreY = (y - axisMin(yAxis)) / span(axisMin(yAxis), axisMax(yAxis));
        settle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, or only empty sets, nothing is drawn, where MPAndroidChart shows its
        // no-data text instead.
        if (data == null || xMax < xMin) {
            return;
        }
        layoutContent();
        drawYAxis(canvas, axisLeft, content.left - 2 * density, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, content.right + 2 * density, Paint.Align.LEFT);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, set);
        }
        canvas.restore();
        drawLegendAndDescription(canvas);
        if (marker != null && highlight != null) {
            ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            MPPointF offset = marker.getOffset();
            canvas.save();
            canvas.translate(xPixel(highlight.getX()) + offset.x, yPixel(highlight.getY(), set) + offset.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        Path line = new Path();
        for (Entry e : entries) {
            if (line.isEmpty()) {
                line.moveTo(xPixel(e.getX()), yPixel(e.getY(), set));
            } else {
                line.lineTo(xPixel(e.getX()), yPixel(e.getY(), set));
            }
        }
        // The fill is drawn in the line's colour at a fixed alpha of 85, where MPAndroidChart uses
        // the set's own fill colour and fill alpha.
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPixel(entries.get(entries.size() - 1).getX()), content.bottom);
            fill.lineTo(xPixel(entries.get(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        stroke(set.getColor(), set.getLineWidth() * density);
        float[] dash = set.getDash();
        if (dash != null) {
            paint.setPathEffect(new DashPathEffect(new float[] {dash[0] * density, dash[1] * density}, dash[2] * density));
        }
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        for (Entry e : entries) {
            float x = xPixel(e.getX());
            float y = yPixel(e.getY(), set);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int left = (int) (x + set.getIconsOffset().x * density) - icon.getIntrinsicWidth() / 2;
                int top = (int) (y + set.getIconsOffset().y * density) - icon.getIntrinsicHeight() / 2;
                icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
                icon.draw(canvas);
            }
            if (set.isDrawValuesEnabled()) {
                text(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                canvas.drawText(label(set.getValueFormatter(), e.getY()), x, y - 4 * density, paint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        // Labels are spread evenly between the shown ends, where MPAndroidChart rounds the axis
        // interval to round numbers; drawXAxis does the same.
        int count = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < count; i++) {
            float part = i / (count - 1f);
            float y = content.bottom - part * content.height();
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines are always light grey and 1 pixel wide, where MPAndroidChart uses the
                // axis' grid colour and grid line width.
                canvas.drawLine(content.left, y, content.right, y, stroke(0xFFCCCCCC, 1));
            }
            if (axis.isDrawLabelsEnabled()) {
                float value = valueAt(part, axisMin(axis), axisMax(axis), zoomY, centreY);
                text(axis.getTextColor(), axis.getTextSize(), align);
                canvas.drawText(label(axis.getValueFormatter(), value), x, y + paint.getTextSize() / 3, paint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        int count = Math.max(2, xAxis.getLabelCount());
        float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? content.bottom + 2 * density + xAxis.getTextSize() * density : content.top - 2 * density;
        for (int i = 0; i < count; i++) {
            float part = i / (count - 1f);
            float x = content.left + part * content.width();
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, stroke(0xFFCCCCCC, 1));
            }
            if (xAxis.isDrawLabelsEnabled()) {
                text(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
                canvas.drawText(label(xAxis.getValueFormatter(), valueAt(part, xMin, xMax, zoomX, centreX)), x, y, paint);
            }
        }
    }

    /** Legend entries (colour box and label) from the bottom left, description at the bottom right. */
    private void drawLegendAndDescription(Canvas canvas) {
        float base = getHeight() - 4 * density;
        if (legend.isEnabled()) {
            float size = legend.getTextSize() * density;
            float x = 4 * density;
            for (ILineDataSet set : data.getDataSets()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                canvas.drawRect(x, base - size, x + size, base, paint);
                x += size + 2 * density;
                text(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
                canvas.drawText(set.getLabel(), x, base, paint);
                x += paint.measureText(set.getLabel()) + 8 * density;
            }
        }
        if (description.isEnabled()) {
            text(description.getTextColor(), description.getTextSize(), Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * density, base, paint);
        }
    }

    /** Leaves room around the plot for the axis labels (the top one half above it) and the legend row. */
    private void layoutContent() {
        float pad = 4 * density;
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float xText = xLabels ? xAxis.getTextSize() * density + pad : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float below = pad + (bottom ? xText : 0) + (legend.isEnabled() ? legend.getTextSize() * density + pad : 0);
        float halfLabel = axisLeft.getTextSize() * density / 2;
        content.set(pad + labelWidth(axisLeft), pad + halfLabel + (bottom ? 0 : xText),
                getWidth() - pad - labelWidth(axisRight), getHeight() - below);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        text(axis.getTextColor(), axis.getTextSize(), Paint.Align.LEFT);
        return Math.max(paint.measureText(label(axis.getValueFormatter(), axisMin(axis))),
                paint.measureText(label(axis.getValueFormatter(), axisMax(axis)))) + 4 * density;
    }

    /** Highlights the entry nearest the tapped x among the data sets that allow it. */
    private void highlightNearest(float touchX) {
        layoutContent();
        // Only horizontal distance counts and there is no distance limit. A second tap on the
        // highlighted entry keeps it highlighted, where MPAndroidChart clears the highlight then
        // and ignores taps beyond its maximum highlight distance.
        highlight = null;
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            if (!sets.get(i).isHighlightEnabled()) {
                continue;
            }
            for (Entry e : sets.get(i).getEntries()) {
                float distance = Math.abs(xPixel(e.getX()) - touchX);
                if (distance < best) {
                    best = distance;
                    nearest = e;
                    highlight = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        if (nearest != null && marker != null) {
            marker.refreshContent(nearest, highlight);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            marker.measure(unspecified, unspecified);
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        }
        invalidate();
    }

    private void zoomBy(float x, float y) {
        if (scaleXEnabled) {
            zoomX = Math.max(1, zoomX * x);
        }
        if (scaleYEnabled) {
            zoomY = Math.max(1, zoomY * y);
        }
        settle();
    }

    /** Keeps the shown part inside the whole range and redraws. */
    private void settle() {
        centreX = Math.max(0.5f / zoomX, Math.min(1 - 0.5f / zoomX, centreX));
        centreY = Math.max(0.5f / zoomY, Math.min(1 - 0.5f / zoomY, centreY));
        invalidate();
    }

    private float xPixel(float x) {
        return content.left + part(x, xMin, xMax, zoomX, centreX) * content.width();
    }

    private float yPixel(float y, ILineDataSet set) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        return content.bottom - part(y, axisMin(axis), axisMax(axis), zoomY, centreY) * content.height();
    }

    /** Where value lies in the shown part of [min, max]: 0 at its start, 1 at its end. */
    private static float part(float value, float min, float max, float zoom, float centre) {
        return ((value - min) / span(min, max) - (centre - 0.5f / zoom)) * zoom;
    }

    /** The value at a point of the shown part of [min, max] (0 its start, 1 its end). */
    private static float valueAt(float part, float min, float max, float zoom, float centre) {
        return min + (centre - 0.5f / zoom + part / zoom) * span(min, max);
    }

    private static float span(float min, float max) {
        return max > min ? max - min : 1;
    }

    private float axisMin(YAxis axis) {
        // With no fixed minimum, the axis runs from the exact data bounds, where MPAndroidChart
        // adds spacing above and below, 10% of the range by default.
        return Float.isNaN(axis.getAxisMinimum()) ? yMin : axis.getAxisMinimum();
    }

    private float axisMax(YAxis axis) {
        return Float.isNaN(axis.getAxisMaximum()) ? yMax : axis.getAxisMaximum();
    }

    private static String label(ValueFormatter formatter, float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.format(Locale.ROOT, "%.1f", value);
    }

    private Paint stroke(int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    private void text(int color, float sizeDp, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(sizeDp * density);
        paint.setTextAlign(align);
    }
}
