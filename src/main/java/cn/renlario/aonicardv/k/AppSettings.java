package cn.renlario.aonicardv.k;

/**
 * Static fields shared across the process; any write is seen by every reader.
 */
public class AppSettings{
    public static String name = "";
    public static String value = "";
    public static int level = 0;
}
