// Stand-in for Firebase's Kotlin entry point (Firebase is an outside service, not served here).
package com.google.firebase.ktx

object Firebase
