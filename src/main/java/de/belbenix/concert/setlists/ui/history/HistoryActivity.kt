/*
 * Shows the on-this-day history. It logs an analytics event, builds a HistoryViewModel from the
 * statistic DAO through a factory, and feeds the view model's statistic LiveData into the list
 * adapter. The up button acts like back.
 */
package de.belbenix.concert.setlists.ui.history

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.database.StatisticDatabase
import de.belbenix.concert.setlists.databinding.ActivityHistoryBinding
import de.belbenix.concert.setlists.model.Artist
import de.belbenix.concert.setlists.viewmodel.HistoryViewModel
import de.belbenix.concert.setlists.viewmodel.HistoryViewModelFactory

class HistoryActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHistoryBinding

    lateinit var artist: Artist

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is logged in onCreate, so it fires again whenever the activity is recreated, for
        // example on rotation.
        Firebase.analytics.logEvent("on_this_day", Bundle())

        binding = DataBindingUtil.setContentView(this, R.layout.activity_history)

        val dataSource = StatisticDatabase.getInstance(this).statisticDao
        // The factory passes the DAO into the view model, which a provider without a factory
        // cannot do.
        val viewModelFactory = HistoryViewModelFactory(dataSource)

        val viewModel = ViewModelProvider(this, viewModelFactory).get(HistoryViewModel::class.java)
        binding.viewmodel = viewModel

        setTitle(getString(R.string.action_on_this_day))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val adapter = ListItemHistoryAdapter()
        binding.history.adapter = adapter
        // Null values are ignored; each non-null list is diffed against the current one by the
        // adapter's callback.
        viewModel.statistic.observe(this, {
            it?.let {
                adapter.submitList(it)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up acts like back and returns to whichever screen opened this one.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
