/*
 * Lets a signed-in user watch rewarded video ads to earn points kept in a Firestore "rewards"
 * document keyed by the user's email. onCreateView inflates the layout and sends signed-out users
 * to the account screen. It starts a snapshot listener that copies currentPoint and totalPoint
 * into two text views, and only if that listener was attached does it set up and load a rewarded
 * ad. When a reward is granted, addReward reads the points back from those same text views, adds
 * the reward and writes the sums to the document. The options menu also offers a reset that runs
 * on an IO scope parented to viewModelJob.
 */
package com.renrevia.app.desherkatha

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.crowdfire.cfalertdialog.CFAlertDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.databinding.FragmentEarnBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.indeterminateProgressDialog

class EarnFragment : Fragment() {
    private val db = FirebaseFirestore.getInstance()
    /**
     * Assigned only in onCreateView when listenPoints returns true, so lifecycle methods wrap its
     * use in try and the click handler checks isInitialized first.
     */
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * Assigned by listenPoints. If it was never assigned, the remove calls below throw
     * UninitializedPropertyAccessException, which their try blocks swallow.
     */
    lateinit var userListener: ListenerRegistration
    /**
     * Parent of coroutineScope. Cancelling it in onDestroy cancels any reset still running.
     */
    private var viewModelJob = Job()
    /**
     * Any exception is swallowed, and the Boolean from deleteDir is ignored.
     */
    private fun deleteCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. The first failed child returns false at once, leaving its later
     * siblings in place. A null or missing path returns false.
     */
    private fun deleteDir(dir: File?): Boolean {
        return if (dir != null && dir.isDirectory) {
            // list() gives bare names, so each is rebuilt as File(dir, name) before recursing.
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            // Reached only when every child was deleted. It removes the directory passed in too,
            // including cacheDir itself.
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Runs only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu, menu)
    }

