/*
 * Shows a setlist as one flat list in which each set's heading row is followed by that set's
 * songs. The constructor flattens the Sets into dataSets and numbers the songs. getItemCount and
 * onBindViewHolder read dataSets directly, not the ListAdapter's submitted list. ViewHolder.bind
 * tells headings from songs by type and switches views on and off in both branches, because rows
 * are recycled between the two kinds.
 */
package de.belbenix.concert.setlists.ui.concert

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.databinding.SongListItemBinding
import de.belbenix.concert.setlists.model.Set
import de.belbenix.concert.setlists.model.Setlist
import de.belbenix.concert.setlists.model.Sets
import de.belbenix.concert.setlists.model.Song

class ListItemSongAdapter(sets: Sets) : ListAdapter<Setlist?, ListItemSongAdapter.ViewHolder>(ListItemSongDiffCallback()) {
    private lateinit var binding: SongListItemBinding
    private lateinit var layoutInflater: LayoutInflater
    /**
     * Holds only Set and Song objects in display order; the index is the adapter position.
     */
    var dataSets: MutableList<Parcelable>
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val setListItem = dataSets[position]
        holder.bind(setListItem)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The binding field is replaced on each call; each ViewHolder keeps the binding it was
        // created with.
        layoutInflater = LayoutInflater.from(parent.context)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.song_list_item, parent, false)
        return ViewHolder(binding)
    }


    override fun getItemCount(): Int {
        return dataSets.size
    }

    class ViewHolder(private val binding: SongListItemBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
        fun bind(item: Parcelable) {
            if (item is Set) {
                val set = item
                // A set with neither a name nor an encore value becomes a row with everything
                // hidden.
                if (set.name == null && set.encore == null) {
                    binding.songDetailSet.visibility = View.GONE
                    binding.rowSongDetail.visibility = View.GONE
                    binding.songDetailDetails.visibility = View.GONE
                    return
                }
                binding.songDetailSet.visibility = View.VISIBLE
                binding.rowSongDetail.visibility = View.GONE
                binding.songDetailDetails.visibility = View.GONE
                if (set.name != null) {
                    binding.songDetailSet.text = set.name
                } else {
                    // Unnamed encores take their title from R.string.encore_title, filled with the
                    // encore value.
                    binding.songDetailSet.text = binding.root.context.getString(R.string.encore_title, set.encore)
                }
            } else {
                // Anything that is not a Set is a Song, since init adds nothing else.
                val song = item as Song
                binding.songDetailSet.visibility = View.GONE
                binding.rowSongDetail.visibility = View.VISIBLE
                binding.songDetailName.text = song.name
                // tape is nullable, so only true counts. Tape songs are grayed out and show the
                // tape marker instead of a number.
                if (song.tape == true) {
                    binding.songDetailName.setTextColor(ContextCompat.getColor(binding.root.context, R.color.lightgray))
                    binding.songDetailDetails.setTextColor(ContextCompat.getColor(binding.root.context, R.color.lightlightgray))
                    binding.songDetailNr.visibility = View.GONE
                    binding.rowTape.visibility = View.VISIBLE
                } else {
                    binding.songDetailName.setTextColor(ContextCompat.getColor(binding.root.context, R.color.colorPrimaryDark))
                    binding.songDetailDetails.setTextColor(ContextCompat.getColor(binding.root.context, R.color.lightgray))
                    binding.rowTape.visibility = View.GONE
                    binding.songDetailNr.visibility = View.VISIBLE
                    binding.songDetailNr.text = song.id.toString()
                }
                // A cover of "Other Band" with info "acoustic" builds "(Other Band Cover)
                // (acoustic)". With none of these fields set the string stays empty and the
                // details block is hidden.
                val sb = StringBuffer()
                if (song.cover != null) sb.append("(").append(song.cover!!.name).append(" Cover) ")
                if (song.with != null) sb.append("(with ").append(song.with!!.name).append(") ")
                if (song.info != null) sb.append("(").append(song.info).append(")")
                if (sb.toString().length > 0) {
                    binding.songDetailLayoutDetails.visibility = View.VISIBLE
                    binding.songDetailDetails.visibility = View.VISIBLE
                    binding.songDetailDetails.text = sb.toString()
                } else binding.songDetailLayoutDetails.visibility = View.GONE
            }
        }

        override fun onClick(v: View?) {
            TODO("not implemented")
        }


    }

    init {
        dataSets = ArrayList()
        // Songs are numbered continuously across all sets; tape songs get no number
        var songNr = 1
        // For sets [A, B(tape), C] and [D], dataSets becomes [set1, A, B, C, set2, D] with A=1,
        // C=2 and D=3. The numbers are written into the Song objects themselves.
        for (set in sets.set) {
            dataSets.add(set)
            for (song in set.song) {
                if (song.tape != true) song.id = songNr++
                dataSets.add(song)
            }
        }
    }
}
