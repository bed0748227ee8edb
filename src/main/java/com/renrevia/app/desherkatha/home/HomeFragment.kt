/*
 * The fragment is the app's home screen: it loads a banner ad and an interstitial ad, asks for the
 * day's newspaper page list, and shows the page count, the publish date and a status image.
 * getPaperList runs on an IO coroutine scope tied to viewModelJob. It reuses values cached in the
 * "DesherKatha" shared preferences when the stored day equals today; otherwise it fetches from
 * NewsApi, stores one row per page in NewsDatabase and rewrites the preferences. The paper image
 * and next buttons both go through newClickedEvent, which either shows the interstitial or opens
 * PageActivity with the switch state passed as nightMode. The reset menu item clears the stored
 * rows, the day key and the cache directory, then fetches again, and onDestroy cancels the job so
 * that pending work stops.
 */
package com.renrevia.app.desherkatha.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.crowdfire.cfalertdialog.CFAlertDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.databinding.FragmentHomeBinding
import com.renrevia.app.desherkatha.model.BackPressHandler
import com.renrevia.app.desherkatha.model.BackPressRegistrar
import com.renrevia.app.desherkatha.model.NewsPaperListDB
import com.renrevia.app.desherkatha.network.NewsApi
import com.renrevia.app.desherkatha.pages.PageActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener

import de.cketti.mailto.EmailIntentBuilder

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.indeterminateProgressDialog

/**
 * This fragment shows newspaper page count and publish date after API call.
 */
class HomeFragment : Fragment() {

    /**
     * Assigned in onCreateView. Because it is lateinit, any member that reads it before then
     * throws instead of getting null.
     */
    lateinit var binding: FragmentHomeBinding

    /**
     * Created and given its listener in onCreateView. newClickedEvent wraps every use in a try, so
     * any exception it raises there opens the pages instead.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Computed once when the fragment instance is built and never recomputed. Every cache check,
     * request and stored row made by this instance uses that day.
     */
    val today = SimpleDateFormat("dd-MMM-yyyy").format(Date())

