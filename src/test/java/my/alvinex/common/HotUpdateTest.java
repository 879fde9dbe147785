/*
 * Drives version checking, local version files and download sizing under Robolectric against a
 * local HTTP server. The server has three routes: a valid Base64 config, a lone =, and Base64 of
 * truncated JSON. setUp resets the static AppConfig and ErrorInfo fields and the HotUpdateEngine
 * instances, because that state otherwise carries over between tests. reload sets the controller
 * state to 0 and polls until the check ends, and the tests expect 2 on success and 3 on failure.
 */
package my.alvinex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.ErrorInfo;
import my.alvinex.common.error.ErrorCode;
import my.alvinex.common.runtime.RuntimeState;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.ResourceManager;
import my.alvinex.common.update.manager.Updater;
import my.alvinex.common.update.manager.engine.HotUpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.version2.LocalVersionConfig;
import my.alvinex.common.version2.LocalVersionManager;
import my.alvinex.common.version2.ResourceListManager;
import my.alvinex.common.version2.VersionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * The first entry's version matches the apkVersion 4.0.8 set in setUp. With apkVersion 5.0.0,
     * the tests expect the default entry instead.
     */
    private static final String CONFIG = "{\"AvoidSo\":\"a.so;b.so\",\"BackUrl\":\"http://back/\",\"VersionList\":["
            + "{\"version\":\"4.0.8\",\"patchAssest_version\":\"4.0.9\",\"newVersion\":\"4.1.0\",\"hotapk_version\":\"4.0.9\","
            + "\"dex_version\":\"4.0.8\",\"unityNecessaryResVersion\":\"2\",\"ungv\":\"1\",\"resUrl\":\"http://cdn/\",\"newApk\":\"game.apk\"},"
            + "{\"version\":\"default\",\"patchAssest_version\":\"1.0\",\"newVersion\":\"1.0\",\"hotapk_version\":\"1.0\","
            + "\"dex_version\":\"1.0\",\"unityNecessaryResVersion\":\"0\"}]}";

    private Context context;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.apkVersion = "4.0.8";
        AppConfig.isApkUpdated = false;
        AppConfig.useCallback = false;
        AppConfig.errorCode = 0;
        ErrorInfo.downloadCode = 0;
        // Clears cached engine instances so that download info from one test is not seen by the
        // next.
        HotUpdateEngine.clearInstances();
        // Port 0 lets the system choose a free port, which reload reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/config", Base64.encodeToString(CONFIG.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        serve("/garbage", "=");
        serve("/broken", Base64.encodeToString("{\"VersionList\":[".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void reloadPicksMatchingEntryAndDecides() throws Exception {
        VersionManager manager = reload("/config");
        assertEquals(2, UpdateController.getInstance().getState());
        assertEquals("4.1.0", manager.serverConfig.newVersion);
        // AvoidSo a.so;b.so is expected to split on the semicolon into two names.
        assertEquals(2, manager.avoidSoList.size());
        assertEquals("http://back/", AppConfig.backUrl);
        // Against local 4.0.8, the entry's patch 4.0.9, hot apk 4.0.9 and new version 4.1.0 are
        // all higher, and every update check is expected to be true.
        assertTrue(manager.needsPatchUpdate());
        assertTrue(manager.isApkVersionOutdated());
        assertTrue(manager.needsFullUpdate());
        assertEquals(-1, manager.compareUnityVersion());
        // The zip path is expected to be resUrl with unityNecessaryRes.zip appended.
        assertEquals("http://cdn/unityNecessaryRes.zip", manager.serverConfig.unityNecessaryResPath);
        manager.reportVersionCheck();
        // Download info is expected to be resUrl plus newApk, then #, then newVersion 4.1.0.
        assertEquals("http://cdn/game.apk#4.1.0", HotUpdateEngine.getInstance(Updater.class).getDownloadInfo());
    }

    @Test
    public void defaultEntryAtOrBelowLocalNeedsNoUpdate() throws Exception {
        AppConfig.apkVersion = "5.0.0";
        VersionManager manager = reload("/config");
        assertEquals("1.0", manager.serverConfig.newVersion);
        // The default entry's 1.0 values are all below 5.0.0, so no update is expected and the
        // unity comparison should be 0.
        assertFalse(manager.needsPatchUpdate());
        assertFalse(manager.isApkVersionOutdated());
        assertFalse(manager.needsFullUpdate());
        assertEquals(0, manager.compareUnityVersion());
    }

    @Test
    public void brokenConfigOrMissingPathFails() throws Exception {
        reload("/broken");
        assertEquals(3, UpdateController.getInstance().getState());
        // Truncated JSON counts as a parse failure, with code 1002.
        assertEquals(ErrorCode.Versoin_Parse_Failed, AppConfig.errorCode);
        reload("/garbage");
        assertEquals(3, UpdateController.getInstance().getState());
        // A path with no handler gives HTTP 404 and the download failure code 1001.
        reload("/missing");
        assertEquals(3, UpdateController.getInstance().getState());
        assertEquals(ErrorCode.Versoin_Download_Failed, AppConfig.errorCode);
        assertEquals(404, ErrorInfo.downloadCode);
        // A version file with a non-numeric unzipcount must not stop a later valid check from
        // reaching state 2.
        FileUtils.writeString("{\"unzipcount\":\"x\"}", new File(CommonUtils.getVersionDir(context), "VersionFile.json"));
        reload("/config");
        assertEquals(2, UpdateController.getInstance().getState());
    }

    @Test
    public void localVersionFilesAreWrittenResetAndRead() {
        LocalVersionManager local = new LocalVersionManager(context);
        // Constructing the manager alone is expected to create WBVersion.txt in the cache
        // directory.
        assertTrue(new File(CommonUtils.getCacheDirPath(context), "WBVersion.txt").exists());
        assertFalse(local.dexInfo.hasNewVersion());
        String old = "{\"localVersion\":\"1.0\",\"newVersion\":\"1.0\"}";
        FileUtils.writeString("{\"AssetsVersionInfo\":" + JSONObject.quote(old) + ",\"DexVersionInfo\":" + JSONObject.quote(old)
                + ",\"LibSoVersionInfo\":" + JSONObject.quote(old) + "}", new File(CommonUtils.getCacheDirPath(context), "WBVersion.txt"));
        // With all three records at 1.0, the dex local version is expected to be 4.0.8, the
        // apkVersion from setUp, and it is also expected when only the dex record exists.
        assertEquals("4.0.8", new LocalVersionManager(context).dexInfo.localVersion);
        FileUtils.writeString("{\"DexVersionInfo\":" + JSONObject.quote(old) + "}", new File(CommonUtils.getCacheDirPath(context), "WBVersion.txt"));
        assertEquals("4.0.8", new LocalVersionManager(context).assetsInfo.localVersion);

        // Without Version.txt the resource version is expected to be 4.0.8, and after one is
        // written, 3.2 is read.
        assertEquals("4.0.8", new LocalVersionConfig(context).resVersion);
        FileUtils.writeString("{\"resVersion\":\"3.2\"}", new File(CommonUtils.getVersionDir(context), "Version.txt"));
        assertEquals("3.2", new LocalVersionConfig(context).resVersion);
    }

    @Test
    public void downloadSizeCountsChangedAndNewEntries() throws Exception {
        File dir = new File(CommonUtils.getResourceDir(context));
        // Entry fields are separated by #, with the size in bytes second, so A is 4 MB and B is 1
        // MB.
        FileUtils.writeString("A#4194304#x#y#1#t1\nB#1048576#x#y#1#t1\n", new File(dir, "ResourceList.txt"));
        FileUtils.writeString("B#1048576#x#y#1#t0\n", new File(dir, "CacheList.txt"));
        new ResourceListManager(context);
        // The expected 3 MB is B's 1 MB plus C's 2 MB. A matches the local list, B's last field t1
        // differs from the cache list's t0, C is new, and D has 0 in its fifth field and is not
        // counted.
        String manifest = "A#4194304#x#y#1#t1\nB#1048576#x#y#1#t1\nC#2097152#x#y#1#t1\nD#8388608#x#y#0#t1\n";
        HotUpdateEngine.getInstance(ResourceManager.class).sizeCalculator
                .calculateSize(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
        assertEquals(3.0f, RuntimeState.downloadSize, 0.001f);
    }

    private VersionManager reload(String path) throws InterruptedException {
        UpdateController.getInstance().setState(0);
        VersionManager manager = new VersionManager(context);
        manager.reload("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Polls every 50 ms for up to about 10 seconds until the state leaves 0.
        for (int i = 0; i < 200 && UpdateController.getInstance().getState() == 0; i++) {
            Thread.sleep(50);
        }
        return manager;
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            // Each route sends its fixed body with status 200, so a failure comes only from the
            // content.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }
}
