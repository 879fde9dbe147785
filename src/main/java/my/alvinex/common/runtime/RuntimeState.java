package my.alvinex.common.runtime;

/**
 * 运行时状态
 */
public class RuntimeState {
    // 需要下载的资源大小(MB)
    public static float downloadSize = 0;
}