    /**
     * Parent of every coroutine this fragment launches. Cancelling it in onDestroy cancels them
     * all, and a cancelled Job starts no further children.
     */
    private var viewModelJob = Job()
    /**
     * Blocks launched here run on Dispatchers.IO, so each view update inside them must switch to
     * Dispatchers.Main first.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    /**
     * Registered with the host activity only between onResume and onStop. It asks the user to
     * confirm before the activity is finished.
     */
    private val backPressHandler = object : BackPressHandler {
        override fun onBackPressed(): Boolean {

            activity!!.runOnUiThread(Runnable() {
                // Skips the dialog when the activity is already finishing, so no dialog is shown
                // on a closing window.
                if (!activity!!.isFinishing) {

                    val alertDialog =
                        CFAlertDialog.Builder(activity).setCancelable(false)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                            .setTitle("Daily Gazette Newspaper")
                            .setMessage("Do you really want to exit this App?")
                            .setHeaderView(R.layout.alert_dialog_exit)
                            .addButton(
                                "No",
                                -1,
                                -1,
                                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                })
                            .addButton(
                                "Yes",
                                -1,
                                -1,
                                CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                    // "Yes" finishes the whole host activity, not just this
                                    // fragment.
                                    activity!!.finish()
                                })
                    alertDialog.show()
                }
            })
            // Returns false as soon as the dialog has been posted, without waiting for the user's
            // answer, which arrives later through the button listeners.
            return false
        }
    }

    /**
     * This fun calls the News API to get today's newspaper, or shows the cached values
     * when today's data was already fetched.
     */
    fun getPaperList(
        context: Context?,
        noPage: AppCompatTextView?,
        pubDate: AppCompatTextView?,
        statusImg: AppCompatImageView?
    ) {
        // The whole body runs as a child of coroutineScope on IO, so the call returns at once and
        // the views are filled later. The view parameters are nullable, and each update skips a
        // null view.
        coroutineScope.launch {

            // Same preferences file and keys that the success path writes below.
            val sharedPreferences = activity!!.getSharedPreferences("DesherKatha", Context.MODE_PRIVATE)
            // Before the first successful fetch the stored keys are absent, so these defaults
            // apply. The "Today" default normally differs from today, which sends the first run to
            // the network.
            val SP_Today = sharedPreferences.getString("Today", "22-Sep-2009")
            val SP_PublishedAt = sharedPreferences.getString("PublishedAt", "01/01/2000")
            val SP_TotalPages = sharedPreferences.getString("TotalPages", "0")

            // The cache is used only when the stored key exactly equals today. Both sides come
            // from the same "dd-MMM-yyyy" pattern and default locale, so changing that pattern
            // changes every key.
            if (today == SP_Today) {

                // Switches to the main thread because the surrounding coroutine runs on IO and
                // views must only be touched from the UI thread.
                withContext(Dispatchers.Main) {
                    noPage?.setText(SP_TotalPages)
                    pubDate?.setText(SP_PublishedAt)
                    // The green drawable marks data that was loaded, either from the cache or from
                    // the network.
                    statusImg?.setImageBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.drawable.green
                        )
                    )
                }
            } else {
                // The database is reached only on a cache miss, where new rows are about to be
                // written.
                val newsDao =
                    NewsDatabase.getInstance(context).newsDao

                // The request carries the paper name and today's key. Its result is awaited inside
                // the try below, so a network or parsing failure ends in the catch.
                val paperService =
                    NewsApi.retrofitService.getNewsPaperAsync(
                        "DesherKatha",
                        today
                    )

                try {
                    // Suspends until the response arrives and throws here if the request failed.
                    var listResult = paperService.await()
                    // Page numbers start at 1. For example, a response with three pages gives rows
                    // 1, 2 and 3, each tagged "DesherKatha" and today.
                    var i = 1

                    // A null Pages list throws here, and the catch then reports the paper as not
                    // published.
                    for (item in listResult.Pages!!) {
                        // Rows are inserted one at a time, before the views and the preferences
                        // are updated. If an insert fails partway, the earlier rows stay, but the
                        // day key is not written, so the next call goes to the network again.
                        newsDao.insert(
                            NewsPaperListDB(
                                i, item,
                                "DesherKatha",
                                today
                            )
                        )
                        i++
                    }

                    withContext(Dispatchers.Main) {

                        // Shows the response's own values, which are also the values cached below.
                        noPage?.setText(listResult.TotalPages)
                        pubDate?.setText(listResult.PublishedAt)
                        statusImg?.setImageBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.drawable.green
                            )
                        )
                    }

                    // Reached only after every insert and the view update have succeeded. All
                    // three keys go through one editor, and apply writes them in the background.
                    val sharedPreferences = activity!!.getSharedPreferences("DesherKatha", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("PublishedAt", listResult.PublishedAt)
                    editor.putString("TotalPages", listResult.TotalPages)
                    editor.putString("Today", today)
                    editor.apply()

                } catch (e: Exception) {

                    // For any failure, 0 and a not-published message are shown. The status image
                    // is left as it was and no preference is written, so the next call retries the
                    // network.
                    withContext(Dispatchers.Main) {
                        noPage?.setText("0")
                        pubDate?.setText("Today's newspaper not yet Published")
                    }
                }
            }
        }
    }

    /**
     * Formats the given date for the feedback e-mail.
     */
    fun getCurrentISTTimeStringForDate(date: Date): String {
        // No time zone is set on the format, so the device's default zone and locale apply. "hh"
        // is the 12-hour clock and "aaa" adds the am/pm marker.
        val format = SimpleDateFormat("dd-MM-yyyy hh:mm aaa")
        return format.format(date)
    }

    /**
     * Formats a time in milliseconds for the feedback e-mail.
     */
    fun convertDate(dateInMilliseconds: Long): String {
        // Same pattern as above, applied to epoch milliseconds such as the install and update
        // times from PackageInfo.
        return SimpleDateFormat("dd-MM-yyyy hh:mm aaa").format(Date(dateInMilliseconds))
    }

    /**
     * Deletes the app's cache directory and everything inside it. Any exception is swallowed, so
     * the reset flow carries on either way.
     */
    fun deleteCache(context: Context) {
        try {
            val dir: File = context.getCacheDir()
            // deleteDir removes the cache directory itself as well as its contents.
            deleteDir(dir)
        } catch (e: Exception) {
        }
    }

    /**
     * Deletes depth-first: the children first, then the directory itself. The first failed
     * deletion returns false at once. For example, in a directory holding a and b, a failure on a
     * leaves b and the directory in place.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory()) {
            val children: Array<String> = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children.get(i)))
                if (!success) {
                    return false
                }
            }
            // Reached only when every child was deleted, since a directory that is not empty
            // cannot be deleted.
            return dir.delete()
        } else if (dir != null && dir.isFile()) {
            return dir.delete()
        } else {
            // A null path, or a path that is neither a file nor a directory (for example, one that
            // does not exist), counts as a failure.
            return false
        }
    }

    fun currentVersion(): String {
        val androidOS: String
        val osVersion: Double =
            Build.VERSION.RELEASE.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1")
                .toDouble()

        // The branches are tested in order and the first bound that matches wins. For example, 4.4
        // is not below 4.4, so it gives "Kit Kat", and 8.1 gives "Oreo". Any value of 13 or more
        // gives "Unsupported".
        androidOS = if (osVersion >= 4.1 && osVersion < 4.4) {
            "Jelly Bean"
        } else if (osVersion < 5) {
            "Kit Kat"
        } else if (osVersion < 6) {
            "Lollipop"
        } else if (osVersion < 7) {
            "Marshmallow"
        } else if (osVersion < 8) {
            "Nougat"
        } else if (osVersion < 9) {
            "Oreo"
        } else if (osVersion < 10) {
            "Pie"
        } else if (osVersion < 11) {
            "Q"
        } else if (osVersion < 12) {
            "R"
        } else if (osVersion < 13) {
            "S"
        } else {
            "Unsupported"
        }

        // For example, "Oreo v8.1, API Level: 27".
        return androidOS + " v" + osVersion + ", API Level: " + Build.VERSION.SDK_INT
    }

    /**
     * Called only because onCreateView calls setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Returning true marks the item as handled. Any other item is first tried as a navigation
        // destination with the same id, then passed to the superclass.
        return when (item.itemId) {

            R.id.action_reset -> {

                // Shown on the main thread before the background work starts, and dismissed from
                // inside the coroutine when that work is done.
                val dialog =
                    activity!!.indeterminateProgressDialog(message = "Please Wait. Resetting you App...")
                dialog.show()

                // Order of the reset: clear the stored page rows and the date they were fetched
                // on, clear the cache directory, then ask for today's paper again.
                val appContext = activity!!.applicationContext
                coroutineScope.launch {
                    NewsDatabase.getInstance(appContext)
                        .newsDao.deleteAll()
                    // Without "Today", the next getPaperList call falls back to the default day
                    // and goes to the network. The old PublishedAt and TotalPages stay until a
                    // successful fetch overwrites them.
                    appContext.getSharedPreferences("DesherKatha", Context.MODE_PRIVATE).edit().remove("Today").apply()
                    deleteCache(appContext)
                    // getPaperList launches its own coroutine and returns at once, so the
                    // dismissal and toast below run without waiting for the fetch to finish.
                    getPaperList(
                        appContext, binding.txtPageNoKs,
                        binding.txtPubDateKs,
                        binding.imageks
                    )
                    // Switches to the main thread because the dialog and the toast are UI work and
                    // the scope runs on IO.
                    withContext(Dispatchers.Main) {
                        dialog.dismiss()
                        Toast.makeText(
                            activity!!.applicationContext,
                            "Your APP has been reset successfully!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                true
            }
            R.id.action_renrevia -> {

                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp-maker.example/"))
                // Opens the link in whatever app handles ACTION_VIEW for it.
                startActivity(intent)
                true
            }
            else -> NavigationUI.onNavDestinationSelected(item, view!!.findNavController())
                    || super.onOptionsItemSelected(item)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the fetch and reset coroutines at their next suspension point, so they do not
        // keep running after the fragment is gone.
        viewModelJob.cancel()
    }

    override fun onResume() {
        // Paired with the unregister in onStop, so the exit prompt applies only while this
        // fragment is shown.
        super.onResume()
        (activity as? BackPressRegistrar)?.registerHandler(backPressHandler)
    }

    override fun onStop() {
        (activity as? BackPressRegistrar)?.unregisterHandler(backPressHandler)
        super.onStop()
    }


    private fun newClickedEvent() {

        // Shows the interstitial ad when ready, otherwise opens the pages directly
        try {
            // There are three cases. If an ad is loaded, it is shown and the pages open from
            // onAdClosed. If an ad is loading, the pages open now. If neither, a load is started
            // for a later click and the pages open now.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                if (mInterstitialAd.isLoading) {
                    redirectToNewsPagerPage()
                } else {
                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                    redirectToNewsPagerPage()
                }
            }
        } catch (e: Exception) {
            // Any exception from the ad calls still opens the pages, so a click always leads
            // somewhere.
            redirectToNewsPagerPage()
        }
    }

    private fun redirectToNewsPagerPage() {

        // PageActivity gets the fixed paper name and the night mode as the string "true" or
        // "false".
        val intent: Intent = Intent(activity, PageActivity::class.java)
        intent.putExtra("paperName", "DesherKatha")

        // The switch is read at click time, so the last position the user chose is the one passed
        // on.
        val mySwitch = view!!.findViewById<Switch>(R.id.myswitch)
        val nightMode: String = mySwitch.isChecked().toString()
        intent.putExtra("nightMode", nightMode)

        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without being attached to the container. The root is returned at the end and
        // the fragment manager attaches it.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_home, container, false
        )

        val application = requireNotNull(activity).application
        val applicationContext = application.applicationContext

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true)

        // The ads SDK is initialised before the banner and interstitial loads below.
        MobileAds.initialize(activity, "YOUR_ADMOB_APP_ID")
        binding.adView.loadAd(AdRequest.Builder().build())

        mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        // When the interstitial closes, the next ad is loaded and the pages open. This is how the
        // pages follow an ad shown by newClickedEvent.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                redirectToNewsPagerPage()
            }
        }
        // Starts a load only when none is in progress and none is ready, so a second load request
        // is not made.
        if (!mInterstitialAd.isLoading && !mInterstitialAd.isLoaded) {
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }


        //Call API for today's newspaper
        getPaperList(
            this.activity!!.applicationContext,
            binding.txtPageNoKs,
            binding.txtPubDateKs,
            binding.imageks
        )

        // Both this button and the next button tint the paper image with a multiply filter and
        // then take the same ad-or-pages path.
        binding.btnNewsPaperImage.setOnClickListener {

            binding.btnNewsPaperImage.setColorFilter(
                Color.parseColor("#FFFF99"),
                PorterDuff.Mode.MULTIPLY
            )

            newClickedEvent()
        }

        binding.btnNextPageCall.setOnClickListener {

            binding.btnNewsPaperImage.setColorFilter(
                Color.parseColor("#FFFF99"),
                PorterDuff.Mode.MULTIPLY
            )

            newClickedEvent()
        }

        // Changes only the label and the optional dialog. The switch state itself is read again
        // when the pages are opened.
        binding.myswitch.setOnCheckedChangeListener { compoundButton, isChecked ->

            dayNightMode(binding.txtMode, isChecked)

        }

        binding.btnShare.setOnClickListener {

            // Shares only when the storage permission is granted. Otherwise Dexter asks for it.
            // The listener ignores the result, so a newly granted permission takes effect on the
            // next tap.
            if (activity != null && ActivityCompat.checkSelfPermission(
                    activity!!,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val appPackageName =
                    applicationContext.packageName //getPackageName() from Context or Activity object
                // Store link built from this app's package name, so it always points to the
                // installed app's own listing.
                val shareBody =
                    "https://play.google.com/store/apps/details?id=" + appPackageName

                val bm = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_background_share
                )

                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Daily Gazette - Official Android App"
                )
                share.putExtra(
                    Intent.EXTRA_TEXT, "Daily Gazette - Official Android App \n" +
                            " View Newspaper in HD Quality and also without Internet connection.\n" +
                            " Click to Download : " + shareBody
                )
                // insertImage writes the bitmap into MediaStore and returns a content URI string,
                // which is why the storage permission is checked first.
                share.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse(
                        MediaStore.Images.Media.insertImage(
                            activity!!.getContentResolver(),
                            bm,
                            "",
                            null
                        )
                    )
                )
                // A generic image type lets the chooser offer apps that accept both image and
                // text.
                share.setType("image/*")
                startActivity(
                    Intent.createChooser(
                        share,
                        "Share app via..."
                    )
                )

            } else {
                //Need to ask Permission first

                Dexter.withActivity(activity)
                    .withPermissions(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.INTERNET
                    )
                    .withListener(object : BaseMultiplePermissionsListener() {

                    }).check()
            }
        }

        //User feedback Alert Dialog
        binding.btnFeedback.setOnClickListener {

            // Feedback has two levels. "Yes!" leads to a store-review prompt, and "Not Really"
            // leads to a prompt to send feedback by e-mail.
            activity!!.runOnUiThread(Runnable() {

                if (!activity!!.isFinishing) {

                    val alertDialog: CFAlertDialog =
                        CFAlertDialog.Builder(activity).setCancelable(false).setDialogStyle(
                            CFAlertDialog.CFAlertStyle.NOTIFICATION
                        ).setTitle("FeedBack")
                            .setMessage("Enjoying the App?")
                            .addButton(
                                "Yes!",
                                -1,
                                -1,
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                DialogInterface.OnClickListener { dialog, which ->

                                    dialog.dismiss()

                                    CFAlertDialog.Builder(activity).setCancelable(false)
                                        .setDialogStyle(
                                            CFAlertDialog.CFAlertStyle.NOTIFICATION
                                        ).setTitle("FeedBack")
                                        .setMessage("Awesome! We’d love a Play Store review and 5 Start Rating...")
                                        .addButton(
                                            "Sure Thing!",
                                            -1,
                                            -1,
                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                            DialogInterface.OnClickListener { dialog, which ->

                                                val appPackageName =
                                                    applicationContext.packageName // getPackageName() from Context or Activity object
                                                // The market: scheme opens a store app when one is
                                                // installed. The https fallback opens a browser, and
                                                // if neither resolves, nothing opens.
                                                try {
                                                    startActivity(
                                                        Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse("market://details?id=$appPackageName")
                                                        )
                                                    )
                                                } catch (anfe: ActivityNotFoundException) {

                                                    try {
                                                        startActivity(
                                                            Intent(
                                                                Intent.ACTION_VIEW,
                                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)
                                                            )
                                                        )
                                                    } catch (anfe: ActivityNotFoundException) {
                                                    }
                                                }
                                                dialog.dismiss()
                                            })
                                        .addButton(
                                            "Not Right Now",
                                            -1,
                                            -1,
                                            CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                            DialogInterface.OnClickListener { dialog, which ->
                                                dialog.dismiss()
                                            }).show()
                                })
                            .addButton(
                                "Not Really",
                                -1,
                                -1,
                                CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                DialogInterface.OnClickListener { dialog, which ->

                                    dialog.dismiss()

                                    CFAlertDialog.Builder(activity).setCancelable(false)
                                        .setDialogStyle(
                                            CFAlertDialog.CFAlertStyle.NOTIFICATION
                                        ).setTitle("FeedBack")
                                        .setMessage("So Sorry, Would you like to send feedback?")
                                        .addButton(
                                            "Yes Please!",
                                            -1,
                                            -1,
                                            CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                            DialogInterface.OnClickListener { dialog, which ->

                                                val pInfo: PackageInfo =
                                                    applicationContext.packageManager.getPackageInfo(
                                                        applicationContext.packageName,
                                                        0
                                                    )
                                                // For example, version name 1.2 with version code 5
                                                // gives "1.2 (5)".
                                                val appVersion = String.format(
                                                    "%s (%s)",
                                                    pInfo.versionName,
                                                    pInfo.versionCode
                                                )

                                                val displayMetrics = DisplayMetrics()
                                                // The real display size is needed for the diagnostic
                                                // body below.
                                                activity!!.windowManager.defaultDisplay.getMetrics(
                                                    displayMetrics
                                                )
                                                // Height comes first, so a 1080 by 1920 portrait
                                                // screen reads "1920X1080".
                                                val displayRes =
                                                    displayMetrics.heightPixels.toString() + "X" + displayMetrics.widthPixels

                                                // Diagnostic body built from the helpers above: time
                                                // stamp, app version, install and update times,
                                                // Android version label, device and screen size.
                                                val body =
                                                    "Time Stamp: ${getCurrentISTTimeStringForDate(
                                                        Date()
                                                    )}\n" +
                                                            "App Version: $appVersion\n" +
                                                            "First Install Time: ${convertDate(pInfo.firstInstallTime)}\n" +
                                                            "Last Update Time: ${convertDate(pInfo.lastUpdateTime)}\n" +
                                                            "Android Version: ${currentVersion()}\n" +
                                                            "Device Manufacturer: ${Build.MANUFACTURER}\n" +
                                                            "Device Model: ${Build.MODEL}\n" +
                                                            "Display Resolution: $displayRes\n" +
                                                            "---------------------\n\n"

                                                // Builds a mailto intent with recipient, cc, subject
                                                // and body, and starts an e-mail app with it.
                                                EmailIntentBuilder.from(
                                                    applicationContext
                                                )
                                                    .to("feedback@newsapp-maker.example").cc(
                                                        "support@newsapp-maker.example"
                                                    )
                                                    .subject("New Feedback for Daily Gazette Official App")
                                                    .body(
                                                        body
                                                    ).start()

                                                dialog.dismiss()
                                            })
                                        .addButton(
                                            "Not Right Now",
                                            -1,
                                            -1,
                                            CFAlertDialog.CFAlertActionStyle.DEFAULT,
                                            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                            DialogInterface.OnClickListener { dialog, which ->
                                                dialog.dismiss()
                                            }).show()
                                })
                            .show()
                }
            })
        }

        return binding.root
    }

    private fun dayNightMode(txtMode: TextView, isChecked: Boolean) {
        // Turning the switch on shows the night-mode notice, and any exception while posting it is
        // swallowed. Both branches then set the label.
        if (isChecked) {

            try {
                activity!!.runOnUiThread(Runnable() {
                    if (!activity!!.isFinishing) {
                        val dialog = CFAlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                            .setTitle("Night Mode is Activated")
                            .setMessage(
                                "Now you will see Daily Gazette in a Black print which will protect your eyes in Low Light."
                            )
                            .setHeaderView(R.layout.alert_dialog_mode)
                            .addButton(
                                "Wow! That's Cool",
                                -1,
                                -1,
                                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                                DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                }
                            )
                        dialog.show()
                    }
                })

            } catch (e: Exception) {
            }

            // The label is set on every change, whether or not the dialog was shown.
            txtMode.setText("Night Mode")
        } else {

            txtMode.setText("Day Mode")
        }
    }
}
