/*
 * Declares one listing call that takes FTP connection details, a path, and a filter flag with its
 * filter string, and returns FileInfo entries for that path's children.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.control.manager.FTPFileBrowserControlManager", aopListenerClass = ESBAopListener.class)
public interface IFTPFileBrowserControlManager {
    List<FileInfo> listChildren(FTPInfo ftpInfo, String path, boolean filter, String filterStr) throws ESBException;
}
