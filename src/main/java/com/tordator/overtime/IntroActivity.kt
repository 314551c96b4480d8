/*
 * Builds the onboarding screen on AppIntro2. It adds a welcome slide with a title, description and
 * image in the primary color on a white background, then a slide from a custom layout. It also
 * colors the bar and hides the skip button.
 */
package com.tordator.overtime

import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro2
import com.github.paolorotolo.appintro.AppIntroFragment
import com.github.paolorotolo.appintro.model.SliderPage

class IntroActivity : AppIntro2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        val sliderTitle = SliderPage()
        sliderTitle.title = "Welcome to Overtimeee !"
        sliderTitle.description = "Overtimeee allows you to keep track of your working time so you can spend more time with your family and loved ones !"
        sliderTitle.imageDrawable = R.drawable.multitache
        sliderTitle.bgColor = Color.parseColor("#FFFFFF")
        sliderTitle.titleColor = color
        sliderTitle.descColor = color
        addSlide(AppIntroFragment.newInstance(sliderTitle))

        addSlide(OvertimeAppIntro.newInstance(R.layout.intro1_layout))
        setBarColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        // With skip hidden, the user has to page through to the done button.
        showSkipButton(false)
    }

    /**
     * Closes the intro once done is pressed.
     */
    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        finish()
    }

}
