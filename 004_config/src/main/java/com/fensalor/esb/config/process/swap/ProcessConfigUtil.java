/*
 * Reads JAXB-bound configuration models out of a process package archive and merges a process's
 * input and output variable definitions into one invoker model. readComponentConfigFromPar opens
 * the package as a zip, finds the named entry, decodes it as UTF-8 and unmarshals it into the
 * requested class. stuffProcessInvokerModel then turns the input and output models produced that
 * way into request and response entries.
 */
package com.fensalor.esb.config.process.swap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.VariableBaseInfo;
import com.fensalor.esb.base.resource.process.model.processinput.ProcessInputModel;
import com.fensalor.esb.base.resource.process.model.processinvoker.ProcessInvokerModel;
import com.fensalor.esb.base.resource.process.model.processinvoker.RequestConfig;
import com.fensalor.esb.base.resource.process.model.processinvoker.ResponseConfig;
import com.fensalor.esb.base.resource.process.model.processoutput.ProcessOutputModel;
import com.fensalor.esb.base.util.compress.zip.ZipUtil;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.io.File;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ProcessConfigUtil {

	/**
	 * 本方法提供分离读取组件配置信息。
	 * 当前使用点：读取process_input.xml, process_output.xml
	 * @throws ESBException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readComponentConfigFromPar(File processPackageFile,
			String modelXmlFileName, Class<T> modelClass) throws ESBException {
		// A null or missing package is not an error: the caller gets null, just as it does when
		// the named entry is absent below.
		if (processPackageFile == null || !processPackageFile.exists()) {
			return null;
		}
		InputStream zipInputStream = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(processPackageFile);
			ZipEntry zipEntry = ZipUtil
					.getZipEntry(zipFile, modelXmlFileName);
			if (zipEntry == null) {
				return null;
			}
			zipInputStream = zipFile.getInputStream(zipEntry);
			String xml = FileUtil.readInputStreamToString(zipInputStream,
					"UTF-8");
			T t = JAXBUtil.unmarshToObjBinding(modelClass, xml);
			return t;
		} catch (Exception e) {
			// Any failure while opening, reading or unmarshalling is reported as one configuration
			// error that names only the package path.
			throw new ESBException(ExceptionCode.CONF_PROCESS, "流程配置信息读取出错。文件路径:"
					+ processPackageFile.getPath());
		} finally {
			// Runs on every exit, including the early null return, and closes the entry stream
			// before the archive that owns it.
			IOUtil.close(zipInputStream);
			ZipUtil.closeZipFile(zipFile);
		}
	}

	/**
	 * 根据输入和输出参数的配置信息，产生流程调用的配置信息。
	 * @param processInputModel
	 * @param processOutputModel
	 * @return
	 */
	public static ProcessInvokerModel stuffProcessInvokerModel(
			ProcessInputModel processInputModel,
			ProcessOutputModel processOutputModel) {
		ProcessInvokerModel processInvokerModel = new ProcessInvokerModel();
		// A null model adds nothing, so a process with neither file gets no request or response
		// entries added here.
		if (processInputModel != null) {
			for (VariableBaseInfo inputConfig : processInputModel
					.getInputConfigList()) {
				RequestConfig input = new RequestConfig();
				input.setVarName(inputConfig.getVarName());
				input.setTypeName(inputConfig.getTypeName());
				input.setTypeURI(inputConfig.getTypeURI());
				processInvokerModel.getRequests().getRequestConfigList().add(
						input);
			}
		}
		if (processOutputModel != null) {
			for (VariableBaseInfo outputConfig : processOutputModel
					.getOutputConfigList()) {
				ResponseConfig output = new ResponseConfig();
				output.setVarName(outputConfig.getVarName());
				output.setTypeName(outputConfig.getTypeName());
				output.setTypeURI(outputConfig.getTypeURI());
				// The output variable name is set to the variable's own name, so each response
				// maps back to the variable of the same name.
				output.setOutputVarName(outputConfig.getVarName());
				processInvokerModel.getResponses().getResponseConfigList().add(
						output);
			}
		}
		return processInvokerModel;
	}
}
