/*
 * Fetches a user's attended setlists page by page from the setlist.fm service and gathers them in
 * a LiveData list. Each request runs the blocking call on a background thread, then returns the
 * page to the main thread, where callback merges it. pageNumber advances only after a successful
 * response. Changing username resets the page and empties the list, so the next updateModel starts
 * from page one.
 */
package de.belbenix.concert.setlists.ui.main

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.network.SetlistFmApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.onComplete

class VisitedViewModel : ViewModel() {

    /**
     * Read by the fragment's pagination listener. It is set before a request starts and cleared
     * when that request's result is delivered.
     */
    var isLoading = false
    var totalItems = 0

    private val _response = MutableLiveData<List<Setlist>?>()
    val response: LiveData<List<Setlist>?>
        get() = _response

    private var pageNumber = 1
    /** A new username starts again from the first page, with an empty list. */
    var username: String = ""
        set(value) {
            if (value != field) {
                pageNumber = 1
                _response.value = emptyList()
            }
            field = value
        }

    private var viewModelJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.Main)

    init {
        getSetlists("")
    }

    fun updateModel() {
        getSetlists(username)
    }

    private fun getSetlists(username: String) {

        isLoading = true
        // An empty username makes no request and sets the list to null.
        if (username.isEmpty()) {
            _response.value = null
        } else {
            coroutineScope.launch {
                // doAsync runs the block off the main thread, so the synchronous execute call does
                // not block the UI. onComplete posts back to the main thread, where LiveData may
                // be set directly.
                doAsync {
                    var list = listOf<Setlist>()
                    try {
                        val response = SetlistFmApi.setlistFmService.getAttended(username, pageNumber).execute()

                        if (response.isSuccessful && response.body() != null) {
                            // Because the page only advances on success, a failed page is
                            // requested again next time.
                            pageNumber++
                            totalItems = response.body()!!.total
                            list = list + response.body()!!.setlist
                        } else {
                            val error = response.errorBody()!!.bytes()
                            Log.e(javaClass.simpleName, "Error calling attended concerts ${String(error)}")
                        }
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().log("Error loading attended concerts: $username $pageNumber")
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Log.e(
                            VisitedViewModel::class.java.simpleName,
                            "Exception calling attended concerts ${e.localizedMessage}"
                        )
                    }

                    // On error the list stays empty, so callback leaves the shown data unchanged.
                    onComplete {
                        isLoading = false
                        callback(list)
                    }
                }
            }
        }
    }

    internal fun callback(list: List<Setlist>?) {
        // A null list is replaced by the page and a non-null one is extended: [a, b] with page [c]
        // becomes [a, b, c]. A null or empty page changes nothing.
        if (_response.value == null && !list.isNullOrEmpty()) {
            _response.value = list
        } else if (_response.value != null && !list.isNullOrEmpty()) {
            _response.value = _response.value!! + list
        }
    }

    /**
     * Cancelling the job stops coroutines still running in coroutineScope.
     */
    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }
}
