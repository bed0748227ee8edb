// Stand-in for Firebase Remote Config (a server): a fetch reads the parameters from the
// properties file named by the system property remoteConfig.file; with no file the fetch fails,
// as it does offline. getString of an absent key gives "".
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var minimumFetchIntervalInSeconds = 43200L

        fun setDeveloperModeEnabled(enabled: Boolean) = this
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { minimumFetchIntervalInSeconds = seconds }
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfigException(message: String) : Exception(message)

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var fetched: Properties? = null
    private var active = Properties()

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun fetchAndActivate(): Task<Boolean> {
        val file = System.getProperty("remoteConfig.file")?.let { File(it) }
        if (file == null || !file.isFile) {
            return Tasks.forException(FirebaseRemoteConfigException("Remote Config fetch failed"))
        }
        fetched = Properties().apply { file.inputStream().use { load(it) } }
        return Tasks.forResult(activateFetched())
    }

    fun activateFetched(): Boolean {
        val values = fetched ?: return false
        active = values
        fetched = null
        return true
    }

    fun getString(key: String): String = active.getProperty(key, "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
