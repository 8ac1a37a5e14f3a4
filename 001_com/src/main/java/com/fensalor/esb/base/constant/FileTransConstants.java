/*
 * Lists field names for one file transfer record, covering identity, name, size, path, status,
 * progress, speed, node, timing, location, caller and error message. The class is final, so it
 * cannot be subclassed.
 */
package com.fensalor.esb.base.constant;

public final class FileTransConstants {

    /**
     * Each constant's value is exactly its own name.
     */
    public static final String ID             = "ID";
    public static final String FILE_NAME      = "FILE_NAME";
    public static final String FILE_SIZE      = "FILE_SIZE";
    public static final String FILE_PATH      = "FILE_PATH";
    public static final String FILE_STATUS    = "FILE_STATUS";
    public static final String CURRENT_BYTES  = "CURRENT_BYTES";
    public static final String SPEED          = "SPEED";
    public static final String NODE_NAME      = "NODE_NAME";
    public static final String START_TIME     = "START_TIME";
    public static final String END_TIME       = "END_TIME";
    public static final String LOCATION       = "LOCATION";
    public static final String CALLER_NAME    = "CALLER_NAME";
    public static final String CALLER_TYPE    = "CALLER_TYPE";
    public static final String EXCEPTION_MSG  = "EXCEPTION_MSG";
}
