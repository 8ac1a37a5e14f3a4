/*
 * Lists the children of a directory on an FTP server by passing the connection info, parent path,
 * directory-only flag and file pattern to the shared ControlManagerInner singleton.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.control.IFTPFileBrowserControlManager;
import com.fensalor.esb.base.exception.ESBException;

import java.util.List;

public class FTPFileBrowserControlManager implements IFTPFileBrowserControlManager {
    ControlManagerInner managerInner = ControlManagerInner.INSTANCE;
	/**
	 * The result list and any ESBException come back unchanged from ftpListChildren.
	 */
	public List<FileInfo> listChildren(FTPInfo ftpInfo, String parent,
			boolean onlyDirectory, String filePattern) throws ESBException {
		return managerInner.ftpListChildren(ftpInfo, parent, onlyDirectory, filePattern);
	}

}
