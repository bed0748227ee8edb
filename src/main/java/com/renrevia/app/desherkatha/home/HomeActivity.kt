/*
 * Sets up the home screen: it loads the layout, installs the toolbar as an untitled action bar,
 * fills the header with the signed-in Firebase user's name, email and photo, and ties the bottom
 * navigation and toolbar to homeNavFragment's navigation controller. The activity also holds at
 * most one BackPressHandler, which gets the first say on every Back press.
 */
package com.renrevia.app.desherkatha.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.firebase.auth.FirebaseAuth
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.model.BackPressHandler
import com.renrevia.app.desherkatha.model.BackPressRegistrar
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity(), BackPressRegistrar {
    private var backPressHandler: BackPressHandler? = null

    // Registering replaces any earlier handler.
    override fun registerHandler(handler: BackPressHandler) {
        backPressHandler = handler
    }

    override fun unregisterHandler(handler: BackPressHandler) {
        // Clears only when this handler is still the registered one, so a late unregister from an
        // older handler cannot drop a newer one.
        if (backPressHandler == handler) backPressHandler = null
    }

    // A registered handler is asked first; when it returns false, Back goes no further.
    override fun onBackPressed() {
        // With no handler the safe call gives null, and null != false, so the default Back
        // behaviour runs.
        if (backPressHandler?.onBackPressed() != false) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any synthetic view access such as toolbar or txtNameNew below.
        setContentView(R.layout.activity_home)


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.title = ""
        supportActionBar!!.subtitle = ""

        // check if user is signed in (non-null) and update UI accordingly.
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {

            txtNameNew.text = auth.currentUser!!.displayName

            txtEmailNew.text = auth.currentUser!!.email

            val userImageURL = auth.currentUser!!.photoUrl.toString()
            // An exception thrown while starting the image load is printed and swallowed, so
            // onCreate still reaches the navigation setup.
            try{
                Picasso.get()
                    .load(userImageURL)
                    .into(circularImageViewNew)
            }catch (e : Exception){
                println("Alex : else account " + e.message)
            }
        }

        // get the navigation controller
        val navController = findNavController(R.id.homeNavFragment)
        // Both views follow the same controller, so tab selection and toolbar state track the
        // current destination.
        bottom_navigation.setupWithNavController(navController)
        toolbar.setupWithNavController(navController)
    }
}
