// Written as Navigation's Safe Args plugin generates it (no generator runs in this build).
package com.renrevia.app.desherkatha

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class EarnFragmentDirections private constructor() {
    companion object {
        fun actionEarnFragmentToAccountFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_earnFragment_to_accountFragment)
    }
}
