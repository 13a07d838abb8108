/*
 * Manages device registration against a socket server and two encrypted files on external storage.
 * The first file is a per-customer JSON record of custom, regcode, model and MAC. The second is a
 * shared registerInfo.bin holding a pipe-separated line with the MAC as its third field. register
 * sends the customer and MAC to the server, saves the record, and writes registerInfo.bin if its
 * MAC does not match. checkOffline validates the saved record against the device. checkOnline asks
 * the server and then fills in whichever local file is missing. Overloads without a model pass
 * "none", so records written and checked through them agree.
 */
package com.pelsara.reg2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import lib.core.common.util.text.FileNameCodec;

import com.pelsara.jyeducation8.security.AES;
import com.pelsara.jyeducation8.socket.ResponseEntity;
import com.pelsara.reg2.socket.SocketClient;

import app.device.AesCrypto;
import app.device.DeviceMac;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RegManage {
	/**
	 * Both the per-customer records and registerInfo.bin live in this directory on shared external
	 * storage.
	 */
	private static final String baseDir = Environment.getExternalStorageDirectory().getPath()
			+ "/simu/d/";
	private static final String registerFile = Environment.getExternalStorageDirectory().getPath()
			+ "/simu/d/registerInfo.bin";
	private Context context;

	public RegManage(Context context) {
		this.context = context;
	}

	/**
	 * 解密 registerInfo.bin，比较其中的 MAC 字段
	 */
	private static boolean checkRegFile(String s) {
		String macStr = s;
		String key = "REPLACE_WITH_KEY";

		try {
			FileInputStream fileInputStream = new FileInputStream(registerFile);
			// Reads the whole file in a single read sized by available().
			byte[] b = new byte[fileInputStream.available()];
			fileInputStream.read(b);
			fileInputStream.close();
			byte[] codeFormat = AesCrypto.toBytes(key);
			SecretKeySpec secretKeySpec = new SecretKeySpec(codeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is built exactly as in saveReg1. The key, mode and IV must stay identical
			// there and here, or files written by one cannot be read by the other.
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParamsSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamsSpec);
			byte[] result = cipher.doFinal(b);

			String regInfo = new String(result, "UTF-8");
			// split takes a regex, so the pipe is escaped. A decrypted line with fewer than three
			// fields throws at index 2, which the catch turns into false.
			String[] strArray = regInfo.split("\\|");
			String macTemp = strArray[2];
			if (macStr.equals(macTemp)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 读取并解密本地注册记录，失败时返回 null
	 */
	private static String loadRecord(long custom) {
		String str = null;

		try {
			// The file name derives from custom through FileNameCodec. It must match the path in
			// saveRecord so the same customer id maps to the same file.
			String path = baseDir + FileNameCodec.encode(String.valueOf(custom)) + ".bin";
			File mSaveFile = new File(path);
			FileInputStream finStream = new FileInputStream(mSaveFile);
			byte[] bb = new byte[(int) mSaveFile.length()];
			finStream.read(bb);
			str = AES.jdkAES_Decrypt(bb, "REPLACE_WITH_RECORD_CIPHER_KEY32");
			finStream.close();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 加密并保存本地注册记录
	 */
	private static boolean saveRecord(long custom, long regcode, String model, String mac) {
		try {
			JSONObject json = new JSONObject();
			json.put("custom", custom);
			json.put("regcode", regcode);
			json.put("model", model);
			json.put("mac", mac);
			String str = json.toString();

			String path = baseDir + FileNameCodec.encode(String.valueOf(custom)) + ".bin";
			File mSaveFile = new File(path);
			File mPsaPath = mSaveFile.getParentFile();
			// Creates baseDir when it is missing. saveReg1 relies on this, because it writes into
			// the same directory without creating it.
			if (!mPsaPath.exists()) {
				mPsaPath.mkdirs();
			}

			FileOutputStream fout = new FileOutputStream(mSaveFile);
			// Must use the same key as loadRecord.
			byte[] data = AES.jdkAES_Encrypt2(str, "REPLACE_WITH_RECORD_CIPHER_KEY32");
			fout.write(data);
			fout.close();
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return true:本地记录显示已授权 false:未授权
	 */
	public boolean checkOffline(long custom) {
		return checkOffline(custom, "none");
	}

	/**
	 * @return true:本地记录显示已授权 false:未授权
	 */
	public boolean checkOffline(long custom, String model) {
		boolean result = false;

		try {
			// This overload reads the MAC from the device. The three-argument overload instead
			// trusts the MAC passed by the caller.
			String mac = new DeviceMac(context).readMacAddress();
			String str = RegManage.loadRecord(custom);
			// A null record from loadRecord makes this constructor throw, and the catch then
			// returns false.
			JSONObject json = new JSONObject(str);

			long custom_temp = json.optLong("custom");
			String model_temp = json.optString("model");
			String mac_temp = json.optString("mac");

			// All three fields must match. For example, a record {custom:42, model:"none", mac:M}
			// passes checkOffline(42) only on a device whose MAC reads M.
			if (custom == custom_temp && model_temp.equals(model) && mac_temp.equals(mac)) {
				result = true;

				// A valid record also backfills registerInfo.bin when its MAC field does not
				// match.
				if(!checkReg1(mac)) {
					saveReg1(mac); //保存注册信息
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return true:本地记录显示已授权 false:未授权
	 */
	public boolean checkOffline(long custom, String mac, String model) {
		boolean result = false;

		try {
			String str = RegManage.loadRecord(custom);
			JSONObject json = new JSONObject(str);

			long custom_temp = json.optLong("custom");
			String model_temp = json.optString("model");
			String mac_temp = json.optString("mac");

			if (custom == custom_temp && model_temp.equals(model) && mac_temp.equals(mac)) {
				result = true;

				if(!checkReg1(mac)) {
					saveReg1(mac); //保存注册信息
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @return true:连接服务器--授权成功(或已授权) false:连接服务器--未授权
	 */
	public boolean checkOnline(long custom) {
		return checkOnline(custom, "none");
	}

	/**
	 * @return true:连接服务器--授权成功(或已授权) false:连接服务器--未授权
	 */
	public boolean checkOnline(long custom, String model) {
		String mac = new DeviceMac(context).readMacAddress();

		SocketClient.Connector.init();
		ResponseEntity entity = new ResponseEntity();

		// The server is only queried when custom fits in 0..4294967295 and the MAC and model are
		// non-empty. Otherwise the result comes from a freshly constructed ResponseEntity.
		if (custom <= 4294967295l && custom >= 0l && !TextUtils.isEmpty(mac)
				&& !TextUtils.isEmpty(model)) {
			// Builds a request such as "cmd1devcheck#custom=42#mac=M#model=none".
			String req = "cmd1devcheck" + "#custom=" + custom + "#mac=" + mac + "#model=" + model;
			entity = SocketClient.sendRequest(req);
		}

		if (entity.result) {
			// After server approval, a missing or mismatched local record is written with regcode
			// 1 so later offline checks pass.
			if(!checkOffline(custom, model)) {
				saveRecord(custom, 1l, model, mac); //checkOffline(custom, ...)未记录注册信息, 保存
			}

			if(!checkReg1(mac)) {
				saveReg1(mac); //保存注册信息
			}
		}

		return entity.result;
	}
	
	public boolean checkReg1(String mac) {
		return checkRegFile(mac);
	}

	public String getMac() {
		return new DeviceMac(context).readMacAddress();
	}
	
	/**
	 * @return true:连接服务器--授权成功(或已授权) false:连接服务器--未授权
	 */
	public boolean register(long custom, long regcode) {
		return register(custom, regcode, "none");
	}
	
	/**
	 * @return true:连接服务器--授权成功(或已授权) false:连接服务器--未授权
	 */
	public boolean register(long custom, long regcode, String model) {
		String mac = new DeviceMac(context).readMacAddress();
		SocketClient.Connector.init();
		ResponseEntity entity = SocketClient.register(custom, mac, regcode, model);

		if (entity.result) {
			// Server approval counts only if the local record is also saved. A failed save turns
			// the result false.
			entity.result = saveRecord(custom, regcode, model, mac);
			if(entity.result) {
				if(!checkReg1(mac)) {
					saveReg1(mac); //保存注册信息
				}
			}
		}

		return entity.result;
	}
	
	/**
	 * @return true:连接服务器--授权成功(或已授权) false:连接服务器--未授权
	 */
	public boolean register(long custom, long regcode, String mac, String model) {
		SocketClient.Connector.init();
		ResponseEntity entity = SocketClient.register(custom, mac, regcode, model);

		if (entity.result) {
			entity.result = saveRecord(custom, regcode, model, mac);
			if(entity.result) {
				if(!checkReg1(mac)) {
					saveReg1(mac); //保存注册信息
				}
			}
		}

		return entity.result;
	}
	
	/**
	 * Returns the whole server entity rather than a boolean. Unlike register, it never writes
	 * registerInfo.bin.
	 */
	public ResponseEntity register2(long custom, long regcode, String model) {
		String mac = new DeviceMac(context).readMacAddress();

		SocketClient.Connector.init();
		ResponseEntity entity = SocketClient.register(custom, mac, regcode, model);
		if (entity.result) {
			entity.result = saveRecord(custom, regcode, model, mac);
		}

		return entity;
	}

	/**
	 * @return 本地注册记录是否保存成功
	 */
	public boolean registerAuto(long custom, long regcode, String model) {
		String mac = new DeviceMac(context).readMacAddress();
		SocketClient.Connector.init();
		ResponseEntity entity = SocketClient.registerAuto(custom, mac, regcode, 1,
				model);

		// The record is saved whatever entity.result holds, so the server reply does not affect
		// the return value.
		entity.result = saveRecord(custom, regcode, model, mac);

		return entity.result;
	}

	public void saveReg1(String mac) {
		String key = "REPLACE_WITH_KEY";
		try {
			// Five pipe-separated fields with the MAC third, which is the index checkRegFile
			// compares.
			String regInfo = "LICENSE_CODE|demo034|" + mac + "|MAC|LICENSE_TOKEN";
			byte[] result = regInfo.getBytes("UTF-8");

			byte[] codeFormat = AesCrypto.toBytes(key);
			SecretKeySpec secretKeySpec = new SecretKeySpec(codeFormat, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = new byte[cipher.getBlockSize()];
			IvParameterSpec ivParamsSpec = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParamsSpec);
			byte[] mEncryptedBytes = cipher.doFinal(result);

			// Overwrites registerFile. If baseDir does not exist, the open throws and the
			// exception is only printed. In the register paths, saveRecord creates the directory
			// just before this runs.
			FileOutputStream fout = new FileOutputStream(registerFile);
			fout.write(mEncryptedBytes);
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
