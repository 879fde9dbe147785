/*
 * Runs the library end to end under Robolectric, taking inputs from the file named by system
 * property example.file or from the bundled example.properties, and prints what it computed. A
 * local HTTP server serves a Base64 version config, and the code reloads against that path and
 * then against one with no handler. It then writes resource lists, sizes a manifest, performs a
 * handshake with fresh RSA keys and builds an activation request. The handshake must set SdkConfig
 * before the request is built, and both list files exist before ResourceListManager is created.
 */
package example;

import android.content.Context;
import android.util.Base64;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.api.request.ActivePackageRequest;
import com.dorvolin.release.api.response.SimpleResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

import javax.crypto.Cipher;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.ErrorInfo;
import my.alvinex.common.runtime.RuntimeState;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.ResourceManager;
import my.alvinex.common.update.manager.Updater;
import my.alvinex.common.update.manager.engine.HotUpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.version2.ResourceListManager;
import my.alvinex.common.version2.VersionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the embedding game's part and prints what the library computed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Properties in = new Properties();
        String file = System.getProperty("example.file");
        // Falls back to the bundled resource when no file is named; if that resource is missing,
        // the stream is null and load throws.
        try (InputStream stream = file == null ? Example.class.getResourceAsStream("/example.properties") : new FileInputStream(file)) {
            in.load(stream);
        }
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.apkVersion = in.getProperty("apkVersion");

        // Port 0 lets the system choose a free port, which is read back below to form the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Base64.DEFAULT wraps lines and appends a newline, which TextUtils2.decode's trim and
        // Base64 decoding accept.
        byte[] config = Base64.encode(in.getProperty("config").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        server.createContext(in.getProperty("path"), exchange -> {
            // The length is known up front, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        VersionManager manager = reload(context, base + in.getProperty("path"));
        System.out.println("state " + UpdateController.getInstance().getState());
        // Decisions are printed only when a server config was loaded.
        if (manager.serverConfig != null) {
            System.out.println("server newVersion " + manager.serverConfig.newVersion + ", patch " + manager.serverConfig.patchAssestVersion
                    + ", hotapk " + manager.serverConfig.hotapkVersion + ", dex " + manager.serverConfig.dexVersion);
            System.out.println("needsPatchUpdate " + manager.needsPatchUpdate() + ", isApkVersionOutdated " + manager.isApkVersionOutdated()
                    + ", needsFullUpdate " + manager.needsFullUpdate() + ", compareUnityVersion " + manager.compareUnityVersion());
            manager.reportVersionCheck();
            System.out.println("Updater download info " + HotUpdateEngine.getInstance(Updater.class).getDownloadInfo());
        }
        // No handler is registered for this path, so the server answers 404. The state, error code
        // and HTTP code of a failed download are then printed.
        reload(context, base + in.getProperty("missingPath"));
        System.out.println("missing path: state " + UpdateController.getInstance().getState()
                + ", error code " + AppConfig.errorCode + ", HTTP " + ErrorInfo.downloadCode);
        server.stop(0);

        File dir = new File(CommonUtils.getResourceDir(context));
        // Turns any literal backslash-n pair left in the property value into a real line break,
        // giving one entry per line.
        FileUtils.writeString(in.getProperty("resourceList").replace("\\n", "\n"), new File(dir, "ResourceList.txt"));
        FileUtils.writeString(in.getProperty("cacheList").replace("\\n", "\n"), new File(dir, "CacheList.txt"));
        new ResourceListManager(context);
        byte[] manifest = in.getProperty("manifest").replace("\\n", "\n").getBytes(StandardCharsets.UTF_8);
        // The manifest is sized from memory, and the result is read from RuntimeState.downloadSize
        // in megabytes.
        HotUpdateEngine.getInstance(ResourceManager.class).sizeCalculator.calculateSize(new ByteArrayInputStream(manifest));
        System.out.println("download size " + RuntimeState.downloadSize + " MB");

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair sdkKeys = generator.generateKeyPair();
        KeyPair serverKeys = generator.generateKeyPair();
        // The SDK public key becomes the handshake key, so the secrets encrypted below with the
        // matching private key can be read.
        SdkConfig.handshakeKey = Base64.encodeToString(sdkKeys.getPublic().getEncoded(), Base64.NO_WRAP);
        JSONObject secrets = new JSONObject().put("ai", "app1").put("ck", "check1")
                .put("ak", Base64.encodeToString(serverKeys.getPublic().getEncoded(), Base64.NO_WRAP));
        // The handshake response is built only for its effect on SdkConfig, which must happen
        // before the activation request is built.
        new SimpleResponse(response(encrypt(sdkKeys.getPrivate(), secrets.toString())));
        ActivePackageRequest request = new ActivePackageRequest(context);
        System.out.println("activation URL " + request.buildUrl());
        System.out.println("activation body " + request.buildRequestBody());
        // The data is encrypted with the server private key, whose public half the handshake
        // stored as the access key.
        SimpleResponse later = new SimpleResponse(response(encrypt(serverKeys.getPrivate(), "{\"user_id\":\"42\"}")));
        System.out.println("response data " + later.getData());
    }

    private static VersionManager reload(Context context, String url) throws InterruptedException {
        UpdateController.getInstance().setState(0);
        VersionManager manager = new VersionManager(context);
        manager.reload(url);
        // Polls every 50 ms for up to 200 rounds, about 10 seconds, until the state leaves 0; on
        // timeout the manager is returned anyway.
        for (int i = 0; i < 200 && UpdateController.getInstance().getState() == 0; i++) {
            Thread.sleep(50);
        }
        return manager;
    }

    private static String response(String data) throws Exception {
        // Builds an envelope with ret true and the data string; unlike the one in
        // ReportRequestTest, it has no code field.
        return new JSONObject().put("ret", true).put("data", data).toString();
    }

    // The server's side of the handshake: PKCS#1 with its private key, in 245-byte blocks.
    private static String encrypt(Key key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 245 bytes per block is the PKCS#1 limit for a 2048-bit key, which is 256 minus 11 bytes
        // of padding.
        for (int i = 0; i < in.length; i += 245) {
            out.write(cipher.doFinal(in, i, Math.min(245, in.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
