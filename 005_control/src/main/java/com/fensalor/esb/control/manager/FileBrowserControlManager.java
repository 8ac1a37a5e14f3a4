/*
 * Browses the local file system through the shared ControlManagerInner singleton. listRoots gives
 * the starting points, and listChildren descends from a parent path, optionally limited to
 * directories or to names that match a file pattern.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.control.IFileBrowserControlManager;
import com.fensalor.esb.base.exception.ESBException;

import java.util.List;

public class FileBrowserControlManager implements IFileBrowserControlManager {
    ControlManagerInner managerInner = ControlManagerInner.INSTANCE;

	public List<FileInfo> listRoots() throws ESBException {
		return managerInner.fileListRoots();
	}

	public List<FileInfo> listChildren(String parent, boolean onlyDirectory,
			String filePattern) throws ESBException {
		return managerInner.fileListChildren(parent, onlyDirectory, filePattern);
	}

}
