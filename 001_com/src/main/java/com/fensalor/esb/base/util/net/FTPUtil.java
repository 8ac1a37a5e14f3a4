/*
 * Opens, logs in and closes Apache Commons Net FTP clients described by an FTPInfo.
 * createFTPClient delegates to connectServer, which connects, checks the greeting reply, calls
 * loginFTPServer (credentials, passive or active data mode, binary type), then negotiates the
 * control encoding: UTF-8 if FEAT lists it, otherwise "OPTS UTF8 ON", switching to GBK if the
 * server replies 501 or 502. On any failure inside connectServer a half-open connection is
 * disconnected before the ESBException propagates. fromISO88591 and toISO8859 re-interpret a
 * string's bytes between ISO-8859-1 and another charset, and closeFTPClient logs out and
 * disconnects.
 */
package com.fensalor.esb.base.util.net;

import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.codec.digest.DESUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtil {

	private static final Logger logger = Logger.getLogger(FTPUtil.class.getName());

	public static final String DEFAULT_USERNAME = "Anonymous";    

	/**
	 * 默认超时时间
	 */
	private static final int DEFAULT_TIMEOUT = 30000; 

	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final String ENCODING_GBK = "GBK";

	public static final String ENCODING_ISO = "ISO-8859-1";

	public static final String SEPARATOR = "/";
	
	/**
	 * 创建FTPClient
	 * @param ftpInfo  ftp info
	 * @return  ftpClient
	 * @throws ESBException
	 */
	public static FTPClient createFTPClient(FTPInfo ftpInfo) throws ESBException{
		// A null FTPInfo returns null without opening any connection.
		if (ftpInfo == null) {
			return null;
		}

		FTPClient ftpClient = connectServer(ftpInfo);
		return ftpClient;
	}

	private FTPUtil() {

	}

	/**
	 * 登录  FTP服务器
	 */
	public static void loginFTPServer(FTPClient ftpClient, FTPInfo ftpInfo) throws ESBException {
		try {
			String userName = null;
			String password = null; 
			// Anonymous login sends DEFAULT_USERNAME with an empty password; otherwise the stored
			// password is DES-decrypted before it is sent.
			if (ftpInfo.isAnonymous()) {
				userName = DEFAULT_USERNAME;    
				password = "";
			}else{
				userName = ftpInfo.getUserName();
				password = DESUtil.decrypt(ftpInfo.getPassword());
			}

			if (!ftpClient.login(userName, password)) {
				throw new ESBException(ExceptionCode.BASE_UTIL_FTP, "can NOT login " + ftpInfo);
			}
			// Data-connection mode and binary transfer type are set only after a successful login;
			// binary type moves file bytes unchanged, without line-ending translation.
			if (ftpInfo.isPassiveConnection()) {
				ftpClient.enterLocalPassiveMode();
			}else{
				ftpClient.enterLocalActiveMode();
			}
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

		} catch (IOException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_FTP, "can NOT login " + ftpInfo);
		}

	}

	/**
	 * 连接ftp服务器
	 */
	public static FTPClient connectServer(FTPInfo ftpInfo) throws ESBException{
		FTPClient ftpClient = null;
		boolean success = false;
		try {
			ftpClient = new FTPClient();
			ftpClient.setDefaultPort(ftpInfo.getPort());
			// 30000 ms, that is 30 seconds, applies to the socket's default timeout and to
			// data-connection reads.
			ftpClient.setDefaultTimeout(DEFAULT_TIMEOUT);
			ftpClient.setDataTimeout(DEFAULT_TIMEOUT);
			ftpClient.connect(ftpInfo.getHost());
			ftpClient.setControlEncoding(DEFAULT_ENCODING);
			int reply = ftpClient.getReplyCode();
			/**
			 * 服务器返回的编码经过ISO-8859-1编码后再按默认编码解码，防止乱码
			 */
			String replyString = fromISO88591(ftpClient.getReplyString(), ftpClient.getControlEncoding());
			// Any greeting outside the 2xx range disconnects at once and throws, with the
			// re-decoded reply text in the message.
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				throw new ESBException(ExceptionCode.BASE_UTIL_FTP, "can NOT success connect ftp server.FTPSever replycode :" + replyString);
			}

			/**
			 * 如果缺省不是UTF8编码，则需要把会话编码设置为UTF8
			 */
			loginFTPServer(ftpClient, ftpInfo);
			// Login comes before the FEAT check. If FEAT does not list UTF8, the client asks for
			// it; a 501 or 502 answer switches to GBK, while any other answer keeps UTF-8.
			if (!isUseUTF8(ftpClient)) {
				ftpClient.sendCommand("OPTS UTF8 ON"); 
				int replyInt = ftpClient.getReplyCode();
				if (502 == replyInt || 501 == replyInt) {
					//不支持UTF8，则使用GBK编码。
					ftpClient.setControlEncoding(ENCODING_GBK);
				}
			}
			// The flag is set only on the normal return, so the finally block disconnects after
			// every failure, including an ESBException thrown by loginFTPServer, but never
			// disconnects the client being returned.
			success = true;
			return ftpClient;
		} catch (SocketException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_FTP, "can NOT connnect to Ftp Server", e);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_FTP, e);
		} finally {
			if (!success && ftpClient != null && ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					logger.error("disconnect FTPClient error......" + e);
				}
			}
		}
	}

	/**
	 * 关闭 Ftp 连接。
	 * @param ftpClient
	 */
	public static void closeFTPClient(FTPClient ftpClient, FTPInfo ftpInfo) {
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				// A failed logout is ignored so that disconnect still runs.
				ftpClient.logout();
			} catch (IOException e1) {

			}
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
				logger.error("disconnect FTPClient error......" + e);
			}
		}
	}

	/**
	 * ISO-8859-1编码转字符串
	 * value 字符串
	 * tarEncoding 目标编码
	 * return 结果字符串
	 * @throws UnsupportedEncodingException 
	 */
	public static String fromISO88591(String value, String tarEncoding) throws UnsupportedEncodingException{
		if (value == null) {
			return null;
		}
		// Each char from 0 to 255 becomes one byte, and the bytes are read again in tarEncoding;
		// for example, the UTF-8 bytes of "é" first read as ISO-8859-1 appear as "Ã©", and come
		// back here as "é".
		return new String(value.getBytes(ENCODING_ISO), tarEncoding);
	}

	/**
	 * 把字符串转换成  ISO-8859-1 编码
	 * value 字符串
	 * srcEncoding 原始编码
	 * return 结果字符串
	 * @throws UnsupportedEncodingException 
	 */
	public static String toISO8859(String value, String srcEncoding) throws UnsupportedEncodingException{
		if (value == null) {
			return null;
		}
		// This reverses fromISO88591: the string is encoded in srcEncoding and each resulting byte
		// becomes one ISO-8859-1 char.
		return new String(value.getBytes(srcEncoding), ENCODING_ISO);
	}

	/**
	 * 判断ftp服务器是否支持UTF8 编码 
	 * param ftpClient  ftp客户端
	 * return true ：支持UTF8   false：不支持UTF8
	 * @throws IOException 
	 */
	public static boolean isUseUTF8(FTPClient ftpClient) throws IOException{
		// FEAT answers with several lines. The first contains test is case-sensitive, and true
		// comes only from a line that, once trimmed, equals UTF8 ignoring case; for example "
		// UTF8" matches, while "UTF8 ON" does not.
		ftpClient.sendCommand("FEAT");
		String replyString = ftpClient.getReplyString();
		if (!replyString.contains("UTF8")) {
			return false;
		}
		String[] replyStrings = replyString.split("\r\n");
		for (String temp : replyStrings) {
			if (temp.contains("UTF8") && temp.trim().equalsIgnoreCase("UTF8")) {
				return true;
			}
		}
		return false;
	}
}
