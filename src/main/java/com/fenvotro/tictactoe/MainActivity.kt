package com.fenvotro.tictactoe

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {
    // This build is the one for Google Play, so Remote Config decides on the ads.
    val forGooglePlay: Boolean = true

    fun firebaseLogEvent(event: String, params: Bundle) {
        FirebaseAnalytics.getInstance(this).logEvent(event, params)
    }
}
