/*
 * Shows an artist's setlists in a paged list and lets the user add the artist to, or remove it
 * from, the favorites. onCreate reads the Artist extra, asks SetlistsViewModel for the first page
 * by mbid, and submits every non-null response to a ListItemSetlistAdapter. A scroll listener
 * reads totalItems and isLoading from the view model and calls updateModel() to load more. The
 * options menu looks up the favorite state in FavoriteDatabase on a background thread and shows it
 * in the icon. The added flag chooses the confirmation text in onOptionsItemSelected, and the
 * dialog listener updates that flag and the icon after it inserts or deletes the artist.
 */
package de.belbenix.concert.setlists.ui.setlists

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.FavoriteDatabase
import de.belbenix.concert.setlists.databinding.ActivitySetlistsBinding
import de.belbenix.concert.setlists.model.Artist
import de.belbenix.concert.setlists.ui.main.AttendedPaginationListener

import org.jetbrains.anko.doAsync

/**
 * The view showing the setlists of an artist per city and venue.
 */
class SetlistsActivity : AppCompatActivity() {
    /**
     * Because of the !!, onCreate throws if the intent carries no artist under key_artist.
     */
    lateinit var artist: Artist

    // Lazy initialize the [SetlistsViewModel]
    private val viewModel by lazy { ViewModelProvider(this).get(SetlistsViewModel::class.java) }

    private lateinit var binding: ActivitySetlistsBinding

    private lateinit var optionsMenu: Menu
    /**
     * Starts as true until the database lookup in onCreateOptionsMenu sets it to match the stored
     * state.
     */
    private var added = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setlists)
        binding.viewmodel = viewModel

        FirebaseCrashlytics.getInstance().log("Viewing Setlists, Intent is not null? ${intent == null}")
        artist = intent.getParcelableExtra<Artist>(getString(R.string.key_artist))!!
        FirebaseCrashlytics.getInstance().log("Artist ${artist.name}")
        title = artist.name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Only this first load passes the mbid; later loads from the scroll listener call
        // updateModel() with no argument.
        viewModel.updateModel(artist.mbid)

        // Set list adapter for setlist items and submit new list, whenever the data changes.
        val listItemSetlistAdapter = ListItemSetlistAdapter()
        binding.concerts.adapter = listItemSetlistAdapter
        // The observer is tied to this activity's lifecycle, and null responses leave the current
        // list unchanged.
        viewModel.response.observe(this, Observer { newSetlists ->
            newSetlists?.let {
                listItemSetlistAdapter.submitList(it)
            }
        })


        // The cast throws ClassCastException unless the RecyclerView's layout manager is a
        // LinearLayoutManager.
        binding.concerts.addOnScrollListener(object :
            AttendedPaginationListener(binding.concerts.layoutManager as LinearLayoutManager) {
            // Falls back to 0 when the binding holds no view model.
            override val totalCount: Int
                get() = binding.viewmodel?.totalItems ?: 0

            override fun loadMoreItems() {
                binding.viewmodel!!.updateModel()
            }

            override val isLoading: Boolean
                get() = binding.viewmodel!!.isLoading
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_artist, menu)

        doAsync {
            // Runs off the main thread, with weakRef pointing to this activity; a null result
            // means the artist is not stored as a favorite.
            val favorite = FavoriteDatabase.getInstance(weakRef.get()!!.applicationContext).favoriteDAO.get(artist.mbid)
            // The icon is set on the UI thread.
            runOnUiThread {
                // The icon and added are set together, so the icon agrees with the dialog text
                // chosen later.
                added = if (favorite != null) {
                    menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_favorite_24dp)
                    true
                } else {
                    menu.findItem(R.id.action_favorite).setIcon(R.drawable.ic_favorite_border_24dp)
                    false
                }
            }
        }

        // Kept so the dialog listener can change the favorite icon after the menu has been
        // created.
        this.optionsMenu = menu

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // One listener serves both buttons, but only BUTTON_POSITIVE changes anything; the
        // negative button just closes the dialog.
        val listener = DialogInterface.OnClickListener { _, choice ->
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                doAsync {
                    val context = weakRef.get()!!.applicationContext
                    // Checks the database again instead of reading added: an existing favorite row
                    // is deleted, and otherwise the artist is inserted, so confirming always
                    // toggles the stored state.
                    if (FavoriteDatabase.getInstance(context).favoriteDAO.get(artist.mbid) != null) {
                        FavoriteDatabase.getInstance(context).favoriteDAO.delete(artist)
                        runOnUiThread {
                            optionsMenu.findItem(R.id.action_favorite)
                                .setIcon(R.drawable.ic_favorite_border_24dp)
                        }
                        added = false
                    } else {
                        FavoriteDatabase.getInstance(context).favoriteDAO.insert(artist)
                        runOnUiThread {
                            optionsMenu.findItem(R.id.action_favorite)
                                .setIcon(R.drawable.ic_favorite_24dp)
                        }
                        added = true
                    }
                }
            }
        }

        // Handle action bar item clicks here.
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_favorite -> {
                // For example, if added is true the dialog asks the del_fav question, and
                // confirming it deletes the favorite.
                val msgId: Int = if (added) {
                    R.string.del_fav
                } else {
                    R.string.add_fav
                }
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(msgId))
                    .setPositiveButton(getString(R.string.yes), listener)
                    .setNegativeButton(getString(R.string.no), listener)
                    .show()
                // show() does not block, so this returns before the user answers, and the listener
                // runs later.
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
