package h.b0.c;

/**
 * Parameter checks for h.z.d.a.
 */
public class f_2 {
    public static void e(Object obj, String name) {
        if (obj == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }
}
