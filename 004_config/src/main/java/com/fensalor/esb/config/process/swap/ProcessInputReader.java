/*
 * Loads a process's input parameter definitions by resolving the process id to its package file
 * and unmarshalling the process_input.xml entry inside it; the result is null when the package or
 * that entry does not exist.
 */
package com.fensalor.esb.config.process.swap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.processinput.ProcessInputModel;
import com.fensalor.esb.config.process.ProcessConfigManagerHelper;

import java.io.File;

public class ProcessInputReader {

	/**
	 * 流程配置文件，流程输入参数定义
	 */
	public static final String PROCESS_INPUT_MODEL_XML = "process_input.xml";

	/**
	 * 
	 * @param processId，流程ID
	 * @return
	 * @throws ESBException
	 */
	public ProcessInputModel readModel(String processId) throws ESBException {
		File processPackageFile = ProcessConfigManagerHelper
				.getProcessPackageFile(processId);
		return ProcessConfigUtil
				.readComponentConfigFromPar(processPackageFile,
						PROCESS_INPUT_MODEL_XML, ProcessInputModel.class);
	}

}
