package com.elvalio.itelmobiledialer.signalling.socket;

import com.elvalio.itelmobiledialer.signalling.ProtocolInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.transport.SignallingSolution;
import com.elvalio.itelmobiledialer.signalling.transport.SipRecvThreadTcp;
import com.elvalio.itelmobiledialer.signalling.transport.SipTcpPingReceiver;
import com.elvalio.itelmobiledialer.signalling.transport.SocketChangeListener;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.ByteUtils;
import com.elvalio.itelmobiledialer.util.ChecksumUtils;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import timber.log.Timber;

/**
 * Each message goes out on a connected TCP socket taken from a queue of up to three. A provider
 * thread connects replacements, and replies are read by three receiver threads chosen by
 * threadIndex.
 */
public class TcpSocketManager implements SocketChangeListener {
    private static final int NUM_TCP_SIG_SOCKET = 3;
    private static final int NUM_TCP_SIG_SOCKET_EF = 2;

    private SIPProvider sipProvider = null;

    private ArrayBlockingQueue<Socket> socketQueue = null;
    private TcpSigSocketProvider socketProvider;
    private SipRecvThreadTcp recvThreads[] = null;
    private SipTcpPingReceiver[] recvThreadsEf = null;

    private int sendingLimit;
    private volatile int sentCount;
    private volatile int threadIndex;

    private volatile boolean stopped;

    public TcpSocketManager(SIPProvider sipProvider){
        this.sipProvider = sipProvider;
        // Stays 1 until resume() loads the configured limit.
        sendingLimit = 1;
        socketQueue = new ArrayBlockingQueue<Socket>(NUM_TCP_SIG_SOCKET);
        recvThreads = new SipRecvThreadTcp[NUM_TCP_SIG_SOCKET];

        for(int threadCount = 0; threadCount < NUM_TCP_SIG_SOCKET; threadCount++) {
            recvThreads[threadCount] = new SipRecvThreadTcp(this.sipProvider, "SIPRecvThread" +
                    "TCP_" + threadCount, null, this, false);
            recvThreads[threadCount].start();
        }
        startEfThreads();

        threadIndex = 0;
        sentCount = 0;

        socketProvider = new TcpSigSocketProvider();
        // The manager starts stopped, and the provider keeps waiting until resume() clears its
        // pause.
        stopped = true;
        Timber.d("TCPSignallingSocketManagerEF: initialized");
    }

    /**
     * EF threads are created only if TCP-TCP is active now. send() calls this again when they are
     * absent.
     */
    private void startEfThreads(){
        if(SignallingSolution.isTcpTcp()) {
            recvThreadsEf = new SipTcpPingReceiver[NUM_TCP_SIG_SOCKET_EF];
            for (int threadCount = 0; threadCount < NUM_TCP_SIG_SOCKET_EF; threadCount++) {
                recvThreadsEf[threadCount] = new SipTcpPingReceiver(sipProvider, "SIPRecvThreadTCPEF_" + threadCount, this);
                recvThreadsEf[threadCount].start();
            }
        }
    }

    public void shutdown(){
        stopped = true;
        for(int i = 0; i < NUM_TCP_SIG_SOCKET; i++) {
            if (recvThreads[i] != null) {
                recvThreads[i].closeReceiver();
                // -1 matches no threadIndex, which starts at 0 and only grows, so each receiver is
                // rebound on its next use.
                recvThreads[i].changeCause = -1;
            }
        }
        for(Socket s: socketQueue){
            if(s != null)
                try {
                    s.close();
                } catch (Exception e){
                    Timber.e(e);
                }
        }
        socketQueue.clear();
        if(recvThreadsEf != null) {
            for (SipTcpPingReceiver thread : recvThreadsEf) {
                if(thread != null)
                    thread.closeReceiver();
            }
        }
        socketProvider.stopProviding();
    }

