/*
 * Reads and rewrites the JAVA_HOME setting in a setenv script. Both the read and the write scan
 * for lines that contain a marker string. The first non-blank line after a marker is checked for
 * JAVA_HOME, and the value is the text that follows "JAVA_HOME" plus one character. The
 * constructor caches the value it reads. setJAVAHome rewrites the whole file in UTF-8 and updates
 * the cache only after the write completes.
 */
package com.fensalor.esb.config.center.sysenv;

import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 该类是对setenv.bat文件中JAVA_HOME属性的解析配置
 */
public class SetEnvManager {
	/** 日志类 */
	private static Logger logger = Logger.getLogger(SetEnvManager.class.getName());
	/** 文件setenv.bat中的JAVA_HOME的变量，若无，则为空*/
	private String javaHome = "";
	/**
	 * A line that contains this text means the next non-blank line may hold the JAVA_HOME setting.
	 */
	private static String RECOGNITION_KEY  = "ABCDEFGHIGK";
	/** setenv.bat中 JAVA_HOME的变量名*/
	private static String JAVA_HOME = "JAVA_HOME";
	/** setenv.bat的file文件*/
	private File file;
	
	/**
	 * 该类的构造函数，传入参数setenv.bat文件的file文件。如果该文件不存在，则直接抛出异常。
	 * @param file setenv.bat的file文件
	 * @throws FileNotFoundException
	 */
	public SetEnvManager(File file) throws FileNotFoundException {
		if (file.exists()) {
			this.file = file;
			// Cached here; getJAVAHome returns this copy and does not read the file again.
			javaHome = readJAVAHome();
		} else {
			throw new FileNotFoundException("can NOT find file:" + file.getAbsolutePath());
		}
	}
	
	/**
	 * @return javaHome
	 */
	public String getJAVAHome() {
		return javaHome;
	}

	/**
	 * JAVA_HOME的set方法，对setenv.bat中的JAVA HOME的值进行修改。
	 * @param javaHome 新设的JAVA_HOME值
	 * @throws IOException
	 */
	public void setJAVAHome(String javaHome) throws IOException {
		writeJAVAHome(javaHome);
	}
	
	/**
	 * 读取setenv文件，将中JAVA HOME变量的值的地址解析出来并返回。
	 * @return String 中JAVA_HOME的值(java目录)
	 */
	private String readJAVAHome() {
		@SuppressWarnings("resource")
		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new FileReader(file));
			String charLine = null;
			while ((charLine = reader.readLine()) != null) {
				if (charLine.indexOf(RECOGNITION_KEY) != -1){
					String cfgLine = null;
					// 跳过空行
					while((cfgLine = reader.readLine()) != null && StringUtil.isNullOrEmpty(cfgLine)){
						
					}
					// The file ended after a marker with no setting line, so no value is found.
					if (cfgLine == null) {
						break;
					}
					// The index comes from the trimmed line and is applied to the trimmed line.
					// For example, "  set JAVA_HOME=C:\jdk" trims to "set JAVA_HOME=C:\jdk"; the
					// index is 4, plus 9 plus 1 gives 14, and substring(14) is "C:\jdk". If the
					// line has no JAVA_HOME, scanning goes on to the next marker.
					int javaHomeBegin = cfgLine.trim().indexOf(JAVA_HOME);
					if (javaHomeBegin != -1) {//找到JAVA_HOME
						cfgLine = cfgLine.trim();//去头去尾
						javaHomeBegin = javaHomeBegin+JAVA_HOME.length() + 1;
						return cfgLine.substring(javaHomeBegin);
					}
				}
			}
			// An empty string means no marker was followed by a JAVA_HOME line.
			return "";
		} catch (IOException e) {
			logger.error("can NOT read JAVA_HOME from setenv file",e);
			return "";
		} finally{
			IOUtil.close(reader);
		}
	}
	
	/**
	 * 设置setenv文件中JAVA_HOME字段
	 * @param javaHome 新设的JAVA_HOME的值
	 * @throws java.io.IOException
	 */
	@SuppressWarnings("resource")
	private void writeJAVAHome(String javaHome) throws IOException {
		//不解析为空的值
		if(StringUtil.isNullOrEmpty(javaHome)){
			// A null or empty value leaves the file and the cache unchanged.
			return;
		}
		BufferedReader reader = null;
		StringBuilder   buffer = new StringBuilder();
		try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));

            String charLine =null;
            while ((charLine = reader.readLine()) != null){
                buffer.append(charLine);
                // Every line is written back ending in "\n", whatever line ending it had before.
                buffer.append("\n");
				if (charLine.indexOf(RECOGNITION_KEY) != -1){
                    String cfgLine = null;
					// 跳过空行
					while((cfgLine = reader.readLine()) != null && StringUtil.isNullOrEmpty(cfgLine)){
						buffer.append(cfgLine).append("\n");

					}
					if (cfgLine == null) {
						break;
					}
                    int javaHomeBegin = cfgLine.indexOf(JAVA_HOME);
					if (javaHomeBegin != -1) {//找到JAVA_HOME
                        cfgLine = cfgLine.trim();//去头去尾
                        javaHomeBegin = javaHomeBegin+JAVA_HOME.length() + 1;
                        // Keeps the trimmed line up to and including the first "=" and strips "# "
                        // and "rem ", so a commented-out setting becomes active. For example, "rem
                        // set JAVA_HOME=old" becomes "set JAVA_HOME=" followed by the new value.
                        // With no "=", the prefix is empty and only the value is written.
                        buffer.append(cfgLine.subSequence(0, cfgLine.indexOf("=")+1).toString().replace("# ","").replace("rem ",""));
                        buffer.append(javaHome);
                        buffer.append("\n");
                    } else {
                        buffer.append(cfgLine);
                        buffer.append("\n");
                    }
                }
            }
		} finally{
			IOUtil.close(reader);
		}

		// Opened only after the whole file has been read into the buffer and the reader is closed,
		// because opening it truncates the file.
		FileOutputStream output = new FileOutputStream(file);
		try {
			FileChannel channel = output.getChannel();
			byte[] bufferBytes = buffer.toString().getBytes("UTF-8");
			channel.write(ByteBuffer.wrap(bufferBytes));
		} finally {
			IOUtil.close(output);
		}
		// Updated last, so a failed write leaves the cached value as it was.
		this.javaHome = javaHome;
	}
}
