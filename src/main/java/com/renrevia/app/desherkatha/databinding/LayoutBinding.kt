// Written in place of the data-binding compiler's output (no generator runs in this build): the
// part shared by the bindings of layouts that declare no variables, whose views are only looked up.
package com.renrevia.app.desherkatha.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

abstract class LayoutBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component as Any?, root, 0) {
    init {
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
