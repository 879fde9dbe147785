/*
 * Estimates how much resource data an update must fetch by comparing two manifest streams line by
 * line. loadEntries fills cachedEntries with the counted entries already held locally.
 * calculateSize then walks the new manifest and sums the sizes of counted entries that are missing
 * locally or carry a different tag. It converts that sum, stores it in totalSize, publishes it to
 * RuntimeState.downloadSize and finally empties the cached map.
 */
package my.alvinex.common.version;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import my.alvinex.common.runtime.RuntimeState;
import my.alvinex.common.util.Logger;
import my.alvinex.common.util.file.FileUtils;
import my.alvinex.common.version.manager.model.ResourceEntry;

public class SizeCalculator {
    /**
     * Keyed by entry name, so a later entry with the same name replaces an earlier one.
     */
    Map<String, ResourceEntry> cachedEntries = new HashMap<String, ResourceEntry>();//存放缓存系统中的文件
    public float totalSize = 0;
    /**
     * Sum of the raw fileSize of every counted entry, whether cached or not; nothing here resets
     * it, so it accumulates over repeated calculateSize calls.
     */
    public long totalBytes = 0;

    /**
     * Created afresh for each line and filled by parse, so a line that fails to parse keeps the
     * defaults and is not counted.
     */
    ResourceEntry currentEntry = null;

    /* 判断本地项是否在计算之内 */
    private boolean isCounted(ResourceEntry entry) {
        // A null entry or empty name is never counted. needPreUpdate below zero lets the name
        // decide through the listed substrings, 1 forces counting, and 0 or any value above 1
        // excludes the entry.
        if (entry != null && !entry.name.isEmpty()) {
            long needPreUpdate = entry.needPreUpdate;
            if (needPreUpdate < 0) {
                return entry.name.contains("ScaleMap") || entry.name.contains("byte") || entry.name.contains("Android/") || entry.name.contains("iOS/") || entry.name.contains("SceneRes") || entry.name.contains("ResourceRes");
            } else if (needPreUpdate == 1) {
                return true;
            }
        }

        return false;
    }

    /* 读取流中的条目添加到映射表 */
    public void loadEntries(InputStream inputStream) {

        try {
            InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                try {
                    // A line that fails to build a ResourceEntry is skipped without any log.
                    ResourceEntry entry = new ResourceEntry(line);
                    if (isCounted(entry)) {
                        cachedEntries.put(entry.name, entry);
                    }
                } catch (Exception ex) {
                }
            }
            inputStream.close();
        } catch (Exception ex) {
        }

    }

    /* 计算流中各条目的大小 */
    public void calculateSize(InputStream inputStream) {
        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        long total = 0;
        try {
            while ((line = bufReader.readLine()) != null) {
                currentEntry = new ResourceEntry("");
                try {
                    currentEntry.parse(line);
                } catch (Exception e) {
                }

                if (isCounted(currentEntry)) {
                    if (cachedEntries.containsKey(currentEntry.name)) {
                        ResourceEntry cachedEntry = cachedEntries.get(currentEntry.name);
                        // Example: a 100-byte entry cached with the same tag adds 100 to
                        // totalBytes only; with a different tag, or when absent from the cache, it
                        // adds 100 to both totals.
                        if (!cachedEntry.tag.equals(currentEntry.tag)) {//同名不同Tag
                            total += currentEntry.fileSize;
                        }
                        totalBytes += currentEntry.fileSize;
                    } else {
                        total += currentEntry.fileSize;
                        totalBytes += currentEntry.fileSize;
                    }
                }
            }


            // Only total, the bytes that actually need fetching, feeds the converted size.
            totalSize = FileUtils.convertSize(total);
            RuntimeState.downloadSize = totalSize;
            inputStream.close();
            // Because the map is cleared here, a second call without a new loadEntries treats
            // every counted entry as new.
            if (cachedEntries != null) cachedEntries.clear();
        } catch (Exception ex) {
            Logger.warn("E:" + ex.getMessage());
        }
    }
}
