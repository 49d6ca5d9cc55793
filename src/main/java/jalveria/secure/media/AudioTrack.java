/*
 * Reads the title, artist, album, duration and embedded cover of one audio file through
 * MediaMetadataRetriever, and keeps the result in a FileCache so later calls load it from there
 * instead. The serialized fields (cover bytes, tags, duration) are what the cache holds. Path, the
 * decoded bitmap and the duration text are transient and rebuilt on each load or first use.
 * Equality and hashing rest on path and duration together.
 */
package jalveria.secure.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import jalveria.secure.FileTypeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

public class AudioTrack implements Serializable {
    public transient Bitmap bitmap;
    /**
     * Raw embedded picture as read from the file; it is serialized with the track and cleared by
     * getCover once decoded into bitmap.
     */
    public byte[] coverBytes;
    public String title;
    public String artist;
    public String album;
    public long duration;
    public transient String path;
    private transient String durationText;

    public AudioTrack() {
    }

    public static AudioTrack fromFile(FileCache<AudioTrack> fileCache, final File file) {
        AudioTrack track;
        final String baseName = FileTypeUtils.getFileNameWithoutExtension(file);
        // Keyed by the whole path, encoded into one file name, so same-named files in other folders
        // or with other extensions keep their own entries; a file without a base name (missing, or
        // no extension) gets none.
        final String key = baseName.isEmpty() ? "" : Uri.encode(file.getAbsolutePath());
        if (fileCache.contains(key)) {
            track = fileCache.read(key);
            // A present but unreadable entry is deleted, so the recursive call takes the metadata
            // branch and rebuilds it from the file.
            if (track == null) {
                fileCache.remove(key);
                return fromFile(fileCache, file);
            }
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                track = new AudioTrack();
                retriever.setDataSource(file.getAbsolutePath());
                track.coverBytes = retriever.getEmbeddedPicture();
                track.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                if (track.title == null)
                    track.title = baseName;
                track.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (track.artist == null)
                    track.artist = "Unknown";
                track.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                if (track.album == null)
                    track.album = "Unknown";
                // A missing duration makes requireNonNull throw and a non-numeric one makes
                // parseLong throw; either lands in the catch, so the track comes back null and
                // nothing is cached.
                track.duration = Long.parseLong(Objects.requireNonNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                // Written before getCover runs below, so the cached copy still holds the cover
                // bytes.
                fileCache.write(track, key);
            } catch (Exception ignored) {
                return null;
            } finally {
                // Runs on every path, including the early null return.
                try { retriever.release(); } catch (IOException ignored) {}
            }
        }
        // Path is not serialized, so it is set after both cached and fresh loads.
        track.path = file.getAbsolutePath();
        track.getCover();
        return track;
    }

    public static AudioTrack fromPath(FileCache<AudioTrack> fileCache, final String path) {
        return fromFile(fileCache, new File(path));
    }

    public String getArtist() {
        return artist;
    }

    public Bitmap getCover() {

        if (bitmap == null && coverBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length, new BitmapFactory.Options());
            coverBytes = null;
        }
        return bitmap;
    }


    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (AudioTrack.class != obj.getClass()) return false;
        AudioTrack track = (AudioTrack) obj;
        // Two tracks match only when path and duration both agree; hashCode uses the same pair.
        return duration == track.duration && Objects.equals(path, track.path);
    }

    public String getPath() {
        return path;
    }


    public String getDurationText() {
        // Computed once and kept. E.g. 3,725,000 ms gives 3725 s: hours 1, minutes 62-60=2,
        // seconds 3725-3600-120=5, so "1:2:05"; 65,000 ms gives "1:05" and 5,000 ms gives "0:05".
        if (durationText == null) {
            final int totalSeconds = (int) this.duration / 1000;
            int hours, minutes, seconds;
            hours = totalSeconds / 3600;
            minutes = (totalSeconds / 60) - (hours * 60);
            seconds = totalSeconds - (hours * 3600) - (minutes * 60);
            durationText = "";
            if (hours != 0)
                durationText += hours + ":";
            if (minutes != 0)
                durationText += minutes + ":";
            if (minutes == 0)
                durationText += "0:";
            if (seconds > 9)
                durationText += seconds;
            else
                durationText += "0" + seconds;
        }

        return durationText;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, path);
    }
}
