// Replacement for AppIntro's AppIntro2, which no registry here serves: shows the added slides one at
// a time above a bottom bar whose button reads Next, and Done on the last slide.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Unlike the library, slides cannot be swiped and there are no page indicators; only the bottom
 * button moves forward, and nothing moves back.
 */
abstract class AppIntro2 : AppCompatActivity() {
    private val slides = mutableListOf<Fragment>()
    private var shown = 0
    private lateinit var pager: FrameLayout
    private lateinit var bar: LinearLayout
    private lateinit var next: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        pager = FrameLayout(this).apply { id = View.generateViewId() }
        next = Button(this).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { if (shown < slides.lastIndex) show(shown + 1) else onDonePressed(slides[shown]) }
        }
        bar = LinearLayout(this).apply { gravity = android.view.Gravity.END; addView(next) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(bar, -1, -2)
        })
    }

    fun addSlide(fragment: Fragment) {
        slides += fragment
        if (slides.size == 1) show(0) else next.text = "Next"
    }

    private fun show(index: Int) {
        shown = index
        next.text = if (index == slides.lastIndex) "Done" else "Next"
        supportFragmentManager.beginTransaction().replace(pager.id, slides[index]).commit()
    }

    fun setBarColor(color: Int) = bar.setBackgroundColor(color)

    // This bar has no Skip button, so there is nothing to show or hide.
    fun showSkipButton(show: Boolean) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}
