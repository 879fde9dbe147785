/*
 * Mutable process-wide update settings held as statics with no locking, so each field keeps its
 * default below until some caller assigns it.
 */
package my.alvinex.common.config;

/**
 * 更新配置，由接入的游戏设置，部分由服务器配置覆盖
 */
public class AppConfig {
    public static String apkVersion = "";
    public static String serverConfigText = "";
    public static String backUrl = "";
    public static boolean useCallback = false;
    /**
     * After a failed version check it holds an ErrorCode value such as 1002, and it is 0 until
     * then.
     */
    public static int errorCode = 0;
    public static boolean isFreshInstall = false;
    public static boolean isApkUpdated = false;
    public static int minUpdateSdk = 0;
    public static String resourceListPath = "/ResourceList.txt";
    public static String cpuAbi = "";
    public static int restartAfterUpdate = 0;
    public static int dexLimitLevel = 99999;
    public static int showUpdateWndSize = 0;
    public static int platformId = 0;
    public static int splashSpeed = 0;
    public static int updateSpeed = 0;
    public static boolean isUpdateByServer = false;
    public static int flashController = 0;
    public static boolean isOpenPush = false;
}
