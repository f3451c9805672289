package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Asks the user for runtime permissions on behalf of an Activity. A fragment without a view makes
 * the request and receives the answer, so the Activity needs no code of its own for it.
 */
public class PermissionRequester {

    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(PermissionCallback callback, String... permissions) {
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        activity.getFragmentManager().beginTransaction().add(fragment, "permission.request").commit();
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Made again by the system after a restart, the fragment has no request to make.
            if (callback == null) {
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            getFragmentManager().beginTransaction().remove(this).commit();
            for (int i = 0; i < names.length; i++) {
                callback.onCallback(new PermissionResult(names[i], results[i] == PackageManager.PERMISSION_GRANTED));
            }
        }
    }
}
