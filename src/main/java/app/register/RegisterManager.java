/*
 * Checks a registration code against an encrypted record that is bound to this device's Wi-Fi MAC
 * address. The record has two copies, one in app-private storage and one on external storage;
 * loading restores whichever copy is missing, then decrypts the record and splits it into code and
 * MAC. verifyCode passes only when the live MAC is non-empty and both it and the code match the
 * record.
 */
package app.register;

import android.content.Context;
import android.os.Environment;

import app.device.AesCrypto;
import app.device.DeviceMac;
import app.storage.FileStore;

import java.io.File;

public class RegisterManager {
    /**
     * Root of the external copy: the external storage directory plus /simu/d.
     */
    private static final String baseDir = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/simu/d").toString();
    private static final String sysDataDir = new StringBuilder(String.valueOf(baseDir)).append("/sys_data").toString();
    private static final String info1Path = new StringBuilder(String.valueOf(baseDir)).append("/sys_data/Info1.bin").toString();
    private static final String info2Path = new StringBuilder(String.valueOf(baseDir)).append("/sys_data/Info2.bin").toString();
    private static final String regCodePath = new StringBuilder(String.valueOf(baseDir)).append("/sys_data/regCode.bin").toString();
    private String dir;
    private String fileName;
    private FileStore fileStore;
    private String key;
    private DeviceMac deviceMac;

    public RegisterManager(Context context) {
        this.dir = baseDir;
        this.fileName = "registerInfo.bin";

        // The key goes through AesCrypto.toBytes, so its length in chars fixes the AES key size.
        setKey("REPLACE_WITH_KEY");
        this.fileStore = new FileStore(context);
        this.deviceMac = new DeviceMac(context);
    }

    private String getRegisterInfoPath() {
        ensureDir(this.dir);
        return new StringBuilder(String.valueOf(this.dir)).append("/").append(this.fileName).toString();
    }

    private void ensureDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public String getMacAddress() {
        return this.deviceMac.getMacAddress();
    }

    public boolean verifyCode(String code) {
        String currentMac = this.deviceMac.getMacAddress();
        // Without a readable MAC the code can never be confirmed; code must be non-null, or equals
        // throws NullPointerException.
        if (currentMac.length() == 0) {
            return false;
        }
        RegisterInfo info = loadRegisterInfo();
        if (info != null && currentMac.equals(info.getMac()) && code.equals(info.getCode())) {
            return true;
        }
        return false;
    }

    public RegisterInfo loadRegisterInfo() {
        RegisterInfo info = null;
        try {
            // The private copy is tried first; if it is missing, the external copy is read and
            // copied into private storage, and if only the private one exists, it is written out
            // externally.
            byte[] encrypted = this.fileStore.readPrivate(this.fileName);
            if (encrypted == null) {
                encrypted = this.fileStore.readFile(getRegisterInfoPath());
                if (encrypted == null) {
                    return null;
                }
                this.fileStore.writePrivate(this.fileName, encrypted);
            } else if (this.fileStore.readFile(getRegisterInfoPath()) == null) {
                this.fileStore.writeFile(getRegisterInfoPath(), encrypted);
            }
            byte[] plain = AesCrypto.decrypt(key, encrypted);
            // split takes a regex, so the pipe is escaped; trailing empty fields are dropped, so
            // "r|c|" gives only two parts and parts[2] throws, leaving info with a code but no
            // MAC.
            String[] parts = new String(plain, "UTF-8").split("\\|");
            info = new RegisterInfo();
            info.setReserved(parts[0]);
            info.setCode(parts[1]);
            info.setMac(parts[2]);
        } catch (Exception e) {
            // info stays null unless the failure came after it was created.
            e.printStackTrace();
        }
        return info;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
