// Replacement for com.budiyev's CircularProgressBar, which no registry here serves: a ring filled
// to the given share of 100, full past 100.
package com.budiyev.android.circularprogressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircularProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 24f }
    private val ring = RectF()

    fun getProgress() = progress

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        ring.set(12f, 12f, width - 12f, height - 12f)
        paint.color = Color.rgb(224, 224, 224)
        canvas.drawArc(ring, 0f, 360f, false, paint)
        paint.color = Color.rgb(21, 101, 192)
        // Maximum, colours and the 24-pixel stroke are fixed here, while the library lets callers
        // set them, with a maximum of 100 by default.
        canvas.drawArc(ring, -90f, 360f * progress.coerceIn(0f, 100f) / 100f, false, paint)
    }
}
