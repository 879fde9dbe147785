/*
 * Keeps the saved update state in VersionFile.json and matches it against a server configuration
 * fetched over the network. loadConfig reads or rebuilds the local state and resets it when the
 * app version rose. It then creates the LocalVersionManager and starts download. On success,
 * parseServerConfig picks the VersionList entry for the app version, merges local data into
 * serverConfig and sets controller state 2; failures set state 3. The needs and compare queries
 * read both configs, so they depend on a successful parse.
 */
package my.alvinex.common.version2;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.config.ErrorInfo;
import my.alvinex.common.error.ErrorCode;
import my.alvinex.common.runtime.TaskManager;
import my.alvinex.common.text.TextUtils2;
import my.alvinex.common.update.UpdateContext;
import my.alvinex.common.update.UpdateController;
import my.alvinex.common.update.manager.Updater;
import my.alvinex.common.update.manager.engine.HotUpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.util.net.DownloadListener;
import my.alvinex.common.util.net.DownloadTask;
import my.alvinex.common.util.net.ThreadRunner;
import my.alvinex.common.version.model.BaseVersionFile;
import my.alvinex.common.version.model.UpdateVersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager extends BaseVersionFile {
    /**
     * Set only by reload; when it is null, download releases the task manager instead of fetching.
     */
    String serverUrl;
    public UpdateVersionInfo localConfig;
    public UpdateVersionInfo serverConfig;

    //上次更新结果
    public int resultCode = 0;

    public VersionManager(Context c) {
        super(c, "VersionFile.json", CommonUtils.getVersionDir(c));
    }

    /**
     * Deletes the saved version file, both resource lists and the whole version directory, then
     * saves a fresh localConfig whose apk and patch versions are the running app version and whose
     * Unity resource version is "0".
     */
    private void clearLocalFiles() {
        File versionFile = new File(CommonUtils.getResourceDir(context), "VersionFile.json");
        if (versionFile.exists()) FileUtils.delete(versionFile, true);

        File resourceList = new File(CommonUtils.getResourceDir(context), "ResourceList.txt");
        if (resourceList.exists()) FileUtils.delete(resourceList, true);

        File cacheList = new File(CommonUtils.getResourceDir(context), "CacheList.txt");
        if (cacheList.exists()) FileUtils.delete(cacheList, true);

        File versionDir = new File(CommonUtils.getVersionDir(context));
        if (versionDir.exists()) FileUtils.delete(versionDir, true);

        localConfig = new UpdateVersionInfo();
        localConfig.apkVersion = AppConfig.apkVersion;
        localConfig.patchAssestVersion = AppConfig.apkVersion;
        localConfig.unityNecessaryResVersion = "0";

        saveLocalConfig();
    }

    /**
     * Filled from the server's AvoidSo field; each parse appends, and nothing here removes
     * entries.
     */
    public ArrayList<String> avoidSoList = new ArrayList<String>();

    /**
     * Indexes the list by each item's version field, a later duplicate replacing an earlier one.
     * It then tries the full app version, its short form and the key default, in that order, and
     * returns null when none matches.
     */
    public JSONObject matchVersion(String apkVersion, JSONArray versionList) throws JSONException {
        if (versionList == null) return null;

        HashMap<String, String> versionsByName = new HashMap<String, String>();

        for (int i = 0; i < versionList.length(); i++) {
            JSONObject item = versionList.getJSONObject(i);
            versionsByName.put(item.getString("version"), item.toString());
        }

        JSONObject obj = null;
        String shortVersion = CommonUtils.getShortVersion(apkVersion);
        if (versionsByName.containsKey(apkVersion)) {//首先匹配完整版本号
            obj = new JSONObject(versionsByName.get(apkVersion));
        } else if (versionsByName.containsKey(shortVersion)) { //其次匹配简短版本号
            obj = new JSONObject(versionsByName.get(shortVersion));
        } else if (versionsByName.containsKey("default")) {//最后使用默认配置
            obj = new JSONObject(versionsByName.get("default"));
        } else {
            Log.e("错误", "未找到对应配置信息");
        }

        return obj;
    }

    /**
     * Does nothing; loading is done by loadConfig, which also starts the server download.
     */
    @Override
    public void load() {
    }

    /**
     * The whole stream is decoded with TextUtils2.decode and kept in AppConfig.serverConfigText
     * before JSON parsing. AvoidSo and BackUrl are optional and ignored when empty, but a missing
     * VersionList throws JSONException and takes the failure path.
     */
    public void parseServerConfig(InputStream input) {
        //读取到的文件内容转为json对象
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String stringVersion = FileUtils.readAll(reader);
            AppConfig.serverConfigText = TextUtils2.decode(stringVersion);
            try {
                try {
                    JSONObject json = new JSONObject(AppConfig.serverConfigText);
                    if (json.has("AvoidSo")) {
                        String str = json.getString("AvoidSo");
                        if (!str.isEmpty()) {
                            parseAvoidSo(str);
                        }
                    }

                    if (json.has("BackUrl")) {
                        String str = json.getString("BackUrl");
                        if (!str.isEmpty()) {
                            AppConfig.backUrl = str;
                        }
                    }

                    JSONArray versionList = json.getJSONArray("VersionList");
                    //取到实时的配置列表同步到配置中去
                    JSONObject versionJson = this.matchVersion(AppConfig.apkVersion, versionList);
                    serverConfig = new UpdateVersionInfo(versionJson);

                    /* 记录上次更新最后一次结果 */
                    serverConfig.mergeWith(localConfig);
                    resultCode = UpdateContext.getResultCode(serverConfig);

                    // State 2 is set only on this success path; the JSON failure path below sets
                    // 3.
                    UpdateController.getInstance().setState(2);
                } catch (JSONException e) {
                    Logger.error("服务器配置文件加载错误,请检查配置文件格式与内容", e);
                    // Without callbacks the error is kept in AppConfig.errorCode; with them it is
                    // reported as 1002 instead.
                    if (!AppConfig.useCallback) {
                        AppConfig.errorCode = ErrorCode.Versoin_Parse_Failed;
                    } else {
                        CommonUtils.reportError(ErrorCode.Versoin_Parse_Failed, null);
                    }

                    //更新状态为失败
                    UpdateController.getInstance().setState(3);
                }
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.error("加载服务器配置文件，关闭缓冲区异常", e);
                }
                try {
                    input.close();
                } catch (IOException e) {
                    Logger.error("加载服务器配置文件，关闭输入流常", e);
                }
            }
        } catch (Exception e) {
            Logger.error("加载服务器配置文件异常", e);
            //更新状态为失败
            UpdateController.getInstance().setState(3);
        }
    }

    void parseAvoidSo(String str) {
        if (str == null || str.isEmpty()) return;

        // Splits on semicolons: "a.so;b.so" adds two entries, and split drops trailing empty
        // pieces.
        String[] soNames = str.split("\\;");
        if (soNames == null) return;

        for (int i = 0; i < soNames.length; i++) {
            avoidSoList.add(soNames[i]);
        }
    }


    void download(String url) {
        if (url == null) {
            /* 防止更新线程被永久阻塞 */
            TaskManager.getInstance().release();
            return;
        }
        Thread task = new DownloadTask(url, new DownloadListener() {
            @Override
            public void onFailure(int code) {
                // errorCode is set in both modes. The numeric code goes either to
                // ErrorInfo.downloadCode or to reportError offset by 1001000, so code 404 is
                // reported as 1001404.
                AppConfig.errorCode = ErrorCode.Versoin_Download_Failed;
                if (!AppConfig.useCallback) {
                    ErrorInfo.downloadCode = code;
                } else {
                    CommonUtils.reportError(1001000 + code, null);
                }

                //更新状态为失败
                UpdateController.getInstance().setState(3);
            }

            @Override
            public void onSuccess(InputStream input) {
                parseServerConfig(input);
            }

            @Override
            public void onError(Exception e) {
                AppConfig.errorCode = ErrorCode.Versoin_Download_Failed;

                Logger.info("Versoin_Download_Failed   " + e.getMessage());

                int code = 0;
                // Socket, unknown-host and protocol errors are reported as 1003 and anything else
                // as 1001, whatever the callback mode.
                if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof ProtocolException) {
                    code = 1003;
                } else {
                    code = ErrorCode.Versoin_Download_Failed;
                }
                CommonUtils.reportError(code, null);

                //更新状态为失败
                UpdateController.getInstance().setState(3);
            }
        });
        ThreadRunner.add(task);
        task.start();
    }

    public void loadConfig() {
        // An existing file is read into localConfig, and one that fails to convert resets the local
        // files; otherwise the install is treated as fresh and the local files are rebuilt.
        if (file.exists()) {
            JSONObject localJson = FileUtils.readJson(file); //读取到的定制版本文件转换为buffer,然后转为json对象

            try {
                localConfig = new UpdateVersionInfo(localJson);
            } catch (JSONException e) {
                Logger.error(file.getAbsolutePath() + "转换json异常", e);
                reset();
            }

            /* 如果热更的配置中，内置版本低于原始版本号，则不做改变 */
            String builtinVersion = CommonUtils.getBuiltinVersion(context);
            // When the result is 1, the built-in version replaces the saved patch version in
            // memory only; it is not saved here.
            if (CommonUtils.compareVersion(builtinVersion, localConfig.patchAssestVersion) == 1) {
                localConfig.patchAssestVersion = builtinVersion;

            }

        } else {

            markFreshInstall();//标记为全新安装
        }

        checkAppVersionChanged();

        /* 请求服务器版本文件 */
        UpdateContext.localVersionManager = new LocalVersionManager(context);

        // Started last so that parseServerConfig finds localConfig loaded and needsFullUpdate
        // finds UpdateContext.localVersionManager set.
        download(serverUrl);
    }

    //重新加载
    public void reload(String url) {
        // Stores the URL for reloadLast, then reloads local state and fetches the server
        // configuration again.
        serverUrl = url;
        loadConfig();
    }

    public void reloadLast() {
        reload(serverUrl);
    }

    //重置本地内容
    public void reset() {
        clearLocalFiles();
    }

    //标记为全新安装
    public void markFreshInstall() {
        AppConfig.isFreshInstall = true;
        reset();
    }

    public void checkAppVersionChanged() {
        // A result of 1 marks the app as updated and resets. reset saves the current app version,
        // so the next check no longer returns 1.
        if (CommonUtils.compareVersion(AppConfig.apkVersion, localConfig.apkVersion) == 1) {  /* 本地版本号比原始版本号高 */
            AppConfig.isApkUpdated = true;
            reset(); /* APK更新了，将本地版本处理为默认版本 */
        }
    }

    public boolean needsPatchUpdate() {
        // True only when the server patch version is ahead (-1) and either the app was updated or
        // the original package is not yet unzipped.
        int versionPatch = CommonUtils.compareVersion(localConfig.patchAssestVersion, serverConfig.patchAssestVersion);
        return versionPatch == -1 && (AppConfig.isApkUpdated || !localConfig.isOriginalAPKUnziped);
    }

    public boolean isApkVersionOutdated() {
        return CommonUtils.compareVersion(CommonUtils.getShortVersion(AppConfig.apkVersion), serverConfig.newVersion) == -1;
    }

    //判断是否需要开启大更新升级
    public boolean needsFullUpdate() {
        String shortApkVersion = AppConfig.apkVersion;
        String[] split = shortApkVersion.split("\\.");
        if (split.length > 3) {
            shortApkVersion = split[0] + "." + split[1] + "." + split[2];
        }
        // The dex check also needs the device SDK to be at least AppConfig.minUpdateSdk and the
        // server to enable Android updates. Either this check or the hot version check alone makes
        // the method return true.
        boolean isNeedMajorUpdate = CommonUtils.compareVersion(UpdateContext.localVersionManager.dexInfo.localVersion, serverConfig.dexVersion) == -1 && Build.VERSION.SDK_INT >= AppConfig.minUpdateSdk && serverConfig.openAndroidUpdate;
        boolean isHotApkOutdated = CommonUtils.compareVersion(shortApkVersion, serverConfig.hotapkVersion) == -1;
        return isHotApkOutdated || isNeedMajorUpdate;
    }

    public int compareUnityVersion() {
        // Returns the raw compareVersion result and leaves its meaning to callers.
        return CommonUtils.compareVersion(localConfig.unityNecessaryResVersion, serverConfig.unityNecessaryResVersion);
    }

    public void reportVersionCheck() {
        // Joins the base URL and package path, then appends the version after '#'; B, P and V give
        // "BP#V".
        String downloadUrl = serverConfig.baseUrl + serverConfig.newApkUrl + "#" + serverConfig.newVersion;
        HotUpdateEngine.getInstance(Updater.class).setDownloadInfo(downloadUrl);
    }

    public void reportDownloadEvent() {
        String downloadUrl = serverConfig.hotAPKUrl + "#" + serverConfig.hotapkVersion;
        HotUpdateEngine.getInstance(Updater.class).setDownloadInfo(downloadUrl);
    }

    public void saveLocalConfig() {
        JSONObject json = new JSONObject();
        try {
            // Stores the running app version, not localConfig.apkVersion; checkAppVersionChanged
            // compares against this value on the next load.
            json.put("apkVersion", AppConfig.apkVersion);
            json.put("patchAssest_version", localConfig.patchAssestVersion);
            json.put("unityNecessaryResVersion", localConfig.unityNecessaryResVersion);
            json.put("unzipcount", localConfig.unzipCount);
            json.put("isOriginalAPKUnziped", localConfig.isOriginalAPKUnziped);
        } catch (JSONException e) {
            // If a put fails, the fields added before it are still written below.
            Logger.error("本地资源版本配置存储失败", e);
        }
        FileUtils.writeString(json.toString(), file); //重写到原来的文件中
    }
}
