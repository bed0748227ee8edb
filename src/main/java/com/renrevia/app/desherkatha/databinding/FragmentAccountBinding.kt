// Written as the data-binding compiler generates it for fragment_account (no generator runs here).
package com.renrevia.app.desherkatha.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.DataBindingComponent
import com.google.android.material.button.MaterialButton
import com.mikhaellopez.circularimageview.CircularImageView
import com.renrevia.app.desherkatha.R

/**
 * Only looks up these views once, at construction; it binds no variables.
 */
class FragmentAccountBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    /**
     * Shows the signed-in name, or "Please Login to your account" when signed out, as AccountTest
     * checks.
     */
    val txtName: TextView = root.findViewById(R.id.txtName)
    val txtEmail: TextView = root.findViewById(R.id.txtEmail)
    val linerlayoutNew: LinearLayoutCompat = root.findViewById(R.id.linerlayoutNew)
    val circularImageView: CircularImageView = root.findViewById(R.id.circularImageView)
    /**
     * After sign-in AccountTest expects btnLogin disabled and btnLogout enabled; after sign-out,
     * btnLogin is enabled again.
     */
    val btnLogin: MaterialButton = root.findViewById(R.id.btnLogin)
    val btnLogout: MaterialButton = root.findViewById(R.id.btnLogout)
}
