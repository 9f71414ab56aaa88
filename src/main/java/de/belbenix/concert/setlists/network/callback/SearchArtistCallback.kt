/*
 * Fills an ImageView from an artist search response. The first image of the first matching artist
 * is loaded into the view with Picasso. The launcher icon is shown instead when there is no image
 * URL or the request fails, and a failure also shows a toast.
 */
package de.belbenix.concert.setlists.network.callback

import android.content.Context
import android.widget.ImageView
import android.widget.Toast

import com.squareup.picasso.Picasso

import de.belbenix.concert.setlists.R
import de.belbenix.concert.setlists.model.spotify.SearchArtists

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchArtistCallback(var context: Context, private val imageView: ImageView) : Callback<SearchArtists> {
    override fun onResponse(call: Call<SearchArtists>, response: Response<SearchArtists>) {
        // Responses with any status other than 200 leave the image view unchanged.
        if (response.code() == 200) {
            getImageUrl(response.body()!!)?.let {
                Picasso.get().load(it).into(imageView)
            }?: run {
                imageView.setImageResource(R.mipmap.ic_launcher)
            }
        }
    }

    override fun onFailure(call: Call<SearchArtists>, t: Throwable) {
        imageView.setImageResource(R.mipmap.ic_launcher)
        Toast.makeText(context, t.localizedMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only the first artist is checked. For example, items [A(images=[]), B(images=[x])] yields
     * null, even though B has an image.
     */
    private fun getImageUrl(searchArtists: SearchArtists): String? {
        var url: String? = null
        if (searchArtists.artists.items?.isNotEmpty() == true) {
            if (searchArtists.artists.items!![0].images.isNotEmpty()) {
                url = searchArtists.artists.items!![0].images[0].url
            }
        }
        return url
    }
}
