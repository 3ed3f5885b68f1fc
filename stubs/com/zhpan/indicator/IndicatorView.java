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

/**
 * Horizontal round-rect sliders that follow the pager's scroll: the style, slide mode and
 * orientation the app sets (4, 4 and 0) are the only ones drawn.
 */
public class IndicatorView extends View {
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
            currentPosition = position;
            slideProgress = positionOffset;
            invalidate();
        }
    };

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        sliderHeight = 8 * density;
        normalSliderWidth = 8 * density;
        checkedSliderWidth = 8 * density;
        sliderGap = 8 * density;
    }

    /** Round rect (4) is the style drawn. */
    public void setIndicatorStyle(int indicatorStyle) {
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

    /** Following the scroll (4) is the mode drawn. */
    public void setSlideMode(int slideMode) {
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

    /** Horizontal (0) is the orientation drawn. */
    public void setOrientation(int orientation) {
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
        int w = (int) Math.ceil(lengthAlong()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(sliderHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageSize <= 0) {
            return;
        }
        float spaceAlong = getWidth() - getPaddingLeft() - getPaddingRight();
        float spaceAcross = getHeight() - getPaddingTop() - getPaddingBottom();
        float extra = Math.abs(checkedSliderWidth - normalSliderWidth);
        float position = getPaddingLeft() + Math.max(0f, (spaceAlong - lengthAlong()) / 2);
        float top = getPaddingTop() + Math.max(0f, (spaceAcross - sliderHeight) / 2);
        float radius = sliderHeight / 2;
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
            rect.set(position, top, position + width, top + sliderHeight);
            paint.setColor(color);
            canvas.drawRoundRect(rect, Math.min(radius, width / 2), Math.min(radius, width / 2), paint);
            position += width + sliderGap;
        }
    }
}
