package settings;

/** Deep-link defaults: the whitelist used before the parent has saved one (no entries). */
public class DeepLinkRouter {

    public static String defaultWhiteList() {
        return "[]";
    }
}
