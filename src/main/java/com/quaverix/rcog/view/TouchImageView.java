package com.quaverix.rcog.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be zoomed with a pinch and moved with a drag. At zoom 1 the whole
 * image fits the view, centred; zoom up to MAX_ZOOM shows part of it. A tap without a drag is a
 * click, so an OnClickListener (with an OnTouchListener that returns false to note where the
 * finger was) can tell which point of the image was tapped through transformCoordTouchToBitmap.
 */
public class TouchImageView extends ImageView {

    static final float MIN_ZOOM = 1f;
    static final float MAX_ZOOM = 10f;

    private Matrix matrix = new Matrix();
    /** zoom relative to the fitted image: 1 shows the whole image */
    private float normalizedScale = 1f;
    /** screen pixels per image pixel at zoom 1 */
    private float fitScale = 1f;
    private float transX;
    private float transY;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    /** a zoom asked for before the view had a size, applied once it has one */
    private float pendingScale = -1f;
    private float pendingFocusX;
    private float pendingFocusY;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private PointF lastDrag = new PointF();
    private boolean dragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
        // an image given in the layout (android:src) was set before this class's fields were
        onImageChanged();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onImageChanged();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        onImageChanged();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        onImageChanged();
    }

    private void onImageChanged() {
        if (matrix == null) {
            // called from the ImageView constructor, before this class's fields are set
            return;
        }
        Drawable drawable = getDrawable();
        int oldWidth = imageWidth;
        int oldHeight = imageHeight;
        imageWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        imageHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (imageWidth != oldWidth || imageHeight != oldHeight) {
            // a new picture starts fitted; a redrawn copy of the same size keeps the zoom and place
            normalizedScale = 1f;
            fitImageToView();
        } else {
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PointF centre = getCentreFocus();
        viewWidth = w;
        viewHeight = h;
        if (pendingScale < 0 && normalizedScale != 1f && centre != null) {
            // keep showing the same part of the image at the new size
            pendingScale = normalizedScale;
            pendingFocusX = centre.x;
            pendingFocusY = centre.y;
        }
        fitImageToView();
    }

    /** Zooms to the scale, keeping the point of the image at the view's centre where it is. */
    public void setZoom(float scale) {
        PointF centre = getCentreFocus();
        if (centre == null) {
            setZoom(scale, 0.5f, 0.5f);
        } else {
            setZoom(scale, centre.x, centre.y);
        }
    }

    /**
     * Zooms to the scale (1 = the whole image fits) and moves the image so that the point at
     * focusX, focusY (fractions of the image's width and height, 0..1) is at the view's centre, as
     * near as the image's edges allow.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        if (viewWidth == 0 || viewHeight == 0 || imageWidth <= 0 || imageHeight <= 0) {
            pendingScale = scale;
            pendingFocusX = focusX;
            pendingFocusY = focusY;
            return;
        }
        pendingScale = -1f;
        normalizedScale = clamp(scale, MIN_ZOOM, MAX_ZOOM);
        float total = fitScale * normalizedScale;
        transX = viewWidth / 2f - focusX * imageWidth * total;
        transY = viewHeight / 2f - focusY * imageHeight * total;
        fixTranslation();
        applyMatrix();
    }

    /** Back to zoom 1: the whole image fitted and centred. */
    public void resetZoom() {
        pendingScale = -1f;
        normalizedScale = 1f;
        fitImageToView();
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    /**
     * The point of the image (in the image's own pixels) shown at x, y of the view. With clip, a
     * point outside the image is moved to its nearest edge.
     */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        float total = fitScale * normalizedScale;
        float bitmapX = (x - transX) / total;
        float bitmapY = (y - transY) / total;
        if (clipToBitmap) {
            bitmapX = clamp(bitmapX, 0, imageWidth);
            bitmapY = clamp(bitmapY, 0, imageHeight);
        }
        return new PointF(bitmapX, bitmapY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDrag.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    transX += event.getX() - lastDrag.x;
                    transY += event.getY() - lastDrag.y;
                    fixTranslation();
                    applyMatrix();
                }
                lastDrag.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen goes on dragging from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastDrag.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float oldScale = normalizedScale;
        normalizedScale = clamp(normalizedScale * factor, MIN_ZOOM, MAX_ZOOM);
        float applied = normalizedScale / oldScale;
        // the image point under the fingers stays under them
        transX = focusX - (focusX - transX) * applied;
        transY = focusY - (focusY - transY) * applied;
        fixTranslation();
        applyMatrix();
    }

    /** the image point at the view's centre, as fractions of the image's size; null before layout */
    private PointF getCentreFocus() {
        if (viewWidth == 0 || viewHeight == 0 || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        PointF point = transformCoordTouchToBitmap(viewWidth / 2f, viewHeight / 2f, true);
        return new PointF(point.x / imageWidth, point.y / imageHeight);
    }

    private void fitImageToView() {
        if (viewWidth == 0 || viewHeight == 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        fitScale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        if (pendingScale > 0) {
            setZoom(pendingScale, pendingFocusX, pendingFocusY);
            return;
        }
        float total = fitScale * normalizedScale;
        transX = (viewWidth - imageWidth * total) / 2f;
        transY = (viewHeight - imageHeight * total) / 2f;
        fixTranslation();
        applyMatrix();
    }

    /** keeps the image over the view: centred on an axis where it is smaller, edge to edge where larger */
    private void fixTranslation() {
        float total = fitScale * normalizedScale;
        transX = fixAxis(transX, viewWidth, imageWidth * total);
        transY = fixAxis(transY, viewHeight, imageHeight * total);
    }

    private static float fixAxis(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f;
        }
        return clamp(trans, viewSize - contentSize, 0);
    }

    private void applyMatrix() {
        float total = fitScale * normalizedScale;
        matrix.reset();
        matrix.postScale(total, total);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
