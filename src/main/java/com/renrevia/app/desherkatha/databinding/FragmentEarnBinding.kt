// Written as the data-binding compiler generates it for fragment_earn (no generator runs here).
package com.renrevia.app.desherkatha.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.google.android.material.button.MaterialButton
import com.renrevia.app.desherkatha.R

class FragmentEarnBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val btnAds: MaterialButton = root.findViewById(R.id.btnAds)
}
