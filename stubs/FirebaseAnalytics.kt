// Stand-in for Firebase Analytics (an outside analytics service, not served here): logs events.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "event $name $params")
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
