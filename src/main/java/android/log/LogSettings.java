/*
 * Supplies the log folder path, a fixed relative name that getFolderName returns unchanged.
 */
package android.log;

/**
 * 日志设置
 */
public class LogSettings {
    private static final String FOLDER_NAME = "RayChat/log";

    /**
     * 日志文件夹,位于外部存储下
     */
    public static String getFolderName() {
        return FOLDER_NAME;
    }
}
