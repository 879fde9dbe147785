package my.alvinex.common.config;

/**
 * 更新失败的详细信息
 */
public class ErrorInfo {
    // 版本文件下载失败时的HTTP状态码
    public static int downloadCode = 0;
}
