/*
 * Sends one '#'-separated text command per TCP connection to a speed and download server, and
 * turns the reply into a ResponseEntity. Each public command method only builds its command string
 * and hands it to sendcmd2server. That method resolves the host, writes the GBK bytes, collects
 * the reply up to its closing NUL byte, splits it on '#' and fills the fields that belong to the
 * command that was sent. Client keeps no per-call state, so its single shared instance can serve
 * any number of calls; the host comes from a system property and the port is fixed.
 */
package com.pelsara.jyeducation8.socket;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Client {

    /**
     * Read once, when the class loads, so changing the property later has no effect on this class.
     */
    private static final String HOST = System.getProperty("jyeducation8.server.host", "203.0.113.10");// 设置服务器端地址
    private static final int PORT = 8061;// 设置服务器端口

    private Client() {

    }

    /**
     * Holder idiom: the instance is created only when getInstance first touches this nested class,
     * and JVM class initialisation makes that happen exactly once.
     */
    private static class SingletonHolder {
        private static Client instance = new Client();
    }

    /**
     * Prints and swallows close failures, so a failed close inside a finally block cannot replace
     * the method's own result.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Client getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * On an ok/yes reply, fields 2 to 4 carry the ip=, flag= and range= values that sendcmd2server
     * reads back.
     */
    public ResponseEntity checkCDNStart() {
        String sendMessage = "speedserver#cdnstart?";
        return sendcmd2server(sendMessage);
    }

    /**
     * Parameters are joined with '#', the same separator the reply is split on; on success, reply
     * field 1 becomes baseurl and field 2, minus "idx=", becomes urlflag.
     */
    public ResponseEntity getBaseUrl(String model, String mac,String info) {
        String sendMessage = "speedserver#getdownloadip#model="+model
                + "#mac=" + mac + "#info="+info;
        return sendcmd2server(sendMessage);
    }

    public ResponseEntity needTestspeed() {
        String sendMessage = "speedserver#testspeed?";
        return sendcmd2server(sendMessage);
    }

    /**
     * For this command only the result flag is filled; no reply fields are read.
     */
    public ResponseEntity sendDownloadinfo(String fileSize, String seconds, String ip, String mac) {
        String sendMessage = "speedserver#reportspeed#filesize=" + fileSize +
                "#second=" + seconds + "#serverip=" + ip +
                "#mac=" + mac;
        return sendcmd2server(sendMessage);
    }


    /**
     * Never throws: any failure in connecting, writing, reading or decoding ends as result false,
     * with the exception text in message. An empty reply leaves result false and message null.
     */
    public ResponseEntity sendcmd2server(String sendMessage) {

        // 创建返回实体
        ResponseEntity responseEntity = new ResponseEntity();

        Socket sock = null;
        OutputStream out =  null; //向服务器写数据流
        InputStream in = null;  //从服务器读数据流

        try {

            String ip = InetAddress.getByName(HOST).getHostAddress();
            sock = new Socket(ip, PORT);
            // 设置心跳连接,设置超时
            sock.setKeepAlive(true);
            // Each blocking read waits at most 20 seconds before a SocketTimeoutException, which
            // the outer catch turns into a failed result.
            sock.setSoTimeout(20000);//设置接收超时

            out = sock.getOutputStream();//向服务器端发送
            // Encoded as GBK, the charset that the reply is decoded with.
            byte[] data = sendMessage.getBytes("gbk");
            out.write(data, 0, data.length);
            in = sock.getInputStream();  //获取服务器端的输入流

            // Reads until the reply's closing NUL byte or the end of the stream, however many
            // packets it arrives in; an empty reply leaves result false with no message.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int count;
            while ((count = in.read(buffer)) > 0) {//读服务器端的返回消息
                reply.write(buffer, 0, count);
                // Only the last byte of each chunk is checked, so a NUL in the middle of a chunk
                // does not stop the loop.
                if (buffer[count - 1] == 0) break;
            }
            buffer = reply.toByteArray();
            int len = buffer.length;
            if(len>0) {

                for(int j=0;j<len-1;j++)
                {
                    if(buffer[j]==0&&(j+1<len-1&&buffer[j+1]==0))
                    {
                        break;
                    }
                }

                // Drops the final byte, the closing NUL, before decoding; e.g. the 11 bytes
                // "ok#a#idx=3" plus NUL decode to 10 characters and split into "ok", "a", "idx=3",
                // so getdownloadip gets baseurl "a" and urlflag "3".
                String data_temp = new String(buffer, 0, len-1,"gbk");
                String[] mlistValue = data_temp.split("#");

                //返回数据校验
                if (mlistValue[0].startsWith("ok") || mlistValue[0].startsWith("yes")) {

                    responseEntity.result = true;

                    //获取下载信息发送反馈
                    if(sendMessage.startsWith("speedserver#getdownloadip")){
                        // A reply with too few fields throws ArrayIndexOutOfBoundsException here,
                        // which turns the result back to false with that text in message.
                        try {
                            responseEntity.baseurl = mlistValue[1];
                            responseEntity.urlflag = mlistValue[2].replace("idx=","");

                        }catch (Exception e){
                            e.printStackTrace();
                            responseEntity.result = false;
                            responseEntity.message = e.toString();
                        }
                    }

                    //测速指令发送成功后反馈
                    if(sendMessage.equals("speedserver#testspeed?")){
                        try {
                            responseEntity.baseurl = mlistValue[1] ;
                        }catch (Exception e){
                            e.printStackTrace();
                            responseEntity.result = false;
                            responseEntity.message = e.toString();
                        }


                    }

                    //请求是否开启测速指令
                    if(sendMessage.equals("speedserver#cdnstart?")){
                        try {
                            // Field 1 is skipped; e.g. "ok#x#ip=h#flag=2#range=5" gives baseurl
                            // "h", urlflag "2" and range "5".
                            responseEntity.baseurl = mlistValue[2].replace("ip=","");
                            responseEntity.urlflag = mlistValue[3].replace("flag=","");
                            responseEntity.range = mlistValue[4].replace("range=","");

                        }catch (Exception e){
                            e.printStackTrace();
                            responseEntity.result = false;
                            responseEntity.message =  e.toString();
                        }
                    }


                } else {
                    responseEntity.result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseEntity.result = false;
            responseEntity.message = e.toString();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            try {
                if (null != sock) sock.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseEntity;
    }



}
