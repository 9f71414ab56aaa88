/*
 * Searches artists through the setlist.fm service and publishes each reply, or an empty Artists on
 * failure, through response. Requests run on the main dispatcher, so the value setter is called on
 * the main thread. Each new search cancels the one still running, and clearing the view model
 * stops every search.
 */
package de.belbenix.concert.setlists.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.belbenix.concert.setlists.model.Artists
import de.belbenix.concert.setlists.network.SetlistFmApi

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchArtistModel : ViewModel() {

    private val _response = MutableLiveData<Artists>()
    val response: LiveData<Artists>
        get() = _response


    private var viewModelJob = Job()
    private var searchJob: Job? = null

    private val coroutineScope = CoroutineScope(
        viewModelJob + Dispatchers.Main
    )

    init {
        getArtists("")
    }

    fun updateModel(artistName: String) {
        getArtists(artistName)
    }

    private fun getArtists(artistName: String) {
        // An empty name publishes an empty result at once, but the request below is still
        // launched.
        if (artistName.isEmpty()) _response.value = Artists(emptyList(), 0, 0, 0)
        // A newer search cancels the one still running, so an older reply cannot replace it.
        searchJob?.cancel()
        searchJob = coroutineScope.launch {
            try {
                _response.value = SetlistFmApi.setlistFmService.searchArtists(artistName)
            } catch (e: Exception) {
                // Cancellation is rethrown, so a superseded search ends without logging or
                // overwriting the newer result.
                if (e is CancellationException) throw e
                FirebaseCrashlytics.getInstance().log("Searching for artist: $artistName")
                FirebaseCrashlytics.getInstance().recordException(e)
                _response.value = Artists(emptyList(), 0, 0, 0)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling the parent job stops any search still in flight.
        viewModelJob.cancel()
    }

}
