package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the product's push server (a server that binds clients and delivers messages; not
 * rebuilt): a TCP server on 127.0.0.1 at a port chosen when it starts, speaking the push SDK's
 * framing (a 4-byte header: a big-endian length that counts two header bytes plus the body, a 1,
 * the packet type; then the UTF-8 body). A frame a client sends goes to the handler registered for
 * its type, whose answer, if any, goes back to that client; deliver() sends a frame to every
 * connected client. ReplacementServer.start() starts it and publishes "127.0.0.1:PORT" in SETTING.
 */
public final class PushServer {

    /** The system property that holds the push server's host:port while it runs. */
    public static final String SETTING = "valdatra.push";

    private final ServerSocket socket;
    private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    private final Map<Integer, FrameHandler> handlers = new ConcurrentHashMap<Integer, FrameHandler>();

    /** Answers one frame; null sends nothing back. */
    public interface FrameHandler {
        Frame handle(Frame frame) throws Exception;
    }

    /** One packet: its type and body. */
    public static final class Frame {
        public final int type;
        public final String body;

        public Frame(int type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    PushServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        clients.add(client);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "push-client");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void onFrame(int type, FrameHandler handler) {
        handlers.put(type, handler);
    }

    /** Sends the frame to every connected client. */
    public void deliver(Frame frame) throws IOException {
        for (Socket client : clients) {
            write(client, frame);
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                int length = (header[0] & 0xff) * 256 + (header[1] & 0xff);
                byte[] body = new byte[Math.max(0, length - 2)];
                in.readFully(body);
                Frame frame = new Frame(header[3], new String(body, "UTF-8"));
                FrameHandler handler = handlers.get(frame.type);
                Frame answer = handler == null ? null : handler.handle(frame);
                if (answer != null) {
                    write(client, answer);
                }
            }
        } catch (Exception e) {
            clients.remove(client);
        }
    }

    private static void write(Socket client, Frame frame) throws IOException {
        byte[] body = frame.body == null ? new byte[0] : frame.body.getBytes("UTF-8");
        byte[] bytes = new byte[body.length + 4];
        bytes[0] = (byte) ((body.length + 2) / 256);
        bytes[1] = (byte) ((body.length + 2) % 256);
        bytes[2] = 1;
        bytes[3] = (byte) frame.type;
        System.arraycopy(body, 0, bytes, 4, body.length);
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }
}
