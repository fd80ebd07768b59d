/*
 * Keeps the app's single TCP link to a controller, either a local server or a cloud relay, and
 * moves packets between it and the UI through queues held in clsGlobal. OpenSocket connects and
 * starts three threads: receive puts whole length-prefixed frames on lnkReceive, send drains
 * lnkSend, and heartbeat sends keep-alives and watches for silence. ThreadReadPacketData unwraps
 * cloud frames, rebuilds multi-part messages, decrypts, and queues them on lnkUpdateManager.
 * ThreadUpdateUI parses each message at fixed offsets and raises internal commands.
 * ExecuteInternalCommand routes those to the main activity or active fragment and drives
 * reconnect: a dropped logged-in link tries the local server, then the cloud, then gives up.
 */
package com.evnetec.cn.smarthomeclientzb;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only the live socket and the reconnect counter itself; every queue, semaphore, flag and
 * address it uses is a static field of clsGlobal.
 */
public class appSocket extends Application {

    @Override
    public void onCreate() {
        // Publishes this instance through clsGlobal.appSock so code elsewhere can call its socket
        // methods; Android runs Application.onCreate before any activity is created.
        clsGlobal.appSock = this;
        super.onCreate();
    }

    /**
     * Position in one reconnect cycle: 0 means the next Reconnect call tries the local server, 1
     * means it switches to the cloud, and 2 or more ends the cycle. It is reset to 0 when the
     * cycle gives up and when a login succeeds during reconnect (7607).
     */
    int iReconnect = 0;

    /**
     * Makes one attempt per call and advances iReconnect; a failed attempt comes back as 7605,
     * which calls Reconnect again while IsReconnecting is set. Trace from 0: local socket opened,
     * counter 1; failure gives 7605, then Reconnect sets the cloud flag, counter 2, raises 7642;
     * another failure gives 7605 again, the default branch resets to 0 and raises 7643.
     */
    public void Reconnect() {
        // When reconnect is not allowed the cycle ends at once with 7643, and the counter is reset
        // so a later cycle starts again with the local server.
        if (!clsGlobal.IsReconnectAllowed) {
            iReconnect = 0;
            ExecuteInternalCommand(7643, "");
        } else {
            // Needs clsGlobal.actMain to be set, since its context supplies the
            // ConnectivityManager. A null active network counts as offline;
            // isConnectedOrConnecting also accepts a network still coming up, so an attempt is
            // made instead of giving up.
            ConnectivityManager cm = (ConnectivityManager) clsGlobal.actMain.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (!isConnected) {
                iReconnect = 0;
                ExecuteInternalCommand(7643, "");
            } else {
                // first retry on the local server, second retry through the cloud
                switch (iReconnect) {
                    case 0:
                        iReconnect++;
                        // The flag must be cleared before OpenSocketConnection, because its thread
                        // reads it to pick ServerIpAddress/ServerPort and OpenSocket reads it
                        // again to pick the 3000 ms local timeout.
                        clsGlobal.IsConnectedToCloud = false;
                        OpenSocketConnection();
                        break;
                    case 1:
                        iReconnect++;
                        // 7642 has no case of its own in ExecuteInternalCommand, so it goes
                        // through the default branch to the main activity and active fragment.
                        // With the flag left set, any OpenSocketConnection that follows connects
                        // to CloudIpAddress:CloudPort with the cloud timeout.
                        clsGlobal.IsConnectedToCloud = true;
                        ExecuteInternalCommand(7642, "");
                        break;
                    default:
                        // Both routes have been tried, so the counter goes back to 0 and 7643 ends
                        // the cycle.
                        iReconnect = 0;
                        ExecuteInternalCommand(7643, "");
                        break;
                }
            }
        }
    }

    /**
     * Called when a login succeeds during reconnect. It empties mapSetUnsetKey, then calls SetAll
     * on each data manager whose ps.RefreshOnReconnect is set. Null slots in vecDMDistribution are
     * skipped.
     */
    void RefreshAfterReconnect() {
        clsGlobal.mapSetUnsetKey.clear();
        for (int i = 0; i < clsGlobal.vecDMDistribution.size(); i++) {
            clsDataManager dm = clsGlobal.vecDMDistribution.get(i);
            if (dm != null) {
                if (dm.ps.RefreshOnReconnect) {
                    dm.SetAll();
                }

            }
        }
    }

    /**
     * The one current socket. OpenSocket replaces it and CloseSocket sets it to null. The receive
     * and send threads read it once at start to get their streams, so it must be set before they
     * are started.
     */
    Socket Sock;

