/*
 * Client side of the file transfer protocol run over the muxer port. Each call opens a socket,
 * sends the "MUX ESB_FILE" line and requires a 5-byte "+OK" reply, then speaks Java object
 * streams. Upload sends an UPLOAD byte, type, subType and a file count, then a name, length and
 * bytes for each file, and reads a status byte back. Download sends DOWNLOAD, type and subType,
 * then reads the count and each name, size and content into the parent folder.
 */
package com.fensalor.esb.base.communication.file;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

public class FileClient {
	/**
	 * Opcode and status bytes that FileService compares against.
	 */
	public static byte UPLOAD = 1;
	public static byte DOWNLOAD = 2;
	public static byte SUCCESS = 1;
	public static byte FAIL = 0;
	private String host;
	private int port;

	public FileClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	private Socket createSocket() throws UnknownHostException, IOException {
		Socket socket = new Socket(host, port);
		// The 30-second read timeout covers the handshake and every later read.
		socket.setSoTimeout(30 * 1000);
		socket.getOutputStream().write("MUX ESB_FILE\r\n".getBytes());
		byte[] ok = new byte[5];
		int len = socket.getInputStream().read(ok);
		// The reply must arrive in one read of exactly 5 bytes that trims to "+OK", i.e. three
		// characters plus two whitespace bytes.
		if (len == 5 && new String(ok).trim().equals("+OK")) {
			return socket;
		} else {
			socket.close();
			throw new IOException("通讯协议错误");
		}
	}

	public void uploadFiles(Serializable type, Serializable subType,
			File[] files) throws ESBException {
		if (type == null) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION,
					"Type should NOT be null.");
		}
		// An empty or null array returns without opening a connection.
		if (files == null || files.length == 0) {
			return;
		}
		Socket socket = null;
		try {
			socket = createSocket();
			ObjectOutputStream out = new ObjectOutputStream(socket
					.getOutputStream());
			out.writeByte(UPLOAD);
			out.writeObject(type);
			out.writeObject(subType);
			out.writeInt(files.length);
			FileInputStream _in = null;
			for (File file : files) {
				// Checks run while streaming, so files before a bad one have already been sent
				// when the call fails.
				if (file.isDirectory()) {
					throw new IllegalStateException(file.getAbsolutePath()
							+ " is not a file");
				}
				if (!file.exists()) {
					throw new IllegalStateException(file.getAbsolutePath()
							+ " is not exist");
				}
				out.writeUTF(file.getName());
				_in = new FileInputStream(file);
				try {
					// The length prefix is the available() count at open, and the receiver reads
					// exactly that many bytes.
					out.writeInt(_in.available());
					FileUtil.copy(_in, out);
					out.flush();
				} finally {
					IOUtil.close(_in);
				}
			}
			ObjectInputStream in = new ObjectInputStream(socket
					.getInputStream());
			byte flag = in.readByte();
			// FAIL is followed by the server's Throwable, which is rethrown here and wrapped below
			// like any other failure.
			if (flag == FAIL) {
				Throwable t = (Throwable) in.readObject();
				throw t;
			}
		} catch (Throwable e) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION, e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void downloadFile(Serializable type, Serializable subType, File parent)
			throws ESBException {
		if (type == null) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION,
					"Type should NOT be null.");
		}
		if (parent == null) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION,
					"The folder for storing downloaded files should NOT be null.");
		}
		if (!parent.exists()) {
			parent.mkdirs();
		}
		Socket socket = null;
		try {
			socket = createSocket();
			ObjectOutputStream out = new ObjectOutputStream(socket
					.getOutputStream());
			out.writeByte(DOWNLOAD);
			out.writeObject(type);
			out.writeObject(subType);
			// The flush matters because the ObjectInputStream constructor below blocks until the
			// server's stream header arrives.
			out.flush();
			String fileName;
			int size;
			ObjectInputStream in = new ObjectInputStream(socket
					.getInputStream());
			// The server sends no status byte before the count when it succeeds.
			int fileCount = in.readInt();
			for (int i = 0; i < fileCount; i++) {
				fileName = in.readUTF();
				size = in.readInt();
				// keep only the last name element so the file stays inside parent
				File file = new File(parent, new File(fileName).getName());
				FileUtil.writeInputStreamToFile(in, file, size);
			}
		} catch (Throwable e) {
			throw new ESBException(ExceptionCode.BASE_COMMUNICATION, e);
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
