/*
 * Shows a searchable artist list. Text confirmed in the search field is logged as an analytics
 * search event and passed to the view model, whose response LiveData fills the list adapter. The
 * binding and the view model are set up before the listener and the observer, because both read
 * them. The up button returns to the main screen instead of only leaving this one.
 */
package de.belbenix.concert.setlists.ui.favorites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import de.belbenix.concert.setlists.MainActivity
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.databinding.ActivityFavoritesBinding
import de.belbenix.concert.setlists.ui.main.ListItemFavoriteArtistAdapter
import de.belbenix.concert.setlists.viewmodel.SearchArtistModel

class FavoritesActivity : AppCompatActivity() {

    /**
     * Created on first access through the activity's ViewModelProvider, so the same instance
     * survives configuration changes and is also what the layout binding receives.
     */
    private val viewModel: SearchArtistModel by lazy {
        ViewModelProvider(this).get(SearchArtistModel::class.java)
    }

    private lateinit var binding: ActivityFavoritesBinding

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = Firebase.analytics

        binding = DataBindingUtil.setContentView(this, R.layout.activity_favorites)
        // The layout gets the same view model instance that the search listener and the observer
        // below use.
        binding.viewmodel = viewModel

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only the keyboard's done action is handled here; returning false for any other action
        // leaves it to the default handling.
        findViewById<TextView>(R.id.favoritesSearch).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // This is the same view the listener is attached to, so it yields the same
                    // text as v.
                    val searchText = findViewById<EditText>(R.id.favoritesSearch)
                    val search = searchText.text.toString()
                    val bundle = Bundle()
                    bundle.putString("search_term", search)
                    firebaseAnalytics.logEvent("search", bundle)
                    viewModel.updateModel(search)
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden with the field's window token once the search has
                    // been started.
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    true
                }
                else -> false
            }
        }

        val adapter = ListItemFavoriteArtistAdapter()
        binding.searchList.adapter = adapter

        // A null response is skipped, so the list keeps its last contents; otherwise the
        // response's artist list replaces the adapter's list.
        viewModel.response.observe(this, {
            it?.apply {
                adapter.submitList(this.artist)
            }
        })

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP removes the activities above an existing MainActivity in the task
                // before it is shown, instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
