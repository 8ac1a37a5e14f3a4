/*
 * Reads a process's output configuration from its package. readModel unmarshals
 * process_output.xml, and readOutputXSDContent uses that model's list of related XSD file names to
 * load each schema from the package's xsd/ folder. Both methods resolve the package from the
 * process id, and the XSD reader gets the model first through the factory's output reader.
 */
package com.fensalor.esb.config.process.swap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.processoutput.ProcessOutputModel;
import com.fensalor.esb.base.util.compress.zip.ZipUtil;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.config.process.ProcessConfigManagerHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.tools.zip.ZipFile;

public class ProcessOutputReader {

	/**
	 * 流程配置文件，流程输出参数定义
	 */
	public static final String PROCESS_OUTPUT_MODEL_XML = "process_output.xml";

	/**
	 * 根据指定的流程，读取该流程的输出参数配置信息
	 * 
	 * @param processId
	 * @return 输出参数配置信息
	 * @throws ESBException
	 */
	public ProcessOutputModel readModel(String processId) throws ESBException {
		File processPackageFile = ProcessConfigManagerHelper
				.getProcessPackageFile(processId);
		return ProcessConfigUtil.readComponentConfigFromPar(
				processPackageFile, PROCESS_OUTPUT_MODEL_XML,
				ProcessOutputModel.class);
	}

	/**
	 * <ul>
	 * <li>输出参数分为引用XSD变量和直接定义。此方法处理引用XSD变量
	 * <li>根据ProcessOutputModel中的RelateXSDFileName把该流程的xsd读取到MAP中
	 * <li>XSD定义文件可能是多个
	 * </ul>
	 * 
	 * @param processId
	 * @return 文件名到XSD内容的映射
	 * @throws ESBException
	 */
	public HashMap<String, String> readOutputXSDContent(String processId)
			throws ESBException {
		File processPackageFile = ProcessConfigManagerHelper
				.getProcessPackageFile(processId);
		ProcessOutputModel outputModel = ProcessConfigSwapFactory.INSTANCE
				.getProcessOutputConfigReader().readModel(processId);
		// A missing output model (no package or no entry) and an empty XSD list both give an empty
		// map rather than null.
		if (outputModel == null) {
			return new HashMap<String, String>(0);
		}
		List<String> xsdFileList = outputModel.getRelateXSDFileName();
		if (xsdFileList.isEmpty()) {
			return new HashMap<String, String>(0);
		}
		HashMap<String, String> xsdContentMap = new HashMap<String, String>();
		for (String fileName : xsdFileList) {
			InputStream input = null;
			ZipFile zipFile = null;
			try {
				// The archive is reopened for each file name, and every iteration releases its
				// stream and archive in the finally block.
				zipFile = new ZipFile(processPackageFile);
				// Entries are looked up under the xsd/ prefix but keyed by the bare name: for
				// "a.xsd" the entry read is "xsd/a.xsd" and the map key is "a.xsd".
				input = ZipUtil.readFileFromZipFile(zipFile, "xsd/" + fileName);
				// A listed schema that is absent from the archive is skipped, not reported.
				if (input == null) {
					continue;
				}
				String xsdContent = FileUtil.readInputStreamToString(input);
				xsdContentMap.put(fileName, xsdContent);
			} catch (IOException e) {
				throw new ESBException(ExceptionCode.CONF_PROCESS,
						"流程配置信息读取出错。文件路径:" + processPackageFile.getPath());
			} finally {
				IOUtil.close(input);
				ZipUtil.closeZipFile(zipFile);
			}
		}
		return xsdContentMap;

	}
}
