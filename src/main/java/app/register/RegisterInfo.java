/*
 * Serializable holder for a registration's MAC address and code, filled in from a decrypted
 * registration record.
 */
package app.register;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
    private String mac;
    private String code;

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Receives the first '|'-separated field of a decrypted record.
     */
    public void setReserved(String reserved) {
        // Value is not stored
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
