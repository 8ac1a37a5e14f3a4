/*
 * Builds the File for a message-flow process package: it looks up the resource info by process id,
 * then joins that resource's directory with the id plus a ".par" extension.
 */
package com.fensalor.esb.config.process;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;

import java.io.File;

public class ProcessConfigManagerHelper {
	public static File getProcessPackageFile(String processId){
		ResourceInfo processResourceInfo = Category.getResourceInfo(
				CategoryType.MESSAGEFLOW, processId);
		File processPackageFile = new File(
				processResourceInfo.getResourceDirectory(),
				processResourceInfo.getId() + ".par");
		return processPackageFile;
	}
}
