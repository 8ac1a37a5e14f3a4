/*
 * Server side of the protocol that FileClient speaks: run reads the opcode byte, branches to
 * upload or download, and always closes the socket at the end. Uploads go into the folder
 * ESBBaseService maps type and subType to, and downloads stream the files it lists. Failures are
 * logged and sent to the client as a FAIL byte followed by the Throwable.
 */
package com.fensalor.esb.base.communication.file;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

public class FileService implements Runnable {
	Logger logger = Logger.getLogger(FileService.class.getName());
	private Socket socket;
	private ObjectInputStream in;
	private ObjectOutputStream out;

	public FileService(Socket socket) {
		this.socket = socket;
	}

	public void run() {
		try {
			in = new CommInvoker.AllowedClassInputStream(socket.getInputStream());
			out = new ObjectOutputStream(socket.getOutputStream());
			// Any byte other than UPLOAD is served as a download.
			byte flag = in.readByte();
			if (flag == FileClient.UPLOAD) {
				uploadFile();
			} else {
				downloadFile();
			}
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public void uploadFile() {
		try {
			Serializable type = (Serializable)in.readObject();
			Serializable subType = (Serializable)in.readObject();
			File parent = ESBBaseService.INSTANCE.getFileUploadFolder(type, subType);
			// A null folder means no mapping exists, so the client gets FAIL with this
			// ESBException.
			if (parent == null) {
				throw new ESBException(ExceptionCode.BASE_FILE_TRANSFER, "Can NOT handle such a request, type:"
						+ type + "sub type:" + subType);
			}
			if (!parent.exists()) {
				parent.mkdirs();
			}
			String fileName;
			int size;
			int fileCount = in.readInt();
			for (int i = 0; i < fileCount; i++) {
				fileName = in.readUTF();
				size = in.readInt();
				// keep only the last name element so the file stays inside parent
				File file = new File(parent, new File(fileName).getName());
				FileUtil.writeInputStreamToFile(in, file, size);
			}
			// SUCCESS is written only after every file has been stored; the client reads this
			// single byte.
			out.writeByte(FileClient.SUCCESS);
			out.flush();
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			try {
				out.writeByte(FileClient.FAIL);
				out.writeObject(t);
			} catch (IOException e) {
			}
		}
	}

	public void downloadFile() {
		try {
			Serializable type = (Serializable)in.readObject();
			Serializable subType = (Serializable)in.readObject();
			File[] files = ESBBaseService.INSTANCE.listDownLoadFiles(type, subType);
			// Unlike upload, the count goes out with no status byte in front, matching what
			// FileClient reads.
			out.writeInt(files.length);
			FileInputStream _in = null;
			for (File file : files) {
				out.writeUTF(file.getName());
				_in = new FileInputStream(file);
				try {
					out.writeInt(_in.available());
					FileUtil.copy(_in, out);
					out.flush();
				} finally {
					IOUtil.close(_in);
				}
			}
			// With no files only the count was written, and this flush pushes it and the stream
			// header to the client.
			if (files.length == 0) {
				out.flush();
			}
		} catch (Throwable t) {
			logger.error(t.getMessage(), t);
			try {
				out.writeByte(FileClient.FAIL);
				out.writeObject(t);
			} catch (IOException e) {
			}
		}
	}
}
