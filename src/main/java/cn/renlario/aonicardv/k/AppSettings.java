/*
 * Shared static stream URL and file server address and port, initially blank.
 */
package cn.renlario.aonicardv.k;

public class AppSettings{
    public static String rtspUrl = "";
    public static String fileServerUrl = "";
    public static int fileServerPort = 0;
}
