/*
 * Runs the account screen: it shows the signed-in user's name, email and photo or a signed-out
 * placeholder, starts Google sign-in, handles its result and signs the user out. onCreateView sets
 * up the first state and the two button listeners. The login button's request code links
 * startActivityForResult to onActivityResult, which fills in the screen and the navigation header
 * and then creates or updates a Firestore "rewards" document for the user. The options menu also
 * offers a reset that clears the stored news and the cache in a coroutine. That coroutine's job is
 * cancelled when the fragment is destroyed.
 */
package com.renrevia.app.desherkatha

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.renrevia.app.desherkatha.database.NewsDatabase
import com.renrevia.app.desherkatha.databinding.FragmentAccountBinding
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.indeterminateProgressDialog

class AccountFragment : Fragment() {
    /**
     * Parent of every coroutine the reset action launches. Cancelling it in onDestroy stops any
     * reset still running.
     */
    private var viewModelJob = Job()
    /**
     * Runs on the IO dispatcher, so database and file work stay off the main thread and any UI
     * change must switch to Main.
     */
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)
    /**
     * The same code is passed to startActivityForResult by the login button and checked in
     * onActivityResult. Results with other codes skip the sign-in handling.
     */
    val RC_SIGN_IN = 1
    private val db = FirebaseFirestore.getInstance()
    var auth = FirebaseAuth.getInstance()
    /**
     * Google is the only sign-in provider offered to FirebaseUI.
     */
    private val signInProviders = listOf<AuthUI.IdpConfig>(
            AuthUI.IdpConfig.GoogleBuilder().build()
    )
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // This is called only because onCreateView calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items other than the two handled here go to NavigationUI, which navigates when the item
        // id matches a destination. Otherwise they fall back to super.
        return when (item.itemId) {
            R.id.action_renrevia -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/")))
                true
            }
            R.id.action_reset -> {
                // The dialog is shown before the background work starts and is dismissed only
                // after both deletions finish.
                val progressDialog =
                    activity!!.indeterminateProgressDialog("Please Wait. Resetting you App...")
                progressDialog.show()
                // Taken on the main thread before launching, so the database and cache calls get a
                // context that does not depend on the fragment's view.
                val appContext = activity!!.applicationContext
                // Clears the stored news and the cache off the main thread
                coroutineScope.launch {
                    NewsDatabase.getInstance(appContext).newsDao.deleteAll()
                    deleteCache(appContext)
                    // Dismissing the dialog and showing a toast touch the UI, so this part must
                    // run on the main thread.
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        Toast.makeText(
                            activity!!.applicationContext,
                            "Your APP has been reset successfully!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                true
            }
            else -> NavigationUI.onNavDestinationSelected(
                item,
                this.view!!.findNavController()
            ) || super.onOptionsItemSelected(item)
        }
    }

    /**
     * Any exception from the deletion is caught and ignored, so the reset still reports success.
     * The cache directory itself is passed in, so deleteDir also tries to remove it.
     */
    internal fun deleteCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        }

    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. For cache/a/b.txt it
     * removes b.txt, then a, then cache. It stops at the first failure and returns false, leaving
     * the rest in place. A null or missing path returns false.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                // list() returns bare names, so each one is joined to its parent before recursing.
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            return false
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the reset coroutine, if any, together with the fragment.
        viewModelJob.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Shown for every activity result and dismissed at the end, whichever branch runs.
        val pd = activity!!.indeterminateProgressDialog("Setting up your account...")
        pd.show()
        println("AppDebug : Login Activity result started. with request code $requestCode , $resultCode , ${Activity.RESULT_OK} , ${Activity.RESULT_CANCELED}")
        if (requestCode == RC_SIGN_IN) {
            val response = IdpResponse.fromResultIntent(data)
            println("AppDebug : Login Activity before RESULT_OK $response .")
            if (resultCode == Activity.RESULT_OK) {

                println("AppDebug : Login Activity Result RESULT_OK.")

                // After RESULT_OK the code assumes FirebaseAuth already holds the signed-in user.
                val user = auth.currentUser
                val txtName = requireView().findViewById<TextView>(R.id.txtName)
                txtName.text = user!!.displayName

                val txtEmail = requireView().findViewById<TextView>(R.id.txtEmail)
                txtEmail.text = user.email

                val profilePhoto = user.photoUrl.toString()
                val linerlayoutNew = requireView().findViewById<LinearLayoutCompat>(R.id.linerlayoutNew)
                linerlayoutNew.visibility = View.VISIBLE
                // The header views belong to the activity's layout, not this fragment's view, so
                // they are looked up through the activity.
                val navUsername = activity!!.findViewById<TextView>(R.id.txtNameNew)
                val navEmail = activity!!.findViewById<TextView>(R.id.txtEmailNew)
                val navProfilePhoto = activity!!.findViewById<CircularImageView>(R.id.circularImageViewNew)
                navUsername.text = user.displayName
                navEmail.text = user.email
                // The same photo URL is loaded twice: into the header image and into this screen's
                // image.
                Picasso.get()
                    .load(profilePhoto)
                    .into(navProfilePhoto)
                Picasso.get()
                    .load(profilePhoto)
                    .into(requireView().findViewById<CircularImageView>(R.id.circularImageView))
                // The token arrives asynchronously. The listener runs after onActivityResult has
                // returned and the dialog is gone.
                val instanceId = FirebaseInstanceId.getInstance()
                instanceId.instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            // If the token request fails, no Firestore write happens.
                            return@OnCompleteListener
                        }
                        // If the result is null, the safe call yields null and toString stores the
                        // text "null".
                        val fcmID = task.result?.token.toString()
                        // Points are stored as strings, starting at "0".
                        val rewards = HashMap<String, Any>()
                        rewards["currentPoint"] = "0"
                        rewards["totalPoint"] = "0"
                        rewards["fcmID"] = fcmID
                        // The user's email is the document id, so each account has one rewards
                        // document.
                        val docRef = db.collection("rewards")
                            .document(auth.currentUser!!.email.toString())
                        // It reads before writing. A new user gets the full map with zero points.
                        // An existing one only has fcmID merged in, so a stored currentPoint of
                        // "40" is kept.
                        docRef.get()
                            .addOnSuccessListener { document ->
                                if (!document.exists()) {
                                    docRef.set(rewards)
                                }
                                else{
                                    val fcmUpdate = HashMap<String, Any>()
                                    fcmUpdate["fcmID"]=fcmID
                                    docRef.set(fcmUpdate, SetOptions.merge())
                                }

                            }
                    })

                // Toggles the buttons so that only the action that fits the signed-in state is
                // available.
                requireView().findViewById<MaterialButton>(R.id.btnLogout).isEnabled = true
                requireView().findViewById<Button>(R.id.btnLogin).isEnabled = false
                Snackbar.make(
                    requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout),
                    "Login in Successful.",
                    Snackbar.LENGTH_LONG
                ).show()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                println("AppDebug : Login Activity result RESULT_CANCELED.")
                // Cancellations with error codes other than these two show no message.
                if (response == null) {
                    // User pressed the back button.

                } else if (response.error?.errorCode == ErrorCodes.NO_NETWORK) {
                    Snackbar.make(
                        requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout),
                        "No network",
                        Snackbar.LENGTH_LONG
                    ).show()
                } else if (response.error?.errorCode == ErrorCodes.UNKNOWN_ERROR) {

                    Snackbar.make(
                        requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout),
                        "Unknown error",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }

        pd.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val binding: FragmentAccountBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_account, container, false
        )
        // Throws if the fragment is not attached to an activity.
        val application = requireNotNull(activity).application
        val applicationContext = application.applicationContext
        // The first state of the screen is chosen from whoever is already signed in when the view
        // is created.
        if (auth.currentUser == null) {
            binding.txtName.text = "Please Login to your account"
            binding.linerlayoutNew.visibility = View.GONE
            binding.circularImageView.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.unknown
                )
            )
            binding.btnLogout.isEnabled = false
            binding.btnLogin.isEnabled = true
        } else {

            binding.txtName.text = auth.currentUser!!.displayName

            binding.txtEmail.text = auth.currentUser!!.email


            binding.linerlayoutNew.visibility = View.VISIBLE

            val profilePhoto = auth.currentUser!!.photoUrl.toString()
            // Any exception from Picasso is ignored, and the image keeps the layout's default.
            try {
                Picasso.get()
                    .load(profilePhoto)
                    .into(binding.circularImageView)
            } catch (e: Exception) {
            }
            binding.btnLogout.isEnabled = true
            binding.btnLogin.isEnabled = false
        }

        // Builds the FirebaseUI sign-in screen. Its outcome comes back in onActivityResult under
        // RC_SIGN_IN.
        binding.btnLogin.setOnClickListener {
            try {
                val intent = AuthUI.getInstance().createSignInIntentBuilder()
                    .setAvailableProviders(signInProviders)
                    .setLogo(R.drawable.logo)
                    .setTheme(R.style.Base_ThemeOverlay_AppCompat_Dark)
                    .build()
                startActivityForResult(
                    intent,
                    RC_SIGN_IN
                )
            } catch (e: Exception) {

            }

        }


        binding.btnLogout.setOnClickListener {
            // Click listeners already run on the main thread, so this block runs straight away.
            activity!!.runOnUiThread {


                val toast: Toast =
                    Toast.makeText(
                        activity!!,
                        "You have successfully logout from your account.",
                        Toast.LENGTH_LONG
                    )
                // The toast appears before sign-out finishes and whatever its outcome.
                toast.show()
                // The answer may come after this fragment has left its activity.
                val host = activity!!
                AuthUI.getInstance()
                    .signOut(applicationContext)
                    .addOnCompleteListener {
                        // addOnCompleteListener runs on success and on failure. The screen is
                        // reset to the same placeholder state as the signed-out branch of
                        // onCreateView.
                        binding.txtName.text = "Please Login to your account"
                        binding.linerlayoutNew.visibility = View.GONE
                        binding.circularImageView.setImageBitmap(
                            BitmapFactory.decodeResource(
                                host.resources,
                                R.drawable.unknown
                            )
                        )
                        val nav_username = host.findViewById<TextView>(R.id.txtNameNew)
                        val nav_email = host.findViewById<TextView>(R.id.txtEmailNew)
                        val nav_profilephoto = host.findViewById<CircularImageView>(R.id.circularImageViewNew)
                        // The header goes back to the app name, tagline and logo.
                        nav_username.text = host.getString(R.string.e_paper_name)
                        nav_email.text = host.getString(R.string.daily_newspaper)
                        nav_profilephoto.setImageBitmap(
                            BitmapFactory.decodeResource(
                                host.resources,
                                R.drawable.logo
                            )
                        )
                        binding.btnLogout.isEnabled = false
                        binding.btnLogin.isEnabled = true
                    }
            }
        }
        // The binding's root is the fragment's view, which requireView returns in
        // onActivityResult.
        return binding.root
    }

}
