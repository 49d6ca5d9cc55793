/*
 * Resolves a file's MIME type from its extension through Android's MimeTypeMap and buckets it into
 * small integer media codes.
 */
package jalveria.secure;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MimeTypeUtils {

    /**
     * The extension is lowercased before lookup; the result is null when MimeTypeMap knows no type
     * for it.
     */
    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

        // getFileExtensionFromUrl can return an empty string for paths it does not parse, so the
        // name is split directly instead.
        if (TextUtils.isEmpty(extension))
            extension = FileTypeUtils.getFileExtension(file);

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        return mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
    }

    // 1 audio, 2 image, 3 video, 4 other, -5 unknown mime type
    public static int getMediaType(File file) {
        String mimeType = getMimeType(file);
        if (mimeType == null)
            return -5;

        // Only the exact MIME strings listed count as media: image/gif, for instance, is not
        // listed and gets 4.
        switch (mimeType) {
            case "audio/mp4": case "audio/webm": case "audio/ogg": case "audio/mpeg":
            case "audio/x-aac": case "audio/x-aiff":
            case "audio/x-wav": case "audio/midi": case "audio/x-mpegurl": case "audio/x-ms-wma":
                return 1;

            case "video/mp4": case "video/webm": case "video/ogg": case "video/3gpp":
            case "video/quicktime": case "video/h264": case "video/mpeg":
                return 3;

            case "image/jpeg": case "image/png": case "image/tiff": case "image/bmp":
            case "image/webp": case "image/svg+xml":
                return 2;
            default:return 4;
        }
    }

    public static int getMediaTypeFromPath(String path) {
        return getMediaType(new File(path));
    }
}
