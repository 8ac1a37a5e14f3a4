/*
 * Hands each muxed connection to a FileService task on the default thread pool, so the muxer's
 * calling thread returns at once.
 */
package com.fensalor.esb.base.communication.file;

import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.net.MuxProtocolHandler;

import java.io.IOException;
import java.net.Socket;

public class FileMuxProtocolHandler implements MuxProtocolHandler {

	public void handleConnection(String protocol, Socket socket) throws IOException {
		ThreadPoolServiceUtil.getDefaultThreadPool().run(new FileService(socket));
	}

}
