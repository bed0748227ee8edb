// Written as the data-binding compiler generates it for fragment_page (no generator runs here).
package com.renrevia.app.desherkatha.databinding

import android.view.View
import androidx.databinding.DataBindingComponent

class FragmentPageBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root)
