/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.runtime.IFTPFileBrowserManager;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.net.FTPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Lists a folder of an FTP server as this runtime server sees it (FTPUtil connects and logs in),
 * filtered as FileBrowserManager does.
 */
public class FTPFileBrowserManager implements IFTPFileBrowserManager {

    public List<FileInfo> listChildren(FTPInfo ftpInfo, String parent, boolean folderOnly, String filter)
            throws ESBException {
        String folder = StringUtil.isNullOrEmpty(parent) ? FTPUtil.SEPARATOR : parent;
        Pattern pattern = StringUtil.isNullOrEmpty(filter) ? null : Pattern.compile(filter);
        FTPClient client = FTPUtil.connectServer(ftpInfo);
        try {
            List<FileInfo> result = new ArrayList<FileInfo>();
            for (FTPFile file : client.listFiles(folder)) {
                String name = file.getName();
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                if (file.isDirectory() || !folderOnly && (pattern == null || pattern.matcher(name).matches())) {
                    FileInfo info = new FileInfo();
                    info.setName(name);
                    info.setPath(folder.endsWith(FTPUtil.SEPARATOR) ? folder + name : folder + FTPUtil.SEPARATOR + name);
                    info.setDirectory(file.isDirectory());
                    result.add(info);
                }
            }
            return result;
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.RUNTIME_FTP_FILE, "Cannot list " + folder + " on " + ftpInfo, e);
        } finally {
            FTPUtil.closeFTPClient(client, ftpInfo);
        }
    }
}
