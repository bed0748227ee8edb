/*
 * Acts as the launch screen, choosing between a Play Store update prompt and HomeActivity by
 * comparing the installed version code with the Remote Config key ANDROID_LATEST_VERSION_CODE.
 * onCreate asks for permissions, starts the config fetch and subscribes the device to the
 * "allDevices" topic. The fetch runs in a coroutine scope built on viewModelJob and the main
 * dispatcher, which onDestroy cancels. Its completion listener is bound to this activity. An older
 * install shows a dialog that cannot be dismissed without a choice: one button closes the screen
 * and the other opens the store listing. A matching or newer install, or a failed fetch, goes to
 * openHome.
 */
package com.renrevia.app.desherkatha

import android.Manifest.permission.INTERNET
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.renrevia.app.desherkatha.home.HomeActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener

import cn.pedant.SweetAlert.SweetAlertDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashScreen : AppCompatActivity() {
    /**
     * This is assigned only inside the coroutine in remoteConfigCall, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    /**
     * Parent job of coroutineScope; cancelling it in onDestroy also drops any launch still
     * pending, including openHome's.
     */
    private var viewModelJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    override fun onDestroy() {
        super.onDestroy()
        viewModelJob.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // The listener overrides nothing, so the grant results are not read and the flow continues
        // whatever the user answers.
        Dexter.withActivity(this).withPermissions(
            WRITE_EXTERNAL_STORAGE,
            INTERNET
        ).withListener(object : BaseMultiplePermissionsListener() {}).check()
        remoteConfigCall()
        // With this subscription, messages sent to the "allDevices" topic are delivered to this
        // device.
        FirebaseMessaging.getInstance().subscribeToTopic("allDevices")
    }

    private fun remoteConfigCall() {
        coroutineScope.launch {
            val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
            // longVersionCode exists only from API 28 and is narrowed to Int for the comparison,
            // so 42L becomes 42.
            val versionCode =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    packageInfo.longVersionCode.toInt()
                else
                    packageInfo.versionCode

            remoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(4200)
                .build()
            remoteConfig.setConfigSettings(configSettings)
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this@SplashScreen) { task ->
                    if (task.isSuccessful) {
                        println("AppDebug Fetch Succeeded")
                        remoteConfig.activateFetched()

                        val firebaseAppVersion = remoteConfig.getString("ANDROID_LATEST_VERSION_CODE")
                        println("AppDebug Firebase Version $firebaseAppVersion")
                        println("AppDebug Device Version $versionCode")
                        // The config value arrives as a string and is parsed here. For example,
                        // installed 12 with "15" shows the dialog, while installed 12 with "12" or
                        // "10" opens home.
                        if (versionCode < firebaseAppVersion.toInt()) {
                            println("AppDebug version mis-matched")
                            this@SplashScreen.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // The dialog is skipped when the activity is already
                                    // finishing, since it needs a live window to attach to.
                                    if (!this@SplashScreen.isFinishing) {
                                        SweetAlertDialog(
                                            this@SplashScreen,
                                            SweetAlertDialog.CUSTOM_IMAGE_TYPE
                                        )
                                            .setCustomImage(R.drawable.googleplay)
                                            .setTitleText("New Updates available on Playstore")
                                            .setCancelText("Cancel")
                                            .setConfirmText("Update")
                                            .showCancelButton(true)
                                            .setCancelClickListener(object :
                                                SweetAlertDialog.OnSweetClickListener {
                                                override fun onClick(sDialog: SweetAlertDialog) {
                                                    // Cancel closes the splash screen without opening
                                                    // home, so the app is left without a visible screen
                                                    // of its own.
                                                    this@SplashScreen.finish()
                                                }
                                            })
                                            .setConfirmClickListener(object :
                                                SweetAlertDialog.OnSweetClickListener {
                                                override fun onClick(sDialog: SweetAlertDialog) {
                                                    // Update opens the store listing while the dialog
                                                    // and this activity stay in place.
                                                    this@SplashScreen.rateit()
                                                }
                                            })
                                            .also {
                                                // Because it is not cancelable, neither Back nor an
                                                // outside touch dismisses it, so one of the two
                                                // buttons must be pressed.
                                                it.setCancelable(false)
                                                it.show()
                                                // The colors are applied after show(), once the
                                                // dialog's views have been built.
                                                it.getButton(SweetAlertDialog.BUTTON_CONFIRM)
                                                    .setBackgroundColor(this@SplashScreen.resources.getColor(R.color.blue))
                                                it.getButton(SweetAlertDialog.BUTTON_CANCEL)
                                                    .setBackgroundColor(this@SplashScreen.resources.getColor(R.color.red))
                                            }
                                    }
                                }
                            })
                        } else {
                            println("AppDebug version matched")
                            openHome()
                        }
                    } else {
                        println("AppDebug Fetch Failed")
                        openHome()
                    }
                }
        }
    }

    // Opens the home screen and closes the splash screen.
    fun openHome() {
        // This launches on the scope that onDestroy cancels, so nothing happens if the activity is
        // already destroyed.
        coroutineScope.launch {
            val intent = Intent(this@SplashScreen, HomeActivity::class.java)
            startActivity(intent)
            // Finishing removes the splash screen from the back stack, so Back from home does not
            // return here.
            finish()
        }
    }

    fun rateit() {
        // The market scheme needs an app that handles it, and without one startActivity throws
        // ActivityNotFoundException.
        val uri = Uri.parse("market://details?id=" + applicationContext.packageName)
        startActivity(Intent(ACTION_VIEW, uri))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The hide flags are applied again on every focus gain because the system clears them when
        // the user reveals the bars or another window takes focus.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() { // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        val decorView = window.decorView
        decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE  // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the nav bar and status bar
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