    /**
     * Connects with a 2000 ms timeout to the first address of the current signalling protocol.
     * Reply sockets prefer the first reply-sending address. Only non-reply sockets update
     * signallingServerAddress.
     */
    public Socket createSocket(boolean replySocket)
            throws Exception {
        InetSocketAddress serverAddr = ProtocolInfo.getSocketAddress(
                SIPProvider.getConfig().getCurrentSignalingProtocol().getAddressList().get(0));
        Socket newSocket = new Socket();

        if (replySocket == false) {
            newSocket.connect(serverAddr, 2000);
            SIPProvider.signallingServerAddress = serverAddr;
        } else {
            if (SIPProvider.getConfig().signallingReplySendingAddress.size() > 0){
                newSocket.connect(
                        SIPProvider.getConfig().signallingReplySendingAddress.get(0),
                        2000);
            }else{
                newSocket.connect(serverAddr, 2000);
            }

        }

        // Disables Nagle batching, so small signalling frames are written without delay.
        if (!newSocket.getTcpNoDelay()) {
            newSocket.setTcpNoDelay(true);
        }

        return newSocket;
    }

    public boolean isStopped(){
        return stopped;
    }


    /**
     * Closes and clears any queued sockets, then lets the provider start connecting.
     */
    public void resume(){
        stopped = false;
        threadIndex = 0;
        sendingLimit = SIPProvider.getConfig().socialPacketSendingLimit;
        for(Socket s: socketQueue){
            try {
                s.close();
            } catch (Exception e){
                Timber.e(e);
            }
        }
        socketQueue.clear();
        socketProvider.resumeProviding();
        for(int i = 0; i < NUM_TCP_SIG_SOCKET; i++) {
            if (recvThreads[i] != null) {
                recvThreads[i].changeCause = -1;
            }
        }
        Timber.i("SocketManager resume time: "+System.currentTimeMillis());
    }


