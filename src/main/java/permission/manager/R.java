package permission.manager;

public final class R {
    public static final class string {
        /**
         * Holds constants only; never instantiated.
         */
        private string() {}

        /**
         * Constant is inlined into callers; changing it requires recompiling them.
         */
        public static final int app_name = 2131492899;
    }
}
