/* Stand-in for the MQ server's file transport record (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.file;

import java.io.Serializable;

/**
 * One file held in a file pool. The project only passes it on, so it has no members yet.
 */
public class FileTransportInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
