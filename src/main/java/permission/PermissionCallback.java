package permission;

/**
 * Told the answer for each permission asked for, one call per permission.
 */
public interface PermissionCallback {
    void onCallback(PermissionResult result);
}
