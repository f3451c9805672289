/*
 * Lets the user replace the account avatar by taking a photo or picking one from the gallery,
 * cropping it to a 150 by 150 square and uploading it. Each of the two dialog options passes a
 * permission check and then opens the camera or the gallery. onActivityResult then chains each
 * step to the next, from camera or gallery to crop to upload, keyed by the three request codes.
 * The camera and crop output files are fixed paths, and mImageUri carries the camera target from
 * takePicture into the camera result. The upload listener ends the activity, returning the new
 * avatar URL with q and t on success or cancelling on error.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.account.request.HeadShotUploader;
import app.account.request.callback.HeadShotListener;
import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.NotificationUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.tools.PhotoUtils;
import com.qihoo360.accounts.userinfo.settings.tools.SDCardUtils;

import permission.PermissionResult;
import permission.PermissionRequester;
import permission.PermissionCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class QihooAccountSetAvatarActivity extends TwoOptionsDialogActivity {

    private static final String TAG = QihooAccountSetAvatarActivity.class.getSimpleName();

    /**
     * Distinct request codes let onActivityResult tell camera, gallery and crop results apart; any
     * other code arriving with RESULT_OK ends in exitForCancel.
     */
    private final static int CODE_CAMERA_REQUEST = 161;
    private final static int CODE_GALLERY_REQUEST = 160;
    private final static int CODE_RESULT_REQUEST = 162;
    /**
     * Crop output size in pixels, passed with a 1:1 aspect ratio so the cropped avatar is square.
     */
    private static final int OUTPUT_X = 150;
    private static final int OUTPUT_Y = 150;

    /**
     * Appended to the application package name to form the FileProvider authority; takePicture
     * builds the same authority from a literal suffix.
     */
    private final String FILEPROVIDER_AUTHORITIES = ".quc.settings.fileprovider";

    private String mAccountQ;
    private String mAccountT;

    private HeadShotUploader mModifyHead;
    private TimeoutDialog mLoadingDialog;

    /**
     * Set by takePicture and read back in the camera result to feed the crop, so it must still
     * hold the camera target when the camera returns.
     */
    private Uri mImageUri;
    private Uri mCropImageUri;
    /**
     * Fixed external-storage paths: the camera writes photo.jpg, the crop writes crop_photo.jpg,
     * and the upload reads crop_photo.jpg.
     */
    private File mFileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File mFileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    private String[] mPermissions = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String[] mPermissionStorage = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionRequester mPermissionManager;

    /**
     * Returns true when the caller may take the picture at once, which happens below API 23 or
     * when camera and storage are both granted. Otherwise it requests both permissions and returns
     * false, leaving the request callback to call takePicture.
     */
    private boolean checkCameraPermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isGranted;
        }
        if (checkGranted()) {
            isGranted = true;
        } else {
            try {
                mPermissionManager.requestPermissions(new PermissionCallback() {
                    // Captured once, when the callback is created, as the number of permissions
                    // still missing (0 to 2). Each callback that finds both granted counts down,
                    // and the picture is taken only on reaching zero; with both missing the count
                    // starts at 2, so the second granted callback starts the camera.
                    private int permissionsCount = getNotGrantedNum();

                    @Override
                    public void onCallback(PermissionResult result) {
                        // A result that leaves either permission denied shows the
                        // camera-permission message and does not count down.
                        if (!checkGranted()) {
                            MessageHelper.getInstance().show(QihooAccountSetAvatarActivity.this,
                                    getResourceString(R.string.qihoo_accounts_setting_toast_camera_permission));
                        } else {
                            permissionsCount--;
                            if (permissionsCount == 0) {
                                takePicture();
                            }
                        }
                    }
                }, mPermissions);
            } catch (Exception e) {
                // If the request itself throws, the user sees the same denial message and the
                // method still returns false.
                e.printStackTrace();
                MessageHelper.getInstance().show(this,
                        getResourceString(R.string.qihoo_accounts_setting_toast_camera_permission));
            }
            isGranted = false;
        }
        return isGranted;
    }

    private boolean checkGranted() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkStorageGranted() {
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Storage-only counterpart of checkCameraPermission: true means the caller opens the gallery
     * now, false means a request is pending and its callback opens the gallery once write access
     * is granted.
     */
    private boolean checkStoragePermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isGranted;
        }
        if (checkStorageGranted()) {
            isGranted = true;
        } else {
            try {
                mPermissionManager.requestPermissions(new PermissionCallback() {
                    @Override
                    public void onCallback(PermissionResult result) {
                        if (!checkStorageGranted()) {
                            MessageHelper.getInstance().show(QihooAccountSetAvatarActivity.this,
                                    getResourceString(R.string.qihoo_accounts_setting_toast_storage_permission));
                        } else {
                            PhotoUtils.openPic(QihooAccountSetAvatarActivity.this, CODE_GALLERY_REQUEST);
                        }
                    }
                }, mPermissionStorage);
            } catch (Exception e) {
                e.printStackTrace();
                MessageHelper.getInstance().show(this,
                        getResourceString(R.string.qihoo_accounts_setting_toast_storage_permission));
            }
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Counts how many of the two permissions are still missing, giving 0, 1 or 2.
     */
    private int getNotGrantedNum() {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int num = 0;
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            num += 1;
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            num += 1;
        }
        return num;
    }

    /**
     * Closes only the loading dialog when it times out; the activity stays open.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Receives the launch intent's extras rather than saved state and reads the keys written by
     * launch; a null bundle leaves both tokens null.
     */
    private void initDataFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAccountQ = savedInstanceState.getString("qihoo_account_q");
            mAccountT = savedInstanceState.getString("qihoo_account_t");
        }
    }

    /**
     * The caller later receives the data built in the upload listener's onSuccess.
     */
    public static void launch(Activity activity, String accountQ, String accountT, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetAvatarActivity.class);
        intent.putExtra("qihoo_account_q", accountQ);
        intent.putExtra("qihoo_account_t", accountT);
        activity.startActivityForResult(intent, requestCode);
    }

    private void takePicture() {
        // Without external storage the camera has nowhere to write photo.jpg, so only a message is
        // shown.
        if (SDCardUtils.hasSdcard()) {
            mImageUri = Uri.fromFile(mFileUri);
            // From API 24 on, the file is shared through FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // If the FileProvider lookup throws, mImageUri keeps the file URI set just
                    // above.
                    mImageUri = FileProvider.getUriForFile(QihooAccountSetAvatarActivity.this,
                            getApplication().getPackageName() + ".quc.settings.fileprovider",
                            mFileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PhotoUtils.takePicture(this, mImageUri, CODE_CAMERA_REQUEST);
        } else {
            MessageHelper.getInstance().show(this,
                    getResourceString(R.string.qihoo_accounts_setting_toast_no_sdcard));
        }
    }

    /**
     * Opens the cropped file, shows the loading dialog, then starts the upload; the outcome
     * arrives in the listener created in onCreate, which dismisses the dialog.
     */
    private void uploadUserHeadShot() {
        DataInputStream inputStream = null;
        try {
            inputStream = new DataInputStream(new FileInputStream(mFileCropUri));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLoadingDialog = DialogManager.getInstance()
                .showDialog(activity, 13, mLoadingTimeOutListener);
        mModifyHead.uploadHeadShot("q", mAccountQ, mAccountT, inputStream, "jpeg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromBundle(getIntent().getExtras());
        // The uploader is created here, before any option can be chosen, because the crop result
        // calls uploadUserHeadShot, which uses it.
        mModifyHead = new HeadShotUploader(QihooAccountSetAvatarActivity.this,
                AppConfig.getInstance(), new HeadShotListener() {
            @Override
            public void onError(final int errno, final int errtag, final String errmsg) {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                // With notifications enabled the error goes through MessageHelper; otherwise a
                // plain Toast is posted to the UI thread.
                if (NotificationUtils.isNotificationEnabled(QihooAccountSetAvatarActivity.this)) {
                    MessageHelper.getInstance().show(mContext, errmsg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, errmsg, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Any upload error ends the activity as cancelled, so retrying means launching it
                // again.
                exitForCancel();
            }

            @Override
            public void onSuccess(String headShotUrl, String q, String t) {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                MessageHelper.getInstance().show(mContext,
                        getResourceString(R.string.qihoo_accounts_setting_avatar_upload_success));
                // Hands the new avatar URL and the q and t values from the response back to the
                // caller.
                Intent data = new Intent();
                data.putExtra("qihoo_accounts_setting_new_avatar", headShotUrl);
                data.putExtra("qihoo_accounts_setting_q", q);
                data.putExtra("qihoo_accounts_setting_t", t);
                finishWithResultOk(data);
            }
        });
        mPermissionManager = new PermissionRequester(this);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        附加信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed camera, gallery or crop step ends the whole activity as cancelled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (SDCardUtils.hasSdcard()) {
                        // The crop always writes to crop_photo.jpg, the file uploadUserHeadShot
                        // later reads.
                        mCropImageUri = Uri.fromFile(mFileCropUri);

                        // The picked item's URI is resolved to a file path so it can be wrapped by
                        // FileProvider on API 24 and up, or used as is below that.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        // From API 24 on, the file is shared through FileProvider
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                String url = newUri.getPath();
                                newUri = FileProvider.getUriForFile(QihooAccountSetAvatarActivity.this,
                                        getApplication().getPackageName() + FILEPROVIDER_AUTHORITIES,
                                        new File(url));
                            } catch (Exception e) {
                                e.printStackTrace();
                                exitForCancel();
                                // Leaves the switch without starting the crop, after the activity
                                // has already been told to cancel.
                                break;
                            }
                        }

                        PhotoUtils.cropImageUri(this, newUri, mCropImageUri, 1, 1,
                                OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    } else {
                        MessageHelper.getInstance().show(this,
                                getResourceString(R.string.qihoo_accounts_setting_toast_no_sdcard));
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    mCropImageUri = Uri.fromFile(mFileCropUri);
                    // Crops the photo the camera wrote through mImageUri, the same URI takePicture
                    // passed to it.
                    PhotoUtils.cropImageUri(this, mImageUri, mCropImageUri, 1, 1,
                            OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    hideView();
                    uploadUserHeadShot();
                    break;
                default:
                    exitForCancel();
                    break;
            }
        } else {
            exitForCancel();
        }
    }

    @Override
    protected int getDialogTitleResId() {
        return R.string.qihoo_accounts_setting_avatar_title;
    }

    @Override
    protected int getOptionOneResId() {
        return R.string.qihoo_accounts_setting_avatar_from_camera;
    }

    @Override
    protected int getOptionTwoResId() {
        return R.string.qihoo_accounts_setting_avatar_from_album;
    }

    @Override
    protected void onOptionOneClicked() {
        // On false a permission request is pending, and its callback takes the picture instead.
        if (checkCameraPermission()) {
            takePicture();
        }
    }

    @Override
    protected void onOptionTwoClicked() {
        if (checkStoragePermission()) {
            PhotoUtils.openPic(QihooAccountSetAvatarActivity.this, CODE_GALLERY_REQUEST);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still shown by an unfinished upload together with the
        // activity.
        DialogUtils.dismissSafely(mLoadingDialog);
        super.onDestroy();
    }
}
