// Replacement for AppIntro's SliderPage: what AppIntroFragment shows on one slide.
package com.github.paolorotolo.appintro.model

/**
 * Only the fields the stub fragment reads; the library's SliderPage also has typeface settings.
 */
class SliderPage {
    var title: CharSequence? = null
    var description: CharSequence? = null
    var imageDrawable = 0
    var bgColor = 0
    var titleColor = 0
    var descColor = 0
}
