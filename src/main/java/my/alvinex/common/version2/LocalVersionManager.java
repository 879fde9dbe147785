/*
 * Keeps the locally recorded versions of three update parts (assets, dex and native libraries) as
 * JSON in WBVersion.txt under the cache directory. The base constructor invokes load. If the file
 * is absent, load first creates it with defaults. It then reads each part back and resets all
 * three to the installed app version when that version is newer than any record. saveToFile always
 * writes all three parts, while saveIfValid writes only when every part reports a new version.
 */
package my.alvinex.common.version2;

import android.content.Context;

import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.version.VersionInfo;
import my.alvinex.common.version.model.BaseVersionFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存本地版本信息，读写WBVersion.txt
 */
public class LocalVersionManager extends BaseVersionFile {

    /**
     * These fields must stay without initializers: load runs inside the super constructor, and an
     * initializer would run after it and overwrite what load set.
     */
    public VersionInfo assetsInfo;
    public VersionInfo dexInfo;
    public VersionInfo libSoInfo;

    public LocalVersionManager(Context context) {
        super(context, "WBVersion.txt", CommonUtils.getCacheDirPath(context));
    }

    @Override
    public void load() {
        //本地不存在默认存储
        if (!file.exists()) {
            initVersions();
            saveToFile();
        }

        // A file just written above is read back too, so a first run goes through the same
        // parsing. A key missing from the file leaves that field null, and then all three are
        // reset below.
        JSONObject localCache = FileUtils.readJson(file);
        try {
            if (localCache.has("AssetsVersionInfo")) {
                assetsInfo = new VersionInfo(localCache.getString("AssetsVersionInfo"));
            }
            if (localCache.has("DexVersionInfo")) {
                dexInfo = new VersionInfo(localCache.getString("DexVersionInfo"));
            }
            if (localCache.has("LibSoVersionInfo")) {
                libSoInfo = new VersionInfo(localCache.getString("LibSoVersionInfo"));
            }

        } catch (JSONException e) {
            Logger.error("本地配置解析失败", e);
        }

        //应用版本高于本地记录的版本时，重置本地记录
        String appVersionName = getAppVersionName();
        // Only the in-memory records are reset here; the file keeps its old values until
        // saveToFile runs.
        if (assetsInfo == null || dexInfo == null || libSoInfo == null ||
                CommonUtils.compareVersion(appVersionName, assetsInfo.localVersion) > 0 ||
                CommonUtils.compareVersion(appVersionName, dexInfo.localVersion) > 0 ||
                CommonUtils.compareVersion(appVersionName, libSoInfo.localVersion) > 0) {
            initVersions();
        }
    }

    /**
     *  判断assets和libSo的备份是否准备好
     * @return 是否准备好
     */
    public boolean isPreUpdateReady() {
        // Dex is not checked; only assets and libSo must both have their backup flag set.
        return assetsInfo.useBackdown && libSoInfo.useBackdown;
    }

    public void saveToFile() {
        JSONObject json = new JSONObject();
        try {
            json.put("AssetsVersionInfo", assetsInfo.toJson());
            json.put("DexVersionInfo", dexInfo.toJson());
            json.put("LibSoVersionInfo", libSoInfo.toJson());
        } catch (JSONException e) {
            Logger.error("本地配置存储失败", e);
        }
        context.getExternalCacheDir();
        FileUtils.writeString(json.toString(), file);
    }

    /**
     * 资源、DLL、SO都有新版本时才保存
     */
    public void saveIfValid() {
        if (assetsInfo.hasNewVersion() && dexInfo.hasNewVersion() && libSoInfo.hasNewVersion()) {
            saveToFile();
        }
    }

    /**
     * Each part restarts with its local version set to the installed versionName, which is an
     * empty string if the package lookup fails.
     */
    public void initVersions() {
        assetsInfo = new VersionInfo();
        assetsInfo.setLocalVersion(getAppVersionName());

        dexInfo = new VersionInfo();
        dexInfo.setLocalVersion(getAppVersionName());

        libSoInfo = new VersionInfo();
        libSoInfo.setLocalVersion(getAppVersionName());

    }
}
