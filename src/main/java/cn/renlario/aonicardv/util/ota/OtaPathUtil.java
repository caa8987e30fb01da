/*
 * Parses the recorder's network addresses with android.net.Uri and string checks, returning null,
 * or port 80, for empty input.
 */
package cn.renlario.aonicardv.util.ota;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 记录仪网络地址工具：IP 网段与 ota_path（http://host:port/path）的解析
 */
public class OtaPathUtil {

    /**
     * 返回 IPv4 地址的网段前缀 "a.b.c."（记录仪网关为前缀 + "1"）；
     * 不是有效地址（如未连接 Wi-Fi 时的 0.0.0.0）时返回 null。
     */
    public static String getIpPrefix(String ip) {
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            return null;
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        for (String part : parts) {
            if (!TextUtils.isDigitsOnly(part) || part.isEmpty() || Integer.parseInt(part) > 255) {
                return null;
            }
        }
        return ip.substring(0, ip.lastIndexOf('.') + 1);
    }

    public static String getHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }

    // 未指定端口时为 80
    public static int getPort(String url) {
        int port = TextUtils.isEmpty(url) ? -1 : Uri.parse(url).getPort();
        return port == -1 ? 80 : port;
    }

    // 路径连同查询参数
    public static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return uri.getEncodedQuery() == null ? path : path + "?" + uri.getEncodedQuery();
    }
}
