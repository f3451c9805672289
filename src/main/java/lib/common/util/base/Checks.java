package lib.common.util.base;

/**
 * Argument checks for the concurrency helpers.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Throws IllegalArgumentException with the template filled in (each %s in turn) when the
     * expression is false.
     */
    public static void checkArgument(boolean expression, String template, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(template, args));
        }
    }
}