    /**
     * Items other than the two handled here go to the navigation destination with the same id,
     * falling back to super when none matches.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_renrevia -> {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.company.example/")
                )
                startActivity(intent)
                true
            }
            // The progress dialog is shown on the main thread before launching. The database and
            // cache are cleared on IO, and dismissal and the toast switch to Main because views
            // can't be touched from IO threads.
            R.id.action_reset -> {
                val dialog =
                    this.activity!!.indeterminateProgressDialog("Please Wait. Resetting you App...")
                dialog.show()
                // Captured before launch so the background work uses the application context
                // rather than the activity.
                val appContext = activity!!.applicationContext
                coroutineScope.launch {
                    NewsDatabase.getInstance(appContext).newsDao.deleteAll()
                    deleteCache(appContext)
                    withContext(Dispatchers.Main) {
                        dialog.dismiss()
                        Toast.makeText(
                            activity!!.applicationContext,
                            "Your APP has been reset successfully!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // Returns at once; the reset finishes asynchronously.
                true
            }
            else -> NavigationUI.onNavDestinationSelected(
                item,
                view!!.findNavController()
            ) || super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // try covers the case where the ad was never created because listenPoints returned
            // false.
            mRewardedVideoAd.pause(activity)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            mRewardedVideoAd.resume(activity)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending reset before the dismiss and toast steps run.
        viewModelJob.cancel()
        try {
            mRewardedVideoAd.destroy(activity)
        } catch (e: Exception) {
        }
    }

    // The listener writes into this view, so it goes with it; onCreateView adds it again.
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            userListener.remove()
        } catch (e: Exception) {
        }
    }

    override fun onDetach() {
        super.onDetach()
        try {
            userListener.remove()
        } catch (e: Exception) {
        }
    }

    /**
     * Called once at setup and again after each close, so the next ad is loading. Its success
     * shows up through onRewardedVideoAdLoaded.
     */
    private fun loadRewardedVideoAd() {
        try {
            mRewardedVideoAd.loadAd(
                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                AdRequest.Builder().build()
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when a user is signed in and the listener was registered. onCreateView
     * uses this to decide whether to set up ads. Any exception yields false.
     */
    private fun listenPoints(): Boolean {
        try {
            if (FirebaseAuth.getInstance().currentUser != null) {
                val docRef =
                    db.collection("rewards").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
                userListener = docRef.addSnapshotListener { snapshot, e ->
                    // A sign-in whose token lookup failed wrote no document, so there may be none.
                    if (e != null || snapshot == null || !snapshot.exists()) {
                        return@addSnapshotListener
                    } else {
                        // Field values are shown as their string form. addReward later parses this
                        // text with toLong, so the fields must hold integer values.
                        requireView().findViewById<TextView>(R.id.txtReward).text =
                            snapshot.data!!["currentPoint"].toString()
                        requireView().findViewById<TextView>(R.id.textView18).text =
                            snapshot.data!!["totalPoint"].toString()
                    }
                }
                return true
            } else {
                return false
            }
        } catch (e: Exception) {
            return false
        }
    }

    // Adds the reward plus a random bonus of 0..10 to the shown points and stores them for the signed-in user.
    private fun addReward(rewardGoogle: Long = 5): Long {
        // Example: rewardGoogle 5 and a random 3 give a reward of 8. With the shown values 20 and
        // 100, it writes "28" and "108" as strings. If the text isn't numeric, for instance before
        // the listener has filled it, it returns 0 and writes nothing.
        return try {
            // Both ends are inclusive, so the bonus is 0 to 10.
            val reward = rewardGoogle + (0..10).random()
            val yourCurrentPoint =
                requireView().findViewById<TextView>(R.id.txtReward).text.toString().toLong()
            val yourTotalPoint =
                requireView().findViewById<TextView>(R.id.textView18).text.toString().toLong()
            val updateCurrentPoint = (yourCurrentPoint + reward).toString()
            val updateTotalPoint = (yourTotalPoint + reward).toString()
            val docData = hashMapOf(
                "currentPoint" to updateCurrentPoint,
                "totalPoint" to updateTotalPoint
            )
            // update is asynchronous and not awaited. The returned reward is the computed value
            // whether or not the write succeeds.
            if (FirebaseAuth.getInstance().currentUser != null) {
                db.collection("rewards").document(FirebaseAuth.getInstance().currentUser!!.email.toString())
                    .update(docData)
            }
            reward
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Properties initialize in declaration order, and viewModelJob is declared above, so the Job
     * exists when this scope is built.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)

        val binding = DataBindingUtil.inflate<FragmentEarnBinding>(
            inflater,
            R.layout.fragment_earn,
            container,
            false
        )

        // Signed-out users are sent to the account screen. listenPoints then returns false, so the
        // ad setup below is skipped.
        if (FirebaseAuth.getInstance().currentUser == null) {
            try {
                val action = EarnFragmentDirections.actionEarnFragmentToAccountFragment()
                findNavController().navigate(action)
            } catch (e: Exception) {
            }
        }
        if (listenPoints()) {
            binding.btnAds.text = "Loading Rewards Please wait"
            // The SDK is initialized before the rewarded ad instance is requested from it.
            MobileAds.initialize(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            mRewardedVideoAd =MobileAds.getRewardedVideoAdInstance(activity)

            mRewardedVideoAd.rewardedVideoAdListener = object : RewardedVideoAdListener {
                override fun onRewardedVideoAdClosed() {
                    // Starts loading the next ad as soon as the current one closes.
                    loadRewardedVideoAd()
                }

                override fun onRewardedVideoAdLeftApplication() {
                }

                override fun onRewardedVideoAdLoaded() {
                    // Replaces the loading text once an ad is ready to show.
                    binding.btnAds.text = "Earn More Coins"
                }

                override fun onRewardedVideoAdOpened() {
                }

                override fun onRewardedVideoCompleted() {
                }

                override fun onRewarded(rewardItem: RewardItem?) {
                    // The ad's reward amount becomes the base, and addReward adds the random bonus
                    // on top.
                    val reward = addReward(rewardItem!!.amount.toLong())
                    try {
                        // The dialog is built on the UI thread and skipped when the activity is
                        // finishing.
                        activity!!.runOnUiThread {
                            if (!activity!!.isFinishing) {
                                CFAlertDialog.Builder(activity)
                                    .setCancelable(false)
                                    .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                                    .setTitle("Congratulation!!")
                                    .setMessage("You have got ${reward} Coins. Which you can use to get Monthly VIP Subscription.")
                                    .setHeaderView(R.layout.alert_dialog_rewards)
                                    .addButton(
                                        "Wow! That Really Cool",
                                        -1,
                                        -1,
                                        CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                        CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                        DialogInterface.OnClickListener { dialog, _ ->
                                            dialog.dismiss()
                                        })
                                    .show()
                            }
                        }
                    } catch (e: Exception) {
                    }

                }

                override fun onRewardedVideoStarted() {
                }

                override fun onRewardedVideoAdFailedToLoad(p0: Int) {
                }

            }
            loadRewardedVideoAd()
        }
        binding.btnAds.setOnClickListener {
            // Set on every click and changed back only by onRewardedVideoAdLoaded.
            binding.btnAds.text = "Loading Rewards Please wait"
            // isInitialized covers users for whom the ad setup never ran.
            if (::mRewardedVideoAd.isInitialized && mRewardedVideoAd.isLoaded) {
                mRewardedVideoAd.show()
            } else {
                val toast = Toast.makeText(
                    activity!!,
                    "Please Wait. Rewards not yet loaded.",
                    Toast.LENGTH_LONG
                )
                toast.show()
            }
        }
        return binding.root
    }
}
