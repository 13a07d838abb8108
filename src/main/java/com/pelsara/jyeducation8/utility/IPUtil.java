/*
 * Finds the device's public address by asking three services in turn. Each provider method returns
 * null on any failure or on an empty ip, which makes getInternetIP fall through to the next
 * service; the last fallback is an IPAddress with empty fields. Every request goes through get,
 * which makes blocking HttpURLConnection calls with five-second timeouts, so none of these methods
 * may run on the main thread.
 */
package com.pelsara.jyeducation8.utility;

import com.pelsara.jyeducation8.entity.IPAddress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks public IP services for the device's internet address.
 */
public class IPUtil {
    /**
     * In milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 5000;

    /**
     * The first answer of the Sohu, Taobao and 360 services; an empty address when none answers.
     */
    public static IPAddress getInternetIP() {
        IPAddress address = getInternetIPAddressSohu();
        if (address == null) {
            address = getInternetIPAddressTaobao();
        }
        if (address == null) {
            address = getInternetIPAddress360();
        }
        return address == null ? new IPAddress() : address;
    }

    /**
     * The answer is a script: var returnCitySN = {"cip": "...", "cid": "...", "cname": "..."};
     */
    public static IPAddress getInternetIPAddressSohu() {
        try {
            String body = get("http://pv.sohu.com/cityjson?ie=utf-8");
            // Cuts the JSON object out of the script text, from the first { to the last }.
            JSONObject json = new JSONObject(body.substring(body.indexOf('{'), body.lastIndexOf('}') + 1));
            // getString throws when cip is missing, and the catch turns that into null; optString
            // gives "" for a missing name.
            return address(json.getString("cip"), json.optString("cname"), "");
        } catch (Exception e) {
            Logutil.e("IPUtil sohu:" + e.toString());
            return null;
        }
    }

    /**
     * The answer: {"code": 0, "data": {"ip": "...", "region": "...", "city": "...", "isp": "..."}}
     */
    public static IPAddress getInternetIPAddressTaobao() {
        try {
            JSONObject json = new JSONObject(get("http://ip.taobao.com/outGetIpInfo?ip=myip&accessKey=alibaba-inc"));
            JSONObject data = json.getJSONObject("data");
            // Region and city are joined with no separator; only this service supplies an isp.
            return address(data.getString("ip"), data.optString("region") + data.optString("city"), data.optString("isp"));
        } catch (Exception e) {
            Logutil.e("IPUtil taobao:" + e.toString());
            return null;
        }
    }

    /**
     * The answer: {"ip": "...", "location": "..."}
     */
    public static IPAddress getInternetIPAddress360() {
        try {
            JSONObject json = new JSONObject(get("http://ip.360.cn/IPShare/info"));
            return address(json.getString("ip"), json.optString("location"), "");
        } catch (Exception e) {
            Logutil.e("IPUtil 360:" + e.toString());
            return null;
        }
    }

    private static IPAddress address(String ip, String area, String isp) {
        // An empty ip counts as no answer, so the caller tries the next service.
        if (ip.length() == 0) {
            return null;
        }
        IPAddress address = new IPAddress();
        address.ip = ip;
        address.area = area;
        address.isp = isp;
        return address;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 raises an exception, which the provider methods turn into
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            // Decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs after the body is read or after a failure, releasing the connection.
            connection.disconnect();
        }
    }
}
