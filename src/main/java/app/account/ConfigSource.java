package app.account;

/**
 * Where purchase settings such as SKUs are read from: the remote config or a deep link.
 */
interface ConfigSource {
    String getString(String key);

    Object getSource();
}
