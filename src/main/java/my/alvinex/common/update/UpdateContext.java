/*
 * Shares one LocalVersionManager across the update flow, and it must be assigned before
 * getResultCode runs or the field read throws NullPointerException.
 */
package my.alvinex.common.update;

import my.alvinex.common.util.CommonUtils;
import my.alvinex.common.version.model.UpdateVersionInfo;
import my.alvinex.common.version2.LocalVersionManager;

/**
 * 更新流程共享的状态
 */
public class UpdateContext {
    public static LocalVersionManager localVersionManager;

    /**
     * 上次更新结果：本地资源记录已达到合并后的补丁版本为1，否则0
     */
    public static int getResultCode(UpdateVersionInfo config) {
        String local = localVersionManager.assetsInfo.newVersion;
        // For example, a local 4.0.9 against a patch of 4.0.9 compares as 0 and gives 1, while a
        // local 4.0.8 compares as -1 and gives 0.
        return CommonUtils.compareVersion(local, config.patchAssestVersion) >= 0 ? 1 : 0;
    }
}
