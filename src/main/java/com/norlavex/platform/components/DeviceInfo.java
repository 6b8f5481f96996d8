/*
 * Collects device identifiers and environment facts for the platform: a MAC address, a device id,
 * a serial number, the model, the OS version, local IP addresses and a root check. getDeviceId
 * tries the telephony id, then the Bluetooth address, and finally generateDeviceId, which hashes
 * build data and the Android id. Generated ids and serials are encrypted, stored in
 * EglsBase.gamePropData and written to EglsBase.gamePropFile, so later calls return the saved
 * value instead of recomputing it. EglsBase.gameActivity must be set before getDeviceId or
 * generateDeviceId is called.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceInfo {
	
	/**
	 * Looks up the first non-loopback address from getIpAddress, finds the interface that owns it
	 * and formats that interface's hardware address; any exception on the way leaves the result as
	 * "".
	 */
	public static String getMacAddress(){
        String macAddress = "";
        try {
            macAddress = bytesToHex(NetworkInterface.getByInetAddress(InetAddress.getByName(getIpAddress())).getHardwareAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }
	
	/**
	 * Masks each byte with 0xff so negative bytes map to 0..255, pads to two lowercase hex digits
	 * and joins them with ':', then drops the trailing colon; for example {0x0A, (byte) 0xF3}
	 * gives "0a:f3".
	 */
	private static String bytesToHex(byte[] in) {
		StringBuffer buffer = new StringBuffer(in.length);
		for (byte src : in) {
			String out = Integer.toHexString(src & 0xff);
			if (out.length() == 1) {
				buffer.append("0").append(out);
			} else {
				buffer.append(out);
			}
			buffer.append(":");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return String.valueOf(buffer);
	}
	
	/**
	 * Opens the dialer with the number filled in rather than placing the call, and starts it only
	 * when some activity resolves the intent.
	 */
	public static void dialPhone(Context context, String phone) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each source is used only when its permission is granted: the telephony id needs
	 * READ_PHONE_STATE and the Bluetooth address needs BLUETOOTH. Exceptions are printed, and
	 * whatever id had been reached by then is returned.
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceId()
    {
        String id = "";
        try
        {
	        if (TextUtils.isEmpty(id))
	        {
	        	TelephonyManager telephonyMgr = (TelephonyManager) EglsBase.gameActivity.getSystemService(Context.TELEPHONY_SERVICE);
	        	if (telephonyMgr != null && PermissionUtil.check(EglsBase.gameActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
	                id = telephonyMgr.getDeviceId();
				}
	        }
	        
	        if (TextUtils.isEmpty(id))
	        {
	        	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	            if (adapter != null && PermissionUtil.check(EglsBase.gameActivity, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED)
		    	{
					id = adapter.getAddress();
		    	}
	        }
	        
	        // The all-zero address counts as no address; otherwise colons are stripped, so
	        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", while a telephony id without colons
	        // passes through unchanged.
	        if (TextUtils.isEmpty(id) || "00:00:00:00:00:00".equals(id))
	        {
	        	id = "";
	        } else {
	        	id = id.replace(":", "");
	        }
	        
	        if (TextUtils.isEmpty(id))
	        {
	        	id = generateDeviceId();
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return id;
    }
	
	/**
	 * Stores the id encrypted under "uniqueNumber" and rewrites the whole prop file, so other keys
	 * already in gamePropData are saved along with it.
	 */
	private static void saveUniqueNumber(String uniqueNumber) {
		EglsBase.gamePropData.put("uniqueNumber", CipherUtil.encrypt(uniqueNumber));
		FileUtil.savePropFile(EglsBase.gamePropFile, EglsBase.gamePropData);
	}
	
	/**
	 * Returns the stored serial when there is one; otherwise Build.SERIAL is uppercased character
	 * by character, so "ab12c" becomes "AB12C", and the result is persisted for later calls.
	 */
	public static String getSerialNumber() {
		String serialNumber = loadSerialNumber();
		if (!TextUtils.isEmpty(serialNumber)) {
			return serialNumber;
		}
		String btSerial = Build.SERIAL;
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < btSerial.length(); i++) {
			char c = btSerial.charAt(i);
			if (Character.isLowerCase(c)) {
				builder.append(Character.toUpperCase(c));
			} else {
				builder.append(c);
			}
		}
		serialNumber = builder.toString();
		saveSerialNumber(serialNumber);
		return serialNumber;
	}

	private static void saveSerialNumber(String serialNumber) {
		EglsBase.gamePropData.put("serialNumber", CipherUtil.encrypt(serialNumber));
		FileUtil.savePropFile(EglsBase.gamePropFile, EglsBase.gamePropData);
	}
	
	/**
	 * URL-encoded so the model can go into a query string, for example "Pixel 7" becomes
	 * "Pixel+7"; if the encoding fails the result is "".
	 */
	public static String getDeviceModel(){
		String result = "";
		try {
			result = URLEncoder.encode(Build.MODEL, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Returns the stored id when present. Otherwise it builds a string from a fixed prefix plus
	 * the last decimal digit of the length of each of 13 Build fields, appends ANDROID_ID, hashes
	 * the result with MD5 and saves the hex digest, so the id stays the same even if those inputs
	 * change later.
	 */
	public static String generateDeviceId() {
		String deviceId = loadUniqueNumber();
		
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		} else {
			// 各项构建信息长度的个位数依次拼接
			String id = "35" +
			Build.BOARD.length() % 10 +
			Build.BRAND.length() % 10 +
			Build.CPU_ABI.length() % 10 +
			Build.DEVICE.length() % 10 +
			Build.DISPLAY.length() % 10 +
			Build.HOST.length() % 10 +
			Build.ID.length() % 10 +
			Build.MANUFACTURER.length() % 10 +
			Build.MODEL.length() % 10 +
			Build.PRODUCT.length() % 10 +
			Build.TAGS.length() % 10 +
			Build.TYPE.length() % 10 +
			Build.USER.length() % 10;
			
			String serial = Settings.Secure.getString(EglsBase.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			serial = id + serial;
			
			MessageDigest messageDigest = null;
			try {
			    messageDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
			    e.printStackTrace();
			}
			messageDigest.update(serial.getBytes(), 0, serial.length());
			byte [] md5 = messageDigest.digest();
			String result = "";
			// Writes each of the 16 digest bytes as two hex digits, padding values up to 15 with a
			// zero (0x0B becomes "0b"), which gives a 32-character string.
			for (int i=0; i < md5.length; i++)  { 
				int val = md5[i] & 0xff; 
				if (val <= 15) { 
					result += "0"; 
				} 
				result += Integer.toHexString(val); 
			}
			result = result.toUpperCase(Locale.getDefault());
			saveUniqueNumber(result);
			return result;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public static String getLocalIp() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()){
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex){
            Log.e("libsnsgame", ex.toString());
        }
        return null;
    }
	
	/**
	 * Root check cache: -1 means not yet checked, 1 means rooted and 0 means not rooted, so after
	 * the first isRooted call the file system is not probed again.
	 */
	private static int rootState = -1;

    /**
     * Reports rooted as soon as a file named su exists in any of the listed system directories.
     */
    public static boolean isRooted() {
        boolean isRoot = false;

        if (rootState == 1) {
            isRoot = true;
        } else if (rootState == 0) {
            isRoot = false;
        } else {

            String binPath[] = {
                    "/system/bin/",
                    "/system/xbin/",
                    "/system/sbin/",
                    "/sbin/",
                    "/vendor/bin/"
            };

            try {
                for (int i = 0; i < binPath.length; i++) {
                    File file = new File(binPath[i] + "su");
                    if (file != null && file.exists()) {
                        isRoot = true;
                        rootState = 1;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached as well when the probe threw, so the cache settles on 0 and later calls
            // return false without probing again.
            if (!isRoot) {
                rootState = 0;
                isRoot = false;
            }
        }

        return isRoot;
    }
	
	/**
	 * Unlike getLocalIp, this excludes only loopback addresses, so a link-local address can be
	 * returned; its result feeds getMacAddress.
	 */
	@SuppressWarnings("rawtypes")
	private static String getIpAddress() {
		try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Reloads the prop file into gamePropData on every call, then decrypts the "serialNumber"
	 * entry; an empty map gives "" to decrypt.
	 */
	private static String loadSerialNumber() {
		FileUtil.loadPropFile(EglsBase.gamePropFile, EglsBase.gamePropData);
		String v = EglsBase.gamePropData != null && EglsBase.gamePropData.size() > 0 ? EglsBase.gamePropData.get("serialNumber") : "";
		return CipherUtil.decrypt(v);
	}
	
	/**
	 * Same reload-then-decrypt path as loadSerialNumber, reading the "uniqueNumber" entry that
	 * generateDeviceId saves.
	 */
	private static String loadUniqueNumber() {
		FileUtil.loadPropFile(EglsBase.gamePropFile, EglsBase.gamePropData);
		String v = EglsBase.gamePropData != null && EglsBase.gamePropData.size() > 0 ?EglsBase.gamePropData.get("uniqueNumber") : "";
		return CipherUtil.decrypt(v);
	}
	
}
