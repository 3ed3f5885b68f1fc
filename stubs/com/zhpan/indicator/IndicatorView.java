// Stand-in for com.zhpan.indicator.IndicatorView (the ViewPagerIndicator library, not served here):
// the setters the app calls, setupWithViewPager(ViewPager2) and notifyDataChanged(); it draws a
// slider per page, the current one wider and in the checked colour.
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class IndicatorView extends View {
    /** Styles: 0 circle, 2 dash (square corners), 4 round rect. */
    private static final int STYLE_DASH = 2;
    /** Slide mode 0 jumps to the selected page; any other mode follows the scroll. */
    private static final int MODE_NORMAL = 0;
    /** Orientation 0 horizontal, 1 vertical. */
    private static final int ORIENTATION_VERTICAL = 1;

    private int indicatorStyle = 0;
    private int slideMode = MODE_NORMAL;
    private int orientation = 0;
    private float sliderHeight;
    private float normalSliderWidth;
    private float checkedSliderWidth;
    private float sliderGap;
    private int normalColor = 0xFFCCCCCC;
    private int checkedColor = 0xFF6C6C6C;

    private ViewPager2 viewPager;
    private int pageSize;
    private int currentPosition;
    private float slideProgress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            checkPageSize();
            if (slideMode != MODE_NORMAL) {
                currentPosition = position;
                slideProgress = positionOffset;
                invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            checkPageSize();
            if (slideMode == MODE_NORMAL) {
                currentPosition = position;
                slideProgress = 0f;
                invalidate();
            }
        }
    };

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        sliderHeight = 8 * density;
        normalSliderWidth = 8 * density;
        checkedSliderWidth = 8 * density;
        sliderGap = 8 * density;
    }

    public void setIndicatorStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
        invalidate();
    }

    public void setSliderHeight(float sliderHeight) {
        this.sliderHeight = sliderHeight;
        requestLayout();
    }

    /** The same width for the normal and the checked slider. */
    public void setSliderWidth(float sliderWidth) {
        setSliderWidth(sliderWidth, sliderWidth);
    }

    public void setSliderWidth(float normalSliderWidth, float checkedSliderWidth) {
        this.normalSliderWidth = normalSliderWidth;
        this.checkedSliderWidth = checkedSliderWidth;
        requestLayout();
    }

    public void setSlideMode(int slideMode) {
        this.slideMode = slideMode;
        invalidate();
    }

    public void setSliderGap(float sliderGap) {
        this.sliderGap = sliderGap;
        requestLayout();
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        this.normalColor = normalColor;
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    /** Follows the pager's pages from now on; a pager set before is let go. */
    public void setupWithViewPager(ViewPager2 viewPager) {
        if (this.viewPager != null) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        this.viewPager = viewPager;
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        notifyDataChanged();
    }

    /** Reads the page count and the current page from the pager again. */
    public void notifyDataChanged() {
        pageSize = adapterCount();
        currentPosition = viewPager == null ? 0 : Math.min(viewPager.getCurrentItem(), Math.max(pageSize - 1, 0));
        slideProgress = 0f;
        requestLayout();
        invalidate();
    }

    private int adapterCount() {
        if (viewPager == null) {
            return 0;
        }
        RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The pager may get a new adapter after setup; its pages are counted again on the next move. */
    private void checkPageSize() {
        if (adapterCount() != pageSize) {
            pageSize = adapterCount();
            requestLayout();
        }
    }

    private float lengthAlong() {
        if (pageSize <= 0) {
            return 0f;
        }
        return (pageSize - 1) * (normalSliderWidth + sliderGap) + Math.max(normalSliderWidth, checkedSliderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int along = (int) Math.ceil(lengthAlong());
        int across = (int) Math.ceil(sliderHeight);
        boolean vertical = orientation == ORIENTATION_VERTICAL;
        int w = (vertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int h = (vertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageSize <= 0) {
            return;
        }
        boolean vertical = orientation == ORIENTATION_VERTICAL;
        float spaceAlong = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        float spaceAcross = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        float extra = Math.abs(checkedSliderWidth - normalSliderWidth);
        float position = (vertical ? getPaddingTop() : getPaddingLeft())
                + Math.max(0f, (spaceAlong - lengthAlong()) / 2);
        float across = (vertical ? getPaddingLeft() : getPaddingTop())
                + Math.max(0f, (spaceAcross - sliderHeight) / 2);
        float radius = indicatorStyle == STYLE_DASH ? 0f : sliderHeight / 2;
        int next = currentPosition + 1;
        for (int i = 0; i < pageSize; i++) {
            float width = normalSliderWidth;
            int color = normalColor;
            if (i == currentPosition) {
                width = normalSliderWidth + extra * (1 - slideProgress);
                color = slideProgress < 0.5f ? checkedColor : normalColor;
            } else if (i == next && slideProgress > 0f) {
                width = normalSliderWidth + extra * slideProgress;
                color = slideProgress < 0.5f ? normalColor : checkedColor;
            }
            if (vertical) {
                rect.set(across, position, across + sliderHeight, position + width);
            } else {
                rect.set(position, across, position + width, across + sliderHeight);
            }
            paint.setColor(color);
            canvas.drawRoundRect(rect, Math.min(radius, width / 2), Math.min(radius, width / 2), paint);
            position += width + sliderGap;
        }
    }
}
