/*
 * A ListView for use inside a scrolling parent such as a bottom sheet. While the list is not
 * resting at its top, each touch it handles asks the parent not to intercept, so the list takes
 * the drag instead of the sheet.
 */
package com.tordator.overtime

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView : ListView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (canScrollVertically(this)) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(ev)
    }

    /**
     * Always claims the gesture, so touch events go to this view's onTouchEvent rather than to its
     * row views.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    private fun canScrollVertically(view: AbsListView?): Boolean {
        if (view != null) {
            if (view.childCount <= 0) {
                return false
            }
            // The list is scrollable unless its first child sits exactly at the top
            var ret = if (view.firstVisiblePosition == 0) view.getChildAt(0).top != 0 else true
            if ((ret && view.lastVisiblePosition == view.childCount) || ret) {
                return true
            }
        }
        return false
    }
}
