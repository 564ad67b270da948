/*
 * Redirects service addresses to the evdelix.server host:port when that system property is set.
 */
package com.evdelix.union.dl_common.common;

/**
 * 联运服务地址；系统属性 evdelix.server (host:port) 设置时指向该服务
 */
public class UnionUrl {

    /**
     * Fixed when the class loads, so a later change to the property is ignored; the port part is
     * dropped.
     */
    public static String SOCKET_IP = serverHost("socket.union.example");

    /**
     * 设置了 evdelix.server 时把地址的协议与主机换成它
     */
    public static String resolve(String url) {
        String server = System.getProperty("evdelix.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The path begins at the first slash after the scheme and is kept; when there is no such
        // slash, only the server remains.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return "http://" + server + (path < 0 ? "" : url.substring(path));
    }

    private static String serverHost(String defaultHost) {
        String server = System.getProperty("evdelix.server");
        return server == null || server.isEmpty() ? defaultHost : server.split(":")[0];
    }
}
