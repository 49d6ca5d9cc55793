/*
 * Makes small preview images for image and video files and caches them in a FileCache keyed by the
 * encoded path. fromPath tries the cache first. Otherwise it branches on media type, either
 * decoding a downsampled, EXIF-rotated image or asking ThumbnailUtils for a video frame, then
 * compresses the result to PNG bytes and writes it. Images carry duration -1 and videos their
 * length in milliseconds, from which a display text is built on every load; the bitmap itself is
 * decoded from the stored bytes only on the first getBitmap call.
 */
package jalveria.secure.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import jalveria.secure.MainActivity;
import jalveria.secure.MimeTypeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

public class Thumbnail implements Serializable {
    private transient Bitmap bitmap;
    /**
     * PNG bytes of the thumbnail, the only image data serialized; getBitmap clears them once
     * decoded.
     */
    public byte[] imageBytes;
    public transient String path;
    public transient String durationText;

    /**
     * -1 for images, otherwise the video length in milliseconds (0 when it could not be read).
     */
    public long duration;

    public Thumbnail() {}

    /**
     * Picks a power-of-two inSampleSize from bounds-only results, doubling while both half-sides
     * stay above 200. E.g. 1600x1200: factor 1 (800, 600) becomes 2, (400, 300) becomes 4, then
     * 800/4=200 stops it, so decoding gives 400x300; an image within 200 on both sides keeps 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options) {
        final int preferredThumbnailSize = 200;
        int factor = 1;
        if (options.outHeight > preferredThumbnailSize || options.outWidth > preferredThumbnailSize) {
            final int halfWidth = options.outWidth / 2;
            while ((halfWidth / factor) > preferredThumbnailSize && (options.outHeight / 2 / factor) > preferredThumbnailSize)
                factor *= 2;
        }
        return factor;
    }

    public static Thumbnail fromFile(FileCache<Thumbnail> fileCache, final File file) {
        return fromPath(fileCache, file.getAbsolutePath());
    }

    public static Thumbnail fromPath(FileCache<Thumbnail> fileCache, final String path) {
        final String key = Uri.encode(path);
        Thumbnail thumbnail;
        // Cache entries are keyed by the whole path, encoded into one file name, so files with the
        // same base name in different folders or with different extensions keep their own entries.
        if (fileCache.contains(key)) {
            thumbnail = fileCache.read(key);
            // An unreadable entry is removed and the call repeats, this time building the
            // thumbnail from the file.
            if (thumbnail == null) {
                fileCache.remove(key);
                return fromPath(fileCache, path);
            }
        } else {
            // Values 2 and 3 select the image and video branches; any other type returns null
            // without writing a cache entry.
            int mediaType = MimeTypeUtils.getMediaType(new File(path));
            thumbnail = new Thumbnail();
            Bitmap thumbnailBitmap = null;
            switch (mediaType) {
                // image
                case 2:
                    thumbnail.duration = -1;
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotationAngle = 0;
                        // EXIF orientations of 90, 180 or 270 rotate the decoded bitmap upright;
                        // any other value leaves it as decoded.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotationAngle = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotationAngle = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotationAngle = 270;
                                break;
                        }
                        if (rotationAngle != 0)
                            thumbnailBitmap = rotateBitmap(decodeSampledBitmap(path), rotationAngle);
                        else
                            thumbnailBitmap = decodeSampledBitmap(path);

                    } catch (IOException e) {
                        // The bitmap stays null here, so the null check below returns null.
                        Log.e(MainActivity.folderName, "createGallery: ", e);
                    }
                    break;
                // video
                case 3:
                    thumbnail.duration = readVideoDuration(path);
                    try {
                        Size thumbnailSize = new Size(200, 200);
                        CancellationSignal cancellationSignal = new CancellationSignal();
                        // This File, Size and CancellationSignal form exists only on newer Android
                        // releases; on older ones it throws NoSuchMethodError and the path-based
                        // MINI_KIND form is used instead.
                        thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(new File(path), thumbnailSize, cancellationSignal);
                    } catch (NoSuchMethodError e) {
                        try {
                            thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        } catch (Exception err) {
                            return null;
                        }
                    } catch (IOException e) {
                        return null;
                    }
                    break;
                default:
                    return null;
            }
            // No bitmap from either branch means no entry is written, so the file is tried again
            // on the next call.
            if (thumbnailBitmap == null)
                return null;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect.
            thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            thumbnail.imageBytes = stream.toByteArray();
            fileCache.write(thumbnail, key);
        }
        // Recomputed on every call because durationText is transient; images skip it. E.g. 65,000
        // ms gives "1:05", and a failed video read (0) gives "0:00".
        if(thumbnail.duration != -1) {
            final int totalSeconds = (int) thumbnail.duration / 1000;
            int hours, minutes, seconds;
            hours = totalSeconds / 3600;
            minutes = (totalSeconds / 60) - (hours * 60);
            seconds = totalSeconds - (hours * 3600) - (minutes * 60);
            thumbnail.durationText = "";
            if(hours != 0)
                thumbnail.durationText += hours+":";
            if(minutes != 0)
                thumbnail.durationText += minutes+":";
            if(minutes == 0)
                thumbnail.durationText += "0:";
            if(seconds > 9)
                thumbnail.durationText += seconds;
            else
                thumbnail.durationText += "0"+seconds;
        }
        // Path is not serialized either, so it is set after both cached and fresh loads.
        thumbnail.path = path;
        return thumbnail;
    }

    private static Bitmap decodeSampledBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With bounds only, decodeFile returns no bitmap; only outWidth and outHeight are used.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the source cannot be opened or has
     * no numeric duration; the retriever is released either way.
     */
    static long readVideoDuration(String filePath) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            duration = Long.parseLong(Objects.requireNonNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (Exception ignored) {
        } finally {
            try { retriever.release(); } catch (IOException ignored) {}
        }
        return duration;
    }

    private static Bitmap rotateBitmap(Bitmap source, int angle) {
        // An image that cannot be decoded has nothing to rotate; null means no thumbnail.
        if (source == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The new bitmap takes the rotated size, e.g. a 400x300 source at 90 degrees gives
        // 300x400, with filtering on.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    public Bitmap getBitmap() {
        // Decoded once, after which the bytes are dropped, so a later write of this object would
        // hold no image.
        if (bitmap == null && imageBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, new BitmapFactory.Options());
            imageBytes = null;
        }
        return bitmap;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // A String is compared against path, so a path string matches its thumbnail.
        if (obj instanceof String)
            return Objects.equals(path, obj);

        if (Thumbnail.class != obj.getClass()) return false;
        Thumbnail thumbnail = (Thumbnail) obj;
        return Objects.equals(path, thumbnail.path);
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        // Hashes only path, the same field equals compares between Thumbnail objects.
        return Objects.hash(path);
    }
    public String getDurationText() {
        return durationText;
    }
}
