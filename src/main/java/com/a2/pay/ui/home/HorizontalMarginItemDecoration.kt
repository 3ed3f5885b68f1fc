/*
 * Converts a dimension resource to whole pixels once, then gives every item the same left and
 * right offset, so two adjacent pages are separated by twice the margin.
 */
package com.a2.pay.ui.home

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the given dimension as a margin on the left and right of each pager page.
 */
class HorizontalMarginItemDecoration(context: Context, @DimenRes horizontalMarginRes: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * toInt truncates, so a dimension of 12.7 px gives 12.
     */
    private val horizontalMarginInPx: Int =
        context.resources.getDimension(horizontalMarginRes).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalMarginInPx
        outRect.left = horizontalMarginInPx
    }
}
