/*
 * Sends app-store usage events (start, uninstall, run, download) to a statistics server over TCP,
 * one AES-encrypted '#'-separated message per connection. Each event method builds its message,
 * including the device model from android.os.Build, and passes it to sendcmd2server. That method
 * encrypts the message with a key taken from a system property, writes it, decrypts what a single
 * read returns and reports success when the reply starts with "ok". The shared instance keeps no
 * per-call state.
 */
package com.pelsara.jyeducation8.socket;

import android.os.Build;

import com.pelsara.jyeducation8.security.AES;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Client2 {

    private static final String HOST = System.getProperty("jyeducation8.server.host", "203.0.113.10");// 设置服务器端地址
    private static final int PORT = 7005;// 设置服务器端口
    /**
     * The same key is used to encrypt the request and to decrypt the reply.
     */
    private static final String SECRETKEY = System.getProperty("jyeducation8.stats.key", "YOUR_SECRET_KEY");// 设置加密秘钥

    private Client2() {

    }

    /**
     * Holder idiom as in Client: the instance is built once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static Client2 instance = new Client2();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Client2 getInstance() {
        return SingletonHolder.instance;
    }


    public ResponseEntity appStart(String devicelogCode,String devicelogName,String devicemac) {
        String sendMessage = "appstoreinfosend#start#myid=" + devicelogCode + "#myname=" + devicelogName
                + "#model=" + Build.MODEL + "#mac=" + devicemac;
        return sendcmd2server(sendMessage);
    }

    public ResponseEntity uninstallapk(String devicelogCode,String devicelogName,String devicemac, String apkId, String apkname) {
        String sendMessage = "appstoreinfosend#uninstall#myid=" + devicelogCode + "#myname=" + devicelogName + "#model="
                + Build.MODEL + "#mac=" + devicemac + "#apkid=" + apkId + "#apkname=" + apkname;
        return sendcmd2server(sendMessage);
    }

    public ResponseEntity runapk(String devicelogCode,String devicelogName,String devicemac, String apkId, String apkname) {
        String sendMessage = "appstoreinfosend#exec#myid=" + devicelogCode + "#myname=" + devicelogName + "#model="
                + Build.MODEL + "#mac=" + devicemac + "#apkid=" + apkId + "#apkname=" + apkname;
        return sendcmd2server(sendMessage);
    }

    /**
     * filesize is appended as a decimal int after the other fields.
     */
    public ResponseEntity downloadapk(String devicelogCode,String devicelogName,String devicemac, String apkId, String apkname,int filesize) {
        String sendMessage = "appstoreinfosend#download#myid=" + devicelogCode + "#myname=" + devicelogName + "#model="
                + Build.MODEL + "#mac=" + devicemac + "#apkid=" + apkId + "#apkname=" + apkname+"#filesize=" + filesize;
        return sendcmd2server(sendMessage);
    }



    /**
     * Never throws; a failure in connecting, reading or decrypting sets exception to true, unlike
     * a negative server reply, which only sets result false.
     */
    public ResponseEntity sendcmd2server(String sendMessage) {

        // 创建返回实体
        ResponseEntity responseEntity = new ResponseEntity();

        byte[] data = AES.jdkAES_Encrypt2(sendMessage, "gbk", SECRETKEY);
        // When encryption yields null, the default entity comes back without any network call:
        // result false, exception false, message null.
        if (data == null) {
            return responseEntity;
        }

        Socket sock = null;

        //socket连接成功后获取输入输出流
        OutputStream social_out =  null; //向服务器写数据流
        InputStream social_in = null;  //从服务器读数据流

        try {
            String IP = InetAddress.getByName(HOST).getHostAddress();   //服务器ip
            sock = new Socket(IP, PORT);
            // 设置心跳连接
            sock.setKeepAlive(true);
            //设置超时
            sock.setSoTimeout(20000);

            social_out = sock.getOutputStream();//获取服务器端的输出流
            social_out.write(data, 0, data.length);//向服务器端写数据

            social_in = sock.getInputStream();  //获取服务器端的输入流
            // Only one read is made, so the reply taken is whatever bytes that read returns, at
            // most 10240; a reply split across packets is decrypted from its first part only.
            byte[] buffer = new byte[10240];
            // A read that returns -1 at once, when the server closes without replying, skips
            // parsing and leaves result false.
            int len = social_in.read(buffer);//读服务器端的返回消息
            if(len>0) {
                byte[] param = new byte[len];
                System.arraycopy(buffer, 0, param, 0, len);
                byte[] decrypted = AES.jdkAES_Decrypt2(param, SECRETKEY);
                String strs = new String(decrypted, "gbk");
                String[] mlistValue = strs.split("#");

                //返回数据校验
                if (mlistValue[0].startsWith("ok")) {
                    responseEntity.result = true;
                } else {
                    // Field 1 of a negative reply becomes message; e.g. "no#bad id" gives message
                    // "bad id", while a lone "no" leaves message null.
                    try {
                        responseEntity.message = mlistValue[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sendMessage.startsWith("cmd1devcheck")) {
                        responseEntity.result = false;
                    } else {
                        responseEntity.result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseEntity.result = false;
            responseEntity.exception = true;
            responseEntity.message = e.toString();
        } finally {

            closeQuietly(social_out);
            closeQuietly(social_in);
            try {
                // Closing the socket ends the connection even when one of the streams was never
                // opened.
                if (null != sock) sock.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseEntity;
    }



}
