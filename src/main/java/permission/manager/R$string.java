package permission.manager;

public final class R$string {
    /**
     * Holds constants only; never instantiated.
     */
    private R$string() {}

    /**
     * Constant is inlined into callers; changing it requires recompiling them.
     */
    public static final int app_name = 2131492899;
}
