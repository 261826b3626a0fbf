/*
 * Runs a TCP client on its own thread. It tries each ServerPush address in order, keeps the first
 * socket that connects, then reads length-prefixed frames until the stream fails, handing each
 * whole frame to the ConnectListener. sendPacket builds frames in the same four-byte header format
 * and writes them on the caller's thread, so reads and writes share the socket and streams that
 * run sets up. Results reach the listener only through dealListener, which does nothing once the
 * listener is null.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class Connection extends Thread {

    /**
     * Candidate servers, tried from index 0 upward; only the first one that connects is used.
     */
    private ServerPush[] mList;
    /**
     * Set by run's connect loop, which is skipped if a socket already exists; disConnectToServer
     * sets it back to null.
     */
    private Socket mSocket;
    private DataInputStream mDIns;
    private DataOutputStream mDOuts;
    private ConnectListener mListener;
    private Context mContext;

    /**
     * Internal event codes passed to dealListener to choose the listener callback.
     */
    private static final int CONNECT_SUCC = 1;
    private static final int CONNECT_FAIL = 2;
    private static final int RECEIVE_DATA = 3;
    /**
     * Milliseconds in a minute; the connect timeout is two of these.
     */
    private static final int ONE_MIN = 60 * 1000;
    private static final String TAG = Connection.class.getSimpleName();

    public Connection(ServerPush[] list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public void setListener(ConnectListener listener) {
        this.mListener = listener;
    }

    public ConnectListener getListener() {
        return mListener;
    }

    @Override
    public void run() {
        try {
            if (mSocket == null) {
                // Each attempt makes a fresh Socket with a two-minute connect timeout. An
                // exception from connect or from the port parse is swallowed, so the next server
                // is tried.
                for (int i = 0; i < mList.length; i++) {
                    try {
                        if(LogUtil.ENABLE_LOG){
                            LogUtil.log4Console("Connection_Process", "Try connecting (" + i +"/"+ mList.length+ ") : "  + mList[i]);
                        }
                        mSocket = new Socket();
                        mSocket.connect(
                                new InetSocketAddress(mList[i].getHost(), Integer.parseInt(mList[i].getPort())),
                                ONE_MIN * 2);
                        LogUtil.logNative(mContext,
                                LogUtil.getLogMsg(2, TAG + ".run().connecting." + mList[i].getHost() + ":" + mList[i].getPort()));
                        // On success the loop stops with mSocket on that server. After a failed
                        // last attempt mSocket still holds an unconnected socket, which the check
                        // below rejects.
                        if (mSocket.isConnected()) {
                            if(LogUtil.ENABLE_LOG){
                                LogUtil.log4Console("Connection_Process", "Connect Success (" + i +"/"+ mList.length+ ") : "  + mList[i]);
                            }
                            break;
                        }
                    } catch (Exception e) {
                    }
                    if(LogUtil.ENABLE_LOG){
                        LogUtil.log4Console("Connection_Process", "Connect Failed (" + i +"/"+ mList.length+ ") : "  + mList[i]);
                    }
                }
                // The read timeout (450000 ms, seven and a half minutes) and the streams are set
                // up only after a successful connect, and then the listener is told. If no server
                // connected, the IOException goes to the catch below and the listener gets
                // connectFail.
                if (mSocket != null && mSocket.isConnected()) {
                    mSocket.setSoTimeout(450000);
                    mDOuts = new DataOutputStream(mSocket.getOutputStream());
                    mDIns = new DataInputStream(mSocket.getInputStream());
                    dealListener(CONNECT_SUCC, null);
                } else {
                    throw new IOException("SG_socket_connect_fail");
                }
            }
            while (isConnected()) {
                // Each frame starts with four header bytes: bytes 0 and 1 hold a big-endian length
                // and byte 3 holds the packet type. readByte returns null at end of stream or on a
                // read error, including the timeout, having already reported connectFail, and that
                // null ends the loop.
                byte[] verinfo = readByte(mDIns, 4);
                if (verinfo == null) {
                    LogUtil.log4Console("TAG", "header==null");
                    break;
                }
                int type = verinfo[3];
                // Example: header bytes 0x01 and 0x02 give 1*256 + 2 = 258.
                int len = (verinfo[0] & 0xFF) * 256 + (verinfo[1] & 0xff);
                operatePacket(type, len, verinfo);
            }
        } catch (Exception e) {
            LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".run().exception." + LogUtil.getExceptionInfo(e)));
            LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(0, TAG + ".run().exception." + LogUtil.getExceptionInfo(e)));
            if(Constants.DEBUG){
                e.printStackTrace();
            }
            dealListener(CONNECT_FAIL, null);
        }
    }

    /**
     * Frames the packet with strToByte and writes it on the caller's thread. A null packet is
     * dropped silently, and nothing happens when no connected socket exists. Write errors are only
     * logged and are not reported to the listener.
     */
    public void sendPacket(Packet packet) {
        if (packet == null || !isConnected())
            return;
        if(LogUtil.ENABLE_LOG){
            if(packet.getType()==1){
                LogUtil.log4Console("Connection_Process", "Send Heartbeat Packet");
            }
        }
        // Sending also needs NetFlowManager's TCP allowance. The framed bytes are counted as
        // upload traffic before the write, so a write that fails is still counted.
        if (NetFlowManager.getInstance(mContext).checkEnableTcpNetFlow()) {
            try {
                LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + "sendPacket()." + packet.getType() + "_"
                        + packet.getBody()));
                byte[] byteForLog = strToByte(packet.getBody(), packet.getType());
                NetFlowManager.getInstance(mContext).addTcpUp(byteForLog);
                mDOuts.write(byteForLog);
                mDOuts.flush();
            } catch (Exception e) {
                LogUtil.logNative(mContext,
                        LogUtil.getLogMsg(0, TAG + ".sendPacket().exception." + LogUtil.getExceptionInfo(e)));
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
        } else {
            LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + "sendPacket().netFlowDisable"));
        }
    }

    /**
     * Reads the rest of a frame after its header and passes header plus body to the listener as
     * one array. The length field counts the two bytes after itself plus the body, so the body is
     * verifyLength - 2 bytes and the whole frame is verifyLength + 2. With length 258 the body is
     * 256 bytes and the array is 260.
     */
    private void operatePacket(int type, int verifyLength, byte[] head) {
        if (head != null) {
            try {
                byte[] vdata;
                vdata = new byte[verifyLength + 2];
                byte[] buffer = null;
                // If readByte fails it returns null, so the copy below throws and the catch
                // reports connectFail.
                buffer = readByte(mDIns, verifyLength - 2);
                System.arraycopy(head, 0, vdata, 0, head.length);
                System.arraycopy(buffer, 0, vdata, head.length, buffer.length);
                dealListener(RECEIVE_DATA, vdata);
            } catch (Exception e) {
                LogUtil.logNative(mContext,
                        LogUtil.getLogMsg(0, TAG + ".operatePacket().Exception." + LogUtil.getExceptionInfo(e)));
                LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(0, TAG + ".operatePacket().Exception."
                        + LogUtil.getExceptionInfo(e)));
                dealListener(CONNECT_FAIL, null);
            }
        }
    }

    /**
     * disConnectToServer:(close the streams and the socket). <br/>
     * 
     */

    public void disConnectToServer() {
        // mListener is cleared first, so failures caused by the close, such as run's blocked read
        // ending, do not reach the old listener. Each stream and the socket is nulled after
        // closing, which makes isConnected false and sendPacket a no-op. An exception stops the
        // remaining closes.
        if(LogUtil.ENABLE_LOG){
            LogUtil.log4Console("Connection_Process", "Client Request to close connection");
        }
        try {
            mListener = null;
            if (mDOuts != null) {
                mDOuts.close();
                mDOuts = null;
            }
            if (mDIns != null) {
                mDIns.close();
                mDIns = null;
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
        } catch (Exception e) {
            LogUtil.logNative(mContext,
                    LogUtil.getLogMsg(0, TAG + ".disConnectToServer().exception." + LogUtil.getExceptionInfo(e)));
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * readByte:(read inputstream and return a byte[], or null on failure). <br/>
     */
    private byte[] readByte(InputStream in, int len) {
        // Reads exactly len bytes one at a time. End of stream (-1) is turned into an IOException
        // so that it takes the same path as a read error: log, report connectFail, return null. A
        // len of zero returns an empty array without reading.
        byte[] data = null;
        try {
            data = new byte[len];
            for (int i = 0; i < len; i++) {
                int buffer = in.read();
                if (buffer == -1) {
                    throw new IOException("SG_readByte_-1");
                }
                data[i] = (byte) buffer;
            }
        } catch (Exception e) {
            LogUtil.logNative(mContext,
                    LogUtil.getLogMsg(0, TAG + ".readByte().Exception." + LogUtil.getExceptionInfo(e)));
            LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(0, TAG + ".readByte().Exception."
                    + LogUtil.getExceptionInfo(e)));
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
            dealListener(CONNECT_FAIL, null);
            data = null;
        }
        return data;
    }

    /**
     * True only while a socket object exists and has completed connect.
     */
    private boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /**
     * Sends an event code to the matching listener method. Nothing happens when no listener is
     * set, and unknown codes are ignored.
     */
    private void dealListener(int tag, Object data) {
        if (mListener != null) {
            switch (tag) {
            case CONNECT_SUCC:
                mListener.connectSucceed();
                break;
            case CONNECT_FAIL:
                mListener.connectFail();
                break;
            case RECEIVE_DATA:
                mListener.receiveData((byte[]) data);
            default:
                break;
            }
        }
    }

    /**
     * Builds an outgoing frame: two big-endian length bytes (body length plus 2), a constant 1,
     * the type taken modulo 256, then the body. An empty or null body gives only the four-byte
     * header with length 2. Example: the body abc is 3 UTF-8 bytes, so the frame is 0, 5, 1, type,
     * followed by those three bytes.
     */
    private byte[] strToByte(String body, int version) {
        byte[] originalbytes = null;
        byte[] originbytes = null;
        try {
            if (TextUtils.isEmpty(body)) {
                byte[] bytes = new byte[4];
                bytes[0] = 0;
                bytes[1] = 2;
                bytes[2] = 1;
                bytes[3] = (byte) (version % 256);
                return bytes;
            }
            // Type 21 bodies are JSON that decodeLbsData turns into a binary payload; every other
            // type is sent as UTF-8 text.
            if (version == 21)
                originbytes = decodeLbsData(body);
            else
                originbytes = body.getBytes("UTF-8");
            originalbytes = new byte[originbytes.length + 4];
            System.arraycopy(originbytes, 0, originalbytes, 4, originbytes.length);
            originalbytes[0] = (byte) ((originbytes.length + 2) / 256);
            originalbytes[1] = (byte) ((originbytes.length + 2) % 256);
            originalbytes[2] = 1;
            originalbytes[3] = (byte) (version % 256);
        } catch (Exception e) {
            originalbytes = originbytes;
            LogUtil.logNative(mContext,
                    LogUtil.getLogMsg(0, TAG + ".strToByte().Exception." + LogUtil.getExceptionInfo(e)));
            LogUtil.writeUpLoadlog(mContext, LogUtil.getLogMsg(0, TAG + ".strToByte().Exception."
                    + LogUtil.getExceptionInfo(e)));
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
            dealListener(CONNECT_FAIL, null);
        }
        return originalbytes;
    }

    /**
     * Packs the JSON body into bytes: one byte parsed from mapProVer (default "1"), then appid as
     * four little-endian bytes (default 0), then the Base64-decoded data field. On any error it
     * returns whatever was appended before the error. Example: appid 258 becomes 0x02, 0x01, 0x00,
     * 0x00.
     */
    private byte[] decodeLbsData(String body) {
        // Starts at 5000 bytes; append grows it if the decoded data is larger.
        ByteArrayBuffer buffer = new ByteArrayBuffer(5000);
        try {
            JSONObject jsonobj = new JSONObject(body);
            String mapProVer = "1";
            if (jsonobj.has("mapProVer")) {
                mapProVer = jsonobj.getString("mapProVer");
            }
            byte[] mapProVerCode = { new Byte(mapProVer) };
            buffer.append(mapProVerCode, 0, mapProVerCode.length);
            int appid = 0;
            if (jsonobj.has("appid")) {
                appid = new Integer(jsonobj.getString("appid"));
            }
            byte[] appidCode = new byte[4];
            appidCode[0] = (byte) (appid & 0xff);
            appidCode[1] = (byte) ((appid >> 8) & 0xff);
            appidCode[2] = (byte) ((appid >> 16) & 0xff);
            appidCode[3] = (byte) ((appid >> 24) & 0xff);
            buffer.append(appidCode, 0, appidCode.length);
            byte[] decodeByteCode = Base64.decode(jsonobj.getString("data"));
            buffer.append(decodeByteCode, 0, decodeByteCode.length);
            return buffer.toByteArray();
        } catch (Exception e) {
            if(Constants.DEBUG){
                e.printStackTrace();
            }
            return buffer.toByteArray();
        }
    }
}
