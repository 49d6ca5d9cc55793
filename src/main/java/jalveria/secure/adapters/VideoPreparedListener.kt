/*
 * Seeks the holder's video to its midpoint once prepared; 9001 ms gives 4500.
 */
package jalveria.secure.adapters

import android.media.MediaPlayer

class VideoPreparedListener(private val holder: GalleryPageAdapter.VideoViewHolder) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        holder.videoView.seekTo(mp.duration / 2)
    }
}
