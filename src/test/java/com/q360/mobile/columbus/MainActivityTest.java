/*
 * Drives the app's update, push and utility channels through console.Host: call invokes a channel
 * method and returns its reply, updateServer.setRelease sets the release the server offers, and
 * events, find, tap, back and windows observe and operate the UI. start clears UpdateManager's
 * static singleton and sets an offered release of 1.2.0.1002. The tests then cover a user check
 * (checktype 2), which shows a notice and downloads on confirm, and an automatic check (checktype
 * 1), which downloads at once. They also cover how an already downloaded package is weighed
 * against the server's offer, failure toasts, stopdownload, method names the plugins do not
 * handle, push init and the platform version.
 */
package com.q360.mobile.columbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.qihoo.pushsdk.cx.PushClientAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import console.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Eleven bytes served as the package; the notice's appSize and the installed file are both
     * compared with them.
     */
    private static final byte[] APK = "new package".getBytes(StandardCharsets.UTF_8);
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the update manager singleton starts empty.
        Field instance = UpdateManager.class.getDeclaredField("instance");
        // Clearing the static singleton keeps a manager, and anything it downloaded, from leaking
        // between tests.
        instance.setAccessible(true);
        instance.set(null, null);
        host = new Host(null);
        // Tests that need "nothing newer" replace this offer with 1.1.0.1001, which the app treats
        // as not newer.
        host.updateServer.setRelease("1.2.0.1002", "new routes", APK);
    }

    @After
    public void stop() {
        host.close();
    }

    private String text(String id) {
        // host.find looks a view up by its id name on the top screen.
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void userCheckShowsTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        // The reply text is "success null", and the dialog shows the offered version with a
        // leading "V".
        assertEquals("success null", host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2)).toString());
        assertEquals("V1.2.0.1002", text("tv_version"));
        assertEquals("new routes", text("tv_description"));
        String notice = "-> v5_update onUpdateNotice ";
        // appSize is the package length, 11 here, taken from the first onUpdateNotice event once
        // Host.parse has read the text after the prefix.
        assertEquals(Map.of("desc", "new routes", "appSize", APK.length, "version", "1.2.0.1002"),
                Host.parse(host.events.stream().filter(e -> e.startsWith(notice)).findFirst().get().substring(notice.length())));

        // The first confirm downloads the package, and the same dialog then switches to its ready
        // title and install label.
        host.tap("btn_confirm");
        assertEquals("新版本准备好了", text("tv_title"));
        assertEquals("立即安装", text("tv_install"));
        // The second confirm sends the install intent out of the app, where host.outsideIntents
        // records it.
        host.tap("btn_confirm");
        Intent install = host.outsideIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("com.q360.mobile.columbus.fileprovider", apk.getAuthority());
        // Reading the content URI back through the app's resolver must give exactly the served
        // bytes, so the download was stored whole.
        try (InputStream in = host.top().getContentResolver().openInputStream(apk)) {
            assertArrayEquals(APK, in.readAllBytes());
        }
    }

    @Test
    public void userCheckWithNothingNewerSaysSo() {
        host.updateServer.setRelease("1.1.0.1001", "same", APK);
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        assertEquals("已经是最新版本了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedPackageIsOfferedWhenTheServerHasNothingNewer() {
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 1));
        // back closes the ready dialog left by the automatic download, before the server's offer
        // drops to 1.1.0.1001.
        host.back();
        host.updateServer.setRelease("1.1.0.1001", "same", APK);
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        assertEquals("新版本准备好了", text("tv_title"));
        assertEquals("V1.2.0.1002", text("tv_version"));
    }

    @Test
    public void downloadedPackageWithALongerVersionCodeIsOffered() {
        // Version codes compare as numbers: 10000 beats 1001, even though "10000" sorts before
        // "1001" as text.
        host.updateServer.setRelease("1.1.0.10000", "new routes", APK);
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 1));
        host.back();
        host.updateServer.setRelease("1.1.0.1001", "same", APK);
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        assertEquals("新版本准备好了", text("tv_title"));
        assertEquals("V1.1.0.10000", text("tv_version"));
    }

    @Test
    public void automaticCheckDownloadsAtOnce() {
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 1));
        assertEquals("新版本准备好了", text("tv_title"));
        // The automatic check goes straight to the download and sends no onUpdateNotice event.
        assertTrue(host.events.stream().noneMatch(event -> event.contains("onUpdateNotice")));
    }

    @Test
    public void failedDownloadSaysTheUpgradeFailed() {
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        // Closing the host before confirming leaves the download unable to finish; afterwards only
        // one window remains.
        host.close();
        host.tap("btn_confirm");
        assertEquals("升级失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.windows().size());
    }

    @Test
    public void failedUserCheckHidesTheLoadingAndSaysSo() {
        // With the update server stopped the check itself fails, and the loading window is gone
        // again.
        host.updateServer.stop();
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        assertEquals("升级失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.windows().size());
    }

    @Test
    public void stopDownloadHidesTheDialogs() {
        host.call("v5_update", "startupdate", Collections.singletonMap("checktype", 2));
        assertEquals("success null", host.call("v5_update", "stopdownload", null).toString());
        assertEquals(1, host.windows().size());
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        // Method names must match exactly, so "startUpdate" differs from "startupdate" only in
        // case and still gets notImplemented.
        assertEquals("notImplemented", host.call("v5_update", "startUpdate", null).toString());
        assertEquals("notImplemented", host.call("qihu_app_push", "start", null).toString());
        assertEquals("notImplemented", host.call("qihu_lbs_utils", "getVersion", null).toString());
    }

    @Test
    public void pushInitStartsThePushClient() {
        host.call("qihu_app_push", "init", null);
        assertTrue(PushClientAgent.getInstance().isStatisticsActive());
        assertTrue(PushClientAgent.getInstance().isStarted());
    }

    @Test
    public void lbsUtilsAnswersThePlatformVersion() {
        // The version comes back as a JSON-quoted string.
        assertEquals("success \"Android 15\"", host.call("qihu_lbs_utils", "getPlatformVersion", null).toString());
    }
}
