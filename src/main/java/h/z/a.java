package h.z;

/**
 * Base for the platform helper; subclasses add a suppressed exception to its cause.
 */
public class a {
    public void a(Throwable cause, Throwable exception) {
    }
}
