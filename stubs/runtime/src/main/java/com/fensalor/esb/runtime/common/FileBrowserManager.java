/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.runtime.IFileBrowserManager;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the file system of the machine this runtime server runs on, for the designer's file
 * chooser: the roots, and the children of a folder, sorted by name, filtered by a regular
 * expression on the name (folders always pass it, so one can browse through them).
 */
public class FileBrowserManager implements IFileBrowserManager {

    public List<FileInfo> listRoots() throws ESBException {
        List<FileInfo> roots = new ArrayList<FileInfo>();
        for (File root : File.listRoots()) {
            roots.add(toFileInfo(root, root.getPath()));
        }
        return roots;
    }

    public List<FileInfo> listChildren(String parent, boolean folderOnly, String filter) throws ESBException {
        File folder = new File(parent);
        File[] children = folder.listFiles();
        if (children == null) {
            throw new ESBException(ExceptionCode.RUNTIME, "Not a readable folder: " + parent);
        }
        Arrays.sort(children);
        Pattern pattern = StringUtil.isNullOrEmpty(filter) ? null : Pattern.compile(filter);
        List<FileInfo> result = new ArrayList<FileInfo>();
        for (File child : children) {
            if (child.isDirectory() || !folderOnly && (pattern == null || pattern.matcher(child.getName()).matches())) {
                result.add(toFileInfo(child, child.getName()));
            }
        }
        return result;
    }

    private static FileInfo toFileInfo(File file, String name) {
        FileInfo info = new FileInfo();
        info.setName(name);
        info.setPath(file.getPath());
        info.setDirectory(file.isDirectory());
        return info;
    }
}
