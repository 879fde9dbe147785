/*
 * Parses one '#'-separated resource list entry into a name, a size, a pre-update flag and a tag.
 */
package my.alvinex.common.version.manager.model;

import my.alvinex.common.util.Logger;

public class ResourceEntry {

    //fileName
    public String name = "";

    /**
     * size
     */
    public long fileSize = 0;
    /**
     * 下载更新需要更新资源
     */
    public long needPreUpdate = 0;
    /**
     * 版本tag
     */
    public String tag = "";

    public ResourceEntry(String data) {
        parse(data);
    }

    /**
     * 解析以#分隔的条目：名称#大小#...#...#是否需要预更新#tag
     */
    public void parse(String data) {
        String[] arr = data.split("#");
        // Fewer than six parts leaves every default in place. String.split drops trailing empty
        // parts, so "a#1#x#y#1#" counts as five parts and is ignored. For "a#1024#x#y#1#t", size
        // becomes 1024, needPreUpdate 1 and tag t, and parts 2 and 3 are skipped.
        if (arr.length > 5) {
            name = arr[0];
            try {
                fileSize = Long.parseLong(arr[1]);
            } catch (Exception e) {
                Logger.warn(name + ":fileSize解析异常");
            }
            try {
                needPreUpdate = Long.parseLong(arr[4]);
            } catch (Exception e) {
                Logger.warn(name + ":isNeedPreUpdate解析异常");
            }
            tag = arr[5];
        }
    }
}
