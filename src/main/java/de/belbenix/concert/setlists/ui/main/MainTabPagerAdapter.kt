/*
 * Supplies the main screen's three tabs to a pager: getItem builds a new fragment per position,
 * while getPageTitle and getCount both read TAB_TITLES, so a new tab needs both an array entry and
 * a when branch.
 */
package de.belbenix.concert.setlists.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import de.belbenix.concert.setlists.R

private val TAB_TITLES = arrayOf(
        R.string.main_tab_artists,
        R.string.main_tab_visit,
        R.string.main_tab_saved
)

/**
 * With this behavior flag, only the visible tab's fragment reaches the resumed state; the other
 * tabs stay started.
 */
class MainTabPagerAdapter(private val context: Context, fm:FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> ArtistFragment.newInstance()
            1 -> VisitedFragment.newInstance()
            2 -> SavedFragment.newInstance()
            else -> ArtistFragment.newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }
}
