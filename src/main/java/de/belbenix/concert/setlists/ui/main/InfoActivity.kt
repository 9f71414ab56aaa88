/*
 * Shows a fixed info layout with an Up arrow. onSupportNavigateUp treats Up like Back, returning
 * to the screen below, and returns true to report the event handled.
 */
package de.belbenix.concert.setlists.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.belbenix.concert.setlists.R

/**
 * About the app and where its data comes from.
 */
class InfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
