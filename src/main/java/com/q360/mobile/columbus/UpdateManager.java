/*
 * Checks for, downloads and installs app updates through the UpdateCommand service, driven from
 * the Flutter update channel. checkUpdate either downloads at once (mode 1) or runs a check-only
 * task whose callback shows an update dialog; confirming that dialog starts the download. A
 * finished download shows an install dialog and saves the package path, version and description to
 * shared preferences. When the service reports no update and no error, checkLocalUpdate offers
 * that saved package if it is newer. One shared instance holds all state, and service callbacks
 * post UI work to the main looper.
 */
package com.q360.mobile.columbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.qihoo.antivirus.update.IUpdateCallback;
import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.antivirus.update.UpdateFileInfo;

import com.q360.mobile.columbus.view.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：应用更新检查、下载与安装的单例管理类
 */
public class UpdateManager implements View.OnClickListener {
    /**
     * Lazily created single instance; its dialogs, context, update mode and task id are shared by
     * every caller and callback.
     */
    private static volatile UpdateManager instance = null;
    /**
     * Id of the current service task, or -1 when none was started or the start threw;
     * cancelDownload cancels this id.
     */
    long downloadTaskId = -1;
    /**
     * Version and description of the latest reported update. The service callbacks write them; the
     * dialogs show them, and a finished download saves them.
     */
    String newVersion = "";
    String newDesc = "";
    Context context = null;
    LoadingDialog loadingDialog;
    LoadingDialog progressDialog;
    LoadingDialog updateDialog;
    LoadingDialog installDialog;
    LoadingDialog retryDialog;
    /**
     * Update mode from checkUpdate. Mode 2 shows loading, the update dialog and toasts. Mode 1
     * shows none of these and downloads without asking, and showUpdateDialog downloads in this
     * mode only on Wi-Fi. Any other value runs a check with none of them.
     */
    int updateType;


    private UpdateManager() {

    }

