/*
 * Reads the resource version from Version.txt in the version directory and falls back to the
 * running app version.
 */
package my.alvinex.common.version2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.version.model.BaseVersionFile;

/**
 * 本地资源版本
 */
public class LocalVersionConfig extends BaseVersionFile {
    //资源版本号
    public String resVersion;

    public LocalVersionConfig(Context c) {
        super(c, "Version.txt", CommonUtils.getVersionDir(c));

    }

    @Override
    public void load() {
        // A missing file or a missing resVersion key both give AppConfig.apkVersion. A parse error
        // is logged and leaves resVersion at its previous value, which is null before the first
        // load.
        if (!file.exists())
            resVersion = AppConfig.apkVersion;
        else {
            //若存在，开始读取
            JSONObject localJson = FileUtils.readJson(file); //读取到的定制版本文件转换为buffer,然后转为json对象
            try {
                resVersion = localJson.has("resVersion") ? localJson.getString("resVersion") : AppConfig.apkVersion;
            } catch (JSONException e) {
                Logger.error("本地配置解析失败",e);
            }
        }
    }
}
