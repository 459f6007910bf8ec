/*
 * Stand-in for the LAN thermal printer, which cannot be had here: a TCP listener on a free port of
 * this machine (127.0.0.1) that keeps the bytes of each print job it receives, ESC/POS commands and
 * text, one job per connection.
 */
package printer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ThermalPrinter implements Closeable {
    /** The jobs received, in order. */
    public final List<byte[]> jobs = new CopyOnWriteArrayList<>();
    private final ServerSocket listener;

    public ThermalPrinter() throws IOException {
        listener = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "thermal printer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    private void serve() {
        while (!listener.isClosed()) {
            try (Socket client = listener.accept(); InputStream in = client.getInputStream()) {
                jobs.add(in.readAllBytes());
            } catch (IOException e) {
                // The listener was closed, or the sender dropped the connection.
            }
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }
}
