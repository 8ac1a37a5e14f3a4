/* Stand-in for the MQ server's file pool (host product, not rebuilt): a folder of the home folder that holds the pool's files. */
package com.fensalor.mq.file.server.manage;

import com.fensalor.mq.config.file.FilePoolConfig;
import com.fensalor.mq.file.FileTransportInfo;
import com.fensalor.mq.resource.ManagedResource;
import com.fensalor.server.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

/**
 * One file pool: the files of the folder mq/filepool/&lt;kind&gt;/&lt;name&gt; of the home
 * folder, each file a unit named by its id.
 */
public abstract class ManagedFilePool extends ManagedResource {

    private final FilePoolConfig config;
    private final File folder;

    protected ManagedFilePool(FilePoolConfig config, String kind) {
        this.config = config;
        if (!new File(config.getName()).getName().equals(config.getName())) {
            throw new IllegalArgumentException("Not a file pool name: " + config.getName());
        }
        this.folder = new File(Config.getFensalorHome(), "mq/filepool/" + kind + "/" + config.getName());
    }

    public FilePoolConfig getConfig() {
        return config;
    }

    public ObjectName getObjectName() {
        return config.getObjectName();
    }

    /** Creates the pool's folder. */
    public void create() throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create the folder of file pool " + config.getName() + ": " + folder);
        }
    }

    /** Deletes the pool's folder with its files. */
    public void destroy() throws IOException {
        deleteFiles();
        if (folder.exists() && !folder.delete()) {
            throw new IOException("Cannot delete the folder of file pool " + config.getName() + ": " + folder);
        }
    }

    private File[] files() {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private void deleteFiles() throws IOException {
        for (File file : files()) {
            if (!file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
    }

    public List<FileTransportInfo> listFilePoolUnits() {
        List<FileTransportInfo> units = new ArrayList<FileTransportInfo>();
        for (File file : files()) {
            units.add(new FileTransportInfo(file.getName(), file.length()));
        }
        return units;
    }

    /** The bytes of the pool's files. */
    public long getPoolCurSize() {
        long size = 0;
        for (File file : files()) {
            size += file.length();
        }
        return size;
    }

    /** Deletes the file of that id; false when the pool holds none. */
    public boolean removeFileUnit(String uuid) {
        File file = new File(folder, uuid);
        return new File(uuid).getName().equals(uuid) && file.isFile() && file.delete();
    }

    /** Deletes every file of the running pool. */
    public void clearFilePool() throws IOException {
        if (!isRunning()) {
            throw new IllegalStateException("File pool " + config.getName() + " is not running");
        }
        deleteFiles();
    }

    public void setBlocking(boolean blocking) {
        config.setBlocking(blocking);
    }

    public void setCacheSize(int cacheSize) {
        config.setCacheSize(cacheSize);
    }

    public void setDescription(String description) {
        config.setDescription(description);
    }

    public void setMaxSize(long maxSize) {
        config.setMaxSize(maxSize);
    }

    public void setMsgSize(int msgSize) {
        config.setMessageSize(msgSize);
    }
}
