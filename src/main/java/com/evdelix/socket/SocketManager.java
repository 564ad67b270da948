/*
 * Keeps one process-wide TCP connection to UnionUrl.SOCKET_IP on port 5920, run on a background
 * thread. After connecting it sends a signed get_key request and reads replies in a loop. The
 * first reply that decrypts to a key becomes the AES key for later traffic, and that key starts a
 * heartbeat that sends AES-encrypted user data at once and then every minute. Each outgoing
 * message is JSON behind a 16-byte header. Any connect, read or heartbeat failure goes through
 * reConnect, which tears everything down with releaseSocket and calls initSocket again five
 * seconds later.
 */
package com.evdelix.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evdelix.union.dl_common.common.UnionUrl;
import com.evdelix.union.dl_common.network.NetworkClient;
import com.evdelix.union.dl_common.utils.EncryptUtil;
import com.evdelix.union.dl_common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket连接管理
 */

public class SocketManager {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private volatile static SocketManager sInstance=null;

    private Context mContext;
    private String userId ;//用户id
    /**
     * Created in the constructor, cancelled and set to null by releaseSocket, and recreated by
     * sendUserBeatData when needed.
     */
    private Timer timer;
    /**
     * Set back to null on release because a TimerTask can be scheduled only once, so each
     * connection needs a fresh one.
     */
    private TimerTask task;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * The thread that owns the current connection. releaseSocket sets it to null, so an older
     * thread that fails later sees it is no longer current and does not start a second reconnect.
     */
    private Thread connectThread;
    private Handler mHandler;
    private int[] packHead;//包头协议

    /**
     * Milliseconds: wait before reconnecting, heartbeat period and connect timeout.
     */
    private int reConnectTime =5000;//重连间隔
    private int heartbeatTime =60000;//每1分钟发包
    private int timeout =6000;//连接超时时间
    private int port =5920;//连接端口

    private String jsonData="";
    /**
     * Shared secret that is appended to the timestamp for the md5 signature and is also the AES
     * key that decrypts the key the server returns.
     */
    private String sign="YOUR_SIGN_KEY_16";//签名
    /**
     * AES key received from the server. It stays empty until decryptKey succeeds and is cleared on
     * release, so the next connection asks for a new one.
     */
    private String tcpKey="";

    private SocketManager(){
        timer=new Timer();
    }

    public static SocketManager getInstance(){
        if (sInstance==null){
            synchronized (SocketManager.class){
                if (sInstance==null){
                    sInstance=new SocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化socket连接
     * @param context
     * @param userId 用户id
     */
    public void init(Context context,String userId){
        this.mContext=context;
        this.userId=userId;
        // new Handler() binds to the Looper of the calling thread, so init has to run on a thread
        // that has one, such as the main thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        LogUtil.d("socket连接成功");
                        break;
                    case 1:
                        LogUtil.d("socket接收到数据");
                        break;
                }
            }
        };
        initSocket();
    }

    /**
     * 连接socket
     */
    private void initSocket() {
        // The request is rebuilt with a fresh timestamp and signature on every connect and
        // reconnect.
        jsonData=appendParams();
        LogUtil.d("socket jsonData.length() = "+jsonData.length());
        packHead=new int[] { 0, 0, jsonData.length(), 0 };
        // Prevents a second connect while one is open or running. releaseSocket clears both
        // fields, so the check passes after reConnect.
        if (socket==null&&connectThread==null){
            connectThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    socket =new Socket();
                    try {
                        //连接socket服务
                        socket.connect(new InetSocketAddress(UnionUrl.SOCKET_IP,port),timeout);
                        if (socket.isConnected()){
                            Message message = Message.obtain();
                            message.what=0;
                            mHandler.sendMessage(message);
                            //连接成功后 获取加密的key  并解析
                            getAESKey();
                            LogUtil.d("socket 客户端连接成功");
                            inputStream = socket.getInputStream();
                            byte[] bytes=new byte[4096];
                            // Each read of up to 4096 bytes is handled as one whole message;
                            // packets are neither joined nor split.
                            while (socket.isConnected()){
                                int end=inputStream.read(bytes);
                                // -1 means the server closed the stream, which leads to a
                                // reconnect.
                                if (end==-1){
                                    break;
                                }
                                String seckey= new String(bytes,0,end);
                                LogUtil.d("socket收到服务器的数据:"+(end>16?new String(bytes,16,end-16):new String(bytes,0,end)));
                                // Runs only while no key is held: it strips the 16-byte header,
                                // parses the JSON and decrypts the key. If that fails, tcpKey
                                // stays empty and the next message is tried as a key reply. A
                                // reply shorter than 16 characters makes substring throw, which
                                // also ends in a reconnect.
                                if (TextUtils.isEmpty(tcpKey)){
                                    seckey = getPackData(seckey);
                                    tcpKey=decryptKey(seckey);//解析并解密key
                                    if (!TextUtils.isEmpty(tcpKey)){
                                        // Starts the heartbeat once per connection, since tcpKey
                                        // is non-empty from here on.
                                        sendUserBeatData();//解析到key  发送心跳
                                    }
                                }
                                Message message1 = Message.obtain();
                                message1.what=1;
                                mHandler.sendMessage(message1);
                            }
                            LogUtil.d("socket 客户端断开连接:");
                            // Only the thread still recorded as current reconnects; a thread
                            // orphaned by releaseSocket simply ends.
                            if (connectThread == Thread.currentThread()) {
                                reConnect();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (connectThread == Thread.currentThread()) {
                            reConnect();
                        }
                    }
                }
            });
            connectThread.start();
        }
    }

