/*
 * Shows the user's attended concerts in a paged list backed by VisitedViewModel. The username is
 * read from default shared preferences when the view is created and again on every resume. If it
 * is missing, a hint view is shown; otherwise the view model is told which user to load. Pages
 * arrive through the view model's response LiveData into a list adapter, and a scroll listener
 * asks for further pages using the view model's loading flag and total count.
 */
package de.belbenix.concert.setlists.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.databinding.FragmentMainVisitedBinding

/**
 * Fragment that lists the concerts the user has attended
 */

class VisitedFragment : Fragment() {

    private lateinit var binding: FragmentMainVisitedBinding
    private val viewModel by lazy {
        ViewModelProvider(this).get(VisitedViewModel::class.java)
    }

    /**
     * binding is assigned in onCreateView, which runs before onResume, so it is initialized here.
     * Reading the preference again lets a changed username start a fresh load.
     */
    override fun onResume() {
        super.onResume()
        loadVisitedConcerts(binding)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_main_visited, container, false
        )
        binding.viewmodel = viewModel

        // Fetches the first page for the username; later pages come from the scroll listener.
        loadVisitedConcerts(binding)

        val adapter = ListItemAttendedAdapter()
        binding.attended.adapter = adapter

        viewModel.response
            .observe(viewLifecycleOwner, Observer { list ->
                list?.let { adapter.submitList(it) }
            })

        // The cast expects the layout to give the list a LinearLayoutManager; any other manager
        // makes it throw.
        binding.attended.addOnScrollListener(object : AttendedPaginationListener(binding.attended.layoutManager as LinearLayoutManager) {
            override val totalCount: Int
                get() = binding.viewmodel?.totalItems ?: 0

            override fun loadMoreItems() {
                binding.viewmodel!!.updateModel()
            }

            override val isLoading: Boolean
                get() = binding.viewmodel!!.isLoading

        })

        return binding.root
    }

    private fun loadVisitedConcerts(binding: FragmentMainVisitedBinding) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(binding.root.context)
        val username = sharedPreferences.getString(getString(R.string.username), null)

        if (username.isNullOrEmpty()) {
            binding.root.findViewById<TextView>(R.id.no_username).visibility = View.VISIBLE
        } else {
            binding.root.findViewById<TextView>(R.id.no_username).visibility = View.GONE
            // Example: on first creation the stored name differs from the view model's empty one,
            // so it is set and page 1 is requested. The following onResume sees the same name with
            // isLoading true and requests nothing. A later resume asks again only if that result
            // left the list empty.
            viewModel.apply {
                // Only a new username, or a list that is empty and not loading, asks for a page.
                if (this.username != username || response.value.isNullOrEmpty() && !isLoading) {
                    this.username = username
                    updateModel()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = VisitedFragment()
    }
}
