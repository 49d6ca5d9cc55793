package h.z.d;

import h.b0.c.f_2;

public class a extends h.z.a {
    @Override
    public void a(Throwable cause, Throwable exception) {
        // Both arguments are checked before cause is mutated.
        f_2.e(cause, "cause");
        f_2.e(exception, "exception");
        cause.addSuppressed(exception);
    }
}
