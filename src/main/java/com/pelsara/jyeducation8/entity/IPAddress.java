package com.pelsara.jyeducation8.entity;

/**
 * The device's public address as an IP service tells it.
 */
public class IPAddress {
    /**
     * Starting empty, toString2 never prints "null"; with nothing known it gives "||".
     */
    public String ip = "";
    public String area = "";
    public String isp = "";

    /**
     * The form kept with a user and posted to the server, e.g. "1.2.3.4|北京|联通".
     */
    public String toString2() {
        return ip + "|" + area + "|" + isp;
    }
}
