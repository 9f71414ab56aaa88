/*
 * Shows the favorite artists in a RecyclerView that is fed from the favorites database.
 * onCreateView gets the DAO, obtains a FavoriteArtistViewModel through a factory that passes the
 * DAO in, and submits each list that the view model's artists emits to a
 * ListItemFavoriteArtistAdapter.
 */
package de.belbenix.concert.setlists.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.FavoriteDatabase
import de.belbenix.concert.setlists.viewmodel.FavoriteArtistViewModel
import de.belbenix.concert.setlists.viewmodel.FavoriteArtistViewModelFactory

/**
 * The favorite artists.
 */
class ArtistFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout's root must be a RecyclerView, or this cast throws ClassCastException.
        val list = inflater.inflate(R.layout.fragment_main_artist, container, false) as RecyclerView

        val dataSource = FavoriteDatabase.getInstance(this.requireContext()).favoriteDAO
        // Scoped to this fragment, so the same view model and its data survive configuration
        // changes.
        val favoriteArtistViewModel =
            ViewModelProvider(this, FavoriteArtistViewModelFactory(dataSource))
                .get(FavoriteArtistViewModel::class.java)

        val adapter = ListItemFavoriteArtistAdapter()
        list.adapter = adapter
        // Observing with viewLifecycleOwner rather than the fragment stops delivery once the view
        // is destroyed, so no list reaches a detached adapter. A null emission is ignored.
        favoriteArtistViewModel.artists.observe(viewLifecycleOwner, Observer {
            it?.let { artists -> adapter.submitList(artists) }
        })

        return list
    }

    companion object {
        @JvmStatic
        fun newInstance() = ArtistFragment()
    }
}
