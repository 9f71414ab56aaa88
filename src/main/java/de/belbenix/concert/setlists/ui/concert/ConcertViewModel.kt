/*
 * Keeps the setlist shown by ConcertActivity across configuration changes of the activity.
 */
package de.belbenix.concert.setlists.ui.concert

import androidx.lifecycle.ViewModel
import de.belbenix.concert.setlists.model.Setlist

class ConcertViewModel(setlist: Setlist) : ViewModel() {
    var setlist: Setlist


    init {
        this.setlist = setlist
    }
}
