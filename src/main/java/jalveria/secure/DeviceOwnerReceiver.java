package jalveria.secure;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver that SettingsActivity activates through its "allow" button.
 */
public class DeviceOwnerReceiver extends DeviceAdminReceiver {
}
