/*
 * Turns the server's version JSON into download targets for one update check. The constructor
 * first parses version strings and then builds each download URL from resUrl, a path and
 * cdnVersion. Next it copies app-wide settings into static AppConfig fields and reads the unzip
 * count. parseVersions must stay ahead of parseUrls because the URLs append cdnVersion. mergeWith
 * later reconciles the patch and dm asset versions against the locally recorded assets version and
 * chooses between the unity-necessary and ungrp packages, at most once per instance.
 */
package my.alvinex.common.version.model;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.update.UpdateContext;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionInfo {

    /**
     * 新版本号
     */
    public String newVersion = "";

    //cdn地址
    public String baseUrl = "";

    //新版安装包
    public String newApkUrl = "";
    //安装包版本
    public String apkVersion = "";
    public String resVersion = "";

    //主包热更
    public String hotapkVersion = "";
    public String hotAPKUrl = "";

    /**
     * Stays 0 unless unzipcount is present and non-empty.
     */
    public int unzipCount = 0;

    /**
     * 服务器约定的cdn版本号，用于远程的文件的版本控制，带在地址后面
     */
    public String cdnVersion = "";

    public boolean isOriginalAPKUnziped = false;//是否需要进行跟随apk走的资源文件解压操作

    //显示更新弹窗
    public boolean showUpdateTip = false;

    public boolean apkAssets = false;//是否需要进行替换新assets替换任务

    public boolean isIl2Cpp = false;

    //主包动态库，分CPU架构
    public String libVersion = "";
    public String libSoUrl = "";

    //资源补丁
    public String patchAssestVersion = "";
    public String patchAssestUrl = "";

    public String dmVersion = "";
    public String dmVersionUrl = "";

    public String unityNecessaryResVersion = "";
    public String unityNecessaryResPath = "";

    public String ungrpVersion = "";
    public String ungrpUrl = "";

    /**
     * Set by mergeWith: true keeps the patch URL, while false means patchAssestUrl was switched to
     * the dm URL.
     */
    public boolean patchUseLocal = true;

    //默认服务器可以更新
    public boolean canUpdate = true;

    public String dexVersion = "";
    public String dexUrl = "";

    public boolean openAndroidUpdate = true;

    public String resListUrl = "";

    //默认文件名合集
    private String unityNecessaryResFile = "unityNecessaryRes.zip";
    private String necessaryGameResFile = "necessaryGameResName.zip";
    private String assetsFile = "assets.zip";
    private String dmFile = "dm.zip";
    private String hotDexFile = "hotdex.zip";

    private String resourceListFile = "ResourceList.txt";

    public String newApkFile = "new.apk";

    /**
     * Guard for mergeWith; once true, later merges on this object do nothing.
     */
    public boolean updateApplied = false;

    public UpdateVersionInfo() {

    }

    /**
     * Picks the native library archive from AppConfig.cpuAbi: "x86" gives hotLib_x86.zip, "arm64"
     * gives hotLib_x64.zip, and any other value gives hotLib.zip. Both libSoUrl and hotAPKUrl end
     * with this name.
     */
    private String hotLibFileName() {
        if (AppConfig.cpuAbi.equals("x86")) {
            return "hotLib_x86.zip";
        } else if (AppConfig.cpuAbi.equals("arm64")) {
            return "hotLib_x64.zip";
        }
        return "hotLib.zip";
    }

    public UpdateVersionInfo(JSONObject versionInfo) throws JSONException {

        // A null object leaves every field at its default and AppConfig untouched, and no
        // exception is thrown.
        if (null == versionInfo) {
            Logger.warn("版本信息传入为空");
            return;
        }

        parseVersions(versionInfo);

        parseUrls(versionInfo);

        applyAppSettings(versionInfo);

        parseUnzipCount(versionInfo);

    }
    /**
     * 配置文件中的app设置
     * @throws JSONException
     */
    private void applyAppSettings(JSONObject versionInfo) throws JSONException {
        //更新后是否重启
        if (versionInfo.has("restartAfterUpdate") && !versionInfo.getString("restartAfterUpdate").isEmpty()) {
            // This key and dexLimitLevel are read outside try blocks, so a non-numeric value
            // throws JSONException out of the constructor. The settings below that sit in try
            // blocks fail silently and keep their previous AppConfig value.
            AppConfig.restartAfterUpdate = versionInfo.getInt("restartAfterUpdate");
        }
        // 当前支持的最大dex等级
        if (versionInfo.has("dexLimitLevel") && !versionInfo.getString("dexLimitLevel").isEmpty()) {
            AppConfig.dexLimitLevel = versionInfo.getInt("dexLimitLevel");
        } else {
            // A missing or empty dexLimitLevel resets the static level on every parse instead of
            // keeping the previous value.
            AppConfig.dexLimitLevel = 99999;
        }
        //更新弹框的大小
        try {
            if (versionInfo.has("showUpdateWndSize") && !versionInfo.getString("showUpdateWndSize").isEmpty()) {
                AppConfig.showUpdateWndSize = versionInfo.getInt("showUpdateWndSize");
            }
        } catch (Exception e) {
        }
        try {
            if (versionInfo.has("PlatformID") && !versionInfo.getString("PlatformID").isEmpty()) {
                AppConfig.platformId = versionInfo.getInt("PlatformID");
            }
        } catch (Exception e) {
        }

        try {
            if (versionInfo.has("splashSpeed") && !versionInfo.getString("splashSpeed").isEmpty()) {
                AppConfig.splashSpeed = versionInfo.getInt("splashSpeed");
            }
        } catch (Exception e) {
        }

        try {
            if (versionInfo.has("updateSpeed") && !versionInfo.getString("updateSpeed").isEmpty()) {
                AppConfig.updateSpeed = versionInfo.getInt("updateSpeed");
            }
        } catch (Exception e) {
        }

        try {
            if (versionInfo.has("isUpdateByServer") && !versionInfo.getString("isUpdateByServer").isEmpty()) {
                AppConfig.isUpdateByServer = versionInfo.getBoolean("isUpdateByServer");
            }
        } catch (Exception e) {
        }

        try {
            if (versionInfo.has("FlashController") && !versionInfo.getString("FlashController").isEmpty()) {
                AppConfig.flashController = versionInfo.getInt("FlashController");
            }
        } catch (Exception e) {
        }

        if (versionInfo.has("isOriginalAPKUnziped")) {
            // There is no empty-string check here: getBoolean accepts only a boolean or the
            // strings true/false, and anything else throws JSONException from the constructor.
            isOriginalAPKUnziped = versionInfo.getBoolean("isOriginalAPKUnziped");
        }

        if (versionInfo.has("IsOpenAndroidUpdateTip") && !versionInfo.getString("IsOpenAndroidUpdateTip").isEmpty()) {
            // Any non-empty value other than "0" turns the tip on, e.g. "1" or "2". An absent or
            // empty key keeps the default false.
            showUpdateTip = !versionInfo.getString("IsOpenAndroidUpdateTip").equals("0");
        }
        if (versionInfo.has("isOpenAndroidUpdate") && !versionInfo.getString("isOpenAndroidUpdate").isEmpty()) {
            // Same rule as above, but the default here is true, so only "0" turns it off.
            openAndroidUpdate = !versionInfo.getString("isOpenAndroidUpdate").equals("0");
        }

        if (versionInfo.has("isOpenPush") && !versionInfo.getString("isOpenPush").isEmpty()) {
            AppConfig.isOpenPush = !versionInfo.getString("isOpenPush").equals("0");
        }

        if (versionInfo.has("IL2CPP") && !versionInfo.getString("IL2CPP").isEmpty()) {
            isIl2Cpp = !versionInfo.getString("IL2CPP").equals("0");
        }

    }

    /**
     * 解压任务总数
     * @throws JSONException
     */
    private void parseUnzipCount(JSONObject versionInfo) throws JSONException {
        if (versionInfo.has("unzipcount") && !versionInfo.getString("unzipcount").isEmpty()) {
            // A numeric string such as "3" is accepted by getInt, while a non-numeric value throws
            // JSONException out of the constructor.
            unzipCount = versionInfo.getInt("unzipcount");
        }
    }

    /**
     * 设置资源的完整路径
     *
     * @throws JSONException 解析异常
     */
    private void parseUrls(JSONObject versionInfo) throws JSONException {
        if (versionInfo.has("resUrl") && !versionInfo.getString("resUrl").isEmpty()) {
            // Without resUrl, baseUrl stays empty and each URL below is just the path plus
            // cdnVersion.
            baseUrl = versionInfo.getString("resUrl");
        }
        // 地址后都带上cdn版本号
        if (versionInfo.has("dex_url") && !versionInfo.getString("dex_url").isEmpty()) {
            // Concatenation adds no separator: baseUrl "B/", dex_url "d.zip" and cdnVersion "X"
            // give "B/d.zipX", so the server values must carry any slash or query marks
            // themselves.
            dexUrl = baseUrl + versionInfo.getString("dex_url") + cdnVersion;
        } else {
            dexUrl = baseUrl + hotDexFile + cdnVersion;
        }
        if (versionInfo.has("libSoUrl") && !versionInfo.getString("libSoUrl").isEmpty()) {
            // Here the configured value acts as a directory prefix: libSoUrl "so/" on arm64 gives
            // baseUrl + "so/hotLib_x64.zip" + cdnVersion.
            libSoUrl = baseUrl + versionInfo.getString("libSoUrl") + hotLibFileName() + cdnVersion;
        } else {
            libSoUrl = baseUrl + hotLibFileName() + cdnVersion;
        }
        if (versionInfo.has("hotAPKUrl") && !versionInfo.getString("hotAPKUrl").isEmpty()) {
            // Uses the same CPU-specific archive name as libSoUrl.
            hotAPKUrl = baseUrl + versionInfo.getString("hotAPKUrl") + hotLibFileName() + cdnVersion;
        } else {
            hotAPKUrl = baseUrl + hotLibFileName() + cdnVersion;
        }
        if (versionInfo.has("resList") && !versionInfo.getString("resList").isEmpty()) {
            resListUrl = baseUrl + versionInfo.getString("resList") + cdnVersion;
        } else {
            resListUrl = baseUrl + resourceListFile + cdnVersion;
        }
        if (versionInfo.has("unityNecessaryResPath") && !versionInfo.getString("unityNecessaryResPath").isEmpty()) {
            unityNecessaryResPath = baseUrl + versionInfo.getString("unityNecessaryResPath") + cdnVersion;
        } else {
            unityNecessaryResPath = baseUrl + unityNecessaryResFile + cdnVersion;
        }
        if (versionInfo.has("ungrp") && !versionInfo.getString("ungrp").isEmpty()) {
            ungrpUrl = baseUrl + versionInfo.getString("ungrp") + cdnVersion;
        } else {
            ungrpUrl = baseUrl + necessaryGameResFile + cdnVersion;
        }
        if (versionInfo.has("patchAssest_url") && !versionInfo.getString("patchAssest_url").isEmpty()) {
            patchAssestUrl = baseUrl + versionInfo.getString("patchAssest_url") + cdnVersion;
        } else {
            patchAssestUrl = baseUrl + assetsFile + cdnVersion;
        }
        if (versionInfo.has("dmVersion_url") && !versionInfo.getString("dmVersion_url").isEmpty()) {
            dmVersionUrl = baseUrl + versionInfo.getString("dmVersion_url") + cdnVersion;
        } else {
            dmVersionUrl = baseUrl + dmFile + cdnVersion;
        }

        if (versionInfo.has("newApk") && !versionInfo.getString("newApk").isEmpty()) {
            // Unlike the other URLs, the new APK address gets no baseUrl in front, only the
            // cdnVersion suffix.
            newApkUrl = versionInfo.getString("newApk") + cdnVersion;
        } else {
            newApkUrl = newApkFile + cdnVersion;
        }
    }

    /**
     * 解析版本号
     *
     * @throws JSONException 解析异常
     */
    private void parseVersions(JSONObject versionInfo) throws JSONException {
        if (versionInfo.has("apkVersion") && !versionInfo.getString("apkVersion").isEmpty()) {
            apkVersion = versionInfo.getString("apkVersion");
        }
        if (versionInfo.has("resVersion") && !versionInfo.getString("resVersion").isEmpty()) {
            resVersion = versionInfo.getString("resVersion");
        }
        if (versionInfo.has("newVersion") && !versionInfo.getString("newVersion").isEmpty()) {
            newVersion = versionInfo.getString("newVersion");
        }
        if (versionInfo.has("hotapk_version") && !versionInfo.getString("hotapk_version").isEmpty()) {
            hotapkVersion = versionInfo.getString("hotapk_version");
        }
        if (versionInfo.has("dex_version")) {
            // dex_version is taken even when it is an empty string, whereas the other version keys
            // keep their default on an empty value.
            dexVersion = versionInfo.getString("dex_version");
        }

        if (versionInfo.has("patchAssest_version") && !versionInfo.getString("patchAssest_version").isEmpty()) {
            patchAssestVersion = versionInfo.getString("patchAssest_version");
        }
        if (versionInfo.has("dmVersion") && !versionInfo.getString("dmVersion").isEmpty()) {
            dmVersion = versionInfo.getString("dmVersion");
        }

        if (versionInfo.has("cdnVersion") && !versionInfo.getString("cdnVersion").isEmpty()) {
            // With no cdnVersion, the suffix is empty and the URLs end at the file name.
            cdnVersion = versionInfo.getString("cdnVersion");
        }

        if (versionInfo.has("unityNecessaryResVersion") && !versionInfo.getString("unityNecessaryResVersion").isEmpty()) {

            unityNecessaryResVersion = versionInfo.getString("unityNecessaryResVersion");
        }

        if (versionInfo.has("ungv") && !versionInfo.getString("ungv").isEmpty()) {
            ungrpVersion = versionInfo.getString("ungv");
        }

        if (versionInfo.has("libVersion") && !versionInfo.getString("libVersion").isEmpty()) {
            libVersion = versionInfo.getString("libVersion");
        }

        if (versionInfo.has("patchAssest_version") && !versionInfo.getString("patchAssest_version").isEmpty()) {
            patchAssestVersion = versionInfo.getString("patchAssest_version");
        }


        if (versionInfo.has("ApkAssest") && !versionInfo.getString("ApkAssest").isEmpty()) {
            // Only the exact string "true" enables this; "True" or "1" leave it false.
            apkAssets = versionInfo.getString("ApkAssest").equals("true");
        }
    }

    /**
     * Only the local config's unityNecessaryResVersion is used here; every other value read or
     * changed belongs to this object.
     */
    public void mergeWith(UpdateVersionInfo localConfig) {
        //防止多次合并
        if (updateApplied) {
            return;
        }
        updateApplied = true;

        //比较本地assets版本与补丁版本、dm版本
        if (CommonUtils.compareVersion(UpdateContext.localVersionManager.assetsInfo.newVersion, patchAssestVersion) == -1) {
            patchUseLocal = true;
            if (CommonUtils.compareVersion(dmVersion, patchAssestVersion) == 1) {
                patchAssestVersion = dmVersion;
            }
        } else if (CommonUtils.compareVersion(UpdateContext.localVersionManager.assetsInfo.newVersion, dmVersion) == -1) {
            //本地还没有更新到这个DM版本，改用dm地址
            patchUseLocal = false;
            // Reached when the local record is not below the patch but is below dm. If it is below
            // neither, the patch fields stay as parsed.
            patchAssestVersion = dmVersion;
            patchAssestUrl = dmVersionUrl;
        }

        //ungrp版本较高时，使用ungrp的版本和地址
        if (CommonUtils.compareVersion(localConfig.unityNecessaryResVersion, ungrpVersion) == -1) {
            if (CommonUtils.compareVersion(ungrpVersion, unityNecessaryResVersion) == 1) {
                unityNecessaryResVersion = ungrpVersion;
            } else {
                return;
            }

        } else if (CommonUtils.compareVersion(ungrpVersion, unityNecessaryResVersion) == 1) {
            unityNecessaryResVersion = ungrpVersion;
        } else {
            // Neither condition held, so the unity path keeps its parsed value.
            return;
        }
        unityNecessaryResPath = ungrpUrl;
    }
}
