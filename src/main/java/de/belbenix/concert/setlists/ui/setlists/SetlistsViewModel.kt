/*
 * Loads setlists for one artist from the setlist.fm service, one page per request, and exposes the
 * growing list as observable LiveData. Each request goes through getSetlists, which enqueues a
 * Retrofit call from a main-dispatcher coroutine. The callback appends the page and records the
 * server's total count. The argument-free updateModel moves to the next page of the stored artist.
 */
package de.belbenix.concert.setlists.ui.setlists

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.Setlists
import de.belbenix.concert.setlists.network.SetlistFmApi
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetlistsViewModel : ViewModel() {

    private val _response = MutableLiveData<List<Setlist>>()
    val response: LiveData<List<Setlist>>
        get() = _response
    var totalItems: Int = 0
    var isLoading = false
    private var pageNumber = 1
    private var artistMbid: String = ""

    /**
     * Parent job of coroutineScope; cancelling it in onCleared stops coroutines still pending when
     * the ViewModel goes away.
     */
    private var viewModelJob: CompletableJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    init {
        // artistMbid is still empty here, so this only sets response to null.
        getSetlists(artistMbid, pageNumber)
    }

    fun updateModel(artistMbid: String) {
        this.artistMbid = artistMbid
        getSetlists(artistMbid, pageNumber)
    }

    fun updateModel() {
        // Pre-increment: page 1 becomes 2 before the call, so each call asks for the following
        // page.
        this.getSetlists(artistMbid, ++pageNumber)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    private fun getSetlists(mbid: String, pageNumber: Int) {
        isLoading = true
        if (mbid.isEmpty()) {
            // An empty id sets the list to null without a network request.
            _response.value = null
        } else {
            coroutineScope.launch {
                SetlistFmApi.setlistFmService.searchSetlists(mbid, pageNumber).enqueue(object : Callback<Setlists> {
                    override fun onResponse(call: Call<Setlists>, response: Response<Setlists>) {
                        isLoading = false
                        if (response.isSuccessful) {
                            // A successful response with no body leaves the list and totalItems
                            // unchanged.
                            val responseSetlists = response.body() ?: return
                            // The first page replaces a null list, and later pages are
                            // concatenated: 20 items plus a page of 20 gives 40.
                            _response.value = if (_response.value == null) {
                                responseSetlists.setlist
                            } else {
                                _response.value!! + responseSetlists.setlist
                            }
                            totalItems = responseSetlists.total
                        } else {
                            Log.w("javaClass", "Error reading setlists for artist: $mbid \r\n Error: ${response.code()} \r\n Errortext: ${response.errorBody()}")
                        }
                    }

                    override fun onFailure(call: Call<Setlists>, t: Throwable) {
                        isLoading = false
                    }
                })
            }
        }
    }

}
