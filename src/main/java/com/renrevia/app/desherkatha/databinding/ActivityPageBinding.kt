// Written as the data-binding compiler generates it for activity_page (no generator runs here):
// the texts follow viewModel.textViewBig, textViewSmall and textViewDate through the lifecycle
// owner, and the date button calls viewModel.dateDialogShow().
package com.renrevia.app.desherkatha.databinding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.pages.PageActivityViewModel

/**
 * The 3 reserves observer slots 0 to 2, which executeBindings fills with the three LiveData texts.
 */
class ActivityPageBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component as Any?, root, 3) {
    /**
     * Each view is looked up once, at construction; because these properties are non-null, a
     * layout lacking one of these ids makes the constructor throw.
     */
    val constrantView: View = root.findViewById(R.id.constrantView)
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val viewPager: ViewPager = root.findViewById(R.id.viewPager)
    val errorLayout: LinearLayout = root.findViewById(R.id.errorLayout)
    val textViewBig: TextView = root.findViewById(R.id.textViewBig)
    val textViewSmall: TextView = root.findViewById(R.id.textViewSmall)
    val textViewDate: TextView = root.findViewById(R.id.textViewDate)
    val btnDate: MaterialButton = root.findViewById(R.id.btnDate)

    /**
     * Starts true so the first pending-bindings check reports work and the views get filled.
     */
    private var dirty = true

    init {
        setRootTag(root)
    }

    var viewModel: PageActivityViewModel? = null
        set(value) {
            field = value
            // The setter only marks the binding dirty and asks for a rebind; the views change when
            // executeBindings runs later.
            invalidateAll()
        }

    /**
     * Any change in a registered LiveData marks the binding dirty; returning true makes the base
     * class request a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Every variable id is taken as the view model; a value of another type becomes null, so
        // the texts clear and the button does nothing.
        viewModel = value as? PageActivityViewModel
        return true
    }

    override fun executeBindings() {
        dirty = false
        val model = viewModel
        updateLiveDataRegistration(0, model?.textViewBig)
        updateLiveDataRegistration(1, model?.textViewSmall)
        updateLiveDataRegistration(2, model?.textViewDate)
        textViewBig.text = model?.textViewBig?.value
        textViewSmall.text = model?.textViewSmall?.value
        textViewDate.text = model?.textViewDate?.value
        btnDate.setOnClickListener { model?.dateDialogShow() }
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
}
