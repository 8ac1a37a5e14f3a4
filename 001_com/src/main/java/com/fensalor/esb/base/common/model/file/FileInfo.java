package com.fensalor.esb.base.common.model.file;

import java.io.Serializable;

/**
 * One entry (root, folder or file) listed by IFileBrowserManager / IFTPFileBrowserManager.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * File name without its parent path.
     */
    private String name;

    /**
     * Full path, as passed back as the parent of listChildren.
     */
    private String path;

    /**
     * True for a folder or a root.
     */
    private boolean directory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }
}
