// Stand-in for the Mobile Ads SDK's rewarded video ad (an ad service, not rebuilt): it loads at
// once (on the next turn of the main looper); showing it opens, plays, rewards the ad unit's
// amount and closes it.
package com.google.android.gms.ads.reward

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest

class RewardItem(val type: String, val amount: Int)

interface RewardedVideoAdListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdClosed()
    fun onRewarded(rewardItem: RewardItem?)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
}

interface RewardedVideoAd {
    var rewardedVideoAdListener: RewardedVideoAdListener?
    val isLoaded: Boolean
    fun loadAd(adUnitId: String, request: AdRequest)
    fun show()
    fun pause(context: Context?)
    fun resume(context: Context?)
    fun destroy(context: Context?)
}

internal class RewardedVideoAdImpl : RewardedVideoAd {
    override var rewardedVideoAdListener: RewardedVideoAdListener? = null
    override var isLoaded = false

    override fun loadAd(adUnitId: String, request: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            rewardedVideoAdListener?.onRewardedVideoAdLoaded()
        }
    }

    override fun show() {
        if (!isLoaded) return
        isLoaded = false
        rewardedVideoAdListener?.run {
            onRewardedVideoAdOpened()
            onRewardedVideoStarted()
            onRewardedVideoCompleted()
            onRewarded(RewardItem("coins", REWARD_AMOUNT))
            onRewardedVideoAdClosed()
        }
    }

    override fun pause(context: Context?) {}
    override fun resume(context: Context?) {}
    override fun destroy(context: Context?) {}

    companion object {
        const val REWARD_AMOUNT = 10
    }
}
