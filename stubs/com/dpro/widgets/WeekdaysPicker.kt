// Replacement for the WeekdaysPicker of com.dpro.widgets, which no registry here serves: seven day
// toggles numbered as java.util.Calendar numbers days (1 = Sunday ... 7 = Saturday).
package com.dpro.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

fun interface OnWeekdaysChangeListener {
    fun onChange(view: View, clickedDayOfWeek: Int, mutableSelectedDays: List<Int>)
}

/**
 * Layout attributes reach only LinearLayout here, so the picker's own XML styling attributes,
 * which the library reads, change nothing; day order and colours are fixed.
 */
class WeekdaysPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnWeekdaysChangeListener? = null

    init {
        for ((index, letter) in "SMTWTFS".withIndex()) {
            addView(TextView(context).apply {
                text = letter.toString()
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    mark(this, !isSelected)
                    listener?.onChange(this@WeekdaysPicker, index + 1, selectedDays())
                }
            }, LayoutParams(0, -2, 1f))
        }
        setSelectedDays(emptyList())
    }

    private fun mark(day: View, selected: Boolean) {
        day.isSelected = selected
        (day as TextView).setTextColor(if (selected) Color.WHITE else Color.DKGRAY)
        day.setBackgroundColor(if (selected) Color.rgb(21, 101, 192) else Color.rgb(224, 224, 224))
    }

    private fun selectedDays() = (1..7).filter { getChildAt(it - 1).isSelected }

    fun setSelectedDays(days: List<Int>) {
        for (day in 1..7) mark(getChildAt(day - 1), day in days)
    }

    fun setOnWeekdaysChangeListener(listener: OnWeekdaysChangeListener) {
        this.listener = listener
    }
}
