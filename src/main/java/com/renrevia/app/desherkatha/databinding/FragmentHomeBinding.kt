// Written as the data-binding compiler generates it for fragment_home (no generator runs here).
package com.renrevia.app.desherkatha.databinding

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingComponent
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.renrevia.app.desherkatha.R

class FragmentHomeBinding(component: DataBindingComponent?, root: View) : LayoutBinding(component, root) {
    val adView: AdView = root.findViewById(R.id.adView)
    /**
     * Holds today's page count: the server's count, the stored one when today was already fetched,
     * or 0 when no paper is published.
     */
    val txtPageNoKs: AppCompatTextView = root.findViewById(R.id.txtPageNoKs)
    /**
     * Shows the publish date, or a not-yet-published message when today's paper is missing.
     */
    val txtPubDateKs: AppCompatTextView = root.findViewById(R.id.txtPubDateKs)
    val imageks: AppCompatImageView = root.findViewById(R.id.imageks)
    val btnNewsPaperImage: AppCompatImageView = root.findViewById(R.id.btnNewsPaperImage)
    val btnNextPageCall: MaterialButton = root.findViewById(R.id.btnNextPageCall)
    /**
     * Toggling it sets txtMode to Night Mode or Day Mode; when it is on, the newspaper image
     * passes nightMode "true" to PageActivity.
     */
    val myswitch: Switch = root.findViewById(R.id.myswitch)
    val txtMode: TextView = root.findViewById(R.id.txtMode)
    /**
     * Asks for the storage permission before it shares.
     */
    val btnShare: MaterialButton = root.findViewById(R.id.btnShare)
    val btnFeedback: MaterialButton = root.findViewById(R.id.btnFeedback)
}