    public void send(ByteArray data) throws Exception{
        if(NetworkLogSharingManager.isSharing()){
            return;
        }

        if(!SignallingSolution.isTcpSignalling()){
            return;
        }

        if(SignallingSolution.isTcpTcp()) {
            if (recvThreadsEf != null) {
                for (int threadCount = 0; threadCount < NUM_TCP_SIG_SOCKET_EF; threadCount++) {
                    SipTcpPingReceiver thread = recvThreadsEf[threadCount];
                    // notify requires holding the thread's monitor; each EF receiver is woken once
                    // per send.
                    synchronized (thread) {
                        try {
                            synchronized (thread) {
                                thread.notify();
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                }
            } else {
                startEfThreads();
            }
        }

        Socket socket = null;
        socket = socketQueue.peek();
        // With nothing queued, the socket is connected on the caller's thread, which may block up
        // to 2000 ms.
        if (socket == null) {
            socket = createSocket(false);
        }

        int threadIdx = threadIndex;
        if (!NetworkLogSharingManager.isSharing()) {
            // Round-robin over receivers: threadIndex 4 selects receiver 1.
            int receiverIndex = threadIdx % NUM_TCP_SIG_SOCKET;
            if (recvThreads[receiverIndex] != null && (recvThreads[receiverIndex].paused ||
                    (recvThreads[receiverIndex].changeCause != threadIdx && !socket.isClosed())))
                try {
                    recvThreads[receiverIndex].pauseReceiving();
                    recvThreads[receiverIndex].changeSocket(socket, threadIdx);
                } catch (Exception e) {
                    Timber.e(e);
                }
        }

        if(socket.isClosed()){
            socketQueue.remove(socket);
            socketProvider.wake();
            return;
        } else {
            try {
                // Frame layout: header of getHeaderLength bytes, a 2-byte length, then the payload
                // with its checksum.
                ByteArray dataPacket = new ByteArray(
                        SIPProvider.getConfig().getHeaderLength() + 2);

                byte[] headerBytes = SIPProvider.getHeaderBytes();
                if (SIPProvider.getConfig().getHeaderLength() > 0) {
                    // Copies at most getHeaderLength bytes of the configured header.
                    System.arraycopy(headerBytes, 0, dataPacket.arr, 0,
                            (headerBytes.length > SIPProvider.getConfig().getHeaderLength() ? SIPProvider.getConfig().getHeaderLength() : headerBytes.length));
                    // pad the rest of the header with random bytes
                    int count;
                    // Padding starts after the copied header bytes, so a header at least as long
                    // as getHeaderLength gets none.
                    for(count=headerBytes.length;count<SIPProvider.getConfig().getHeaderLength();count++){
                        dataPacket.arr[count] = (byte)(ByteUtils.randomInt() & 0xff);
                    }
                }

                // The checksum is appended first, so the length field counts it.
                data.length = ChecksumUtils.appendChecksum(data.arr, data.offset, data.length);

                // two-byte big-endian length after the header
                dataPacket.arr[SIPProvider.getConfig().getHeaderLength()] =
                        (byte) ((data.length >> 8) & 0xff);
                dataPacket.arr[SIPProvider.getConfig().getHeaderLength() + 1] =
                        (byte) (data.length & 0xff);
                dataPacket.length = SIPProvider.getConfig().getHeaderLength() + 2;
                // data now holds the whole frame, so the caller's ByteArray is changed.
                data.prepend(dataPacket);

                if (!socket.isClosed()) {
                    socket.getOutputStream().write(data.arr, data.offset, data.length);
                    socket.getOutputStream().flush();
                    if (SIPProvider.getConfig().enableSocialBypass == 1 && sendingLimit > 0) {
                        sentCount++;
                    }

                    try {
                        // After a successful write the socket leaves the queue, so each queued
                        // socket carries one message; one that no receiver reads is closed. The
                        // provider is woken to connect the next.
                        socketQueue.remove(socket);
                        if (recvThreads[threadIdx % NUM_TCP_SIG_SOCKET] == null
                                || recvThreads[threadIdx % NUM_TCP_SIG_SOCKET].socket != socket) {
                            socket.close();
                        }
                    } catch (Exception e) {
                    }
                    socketProvider.wake();
                } else {
                    try {
                        socketQueue.remove(socket);
                    } catch (Exception e) {
                    }
                    socketProvider.wake();
                }
            }catch (Exception e){
                try {
                    // Drops and closes the failed socket, then rethrows to the caller.
                    socketQueue.remove(socket);
                    socket.close();
                } catch (Exception ex){}
                socketProvider.wake();
                throw e;
            }
        }

        // With sendingLimit n, every n counted sends advance threadIndex, so the next send binds
        // the next receiver.
        if(sentCount > 0 && (sentCount % sendingLimit == 0)){
            sentCount = 0;
            socketProvider.wake();
            threadIndex += 1;
            socketQueue.remove(socket);
        }


    }

    /**
     * Connects sockets only while unpaused, with needSocket cleared, TCP signalling active and no
     * log sharing. put blocks once three sockets are queued.
     */
    private class TcpSigSocketProvider extends Thread{
        private boolean running = false;
        private boolean paused = true;
        private boolean needSocket = true;

        int createdCount = 0;
        private int loopCount = 0;

        public TcpSigSocketProvider() {
            super("TCPSigSocketProvider");
            running = true;
            paused = true;
            start();
        }

        public void stopProviding() {
            running = false;
            this.interrupt();
        }

        public void wake() {
            needSocket = false;
            synchronized (this) {
                this.notify();
            }
        }

        public void resumeProviding() {
            // Takes effect only while both flags are still at their initial values. Later calls
            // return at once.
            if (!paused || !needSocket) return;
            paused = false;
            needSocket = false;
            loopCount = 0;
            createdCount = 0;
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public void run() {
            running = true;
            createdCount = 0;
            while (running) {
                synchronized (this) {
                    while (running && (paused || needSocket || !SignallingSolution.isTcpSignalling() || NetworkLogSharingManager.isSharing())) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                }
                if (!running) break;
                try {
                    Socket socket = createSocket(false);
                    // Only connected sockets are queued. A failed connect is logged and, unless a
                    // wait condition holds, retried on the next pass at once.
                    if (socket.isConnected()) {
                        socketQueue.put(socket);
                        createdCount++;
                        loopCount++;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    loopCount++;
                }
            }
        }
    }


    @Override
    public void changeSocket(Socket socket, String socketAddress) {

    }
}
