package jalveria.secure

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

/**
 * One page of ReceiverActivity and one file for ServiceStoring. MediaFile(5) is an ad page.
 */
class MediaFile(var type: Int) {
    var uri: Uri = Uri.EMPTY
        private set
    var displayName = ""
        private set
    /**
     * Ad pages keep "ads" as mimeType and Uri.EMPTY as uri.
     */
    var mimeType = "ads"
        private set
    // true while the page is checked for storing
    var isChecked = true
    // 7 once ServiceStoring is done with the file
    var storingState = 0

    /**
     * Name and type come from the ContentResolver; without them the Uri's last segment and its
     * extension are used.
     */
    constructor(uri: Uri, context: Context) : this(0) {
        this.uri = uri
        val resolver = context.contentResolver
        displayName = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // An empty cursor or a null name falls back to the Uri's last segment, and then to an
            // empty name.
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: ""
        // The extension is lowercased before lookup, so "PHOTO.JPG" maps like "photo.jpg". When
        // neither the resolver nor the extension gives a type, octet-stream is used.
        mimeType = resolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileTypeUtils.getExtension(displayName).lowercase())
            ?: "application/octet-stream"
    }
}
