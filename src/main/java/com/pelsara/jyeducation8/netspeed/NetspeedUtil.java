package com.pelsara.jyeducation8.netspeed;

/**
 * Where files are downloaded from: the app server's root until GetbaseurlService hears of a
 * download host, and the flag that the speed server gave with it.
 */
public class NetspeedUtil {
    /**
     * Read at each use, so a later change applies to later downloads. It must end with "/", since
     * callers append paths.
     */
    public static String downloadUrlBase = "http://api.vendor.example:8055/";
    public static int m_flag = 0;
}