    /**
     * Starts a download-only service task for the given version, adding the "cid" entry to the
     * map, and returns its id, or -1 if the call throws. Callbacks arrive as binder calls through
     * IUpdateCallback.Stub, so UI work is posted to the main looper.
     */
    private long downloadPackage(String version, Map<String, String> map) {
        long downloadTaskId = -1;
        map.put("cid", "100010");
        try {
            downloadTaskId = UpdateCommand.downloadOnly(context, getConfigPath(), version, map, true, new IUpdateCallback.Stub() {
                @Override
                public void OnFileDownloadingBegin(String fileName) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingProgress(String fileName, long process, long total) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingEnd(String fileName, long process, long total) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingRetry(String fileName, int cur, int max) throws android.os.RemoteException {
                }

                @Override
                public void OnFileUpdateComplete(boolean ifError) throws android.os.RemoteException {
                }

                @Override
                public void OnFileUpdate(java.util.List<com.qihoo.antivirus.update.UpdateFileInfo> updateFileInfoList, long size, java.lang.String errorInfo) throws android.os.RemoteException {
                    // Each listed file updates the shared version and description and is allowed
                    // to download; with several entries, the last one's values remain.
                    if (updateFileInfoList != null && !updateFileInfoList.isEmpty()) {
                        for (UpdateFileInfo info : updateFileInfoList) {

                            newVersion = info.ver;
                            newDesc = info.desc;
                            if (!UpdateCommand.isForceUpdate(info.flag)) {
                                UpdateCommand.isPackageUpdate(info.flag);
                            }
                            //下载
                            info.allowDownload(true);

                        }
                    } else {
                        // An empty list without error text means the service has nothing newer, so
                        // a previously downloaded package is offered instead.
                        if (TextUtils.isEmpty(errorInfo)) {
                            checkLocalUpdate();
                        }

                    }
                }

                @Override
                public void OnError(String name, int error, String reason) throws android.os.RemoteException {
                    // A service error closes every dialog and, in mode 2, shows the failure toast.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().hideAllDialogs();
                            showUpgradeFailed();
                        }
                    });
                }

                @Override
                public void OnDataFileUpdated(String name, boolean ifError) throws android.os.RemoteException {
                    // On success the install dialog is posted, and the package path is saved with
                    // its version and description under the keys that checkLocalUpdate reads;
                    // commit writes them synchronously.
                    if (!ifError) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                getInstance().hideAllDialogs();
                                showInstallDialog(name, newDesc, newVersion);

                            }
                        });
                        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        preferences.putString("com.q360.mobile.android.columbus.local.new_app_ver", newVersion);
                        preferences.putString("com.q360.mobile.android.columbus.local.new_app_desc", newDesc);
                        preferences.putString("com.q360.mobile.android.columbus.local.new_app_path", name);
                        preferences.commit();
                    }
                }

                @Override
                public void OnDataFilePatch(String name, String size, int id, int current, int total, int result) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadTaskId;
    }

    private void checkLocalUpdate() {
        String version = getVersionName(context) + "." + getVersionCode(context);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String localVersion = preferences.getString("com.q360.mobile.android.columbus.local.new_app_ver", "0.0.0.0");
        if (compareVersions(localVersion, version) > 0) {
            String localDesc = preferences.getString("com.q360.mobile.android.columbus.local.new_app_desc", "");
            String localFileName = preferences.getString("com.q360.mobile.android.columbus.local.new_app_path", "");
            // The saved path, description and version are passed to the install dialog on the main
            // looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getInstance().hideAllDialogs();
                    getInstance().showInstallDialog(localFileName, localDesc, localVersion);
                }
            });
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getInstance().hideAllDialogs();
                    showAlreadyLatest();
                }
            });

        }
    }


    /**
     * Compares dot-separated versions part by part after trimming, and missing parts count as "0".
     * For example, "1.2.10" against "1.2.9" is positive at the third part, and "1.2" against
     * "1.2.0" returns 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // When either part does not parse as a long, plain string order decides; for
                // example, "1a" against "1b" gives a negative result.
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }

        return instance;
    }

    /**
     * Chooses the update config resource passed to every service call; isUpdateEnabled returns
     * true, so the first path is returned.
     */
    private String getConfigPath() {
        if (isUpdateEnabled()) {
            return "res/xml/qihoo_update_config.xml";
        } else {
            return "res/xml/qihoo_update_config_i.xml";
        }
    }

    /**
     * Starts a check-only task with the parameters built by checkUpdate plus "cid", and returns
     * its id, or -1 if the call throws. Nothing is downloaded here; confirming the update dialog
     * leads to downloadLatest.
     */
    private long checkOnlyUpdate(String version, Map<String, String> map) {
        long downloadTaskId = -1;
        try {
            map.put("cid", "100010");
            downloadTaskId = UpdateCommand.checkOnly(context, getConfigPath(), version, map, false, new IUpdateCallback.Stub() {
                @Override
                public void OnFileDownloadingBegin(String fileName) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingProgress(String fileName, long process, long total) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingEnd(String fileName, long process, long total) throws android.os.RemoteException {
                }

                @Override
                public void OnFileDownloadingRetry(String fileName, int cur, int max) throws android.os.RemoteException {
                }

                @Override
                public void OnFileUpdateComplete(boolean ifError) throws android.os.RemoteException {
                }

                @Override
                public void OnFileUpdate(java.util.List<com.qihoo.antivirus.update.UpdateFileInfo> updateFileInfoList, long size, java.lang.String errorInfo) throws android.os.RemoteException {
                    if (updateFileInfoList != null && !updateFileInfoList.isEmpty()) {
                        for (UpdateFileInfo info : updateFileInfoList) {

                            // For each file, the shared version and description are updated and
                            // the update dialog is shown on the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    newVersion = info.ver;
                                    newDesc = info.desc;
                                    getInstance().logFileSize(info.size);
                                    getInstance().showUpdateDialog(info.desc, info.ver);
                                    // Dart is notified only when the size is positive, with desc,
                                    // appSize and version.
                                    if (info.size > 0) {
                                        Map<String, Object> arg = new HashMap<>(1);
                                        arg.put("desc", info.desc);
                                        arg.put("appSize", info.size);
                                        arg.put("version", info.ver);
                                        // updateChannel stays null until
                                        // MainActivity.configureFlutterEngine has run.
                                        if (MainActivity.updateChannel != null) {
                                            MainActivity.updateChannel.invokeMethod("onUpdateNotice", arg);
                                        }
                                    }
                                }
                            });

                        }
                    } else {
                        // This is the same no-update path as in the download task: a saved package
                        // newer than the installed version is offered.
                        if (TextUtils.isEmpty(errorInfo)) {
                            checkLocalUpdate();
                        }

                    }
                }

                @Override
                public void OnError(String name, int error, String reason) throws android.os.RemoteException {
                    // Errors during a check-only run hide the dialogs and report the failure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().hideAllDialogs();
                            showUpgradeFailed();
                        }
                    });
                }

                @Override
                public void OnDataFileUpdated(String name, boolean ifError) throws android.os.RemoteException {
                }

                @Override
                public void OnDataFilePatch(String name, String size, int id, int current, int total, int result) {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadTaskId;
    }

    /**
     * Cancels the current task, then starts a download for the installed full version. It passes a
     * fresh map, so only "cid" is added, not the parameters checkUpdate built.
     */
    private long downloadLatest() {
        cancelDownload();
        long downloadTaskId = -1;
        downloadTaskId = downloadPackage(getVersionName(context) + "." + getVersionCode(context), new HashMap<String, String>());
        return downloadTaskId;
    }


    public void hideInstallDialog() {
        if (installDialog != null) {
            installDialog.hide();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    // 隐藏进度条控件
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    public void hideUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.hide();
        }
    }

    /**
     * Status toasts and the loading dialog appear only in mode 2.
     */
    public void showAlreadyLatest() {
        if (updateType == 2) {
            Toast.makeText(context, "已经是最新版本了", Toast.LENGTH_LONG).show();
        }
    }

    public void showUpgradeFailed() {
        if (updateType == 2) {
            Toast.makeText(context, "升级失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The loading dialog is created once and reused; checkUpdate shows it and hideAllDialogs hides
     * it.
     */
    public void showLoading() {
        if (updateType == 2) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setContentView(R.layout.layout_loading_vertical);
            }
            loadingDialog.show();
        }
    }

    /**
     * Does nothing before setContext; otherwise cancels the stored id, which is -1 when no task
     * was started.
     */
    public void cancelDownload() {
        if (context == null) {
            return;
        }

        UpdateCommand.cancel(downloadTaskId);
    }

    /**
     * Handles the update dialog buttons, for which this class is the listener, and the retry
     * cancel button. Confirm hides the dialogs and starts the download, storing its id so it can
     * be cancelled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                hideAllDialogs();
                cancelDownload();
                break;
            case R.id.btn_confirm:
                hideAllDialogs();
                downloadTaskId = downloadLatest();
                break;


            case R.id.retry_cancel:
                hideRetryDialog();
                break;
        }
    }

    /**
     * Entry point from the Flutter channel. It stores the mode, cancels any running task and
     * resets the dialogs before starting a new request, so the single stored task id always
     * belongs to the latest request.
     */
    public void checkUpdate(int type) {
        if (context == null) {
            return;
        }
        updateType = type;
        cancelDownload();
        hideAllDialogs();
        getInstance().showLoading();
        Map<String, String> param = new HashMap<String, String>();
        String version = getVersionName(context);
        int versionCode = getVersionCode(context);
        String fullVersion = version + "." + versionCode;
        param.put("verName", fullVersion);
        param.put("check_app", "1");
        param.put("verCode", versionCode + "");
        param.put("sdk", android.os.Build.VERSION.SDK_INT + "");
        param.put("channel_code", fullVersion.substring(fullVersion.lastIndexOf(".") + 1, fullVersion.length()));
        // Mode 1 skips the check and downloads at once through downloadLatest.
        if (updateType == 1) {
            downloadTaskId = downloadLatest();
        } else {
            downloadTaskId = checkOnlyUpdate(fullVersion, param);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Returns 1 for Wi-Fi and 2 for mobile data. It returns -1 for a null context, no active
     * network, any other network type, or a failed lookup.
     */
    int getNetworkType(Context context) {
        if (context == null) {
            return -1;
        }
        int type = -1;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = connectMgr.getActiveNetworkInfo();
        } catch (Exception e) {

        }
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Returns the installed versionName, or the fixed fallback string when the package lookup
     * fails.
     */
    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.1.0.1001";
        }

    }

    public void hideRetryDialog() {
        if (retryDialog != null) {
            retryDialog.hide();
        }
    }


    /**
     * In mode 2, fills and shows the shared update dialog, creating it once with this class as
     * button listener and a cancel listener that cancels the task. In mode 1, shows nothing and
     * starts the download only when getNetworkType reports Wi-Fi. Other modes do nothing.
     */
    public void showUpdateDialog(String desc, String ver) {
        if (updateType == 2) {
            if (updateDialog == null) {
                updateDialog = new LoadingDialog(context);
                updateDialog.setContentView(R.layout.layout_update_vertical);
                updateDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
                updateDialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
                updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelDownload();
                    }
                });
            }
            ((TextView) updateDialog.findViewById(R.id.tv_description)).setText(desc);
            ((TextView) updateDialog.findViewById(R.id.tv_version)).setText("V" + ver);
            ((TextView) updateDialog.findViewById(R.id.tv_title)).setText("发现新版本");
            updateDialog.show();

        } else if (updateType == 1) {
            if (getNetworkType(context) == 1) {
                downloadTaskId = downloadLatest();
            }
        }
    }

    /**
     * Shown in every mode, reusing the update layout with new texts. The dialog and its cancel
     * handlers are made once, but the confirm listener is set on each call, so it installs the apk
     * path of this call rather than the first one.
     */
    public void showInstallDialog(String apk, String desc, String ver) {
        if (installDialog == null) {
            installDialog = new LoadingDialog(context);
            installDialog.setContentView(R.layout.layout_update_vertical);
            installDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                    hideAllDialogs();
                }
            });
            installDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelDownload();
                }
            });
        }
        installDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installApk(apk);
                installDialog.hide();
            }
        });
        ((TextView) installDialog.findViewById(R.id.tv_description)).setText(desc);
        ((TextView) installDialog.findViewById(R.id.tv_version)).setText("V" + ver);
        ((TextView) installDialog.findViewById(R.id.tv_title)).setText("新版本准备好了");
        ((TextView) installDialog.findViewById(R.id.tv_install)).setText("立即安装");
        installDialog.show();
    }

    /**
     * Opens the package installer for the given apk path; any exception, such as a path
     * FileProvider cannot map, is printed and ignored.
     */
    public void installApk(String apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets startActivity run from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri data;
            // 判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 包名 + ".fileprovider" 需与清单文件中配置的authorities一致
                data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apk));
                // 给目标文件临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(new File(apk));

            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isUpdateEnabled() {

        return true;
    }

    public void logFileSize(long size) {
        try {
            String appSize = String.format("%.02fMB", size / 1024.0 / 1024.0);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns the installed versionCode, or 100 when the lookup fails; this value forms the last
     * part of the full version string.
     */
    public int getVersionCode(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int version = packInfo.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 100;
        }

    }


    /**
     * Hides each dialog that has been created; the show methods reuse these instances later.
     */
    public void hideAllDialogs() {
        hideRetryDialog();
        hideLoading();
        hideProgressDialog();
        hideUpdateDialog();
        hideInstallDialog();
    }
}
