/*
 * Builds the saved-setlists screen. It inflates a data-binding layout, gets the concert DAO from
 * the shared database instance, and creates SavedSetlistViewModel through a factory that receives
 * that DAO. The view model's concerts LiveData feeds a list adapter, and the binding is given the
 * view lifecycle so its expressions follow that data.
 */
package de.belbenix.concert.setlists.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.ConcertDatabase
import de.belbenix.concert.setlists.databinding.FragmentMainSavedBinding
import de.belbenix.concert.setlists.viewmodel.SavedSetlistViewModel
import de.belbenix.concert.setlists.viewmodel.SavedSetlistViewModelFactory

class SavedFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding: FragmentMainSavedBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_main_saved, container, false
        )

        val dataSource = ConcertDatabase.getInstance(this.requireContext()).concertDAO
        val viewModelFactory = SavedSetlistViewModelFactory(dataSource)

        val savedSetlistViewModel =
            ViewModelProvider(this, viewModelFactory)
                .get(SavedSetlistViewModel::class.java)

        binding.savedSetlistViewModel = savedSetlistViewModel

        val adapter = ListItemSavedSetlistAdapter()
        binding.savedSetlists.adapter = adapter
        // Observing with the view's lifecycle drops the observer when the view is destroyed. A
        // null emission is ignored, so the last list stays on screen.
        savedSetlistViewModel.concerts.observe(viewLifecycleOwner, Observer {
            it?.let { list -> adapter.submitList(list) }
        })

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    companion object {
        @JvmStatic
        fun newInstance() = SavedFragment()
    }
}
