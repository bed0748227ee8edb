// Written as the Kotlin Android Extensions plugin generates it (no generator runs in this build):
// one accessor for each view of activity_home that the code reads.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mikhaellopez.circularimageview.CircularImageView
import com.renrevia.app.desherkatha.R

val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)

val Activity.bottom_navigation: BottomNavigationView
    get() = findViewById(R.id.bottom_navigation)

val Activity.txtNameNew: TextView
    get() = findViewById(R.id.txtNameNew)

val Activity.txtEmailNew: TextView
    get() = findViewById(R.id.txtEmailNew)

val Activity.circularImageViewNew: CircularImageView
    get() = findViewById(R.id.circularImageViewNew)
