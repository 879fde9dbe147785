/*
 * Constants that are stored in AppConfig.errorCode when the version check fails.
 */
package my.alvinex.common.error;

/**
 * 更新错误码
 */
public class ErrorCode {
    public static final int Versoin_Download_Failed = 1001;
    public static final int Versoin_Parse_Failed = 1002;
}
