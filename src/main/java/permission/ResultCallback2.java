package permission;

/**
 * The user's answer for one permission.
 */
public class ResultCallback2 {
    public final String permission;
    public final boolean granted;

    ResultCallback2(String permission, boolean granted) {
        this.permission = permission;
        this.granted = granted;
    }
}
