/*
 * Kotlin's platform hook for suppressed exceptions: both arguments are null-checked, then
 * Throwable.addSuppressed is called.
 */
package jalveria.secure.tools;

import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.Intrinsics;

public class JDK7PlatformImplementations extends PlatformImplementations {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        cause.addSuppressed(exception);
    }
}
