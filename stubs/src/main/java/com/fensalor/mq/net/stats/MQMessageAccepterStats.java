/* Stand-in for the MQ server's linker message accepter statistics (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.net.stats;

import java.io.Serializable;

/**
 * Statistics of a linker's message accepter. The project only passes them on, so there are no
 * members yet.
 */
public class MQMessageAccepterStats implements Serializable {

    private static final long serialVersionUID = 1L;
}
