/*
 * Holds attrIds, one shared fixed array of ten integers.
 */
package jalveria.secure;

public final class ThemeAttrIds {
    public static final int[] attrIds = new int[] {2130968890, 2130968897, 2130969037, 2130969178, 2130969435, 2130969436, 2130969437, 2130969631, 2130969632, 2130969633};
}
