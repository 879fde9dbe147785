/*
 * Base for version records stored as a file. The constructor stores the context, builds the file
 * from the given directory and name, and then immediately calls the subclass's load. As a result,
 * load runs before any subclass constructor body or field initializer.
 */
package my.alvinex.common.version.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import my.alvinex.common.util.Logger;

/**
 * 文件系统实现本地配置缓存
 *
 */
public abstract class BaseVersionFile {

    private String fileName = "versionFile";

    protected Context context;

    protected File file;

    public BaseVersionFile(Context context, String fileName, String filePath) {
        this.context = context;
        this.fileName = fileName;

        file = new File(filePath, this.fileName);

        load();
    }

    public String getAppVersionName() {
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // 按应用包名获取包信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("应用内置版本号获取失败", e);
            // A failed package lookup yields an empty string rather than null.
            return "";
        }
    }

    public abstract void load();

}