    /**
     * Connects on a new thread, since Android forbids network I/O on the main thread. The result
     * is not returned: it is posted to the incoming queue through PutMessageIn, 7604 after a
     * successful connect and 7605 after a failure.
     */
    public void OpenSocketConnection() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cloud flag set by Reconnect chooses which stored address and port are
                    // used.
                    if (clsGlobal.IsConnectedToCloud) {
                        if (OpenSocket(clsGlobal.CloudIpAddress, clsGlobal.CloudPort)) {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7604));
                        } else clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7605));
                    } else {
                        if (OpenSocket(clsGlobal.ServerIpAddress, clsGlobal.ServerPort)) {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7604));
                        } else
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7605));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Blocks for up to the connect timeout, so it must run off the UI thread. It closes any
     * earlier link, connects, and only then starts the worker threads. The result is
     * clsGlobal.IsConnected, which CloseSocket leaves false and which is set true only after
     * connect returns, so any IOException during connect returns false.
     */
    public Boolean OpenSocket(String szIPAddress, int iPort) {

        // Closing first clears IsConnected, so the old worker threads leave their loops.
        // CloseSocket waits up to 3 s for them before new ones are started against the new socket.
        CloseSocket();

        InetAddress ipaddress;
        InetSocketAddress remote;

        Sock = new Socket();
        try {
            // A 64 KiB receive buffer, and Nagle turned off so small command and heartbeat packets
            // go out at once. If setting either fails it is only logged, and the connect still
            // goes ahead.
            Sock.setReceiveBufferSize(65536);
            Sock.setTcpNoDelay(true);
        } catch (SocketException e1) {
            e1.printStackTrace();
        }
        try {

            clsGlobal.Log("Open Socket " + szIPAddress + ":" + iPort);

            // The cloud path resolves the host name itself and allows 7000 ms; the local path lets
            // InetSocketAddress resolve and allows 3000 ms. A timeout comes back as
            // SocketTimeoutException, an IOException, and reaches the catch below.
            if (clsGlobal.IsConnectedToCloud) {
                ipaddress = InetAddress.getByName(szIPAddress);
                remote = new InetSocketAddress(ipaddress, iPort);
                Sock.connect(remote, 7000);
            } else {
                remote = new InetSocketAddress(szIPAddress, iPort);
                Sock.connect(remote, 3000);
            }

            // Must be set before the threads start, because each thread's loop runs only while
            // IsConnected is true. Set later, a thread could see false and exit at once.
            clsGlobal.IsConnected = true;

            clsGlobal.Log("Socket Connected " + szIPAddress + ":" + iPort);

            // Receive starts first so nothing the server sends is missed. Heartbeat starts last
            // because it only queues packets for the send thread.
            ThreadReceivePacketData();
            ThreadSendPacketData();

            ThreadHeartBeat();

        } catch (IOException e) {
            // Reached when resolving or connecting fails. IsConnected is still false here, so the
            // method returns false and the caller posts 7605.
            clsGlobal.Log("Open Socket Failed " + szIPAddress + ":" + iPort + e.getMessage());
        }

        return clsGlobal.IsConnected;
    }

    /**
     * Does nothing unless IsConnected is set, so a second call is a no-op. Clearing IsConnected
     * first is what ends the receive, send and heartbeat loops. Closing the socket then wakes a
     * receive thread blocked in a read: it gets an IOException and exits without posting 7615,
     * since IsConnected is already false. It also logs the user out.
     */
    public void CloseSocket() {
        if (clsGlobal.IsConnected) {
            clsGlobal.IsConnected = false;
            clsGlobal.IsLoggedIn = false;

            try {
                if (Sock != null) {
                    Sock.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            Sock = null;

            try {
                // The incoming queue is emptied while holding smpReceiveLock, the same semaphore
                // ThreadReadPacketData holds while polling it, so stale frames from the old link
                // are not processed.
                clsGlobal.smpReceiveLock.acquire();
                clsGlobal.lnkReceive.clear();
            } catch (InterruptedException e1) {
                clsGlobal.Log(e1.getMessage());
                e1.printStackTrace();
            } finally {
                clsGlobal.smpReceiveLock.release();
            }

            // The outgoing queue is locked and emptied only when it holds something, so unsent
            // packets are dropped rather than written to the next connection.
            if (clsGlobal.lnkSend.size() > 0) {
                try {
                    clsGlobal.smpSendLock.acquire();
                    clsGlobal.lnkSend.clear();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    clsGlobal.Log(e.getMessage());
                } finally {
                    clsGlobal.smpSendLock.release();
                }
            }

            // wait up to 3 seconds for the socket threads to finish
            long d = System.currentTimeMillis();
            // Spins on the caller's thread until all three alive flags are false or 3000 ms pass.
            // After the timeout it returns even if a thread is still running, and the log line
            // records how long it waited.
            while ((clsGlobal.IsThrHeartBeatAlive || clsGlobal.IsThrReceiveAlive ||
                    clsGlobal.IsThrSendAlive) && (System.currentTimeMillis() - d) < 3000) {
            }

            clsGlobal.Log("Socket Closed in : " + (System.currentTimeMillis() - d) + " ms");
        }

    }

    /**
     * Wakes about once a second while IsConnected is set and keeps two counters. iCount counts
     * ticks since the last heartbeat sent. clsGlobal.iRecvHeartBeat counts ticks since
     * ThreadReadPacketData last delivered a message, and that thread resets it. Heartbeats go
     * every 3 ticks to the local server or old cloud and every 30 to the new cloud. At 40 silent
     * ticks it posts 7615.
     */
    public void ThreadHeartBeat() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                int iCount = 0;
                clsGlobal.Log("ThreadHeartBeat started");
                // Set on entry and cleared on exit; CloseSocket waits on this flag.
                clsGlobal.IsThrHeartBeatAlive = true;
                while (clsGlobal.IsConnected) {
                    if (clsGlobal.IsConnectedToCloud) {
                        if (clsGlobal.IsUsingOldCloud) {
                            if (iCount == 3) {
                                clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 4, new Object[]{0}, false));
                                clsGlobal.Log("Sending heart beat");
                                iCount = 0;
                            }
                        } else {
                            // The same cycle with 30 ticks, about every 30 s, using
                            // clsMgrCloud.MsgHeartBeat for the new cloud's format.
                            if (iCount == 30) {
                                clsGlobal.PutMessageOut(clsMgrCloud.MsgHeartBeat());

                                clsGlobal.Log("Sending heart beat");

                                iCount = 0;
                            }
                        }
                    } else {
                        if (iCount == 3) {
                            clsGlobal.PutMessageOut(clsMsgComp.MsgGlobalHeader((byte) 4, new Object[]{0}, false));
                            clsGlobal.Log("Sending heart beat");
                            iCount = 0;
                        }
                    }

                    // An exact match on 40: after about 40 s with no delivered message it posts
                    // 7615, which closes the socket and may start a reconnect. The counter is
                    // zeroed so it does not fire again while that 7615 is still being processed.
                    if (clsGlobal.iRecvHeartBeat == 40) {
                        clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                        clsGlobal.iRecvHeartBeat = 0;
                        clsGlobal.Log("No data or heartbeat from server, disconnected..");
                    }
                    iCount++;

                    try {
                        // Incremented every tick before the sleep. Because the read thread zeroes
                        // it on each delivered message, any message keeps the link alive, not just
                        // heartbeat replies.
                        clsGlobal.iRecvHeartBeat++;
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        clsGlobal.Log(e.getMessage());
                    }
                }

                clsGlobal.IsThrHeartBeatAlive = false;

                clsGlobal.Log("ThreadHeartBeat ended");
            }
        });
        t.start();
    }

    /**
     * Splits the stream into frames: a 4-byte big-endian length N (ByteBuffer's default order),
     * then N bytes. Each whole frame, prefix included, goes to PutMessageIn. Example: the prefix
     * 00 00 00 0A gives N=10, so a 14-byte buffer is filled until 10 body bytes have arrived. A
     * read error or end of stream while still connected posts 7615 and ends the thread.
     */
    public void ThreadReceivePacketData() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                clsGlobal.Log("ThreadReceivePacketData started");
                clsGlobal.IsThrReceiveAlive = true;
                InputStream is = null;
                try {
                    is = Sock.getInputStream();
                } catch (IOException e1) {
                    clsGlobal.Log(e1.getMessage());
                    e1.printStackTrace();
                }
                DataInputStream in = new DataInputStream(is);

                while (clsGlobal.IsConnected) {
                    byte[] bSize = new byte[4];
                    int iRead = 0;
                    try {
                        // readFully blocks until all four bytes arrive. EOFException means the
                        // peer closed between frames. Any other IOException, including the one
                        // from CloseSocket closing the socket, ends the loop, and 7615 is posted
                        // only if the close was not deliberate.
                        in.readFully(bSize, 0, 4);
                        iRead = 4;
                    } catch (EOFException eofE) {
                        iRead = -1;
                    } catch (IOException e2) {
                        clsGlobal.Log(e2.getMessage());
                        if (clsGlobal.IsConnected) {
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                        }
                        break;
                    }
                    if (iRead == 4) {
                        int iOffset = 0;
                        int iLength = ByteBuffer.wrap(bSize).getInt();
                        // A negative length is rejected, and the upper bound keeps 4 + N within
                        // int range for the allocation below.
                        if (iLength < 0 || iLength > Integer.MAX_VALUE - 4) {
                            clsGlobal.Log("Invalid packet length : " + iLength);
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                            break;
                        }
                        // the buffer grows as the data actually arrives
                        byte[] buffer = new byte[4 + Math.min(iLength, 65536)];
                        System.arraycopy(bSize, 0, buffer, 0, 4);
                        iOffset += 4;
                        iRead = 0;
                        try {
                            while (iRead < iLength) {
                                if (iOffset == buffer.length) {
                                    // The payload capacity doubles, computed in long so it cannot
                                    // overflow, and is capped at N so the last buffer is exactly 4
                                    // + N. Example, N=200000: start at 4+65536, then min(200000,
                                    // 131072) gives 4+131072, then min(200000, 262144) gives
                                    // 4+200000.
                                    int iNewSize = (int) Math.min((long) iLength, 2L * (buffer.length - 4));
                                    buffer = Arrays.copyOf(buffer, 4 + iNewSize);
                                }
                                // read returns whatever has arrived, up to the space left. Since
                                // the buffer never exceeds 4 + N, it cannot consume the next
                                // frame's prefix. A result of -1 means the stream ended mid-frame
                                // and is turned into an EOFException.
                                int iCount = in.read(buffer, iOffset, buffer.length - iOffset);
                                if (iCount < 0) {
                                    throw new EOFException("Socket closed while reading packet");
                                }
                                iRead += iCount;
                                iOffset += iCount;
                            }
                            // Only complete frames are queued; a partly read frame is dropped with
                            // the thread.
                            clsGlobal.PutMessageIn(buffer);
                        } catch (IOException ioE) {
                            clsGlobal.Log(ioE.getMessage());
                            if (clsGlobal.IsConnected) {
                                clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                            }
                            break;
                        }
                    } else {
                        // iRead is -1 only after the EOFException above, meaning the peer closed
                        // the connection cleanly between frames.
                        if (iRead == -1 && Sock != null) {
                            clsGlobal.Log("Msg_ErrorReadSocket");
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                            break;
                        }
                    }
                }

                clsGlobal.IsThrReceiveAlive = false;

                clsGlobal.Log("ThreadReceivePacketData Ended");
            }
        });
        t.start();
    }

    /**
     * Drains lnkSend while connected. Each entry is a frame: 4-byte length, message id at offset
     * 4, flag at offset 5, payload from offset 6. Ids 68 and 81 are written as queued. Others are
     * encrypted when flag bit 0x10 is set, split into 8192-byte parts when longer than 8192, and
     * wrapped by clsMgrCloud on the new cloud. A write error posts 7615, but the loop keeps
     * running until IsConnected is cleared.
     */
    public void ThreadSendPacketData() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                clsGlobal.IsThrSendAlive = true;

                clsGlobal.Log("ThreadSendPacketData started");

                OutputStream os = null;
                try {
                    os = Sock.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                DataOutputStream out = new DataOutputStream(os);

                while (clsGlobal.IsConnected) {
                    // The size is checked without the lock; an empty queue costs a 1 ms sleep per
                    // loop.
                    if (clsGlobal.lnkSend.size() > 0) {
                        byte[] byteData = null;
                        try {
                            try {
                                // The lock is held only for pollFirst, so other threads can queue
                                // packets while this one is writing.
                                clsGlobal.smpSendLock.acquire();
                                byteData = clsGlobal.lnkSend.pollFirst();
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                                clsGlobal.Log(e1.getMessage());
                            }
                        } finally {
                            clsGlobal.smpSendLock.release();
                        }

                        int iOffset = 4;
                        try {
                            // Offset 4 skips the length prefix to reach the message id.
                            byte btMsgId = clsMsgComp.GetByte(byteData, iOffset);
                            iOffset++;

                            switch (btMsgId) {
                                // Frames with ids 68 and 81 skip flag handling, encryption,
                                // splitting and cloud wrapping. The same ids are among those the
                                // read thread passes to clsMgrCloud.ProcessReceivedData.
                                case 68:
                                    out.write(byteData);
                                    break;
                                case 81:
                                    out.write(byteData);
                                    break;
                                default:
                                    byte btMsgFlag = clsMsgComp.GetByte(byteData, iOffset);
                                    iOffset++;

                                    // Only the bytes from offset 6 are encrypted; the id and flag
                                    // stay in clear. The frame is rebuilt around the ciphertext.
                                    // For example, 32 bytes of ciphertext give a length field of
                                    // 34 and a 38-byte frame.
                                    if ((btMsgFlag & 0x10) == 16) {
                                        //has encryption
                                        byte[] btEncrypt = new byte[byteData.length - 6];

                                        System.arraycopy(byteData, 6, btEncrypt, 0, btEncrypt.length);

                                        byte[] btResult = clsGlobal.EncryptData(btEncrypt);

                                        int iDataOffset = 0;

                                        byteData = new byte[btResult.length + 6];

                                        // The length field counts id, flag and payload but not its
                                        // own 4 bytes, hence result length + 2.
                                        byte[] btTotalLength = ByteBuffer.allocate(4).putInt(btResult.length + 2).array();
                                        System.arraycopy(btTotalLength, 0, byteData, iDataOffset, 4);
                                        iDataOffset += 4;

                                        //	msg cmd
                                        byteData[iDataOffset] = btMsgId;
                                        iDataOffset++;

                                        //	header
                                        byteData[iDataOffset] = btMsgFlag;
                                        iDataOffset++;

                                        System.arraycopy(btResult, 0, byteData, iDataOffset, btResult.length);
                                    }

                                    // packets larger than 8 kb are sent in parts
                                    if (byteData.length > 8192) {
                                        // Each full part is 8192 bytes: 4 length, id, flag and
                                        // 8186 payload, so its length field is 8188. Example,
                                        // 20000 payload bytes: a first part of 8186 (11814 left),
                                        // a middle part of 8186 (3628 left), then a last part of
                                        // 3628 with length 3630. A frame of exactly 8192 is not
                                        // split; one of 8193 gives parts of 8186 and 1 byte.
                                        int iLeft = byteData.length - 6, iLengthData = 8186;
                                        // Only the payload is cut into parts; each part gets its
                                        // own header below.
                                        byte[] btMainPart = new byte[byteData.length - 6];

                                        //get data
                                        System.arraycopy(byteData, 6, btMainPart, 0, byteData.length - 6);

                                        int iDataOffset = 0;
                                        int iCopyOffset = 0;

                                        byte[] bytePart = null;

                                        //send packet
                                        boolean bFirst = true;
                                        do {
                                            // The first part is flagged -128 (begin), which the
                                            // reader collects without delivering. The original
                                            // flag is not sent on this part.
                                            if (bFirst) {
                                                byte[] btLength = ByteBuffer.allocate(4).putInt(8188).array();
                                                bytePart = new byte[8192];
                                                System.arraycopy(btLength, 0, bytePart, iCopyOffset, 4);
                                                iCopyOffset += 4;

                                                //	msg cmd
                                                bytePart[iCopyOffset] = btMsgId;
                                                iCopyOffset++;

                                                //	header
                                                bytePart[iCopyOffset] = -128;
                                                iCopyOffset++;

                                                //	data
                                                System.arraycopy(btMainPart, iDataOffset, bytePart, iCopyOffset, iLengthData);
                                                iDataOffset += iLengthData;
                                                iCopyOffset = 0;

                                                bFirst = false;

                                                // After the first part, iLeft is what remains to
                                                // send and iDataOffset is where it starts in
                                                // btMainPart.
                                                iLeft = iLeft - iLengthData;
                                            } else {
                                                // Middle parts are flagged 64 (ongoing) and always
                                                // carry a full 8186 bytes.
                                                if (iLeft > iLengthData) {
                                                    byte[] btLength = ByteBuffer.allocate(4).putInt(8188).array();
                                                    bytePart = new byte[8192];
                                                    System.arraycopy(btLength, 0, bytePart, iCopyOffset, 4);
                                                    iCopyOffset += 4;

                                                    //	msg cmd
                                                    bytePart[iCopyOffset] = btMsgId;
                                                    iCopyOffset++;

                                                    //	header
                                                    bytePart[iCopyOffset] = 64;
                                                    iCopyOffset++;

                                                    //	data
                                                    System.arraycopy(btMainPart, iDataOffset, bytePart, iCopyOffset, iLengthData);
                                                    iDataOffset += iLengthData;
                                                    iCopyOffset = 0;

                                                    iLeft = iLeft - iLengthData;
                                                } else if (iLeft <= iLengthData) {
                                                    byte[] btLength = ByteBuffer.allocate(4).putInt(iLeft + 2).array();
                                                    bytePart = new byte[iLeft + 6];

                                                    System.arraycopy(btLength, 0, bytePart, iCopyOffset, 4);
                                                    iCopyOffset += 4;

                                                    //	msg cmd
                                                    bytePart[iCopyOffset] = btMsgId;
                                                    iCopyOffset++;

                                                    //	header
                                                    bytePart[iCopyOffset] = btMsgFlag;
                                                    iCopyOffset++;

                                                    //	data
                                                    System.arraycopy(btMainPart, iDataOffset, bytePart, iCopyOffset, iLeft);
                                                    iDataOffset += iLeft;
                                                    iCopyOffset = 0;

                                                    // iLeft becomes 0, which ends the do-while after
                                                    // this part is written.
                                                    iLeft = iLeft - iLeft;
                                                }
                                            }
                                            // On the new cloud each part is wrapped on its own;
                                            // the local server and old cloud get the raw part.
                                            if (bytePart != null) {
                                                if (clsGlobal.IsConnectedToCloud) {
                                                    if (clsGlobal.IsUsingOldCloud) {
                                                        out.write(bytePart);
                                                    } else {
                                                        out.write(clsMgrCloud.EncapsulateByCloudHeader(bytePart));
                                                    }
                                                } else out.write(bytePart);
                                            }

                                        } while (iLeft > 0);
                                    } else {
                                        // A frame of 8192 bytes or less goes out whole, wrapped
                                        // the same way as parts.
                                        if (clsGlobal.IsConnectedToCloud) {
                                            if (clsGlobal.IsUsingOldCloud) {
                                                out.write(byteData);
                                            } else out.write(clsMgrCloud.EncapsulateByCloudHeader(byteData));
                                        } else out.write(byteData);
                                    }
                                    break;
                            }
                        } catch (IOException e) {
                            // The failed frame is not requeued. 7615 closes the link, and
                            // IsConnected going false ends this loop.
                            e.printStackTrace();
                            clsGlobal.Log(e.getMessage());
                            clsGlobal.PutMessageIn(clsMsgComp.MsgInternalCmd(7615));
                        }
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                clsGlobal.IsThrSendAlive = false;

                clsGlobal.Log("ThreadSendPacketData Ended!");
            }
        });
        t.start();
    }

    /**
     * Drains lnkReceive until IsDestroyApp, whether or not a socket is open. Ids in the cloud list
     * are unwrapped by clsMgrCloud first. Parts flagged -128 or 64 are kept, and a flag with bit
     * 0x20 completes a message built from all kept parts. Bit 0x10 then triggers decryption. The
     * result goes to lnkUpdateManager and resets the silence counter used by the heartbeat thread.
     */
    public void ThreadReadPacketData() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                clsGlobal.IsThrReadAlive = true;

                clsGlobal.Log("ThreadReadPacketData started");

                // RawDataSum keeps part payloads across loop passes until a finishing part
                // arrives, and is cleared once a message is queued. btData is declared outside the
                // loop and keeps the last built message between passes.
                List<byte[]> RawDataSum = new ArrayList<byte[]>();
                byte[] btData = null;

                while (!clsGlobal.IsDestroyApp) {
                    // The size is checked without the lock; the poll happens under smpReceiveLock,
                    // the lock CloseSocket takes to empty this queue.
                    if (clsGlobal.lnkReceive.size() > 0) {
                        byte[] btRawData = null;
                        try {
                            try {
                                clsGlobal.smpReceiveLock.acquire();
                                btRawData = clsGlobal.lnkReceive.pollFirst();
                            } catch (InterruptedException e1) {
                                clsGlobal.Log(e1.getMessage());
                                e1.printStackTrace();
                            }
                        } finally {
                            clsGlobal.smpReceiveLock.release();
                        }
                        int iOffset = 0;
                        // The length at offset 0 counts the bytes after the prefix; the id is at
                        // offset 4.
                        int iLength = clsMsgComp.GetInt(btRawData, iOffset);
                        iOffset += 4;
                        byte btMsgId = clsMsgComp.GetByte(btRawData, iOffset);
                        iOffset++;

                        // cloud packets are unwrapped first
                        switch (btMsgId) {
                            // These ids are passed to clsMgrCloud.ProcessReceivedData, and the
                            // frame it returns is read again from offset 0 for length and id. A
                            // null result hits continue, which here applies to the enclosing while
                            // loop, so the frame is dropped.
                            case -49:
                            case 16:
                            case 17:
                            case 68:
                            case 69:
                            case 81:
                            case 82:
                                btRawData = clsMgrCloud.ProcessReceivedData(btRawData);
                                if (btRawData != null) {
                                    iOffset = 0;
                                    iLength = clsMsgComp.GetInt(btRawData, iOffset);
                                    iOffset += 4;

                                    btMsgId = clsMsgComp.GetByte(btRawData, iOffset);
                                    iOffset++;

                                } else continue;
                                break;
                        }

                        // The flag is at offset 5, so every payload below starts at offset 6.
                        byte btMsgFlag = clsMsgComp.GetByte(btRawData, iOffset);
                        iOffset++;

                        //begin message part
                        if (btMsgFlag == -128) {
                            byte[] btPacket = new byte[iLength - 2];

                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);
                            continue;
                        }
                        //ongoing message part
                        else if (btMsgFlag == 64) {
                            byte[] btPacket = new byte[iLength - 2];
                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);
                            continue;

                        }
                        //finished message part
                        else if ((btMsgFlag & 0x20) == 32) {
                            byte[] btPacket = new byte[iLength - 2];
                            System.arraycopy(btRawData, iOffset, btPacket, 0, iLength - 2);
                            RawDataSum.add(btPacket);
                            //get message totallength
                            int iTotalLength = 0, iDataOffset = 0;
                            // The stored sizes are summed first so the message can be allocated
                            // once.
                            for (int i = 0; i < RawDataSum.size(); i++) {
                                iTotalLength += RawDataSum.get(i).length;
                            }

                            btData = new byte[iTotalLength + 6];

                            // total length
                            byte[] btTotalLength = ByteBuffer.allocate(4).putInt(iTotalLength + 2).array();
                            System.arraycopy(btTotalLength, 0, btData, iDataOffset, 4);
                            iDataOffset += 4;

                            // command ID
                            btData[iDataOffset] = btMsgId;
                            iDataOffset++;

                            //header
                            btData[iDataOffset] = btMsgFlag;
                            iDataOffset++;

                            for (int i = 0; i < RawDataSum.size(); i++) {
                                System.arraycopy(RawDataSum.get(i), 0, btData, iDataOffset, RawDataSum.get(i).length);
                                iDataOffset += RawDataSum.get(i).length;
                            }

                        }

                        // The check uses the last frame's flag. The payload from offset 6 is
                        // replaced by its decrypted form, and the length becomes the decrypted
                        // size + 2.
                        if ((btMsgFlag & 0x10) == 16) {
                            //has decryption
                            byte[] btDecrypt = new byte[btData.length - 6];

                            System.arraycopy(btData, 6, btDecrypt, 0, btDecrypt.length);

                            byte[] btResult = clsGlobal.DecryptData(btDecrypt);

                            int iDataOffset = 0;

                            btData = new byte[btResult.length + 6];

                            byte[] btTotalLength = ByteBuffer.allocate(4).putInt(btResult.length + 2).array();
                            System.arraycopy(btTotalLength, 0, btData, iDataOffset, 4);
                            iDataOffset += 4;

                            //	msg cmd
                            btData[iDataOffset] = btMsgId;
                            iDataOffset++;

                            //	header
                            btData[iDataOffset] = btMsgFlag;
                            iDataOffset++;

                            System.arraycopy(btResult, 0, btData, iDataOffset, btResult.length);
                        }

                        try {
                            // This is the only place RawDataSum is cleared and the silence counter
                            // zeroed, so only a delivered message counts as traffic for the
                            // heartbeat watchdog.
                            clsGlobal.smpUpdateManager.acquire();
                            clsGlobal.lnkUpdateManager.offerLast(btData);

                            RawDataSum.clear();
                            clsGlobal.iRecvHeartBeat = 0;

                        } catch (InterruptedException e) {
                            clsGlobal.Log(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            clsGlobal.smpUpdateManager.release();
                        }

                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                clsGlobal.IsThrReadAlive = false;

                clsGlobal.Log("ThreadReadPacketData ended");
            }
        });
        t.start();
    }

    /**
     * Drains lnkUpdateManager until IsDestroyApp. Each message has length, id and flag in its
     * first 6 bytes; id-specific fields are read at fixed offsets from 6. Each case updates
     * clsGlobal state and raises an internal command, with szReason left empty unless a case fills
     * it.
     */
    public void ThreadUpdateUI() {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                clsGlobal.Log("ThreadUpdateUI started");

                clsGlobal.IsThrUpdateUiAlive = true;

                while (!clsGlobal.IsDestroyApp) {
                    if (clsGlobal.lnkUpdateManager.size() > 0) {

                        byte[] byteData = null;
                        int iMsg = -1;
                        String szReason = "";
                        try {
                            clsGlobal.smpUpdateManager.acquire();
                            byteData = clsGlobal.lnkUpdateManager.pollFirst();

                        } catch (InterruptedException e) {
                            clsGlobal.Log(e.getMessage());
                            e.printStackTrace();
                        } finally {
                            clsGlobal.smpUpdateManager.release();
                        }

                        int iOffset = 0;

                        //get length
                        int iLength = clsMsgComp.GetInt(byteData, iOffset);
                        iOffset += 4;

                        //get message id
                        byte btMsgId = clsMsgComp.GetByte(byteData, iOffset);
                        iOffset++;

                        //get message flag
                        byte btMsgFlag = clsMsgComp.GetByte(byteData, iOffset);
                        iOffset++;

                        switch (btMsgId) {
                            case -78:
                                // Layout for id -78: a 1-char flag at 6, an ignored int at 7, an
                                // 8-char CloudId at 11, server id at 19, connection id at 23. A
                                // flag of '0' gives 7637 and '1' gives 7638. Any other char leaves
                                // iMsg at -1, and -1 is still passed on and goes through the
                                // default branch.
                                String chResponseFlag = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                clsGlobal.CloudId = clsMsgComp.GetString(byteData, 8, iOffset);
                                iOffset += 8;

                                clsGlobal.CloudServerId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                clsGlobal.CloudConnectionId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                switch (chResponseFlag.charAt(0)) {
                                    case '0':
                                        iMsg = 7637;
                                        break;
                                    case '1':
                                        iMsg = 7638;
                                        break;
                                }

                                ExecuteInternalCommand(iMsg, szReason);
                                break;
                            case 2:
                                // Login reply layout: flag char at 6, an ignored char at 7, error
                                // code at 8, 24-char CloudId at 12, 128-char user name at 36. '0'
                                // is a failure: 7610 with a reason from clsDescription, or
                                // 7659–7662 for error codes 0–3. '1', 'A' and 'B' log in with
                                // 7607, 7608 and 7609 and a Kamus text.
                                String chResponseFlag2 = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                int FailedLoginErrorCode = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                switch (chResponseFlag2.charAt(0)) {
                                    case '0':
                                        clsGlobal.IsLoggedIn = false;
                                        szReason = clsDescription.Get(FailedLoginErrorCode, clsDescription.DType.Error_Login);
                                        iMsg = 7610;
                                        switch (FailedLoginErrorCode) {
                                            case 0:
                                                iMsg = 7659;
                                                break;
                                            case 1:
                                                iMsg = 7660;
                                                break;
                                            case 2:
                                                iMsg = 7661;
                                                break;
                                            case 3:
                                                iMsg = 7662;
                                                break;
                                        }
                                        break;
                                    case '1':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00012");
                                        iMsg = 7607;
                                        break;
                                    case 'A':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00013");
                                        iMsg = 7608;
                                        break;
                                    case 'B':
                                        clsGlobal.IsLoggedIn = true;
                                        szReason = clsGlobal.Kamus("Info00014");
                                        iMsg = 7609;
                                        break;
                                }

                                // CloudId is overwritten whatever the flag, then stored with the
                                // other connection settings, which are read back through GetPref
                                // with their defaults.
                                clsGlobal.CloudId = clsMsgComp.GetString(byteData, 24, iOffset);
                                clsGlobal.SaveConnectionSetting((String) clsGlobal.GetPref("V2LocalIpAddress", "192.168.2.8"),
                                        (String) clsGlobal.GetPref("V2LocalPort", "9999"),
                                        clsGlobal.CloudId,
                                        (String) clsGlobal.GetPref("V2CloudProxyId", "-1"),
                                        (String) clsGlobal.GetPref("V2CloudCountryCode", ""),
                                        (String) clsGlobal.GetPref("V2CloudCompanyName", ""),
                                        (String) clsGlobal.GetPref("V2CloudType", ""),
                                        (String) clsGlobal.GetPref("V2CloudPayment", ""),
                                        (String) clsGlobal.GetPref("V2CloudIpaddress", ""),
                                        (String) clsGlobal.GetPref("V2CloudPortForClient", ""),
                                        (String) clsGlobal.GetPref("V2CloudPortForServer", ""),
                                        (String) clsGlobal.GetPref("V2CloudURLCloudForClient", ""),
                                        (String) clsGlobal.GetPref("V2CloudURLCloudForServer", ""),
                                        (String) clsGlobal.GetPref("V2CloudUser", ""),
                                        (String) clsGlobal.GetPref("V2CloudPassword", ""));
                                iOffset += 24;

                                clsGlobal.UserName = clsMsgComp.GetString(byteData, 128, iOffset);
                                iOffset += 128;
                                // Raised last, after UserName is set, so the handlers of 7607–7609
                                // see the new name.
                                ExecuteInternalCommand(iMsg, szReason);
                                break;
                            case -77:
                            // Heartbeat replies are only logged; the silence counter was already
                            // zeroed when the message was queued.
                            case 4:
                                clsGlobal.Log("Receive heart beat");
                                break;
                            case -72:
                                // A 4-byte code at 6: 1 gives 7626 and 2 gives 7630, and only
                                // while logged in. Both commands close the socket before notifying
                                // the UI.
                                int iKill = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;
                                if (clsGlobal.IsLoggedIn) {
                                    switch (iKill) {
                                        case 1:
                                            ExecuteInternalCommand(7626, "");
                                            break;
                                        case 2:
                                            ExecuteInternalCommand(7630, "");
                                            break;
                                    }
                                }
                                break;
                            case 14:
                                // Acts only if the 24-char id at 6 matches clsGlobal.UserId while
                                // logged in. It then clears the saved user and logs out, and the
                                // char at 30 picks 7626 ('A') or 7630 ('B').
                                String UserId = clsMsgComp.GetString(byteData, 24, iOffset);
                                iOffset += 24;

                                String chResponseFlag4 = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                if (clsGlobal.UserId.equals(UserId) && clsGlobal.IsLoggedIn) {
                                    clsGlobal.SaveCurrentUser("", "");
                                    clsGlobal.IsLoggedIn = false;
                                    switch (chResponseFlag4.charAt(0)) {
                                        case 'A':
                                            ExecuteInternalCommand(7626, "");
                                            break;
                                        case 'B':
                                            ExecuteInternalCommand(7630, "");
                                            break;
                                    }
                                }
                                break;
                            case 11:
                                // The 100-char string at offset 6 is passed as the parameter of
                                // 7639.
                                String UrlDownload = clsMsgComp.GetString(byteData, 100, iOffset);
                                iOffset += 100;

                                ExecuteInternalCommand(7639, UrlDownload);
                                break;
                            case 13:
                                // Only "Y" gives 7632; any other char gives 7633.
                                String chResponseFlag5 = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                if (chResponseFlag5.equals("Y")) {
                                    ExecuteInternalCommand(7632, "");
                                } else {
                                    ExecuteInternalCommand(7633, "");
                                }
                                break;
                            case 1:
                                // Layout: flag at 6, FirstTimeUse at 7, major and minor shorts at
                                // 8 and 10, build and revision ints at 12 and 16. A flag of 'Y' or
                                // 'C' gives 7601 if FirstTimeUse is "Y", else 7602, with the flag
                                // as parameter. Other flags give 7634, which closes the socket in
                                // the default branch.
                                String chResponseFlag7 = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                String FirstTimeUse = clsMsgComp.GetString(byteData, 1, iOffset);
                                iOffset++;

                                clsGlobal.ServerMajorVersion = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;

                                clsGlobal.ServerMinorVersion = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;

                                clsGlobal.ServerBuildVersion = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                clsGlobal.ServerRevisionVersion = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                if (chResponseFlag7.equals("Y") || chResponseFlag7.equals("C")) {
                                    if (FirstTimeUse.equals("Y")) {
                                        ExecuteInternalCommand(7601, chResponseFlag7);
                                    } else
                                        ExecuteInternalCommand(7602, chResponseFlag7);
                                } else ExecuteInternalCommand(7634, "");
                                break;
                            case -75:
                            case -74:
                            case 6:
                                // A 2-byte view id at 6, then ParsingPacketData from 8. In the
                                // result, [0] is a key, [1] a clsDataTable, [2] an int passed to
                                // BroadcastPacketData, and [3] a wind id. View 35 raises 7636. The
                                // listed views raise their own view id as a command, and only
                                // while logged in.
                                short iViewId = clsMsgComp.GetShort(byteData, iOffset);
                                iOffset += 2;

                                Object[] objData = clsGlobal.ParsingPacketData(
                                        byteData, iOffset, btMsgId, iViewId);

                                if (objData != null) {
                                    switch (iViewId) {
                                        case 35:
                                            if (clsGlobal.IsLoggedIn) {
                                                ExecuteInternalCommand(7636, ((clsDataTable) objData[1]).Copy());
                                            }
                                            break;
                                        case 53:
                                        case 54:
                                        case 1009:
                                        case 1010:
                                        case 1011:
                                        case 1019:
                                        case 2006:
                                        case 2042:
                                        case 2056:
                                        case 2058:
                                        case 2071:
                                        case 2085:
                                        case 2999:
                                            if (clsGlobal.IsLoggedIn) {
                                                ExecuteInternalCommand(iViewId, ((clsDataTable) objData[1]).Copy());
                                            }
                                            break;
                                        default:
                                            String szKey2 = "";
                                            int iDm = 0;
                                            // Parsed once before the loop. A wind id of 0 sends to
                                            // every manager matching the view and key; a non-zero
                                            // id also requires the manager's iWindId to match.
                                            int iWindId = Integer.parseInt(objData[3].toString());
                                            while (iDm < clsGlobal.vecDMDistribution.size()) {
                                                clsDataManager dm = clsGlobal.vecDMDistribution.get(iDm);
                                                if (dm != null) {
                                                    if (dm.iViewId == iViewId) {
                                                        szKey2 = (String) objData[0];
                                                        if (dm.mapKeys.containsKey(szKey2)) {

                                                            //check wind id
                                                            if (iWindId != 0) {
                                                                if (dm.iWindId == iWindId) {
                                                                    // Each matching manager gets its own Copy, because
                                                                    // the parsed table is destroyed once the loop is
                                                                    // done.
                                                                    dm.BroadcastPacketData(((clsDataTable) objData[1]).Copy(), iViewId,
                                                                            Integer.parseInt(objData[2].toString()), btMsgId);
                                                                }
                                                            } else
                                                                dm.BroadcastPacketData(((clsDataTable) objData[1]).Copy(), iViewId,
                                                                        Integer.parseInt(objData[2].toString()), btMsgId);
                                                        }
                                                    }
                                                }
                                                iDm++;
                                            }
                                            break;
                                    }

                                    // The parsed table is destroyed once all copies are made, so
                                    // every receiver must keep using only its own copy.
                                    if (objData[1] != null) ((clsDataTable) objData[1]).Destroy();
                                }
                                break;
                            //	below are for internal commands
                            case -65:
                            case -49:
                                // Layout: a 4-byte command id at 6 and a 200-char description at
                                // 10, passed straight to ExecuteInternalCommand.
                                int InternalCmdId = clsMsgComp.GetInt(byteData, iOffset);
                                iOffset += 4;

                                String Description = clsMsgComp.GetString(byteData, 200, iOffset);
                                iOffset += 200;

                                ExecuteInternalCommand(InternalCmdId, Description);
                                break;
                            case 3:
                                // szReason is still empty here, so 7627 carries an empty
                                // parameter.
                                ExecuteInternalCommand(7627, szReason);
                                break;
                            case 12:
                                // The whole frame, header included, is the parameter of 7631.
                                ExecuteInternalCommand(7631, byteData);
                                break;
                            case 15:
                                if (clsGlobal.IsLoggedIn) {
                                    // A 4-byte request id at 6, read only while logged in: 1 gives
                                    // 7628, 5–8 give 7652–7655, 20 gives 7629, and other ids do
                                    // nothing.
                                    int PushRequestId = clsMsgComp.GetInt(byteData, iOffset);
                                    iOffset += 4;
                                    switch (PushRequestId) {
                                        case 1:
                                            ExecuteInternalCommand(7628, szReason);
                                            break;
                                        case 5:
                                            ExecuteInternalCommand(7652, szReason);
                                            break;
                                        case 6:
                                            ExecuteInternalCommand(7653, szReason);
                                            break;
                                        case 7:
                                            ExecuteInternalCommand(7654, szReason);
                                            break;
                                        case 8:
                                            ExecuteInternalCommand(7655, szReason);
                                            break;
                                        case 20:
                                            ExecuteInternalCommand(7629, szReason);
                                            break;
                                    }
                                }
                                break;
                        }
                    } else try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                clsGlobal.IsThrUpdateUiAlive = false;

                clsGlobal.Log("ThreadUpdateUI ended");

            }
        });
        t.start();
    }

    /**
     * Runs on whichever thread calls it, mostly ThreadUpdateUI, so it does no UI work itself and
     * reaches the screens only through PutHandleMessage on actMain or ActiveFragment. Commands
     * without a case of their own go to both. Connection commands here can call CloseSocket, which
     * blocks up to 3 s, and Reconnect, which may start a connect thread.
     */
    void ExecuteInternalCommand(int InternalCommandId, Object Param) {
        clsGlobal.Log(String.format("Internal Command : %s  , Description : %s", InternalCommandId, Param));

        switch (InternalCommandId) {
            case 7603:
                OpenSocketConnection();
                break;
            case 7604:
                // The login and init-connection fragments get 7604 and run the login themselves.
                // Anywhere else, such as during reconnect, it logs in again at once with the
                // stored UserId and Password and "A".
                if (clsGlobal.ActiveFragment instanceof frg_login || clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else
                    clsGlobal.LoginToController(clsGlobal.UserId, clsGlobal.Password, "A");
                break;
            case 7605:
                if (clsGlobal.IsReconnecting) {
                    // this way failed: the reconnect goes on with the next one
                    Reconnect();
                    break;
                }
                // Outside reconnect, a failed connect goes to the active fragment only; this
                // branch has no null check, so ActiveFragment must be set.
                clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                break;
            case 7607:
                if (clsGlobal.IsReconnecting) {
                    // During reconnect a successful login resets the counter so the next drop
                    // starts with the local server. It refreshes the data managers and raises
                    // 7635, which goes out through the default branch, before the fragment gets
                    // 7607.
                    iReconnect = 0;
                    RefreshAfterReconnect();
                    ExecuteInternalCommand(7635, "");
                }
                clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                break;
            case 7611:
                Reconnect();
                break;
            case 7612:
                CloseSocket();
                break;
            case 7615:
                // Computed before CloseSocket, because CloseSocket clears IsLoggedIn and the check
                // would then always be false.
                boolean IsDropped = clsGlobal.IsLoggedIn && clsGlobal.IsReconnectAllowed;
                CloseSocket();
                if (IsDropped) {
                    // a logged-in connection that drops is tried again (7616, 7611): local first, then cloud
                    clsGlobal.IsReconnecting = true;
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(7616));
                } else if (clsGlobal.IsReconnecting) {
                    // While a reconnect is already under way, a further drop just closes the
                    // socket; that cycle reports its own outcome through 7605 or 7607.
                    break;
                } else if (!(clsGlobal.ActiveFragment instanceof frg_03_init_connection_controller) && !(clsGlobal.ActiveFragment instanceof frg_04c_select_connection3)) {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;
            case 7626:
            case 7630:
                // The socket is closed before anyone is notified. The login fragment is told
                // directly; elsewhere the main activity is.
                CloseSocket();
                if (clsGlobal.ActiveFragment instanceof frg_login) {
                    clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;
            default:
                // 7634, raised by the id-1 handler when its flag is neither Y nor C, closes the
                // socket before it is sent to the UI.
                if (InternalCommandId == 7634) {
                    CloseSocket();
                }
                if (Param instanceof clsDataTable) {
                    // The main activity receives a Copy of the table and the fragment the
                    // original, so they never share one table. ActiveFragment may be null here,
                    // and is then skipped.
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, ((clsDataTable) Param).Copy()));
                    if (clsGlobal.ActiveFragment != null)
                        clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                } else {
                    clsGlobal.actMain.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                    if (clsGlobal.ActiveFragment != null)
                        clsGlobal.ActiveFragment.PutHandleMessage(clsGlobal.CreateHandleMsg(InternalCommandId, Param));
                }
                break;
        }
    }

    /**
     * Runs the system ping with a single echo, using -n when os.name starts with Windows and -c
     * otherwise. It blocks until ping exits and returns true only for exit code 0. Any exception,
     * such as ping being missing or the wait being interrupted, gives false.
     */
    public static boolean isReachableByPing(String host) {
        try {
            String[] cmd;
            if (System.getProperty("os.name").startsWith("Windows")) {
                cmd = new String[]{"ping", "-n", "1", host};
            } else {
                cmd = new String[]{"ping", "-c", "1", host};
            }

            Process myProcess = Runtime.getRuntime().exec(cmd);
            myProcess.waitFor();

            if (myProcess.exitValue() == 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
