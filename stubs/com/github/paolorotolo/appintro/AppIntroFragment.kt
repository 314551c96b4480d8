// Replacement for AppIntro's AppIntroFragment: one slide with the page's image, title and
// description in their colours on its background colour.
package com.github.paolorotolo.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.model.SliderPage

class AppIntroFragment : Fragment() {
    companion object {
        fun newInstance(page: SliderPage) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", page.title)
                putCharSequence("description", page.description)
                putInt("image", page.imageDrawable)
                putInt("bg", page.bgColor)
                putInt("titleColor", page.titleColor)
                putInt("descColor", page.descColor)
            }
        }
    }

    /**
     * Builds its view in code with fixed sizes and padding, where the library's fragment inflates
     * its own layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            setBackgroundColor(args.getInt("bg"))
            addView(TextView(context).apply {
                text = args.getCharSequence("title")
                textSize = 24f
                gravity = Gravity.CENTER
                setTextColor(args.getInt("titleColor"))
            })
            addView(ImageView(context).apply { setImageResource(args.getInt("image")) })
            addView(TextView(context).apply {
                text = args.getCharSequence("description")
                gravity = Gravity.CENTER
                setTextColor(args.getInt("descColor"))
            })
        }
    }
}
