/*
 * Shows a newspaper's pages in a tabbed pager and lets the user pick another date to reload them.
 * onCreate reads the paper name from the intent and binds a PageActivityViewModel to the layout.
 * It then observes the view model's LiveData to toggle the error view, show a notice, open a date
 * picker and rebuild the pager. A picked date is stored in selectedDate, and calenderCall passes
 * it to the view model, sometimes only after an interstitial ad closes. Work is launched on a
 * scope tied to viewModelJob, which onDestroy cancels.
 */
package com.renrevia.app.desherkatha.pages

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.eftimoff.viewpagertransformers.DepthPageTransformer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.databinding.ActivityPageBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PageActivity : AppCompatActivity() {

    /**
     * Starts as the current date in the same pattern the picker writes, so the first calenderCall
     * without a pick uses today; both use the default locale.
     */
    private var selectedDate: String = SimpleDateFormat("dd MMM yyyy").format(Date())
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var paperName: String

    private val viewModelJob = Job()
    /**
     * Runs on Dispatchers.Default, so any UI work launched here must switch to Dispatchers.Main
     * first.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Default)

    override fun onDestroy() {
        super.onDestroy()
        viewModelJob.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity requires a paperName extra: if it is absent, the !! throws and onCreate
        // fails.
        paperName = intent.getStringExtra("paperName")!!
        println("Tracer Papar Name : $paperName")
        val nightMode = intent.getStringExtra("nightMode")

        val appContext = application
        val binding = DataBindingUtil.setContentView<ActivityPageBinding>(this, R.layout.activity_page)
        val viewModelFact = PageActivityViewModelFactory(appContext, paperName)
        val viewModel = ViewModelProviders.of(this, viewModelFact)
            .get(PageActivityViewModel::class.java)

        binding.viewModel = viewModel
        binding.lifecycleOwner = this


        //------------------------ admob------------------------
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        mInterstitialAd.adListener = object : AdListener() {
            // When a shown ad is dismissed, the date fetch runs here, so the reload for the picked
            // date waits until the ad is closed.
            override fun onAdClosed() {
                // Load the next interstitial.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                calenderCall(viewModel)
            }
        }

        // A load starts only if the ad is neither loading nor loaded, so no second request is made
        // while one is pending or ready.
        if (!mInterstitialAd.isLoading && !mInterstitialAd.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            mInterstitialAd.loadAd(adRequest)
        }



        // A true value swaps the pager and tabs for the error layout, and false reverses the swap.
        viewModel.newListCall.observe(this, Observer { showError ->
            if (showError) {
                binding.errorLayout.visibility = View.VISIBLE
                binding.viewPager.visibility = View.GONE
                binding.tabs.visibility = View.GONE
            } else {
                binding.errorLayout.visibility = View.GONE
                binding.viewPager.visibility = View.VISIBLE
                binding.tabs.visibility = View.VISIBLE
            }
        })

        // After the Snackbar is shown, hideTodayPaper is called on the view model.
        viewModel.todayPaper.observe(this, Observer { todayMissing ->
            if (todayMissing) {
                val s = "Today's newspaper not yet published, Showing previous day's newspaper."
                val mySnack = Snackbar.make(binding.constrantView, s, Snackbar.LENGTH_LONG)
                mySnack.show()
                viewModel.hideTodayPaper()
            }
        })


        // The dialog is built inside withContext(Dispatchers.Main) because the scope's own
        // dispatcher is a background one.
        viewModel.btnCall.observe(this, Observer { show ->
            if (show) {
                coroutineScope.launch {
                    withContext(Dispatchers.Main) {
                        val c = Calendar.getInstance()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // On Lollipop and newer the app's picker style is used, and older
                            // versions fall back to the Holo dark theme; both open on today's
                            // date.
                            DatePickerDialog(this@PageActivity,
                                R.style.MyDatePickerDialogStyle,
                                DatePickerDialog.OnDateSetListener() { view, year, month, dayOfMonth ->
                                    val cDisplay = Calendar.getInstance()
                                    // Calendar months are zero-based, so the picker's month can be
                                    // passed straight to set.
                                    cDisplay.set(year, month, dayOfMonth)
                                    val df = SimpleDateFormat("dd MMM yyyy")
                                    selectedDate = df.format(cDisplay.time)
                                    // The ad state chooses the path: a loaded ad is shown and the
                                    // fetch waits for onAdClosed, a loading ad is skipped so the
                                    // fetch runs now, and otherwise a new load starts and the
                                    // fetch runs now.
                                    try {
                                        when {
                                            mInterstitialAd.isLoaded -> mInterstitialAd.show()
                                            mInterstitialAd.isLoading -> calenderCall(viewModel)
                                            else -> {
                                                // Load the next interstitial.
                                                mInterstitialAd.loadAd(AdRequest.Builder().build())
                                                calenderCall(viewModel)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // If any ad call throws, the pages are still fetched.
                                        calenderCall(viewModel)
                                    }

                                },
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH))
                                .show()
                        } else {
                            // Same flow as the branch above, with only the dialog theme differing.
                            DatePickerDialog(this@PageActivity,
                                AlertDialog.THEME_HOLO_DARK,
                                DatePickerDialog.OnDateSetListener() { view, year, month, dayOfMonth ->
                                    val cDisplay = Calendar.getInstance()
                                    cDisplay.set(year, month, dayOfMonth)
                                    val df = SimpleDateFormat("dd MMM yyyy")
                                    selectedDate = df.format(cDisplay.time)
                                    try {
                                        when {
                                            mInterstitialAd.isLoaded -> mInterstitialAd.show()
                                            mInterstitialAd.isLoading -> calenderCall(viewModel)
                                            else -> {
                                                // Load the next interstitial.
                                                mInterstitialAd.loadAd(AdRequest.Builder().build())
                                                calenderCall(viewModel)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        calenderCall(viewModel)
                                    }
                                }, c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH))
                                .show()

                        }
                    }
                }
            }
        })


        // Each non-null list replaces the pager's adapter with a new one, so pages from an earlier
        // date are dropped.
        viewModel.resNewsPaper.observe(this, Observer { resList ->

            if (resList != null) {
                coroutineScope.launch {
                    withContext(Dispatchers.Main) {
                        // The adapter is created on the main thread because it is built from
                        // supportFragmentManager and assigned to the view.
                        val adapter = MyViewPagerAdapter(supportFragmentManager)
                        var i = 1
                        for (model in resList) {
                            val fragment = PageFragment()
                            val bundle = Bundle()
                            bundle.putString("paperName", paperName)
                            bundle.putString("nightMode", nightMode)
                            // Each page fragment receives the page URL under the "Text" key and
                            // the paper's date under "dateToday".
                            bundle.putString("Text", model.url)
                            bundle.putString("dateToday", model.PaperDate)
                            fragment.setArguments(bundle)
                            adapter.addFragment(fragment, "Page: $i")
                            // Tab titles count from 1, so three models give "Page: 1" to "Page:
                            // 3".
                            i++
                        }
                        binding.viewPager.adapter = adapter
                        // After the loop, i is one more than the page count, so i - 1 keeps every
                        // page offscreen. For example, three models leave i at 4 and set a limit
                        // of 3.
                        binding.viewPager.setOffscreenPageLimit(i - 1);
                        binding.viewPager.setPageTransformer(true, DepthPageTransformer());
                        binding.tabs.setupWithViewPager(binding.viewPager)
                        binding.tabs.visibility = View.VISIBLE
                        binding.viewPager.visibility = View.VISIBLE
                        binding.errorLayout.visibility = View.GONE
                    }
                }

            }
        })

    }


    /**
     * Serves fragments from a list filled before the adapter is attached, and titleList runs in
     * parallel with fragmentList.
     */
    class MyViewPagerAdapter(manager: FragmentManager) :
        FragmentStatePagerAdapter(manager) {
        private val fragmentList: MutableList<Fragment> = ArrayList()
        private val titleList: MutableList<String> = ArrayList()

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Returning null here and doing nothing in restoreState means page fragment state is never
         * saved or restored; the pager is instead rebuilt from the view model's data.
         */
        override fun saveState(): Parcelable? {
            return null
        }


        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

        }

        /**
         * Adding to both lists together keeps a position valid for getItem and getPageTitle alike.
         */
        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }

    }

    // Loads the pages for the selected date, then hides the date dialog on the main thread.
    fun calenderCall(viewModel: PageActivityViewModel) {
        // selectedDate is read when the coroutine runs, not when it is launched.
        coroutineScope.launch {
            println("Tracer : pName: $paperName and Date $selectedDate")
            // The paper list is requested on the background dispatcher, and the dialog is hidden
            // only after paperListCall returns.
            viewModel.paperListCall(selectedDate, paperName)
            withContext(Dispatchers.Main) {
                viewModel.dateDialogHide()
            }
        }
    }

}
