/*
 * Keeps the program to one running copy per library. The first start locks instance.lock in the
 * library folder and listens on a loopback port chosen by the system, written to instance.port.
 * A later start finds the lock taken, connects to that port and gives up; each such connection
 * makes the first copy run the callback it handed to claim, which raises its window. The lock is
 * held until the program ends.
 */
package jce;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One running copy. */
public final class SingleInstance {

    private SingleInstance() {}

    private static FileChannel channel;
    private static FileLock lock;
    private static ServerSocket server;

    /**
     * True for the first copy, which from then on runs onSecondStart for each later start; false
     * when another copy runs, after asking it to show itself.
     */
    public static synchronized boolean claim(Runnable onSecondStart) {
        File home = Library.home();
        home.mkdirs();
        File lockFile = new File(home, "instance.lock"), portFile = new File(home, "instance.port");
        FileChannel ch = null;
        FileLock got = null;
        try {
            ch = new RandomAccessFile(lockFile, "rw").getChannel();
            got = ch.tryLock();
        } catch (IOException | RuntimeException e) {
            got = null;
        }
        if (got == null) {
            // The channel is left open: on some systems closing it would drop this process's
            // lock on the file, should it hold one.
            // Another copy holds the lock: ask it to come to the front.
            try {
                int port = Integer.parseInt(Files.readString(portFile.toPath(), StandardCharsets.UTF_8).trim());
                try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    s.getOutputStream().write('\n');
                }
            } catch (IOException | RuntimeException e) { /* it may be closing */ }
            return false;
        }
        channel = ch;
        lock = got;
        try {
            server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            Files.writeString(portFile.toPath(), String.valueOf(server.getLocalPort()), StandardCharsets.UTF_8);
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        onSecondStart.run();
                    } catch (IOException e) { /* closed */ }
                }
            }, "single-instance");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            // Without the port a later start can't raise this window, but this one still runs.
        }
        return true;
    }
}
