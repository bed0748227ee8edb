// Written as the data-binding compiler generates it (no generator runs in this build): the mapper
// that DataBindingUtil looks up, from each layout id to its binding class.
package androidx.databinding

import android.view.View
import com.renrevia.app.desherkatha.R
import com.renrevia.app.desherkatha.databinding.ActivityPageBinding
import com.renrevia.app.desherkatha.databinding.FragmentAccountBinding
import com.renrevia.app.desherkatha.databinding.FragmentEarnBinding
import com.renrevia.app.desherkatha.databinding.FragmentHomeBinding
import com.renrevia.app.desherkatha.databinding.FragmentPageBinding

interface DataBindingComponent

/**
 * Maps this app's layout ids to their binding classes; each binding built here is handed the view
 * or views that the layout inflated to.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Each known layout id builds its binding over the inflated root, and that binding looks up
     * the layout's views at once; any other id gives null.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.activity_page -> ActivityPageBinding(component, view)
            R.layout.fragment_account -> FragmentAccountBinding(component, view)
            R.layout.fragment_earn -> FragmentEarnBinding(component, view)
            R.layout.fragment_home -> FragmentHomeBinding(component, view)
            R.layout.fragment_page -> FragmentPageBinding(component, view)
            else -> null
        }

    /**
     * Only a one-view array goes to the single-view form; an empty array or one with several roots
     * gives null for every layout.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? =
        if (views.size == 1) getDataBinder(component, views[0], layoutId) else null

    override fun getLayoutId(tag: String?): Int = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
