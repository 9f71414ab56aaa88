/*
 * Declares a service that offers no binding, since onBind returns null.
 */
package de.belbenix.concert.setlists.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class HistoryService : Service() {

    override fun onBind(arg0: Intent?): IBinder? {
        return null
    }
}
