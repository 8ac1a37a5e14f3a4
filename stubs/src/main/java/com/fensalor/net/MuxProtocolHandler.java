/* Stand-in for the application server's Muxer protocol handler (host product, not rebuilt). */
package com.fensalor.net;

import java.io.IOException;
import java.net.Socket;

public interface MuxProtocolHandler {

    void handleConnection(String protocol, Socket socket) throws IOException;
}
