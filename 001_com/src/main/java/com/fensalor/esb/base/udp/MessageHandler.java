/*
 * Callback for packets that the UDP dispatcher routes asynchronously by message type.
 */
package com.fensalor.esb.base.udp;

import com.fensalor.esb.base.udp.packet.AbstractPacket;

public interface MessageHandler {
    public abstract void handle(AbstractPacket dataPacket);
}
