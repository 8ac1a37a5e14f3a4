/*
 * Declares file browsing in two steps: listRoots gives the starting entries, and listChildren
 * takes a parent path and a filter flag with a filter string to list what lies under it.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.control.manager.FileBrowserControlManager", aopListenerClass = ESBAopListener.class)
public interface IFileBrowserControlManager {
    List<FileInfo> listRoots() throws ESBException;

    List<FileInfo> listChildren(String parent, boolean filter, String filterStr) throws ESBException;
}