    /**
     * socket 服务器连接成功后请求加密key
     */
    private void getAESKey() {
        try {
            outputStream = socket.getOutputStream();
            LogUtil.d("socket 获取key成功");
            sendSocketData(jsonData,outputStream);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 加上16字节包头后发送数据给服务器
     * @param sendMsg 发送的内容
     * @param outputStream 待发送的流
     * @throws IOException 抛出异常
     */
    private void sendSocketData(String sendMsg,OutputStream outputStream) throws IOException {
        if (sendMsg!=null){
            byte[] bytes=sendMsg.getBytes("UTF-8");
            // Bytes 8 to 11 hold sendMsg.length() big-endian and the rest are zero. For example, a
            // length of 300 (0x12C) gives bytes 0, 0, 1, 44.
            byte[] head=new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, (byte) (sendMsg.length() >> 24 & 0xff),
                    (byte) (sendMsg.length() >> 16 & 0xff), (byte) (sendMsg.length() >> 8 & 0xff),
                    (byte) (sendMsg.length() & 0xff), 0, 0, 0, 0 };
            // Header and body go out in a single write call.
            byte[] pack = new byte[bytes.length + head.length];
            System.arraycopy(head, 0, pack, 0, head.length);
            System.arraycopy(bytes, 0, pack, head.length, bytes.length);
            if (outputStream!=null){
                LogUtil.d("socket发送的数据："+sendMsg);
                outputStream.write(pack);
            }
        }
    }

    /**
     *
     * 发送心跳包
     */
    private void sendUserBeatData(){
        LogUtil.d("socket 发送心跳包1");
        // timer is null after releaseSocket cancelled it, and a cancelled Timer cannot schedule
        // again, so a new one is made.
        if (timer==null){
            timer=new Timer();
        }
        if (task==null){
            task=new TimerTask() {
                @Override
                public void run() {
                    try {
                        outputStream = socket.getOutputStream();
                        String data=appendUserParams();
                        sendSocketData(data,outputStream);
                    }catch (Exception e){
                        // A failed send on the Timer thread triggers the same teardown and delayed
                        // reconnect.
                        LogUtil.d("socket 心跳连接断开，正在重连");
                        reConnect();
                        e.printStackTrace();
                    }
                }
            };
        }
        // With a delay of 0 the first report goes out at once, then every heartbeatTime ms.
        timer.schedule(task,0,heartbeatTime);
    }

    /**
     * release Socket
     */
    public void releaseSocket(){
        // Cleared first so a connect thread that fails during the teardown below does not
        // reconnect again.
        connectThread=null;
        tcpKey="";
        if (task!=null){
            task.cancel();
            task=null;
        }
        if (timer!=null){
            timer.purge();
            timer.cancel();
            timer=null;
        }
        if (outputStream!=null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream=null;
        }
        if (inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream=null;
        }
        if (socket!=null){
            try {
                // Closing the socket also makes a blocked read in the connect thread throw; that
                // thread is no longer current and exits.
                socket.close();
            } catch (IOException e) {
            }
            socket =null;
        }
        if (connectThread!=null){
            connectThread=null;
        }
        if (mHandler!=null){
            // Drops pending messages and any delayed reconnect posted earlier. reConnect posts its
            // new one after this call returns.
            mHandler.removeCallbacksAndMessages(null);
        }
    }





    /**
     * 重连
     */
    private void reConnect(){
        releaseSocket();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initSocket();
            }
        },reConnectTime);
    }

    /**
     * 连接socket 参数集合
     * @return 参数集合
     */
    public String appendParams(){
        // TreeMap keeps the keys sorted, so the JSON fields come out in alphabetical order.
        Map<String, Object> params=new TreeMap<>();
        Map<String, Object> data =new TreeMap<>();
        // Unix time in seconds, as text, signed together with the shared secret.
        String time = (System.currentTimeMillis() / 1000) + "";
        data.put("time",time);
        data.put("sign",md5Sign(time,sign));
        params.put("data",data);
        params.put("cmd", "get_key");
        params.put("ext",null);
        JSONObject json = new JSONObject(params);
        return json.toString();
    }

    /**
     * 上报用户信息 参数集合
     * @return 参数集合
     */
    public String appendUserParams(){
        Map<String, Object> params=new TreeMap<>();

        Map<String, Object> data =new TreeMap<>();//参数
        Map<String, Object> user =new TreeMap<>();//用户信息
        user.put("email_num", "");
        user.put("user_id", userId);
        user.put("open_id", "");
        user.put("login_type", "");
        user.put("user_name", userId);
        user.put("birth", "");
        user.put("phone_num", "");
        user.put("age", "");
        data.put("user", user);

        // The map passes through NetworkClient.transferParams before it is serialised and
        // encrypted.
        data=NetworkClient.getInstance().transferParams(data);
        JSONObject json= new JSONObject(data);
        LogUtil.d("socket加密前数据："+json.toString());
        // Needs tcpKey to be set, and the heartbeat that calls this is scheduled only after the
        // key arrives. The hex ciphertext is lowercased here.
        String enData=encrypt(json.toString(),tcpKey).toLowerCase();

        params.put("data", enData);//加密后的参数
        params.put("cmd", "summary.report_user");
        params.put("ext",null);

        JSONObject json2 = new JSONObject(params);
        return json2.toString();
    }

    /**
     * md5签名
     * @param time  时间戳
     * @param sign 签名
     * @return 结果
     */
    public static String md5Sign(String time, String sign) {
        // Plain concatenation with no separator: time "100" gives the md5 of "time=100" followed
        // directly by the sign text.
        return EncryptUtil.md5("time="+ time +  sign);
    }

    private String getPackData(String str) {
        // Drops the 16-byte header, counted as characters of the decoded string.
        return str.substring(16);
    }

    /**
     * Expects JSON with code 0 and data.key holding hex ciphertext. A non-zero code, a missing
     * field or bad JSON gives an empty string, which decrypt also returns on failure.
     */
    private String decryptKey(String content) {
        try {
            JSONObject json = new JSONObject(content);
            int code = json.getInt("code");
            if (code == 0) {
                JSONObject data = json.getJSONObject("data");
                return decrypt(data.getString("key"), sign);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 解密
     * @param sSrc  需要解密的
     * @param key  key
     * @return 返回
     */
    public String decrypt(String sSrc, String key){
        try {
            // key.getBytes() must be 16, 24 or 32 bytes for AES; otherwise init throws and the
            // empty string is returned.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encrypted = parseHexStr2Byte(sSrc);
            byte[] original = cipher.doFinal(encrypted);
            // The bytes become text in the platform default charset.
            return new String(original);
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return "";
        }
    }

    /**
     * 加密
     * @param sSrc 需要加密的
     * @param key key
     * @return 返回
     */
    public String encrypt(String sSrc, String key){
        byte[] encrypted = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(sSrc.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return parseByte2HexStr(encrypted);
    }


    /**
     * 十六进制字符串转字节
     * @param hexString 字符串
     * @return 返回
     */
    private static byte[] parseHexStr2Byte(String hexString) {
        // Each pair of hex digits becomes one byte: "1F" gives 1*16+15 = 31. A trailing odd digit
        // is ignored, and a non-hex digit throws NumberFormatException.
        if (hexString.length() < 1){
            return null;
        }
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1),
                    16);
            int low = Integer.parseInt(
                    hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * 加密字节转字符串
     * @param buf  加密字节
     * @return 返回
     */
    private static String parseByte2HexStr(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 gives "ff". A single
            // digit is padded, so 10 gives "0a", which is appended as "0A".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

}
