package jalveria.secure;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class AppUtils {

    /**
     * True only when there is an active network and it is connected. With no active network the
     * result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Saved under "myTheme" in the "Application" preferences, which every getTheme reads. Written
     * with commit(), because the restart that follows ends the process.
     */
    public static void saveTheme(Context context, String name) {
        context.getSharedPreferences("Application", Context.MODE_PRIVATE).edit().putString("myTheme", name).commit();
    }

    /**
     * The colour a theme attribute resolves to; a colour resource reference is looked up.
     */
    public static int resolveThemeAttr(int attr, Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // resourceId is 0 when the attribute holds a literal colour, which is then found in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
