/*
 * Reads the Wi-Fi interface's hardware address as a lowercase, colon-separated hex string, turning
 * Wi-Fi on and waiting for it first if it is off; an empty string means no address could be read.
 */
package app.device;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceMac {
    private Context context;

    public DeviceMac(Context context) {
        this.context = context;
    }

    public String getMacAddress() {
        return readMacAddress();
    }

    public String readMacAddress() {
        StringBuilder builder;
        WifiManager maing = (WifiManager) this.context.getApplicationContext().getSystemService("wifi");
        try {
            if (!maing.isWifiEnabled()) {
                maing.setWifiEnabled(true);
                // Wait up to 100 x 100 ms for Wi-Fi to come up
                for (int count = 100; count > 0 && !maing.isWifiEnabled(); count--) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }
            }
            // The scan runs even if Wi-Fi never came up within the wait; only the interface named
            // wlan0, in any letter case, is looked at.
            for (NetworkInterface mi : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (mi.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macs = mi.getHardwareAddress();
                    if (macs == null) {
                        // A null hardware address ends the search and falls through to the
                        // empty-string result.
                        break;
                    }
                    builder = new StringBuilder();
                    for (byte b : macs) {
                        // With %02x a byte is formatted as unsigned, so {0x02, (byte) 0xAB} builds
                        // "02:ab:", and the trailing colon is then removed to give "02:ab".
                        builder.append(String.format("%02x:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }
                    return builder.toString();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Reached when wlan0 is absent, has no address, or any exception was thrown.
        return "";
    }
}
