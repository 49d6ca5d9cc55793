/*
 * Exposes one int resource id as a compile-time constant.
 */
package app.resource.ids;

public final class ResourceIdHolder {
    public static final int id = 2131755008;
}
