/*
 * Feeds the local resource manifest and the cache list into the shared SizeCalculator of the
 * ResourceManager engine. The resource list is read first and the cache list second, so for a name
 * found in both, the cache list entry is kept for the later size comparison.
 */
package my.alvinex.common.version2;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import my.alvinex.common.config.AppConfig;
import my.alvinex.common.update.manager.ResourceManager;
import my.alvinex.common.update.manager.engine.HotUpdateEngine;
import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.util.Logger;
import my.alvinex.common.version.SizeCalculator;
import my.alvinex.common.version.model.BaseVersionFile;

public class ResourceListManager extends BaseVersionFile {
    public ResourceListManager(Context c) {
        super(c, "ResourceList.txt", CommonUtils.getResourceDir(c));
    }

    //加载缓存列表文件
    private void loadCacheList() {
        try {
            File listFile = new File(CommonUtils.getResourceDir(context), "CacheList.txt");
            // A missing cache list is skipped, and a failure while opening or reading it is logged.
            if (!listFile.exists()) return;

            FileInputStream stream = new FileInputStream(listFile);
            SizeCalculator sc = HotUpdateEngine.getInstance(ResourceManager.class).sizeCalculator;
            sc.loadEntries(stream);
        } catch (Exception ex) {
            Logger.warn("文件加载失败:" + ex.getMessage());
        }
    }

    private void loadResourceList() {
        try {
            InputStream listStream = null;
            SizeCalculator sc;
            if (!file.exists()) {
                // Without a downloaded ResourceList.txt, the list bundled with the app at
                // AppConfig.resourceListPath is read instead.
                listStream = context.getClass().getResourceAsStream(AppConfig.resourceListPath);
                sc = HotUpdateEngine.getInstance(ResourceManager.class).sizeCalculator;
            } else {
                listStream = new FileInputStream(file);
                sc = HotUpdateEngine.getInstance(ResourceManager.class).sizeCalculator;
            }
            // loadEntries closes the stream itself once every line has been read.
            sc.loadEntries(listStream);
        } catch (Exception ex) {
            Logger.warn("文件加载失败:" + ex.getMessage());
        }
    }

    @Override
    public void load() {
        loadResourceList();

        loadCacheList();
    }
}
