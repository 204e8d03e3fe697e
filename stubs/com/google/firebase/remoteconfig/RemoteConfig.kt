// Stand-in for Firebase Remote Config, which no registry here serves: only the members that
// GameActivity calls. The in-app defaults are read from their XML resource for real; there is no
// server, so a fetch finds nothing new and the defaults stay active.
package com.google.firebase.remoteconfig

import android.app.ActivityThread

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = Tasks.forResult(null)

    // The caller hands no context, so the resource is read through the application's.
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = ActivityThread.currentApplication().resources.getXml(resourceId)
        var tag = ""
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.END_TAG -> tag = ""
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") defaults[key] = parser.text
            }
        }
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = activate()

    // True would mean that fetched values were activated; none are ever fetched.
    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        // There is no server to fetch from, so the interval has nothing to limit.
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

        fun build() = FirebaseRemoteConfigSettings()
    }
}
