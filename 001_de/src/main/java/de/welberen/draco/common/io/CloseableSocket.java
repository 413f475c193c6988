/*
 * Subclasses java.net.Socket and also declares Closeable, so it can be passed wherever that type
 * is named. Every constructor forwards its arguments unchanged to the matching Socket constructor
 * and adds no state or behaviour of its own.
 */
package de.welberen.draco.common.io;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;

public class CloseableSocket extends Socket implements Closeable {

  /**
   * Creates an unconnected socket. A later connect call is needed before its streams can be used.
   */
  public CloseableSocket() {
  }

  public CloseableSocket(final Proxy proxy) {
    super(proxy);
  }

  public CloseableSocket(final SocketImpl impl) throws SocketException {
    super(impl);
  }

  public CloseableSocket(final String host, final int port) throws UnknownHostException, IOException {
    super(host, port);
  }

  public CloseableSocket(final InetAddress address, final int port) throws IOException {
    super(address, port);
  }

  public CloseableSocket(final String host, final int port, final InetAddress localAddr, final int localPort) throws IOException {
    super(host, port, localAddr, localPort);
  }

  public CloseableSocket(final InetAddress address, final int port, final InetAddress localAddr, final int localPort) throws IOException {
    super(address, port, localAddr, localPort);
  }

}
