package com.elvalio.itelmobiledialer.signalling.socket;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.transport.SocketChangeListener;
import com.elvalio.itelmobiledialer.signalling.transport.UdpRecvThread;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import timber.log.Timber;

/**
 * Sends signalling as plain UDP datagrams. A one-slot queue holds the current socket, and a
 * provider thread refills it after rotation or failure. The receiver thread is bound to the
 * socket's generation.
 */
public class UdpSocketManager implements SocketChangeListener {
    private SIPProvider sipProvider = null;
    private ArrayBlockingQueue<DatagramSocket> socketQueue = null;
    private UdpRecvThread recvThread = null;
    private UdpSocketProvider socketProvider;
    private int sendingLimit;
    private volatile int sentCount;
    private volatile int socketGeneration;

    private volatile boolean stopped;


    private class UdpSocketProvider extends Thread{
        private boolean running = false;
        private boolean paused = true;
        private boolean needSocket = true;

        int createdCount = 0;
        private int loopCount = 0;

        public UdpSocketProvider() {
            super("UDPSocketProvider");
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
                // Also waits while network logs are being shared, matching send(), which returns
                // early then.
                synchronized (this) {
                    if ((paused || needSocket || socketQueue.remainingCapacity() == 0)
                            || NetworkLogSharingManager.isSharing()) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            Timber.e(e);
                        }
                    }
                }
                if (!running) break;
                try {
                    DatagramSocket socket = new DatagramSocket();
                    socketQueue.put(socket);
                    createdCount++;
                    loopCount++;
                } catch (Exception e) {
                    Timber.e(e);
                    loopCount++;
                }
            }
        }
    }

    public UdpSocketManager(SIPProvider sipProvider){
        this.sipProvider = sipProvider;
        sendingLimit = SIPProvider.getConfig().signallingPacketSendingLimit;
        // Capacity 1: only the socket currently used for sending is held.
        socketQueue = new ArrayBlockingQueue<DatagramSocket>(1);
        recvThread = new UdpRecvThread(this.sipProvider, "SIPRecvThreadDU", null, true);
        recvThread.start();

        socketGeneration = 0;
        sentCount = 0;

        socketProvider = new UdpSocketProvider();
        // The manager starts stopped, and the provider waits until resume() unpauses it.
        stopped = true;
    }


    public void shutdown(){
        stopped = true;
        if(recvThread != null) {
            recvThread.noSocket = true;
            // -1 matches no generation, so the next send rebinds the receiver.
            recvThread.socketIndex = -1;
        }
        for(DatagramSocket s: socketQueue){
            if(s != null)
                try {
                    s.close();
                } catch (Exception e){
                    Timber.e(e);
                }
        }
        socketQueue.clear();
        socketProvider.stopProviding();
    }


    public boolean isStopped(){
        return stopped;
    }


    public void resume(){
        stopped = false;
        // Marking the receiver socketless makes the next send rebind it, even though generation 0
        // may match its old index.
        socketGeneration = 0;
        // A provider ended by shutdown() is replaced, so sockets are queued again.
        if (!socketProvider.running) {
            socketProvider = new UdpSocketProvider();
        }
        socketProvider.resumeProviding();
        if(recvThread != null) {
            recvThread.noSocket = true;
            recvThread.socketIndex = -1;
        }
        Timber.i("SocketManager resume time: "+System.currentTimeMillis());
    }

    public void send(ByteArray data, InetSocketAddress inetSocketAddress) throws Exception{
        if(NetworkLogSharingManager.isSharing()){
            return;
        }
        // peek leaves the socket queued, so it is reused until rotation or failure removes it.
        DatagramSocket socket = socketQueue.peek();
        int currentSocketGen = socketGeneration;

        if (!NetworkLogSharingManager.isSharing()) {
            if (recvThread != null && socket != null) {
                if ((recvThread.noSocket || recvThread.socket == null || recvThread.socket.isClosed())
                        || (recvThread.socketIndex != currentSocketGen && !socket.isClosed()))
                    try {
                        recvThread.noSocket = true;
                        recvThread.setSocket(socket, currentSocketGen);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
            }
        }

        if(socket != null) {
            if (socket.isClosed()) {
                socketQueue.remove(socket);
                socketProvider.wake();
                return;
            }
            try {
                if (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(data.arr, data.offset, data.length);
                    Timber.i("server address "+inetSocketAddress);
                    packet.setSocketAddress(inetSocketAddress);
                    socket.send(packet);
                    // Wakes the receiver after each send, so the reply to this packet is read.
                    recvThread.wakeReceiver();
                    if (SIPProvider.getConfig().enableSocialBypass == 1 && sendingLimit > 0) {
                        sentCount++;
                    }
                } else {
                    try {
                        socketQueue.remove(socket);
                    } catch (Exception e) {
                    }
                    socketProvider.wake();
                }
            } catch (Exception e) {
                try {
                    // Drops the queue head, then rethrows to the caller.
                    socketQueue.remove();
                } catch (Exception ex){}
                socketProvider.wake();
                throw e;
            }
        } else {
            socketProvider.wake();
            throw new Exception("No UDP socket queued for sending");
        }

        // Example: with sendingLimit 3, the third counted send moves the generation from 0 to 1
        // and drops the socket, so the next send binds the receiver to a new one.
        if(sentCount > 0 && (sentCount % sendingLimit == 0)){
            sentCount = 0;
            socketProvider.wake();
            socketGeneration += 1;
            if(socket != null)
                socketQueue.remove(socket);
        }
    }


    @Override
    public void changeSocket(Socket socket, String socketAddress) {

    }
}
