// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): an ad loads at once (on
// the next turn of the main looper); showing one opens and closes it.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdImpl

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdClosed() {}
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
        Handler(Looper.getMainLooper()).post {
            isLoading = false
            isLoaded = true
        }
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdClosed()
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context?, appId: String) {}

    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context?): RewardedVideoAd = RewardedVideoAdImpl()
}
