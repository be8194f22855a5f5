/*
 * Holds mutable static connection settings. baseUrl is joined from scheme, host, port and path
 * once, at class initialization, so later changes to those fields do not update it.
 */
package app.mdm.remote;

public class ServerConfig {

    public static String host = "mdm.example";

    public static String port = "9763";

    public static String scheme = "http://";

    public static String path = "/emm/api/";
    public static String baseUrl = scheme + host + ":" + port + path;
    public static String token = "";
    public static String secret = "";

    public static String username = "YOUR_USERNAME";
    public static String password = "YOUR_PASSWORD";
    public static String pin="";

    public static final Object clearPendingRequests = "clearPendingRequests";
}
