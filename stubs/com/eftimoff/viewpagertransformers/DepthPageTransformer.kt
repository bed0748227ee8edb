// Replacement for ViewPagerTransformers' DepthPageTransformer, whose served AAR implements the
// support library's PageTransformer: the same depth effect on androidx's ViewPager interface.
// The page leaving to the left slides away; the page coming from the right fades in and grows
// from three quarters of its size.
package com.eftimoff.viewpagertransformers

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class DepthPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position <= 0f -> {
                page.alpha = if (position < -1f) 0f else 1f
                page.translationX = 0f
                page.scaleX = 1f
                page.scaleY = 1f
            }
            position <= 1f -> {
                page.alpha = 1f - position
                page.translationX = page.width * -position
                val scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - abs(position))
                page.scaleX = scale
                page.scaleY = scale
            }
            else -> page.alpha = 0f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
