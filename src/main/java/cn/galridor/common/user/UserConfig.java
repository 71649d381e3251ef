package cn.galridor.common.user;

/**
 * The app identity that the host application registers once at start; the server calls send it
 * along with each request.
 */
public class UserConfig {
    public static String appType = "";
    public static String appName = "";
    public static String appKey = "";
    public static String appVersion = "";

    public static void init(String type, String name, String key, String version) {
        appType = type;
        appName = name;
        appKey = key;
        appVersion = version;
    }
}
