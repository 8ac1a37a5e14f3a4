/*
 * Describes one version of a stored resource: id, name, description, version number, lock and
 * current-version flags, string attributes, and a history list whose entries are themselves
 * ResourceInfo objects. The four deleteHistory methods share one sequence: choose unlocked,
 * non-current entries, delete each one's directory, drop it from history, have its Category delete
 * that version, then log a RESOURCECLEAR entry. Attribute reads and writes lock this instance. The
 * category and directory fields are transient, so a deserialized copy has both null.
 */
package com.fensalor.esb.base.category;

import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.util.io.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * history has no initializer in this class, so every method that reads it throws
 * NullPointerException until it is filled.
 */
public class ResourceInfo implements Serializable {
    private static final long serialVersionUID = 1802679602365848508L;

    /**
     * Attribute keys; VERSION_TIME must hold epoch milliseconds as a decimal string, since
     * deleteHistoryBeforeTime parses it with new Long.
     */
    public static final String VERSION_AUTHOR = "VersionAuthor";
    public static final String VERSION_TIME = "VersionTime";

    String id;
    String name;

    /** 资源实体信息分类. */
    transient Category category;

    /** 资源存放的目录. */
    transient File resourceDirectory;

    String description;

    /** 版本号. */
    int version;

    /** 是否锁定该版本，锁定后该版本的资源不可删除. */
    boolean lockVersion;

    /** 历史版本信息. */
    List<ResourceInfo> history;

    /** 扩展属性集合. */
    Map<String, String> extAttributes = new HashMap<String, String>();

    /** 是否是当前版本.每个Resource仅有一份最新的版本，其他版本都为历史版本，默认都是非最新版本. */
    boolean currentVersion;

    // ///////////////////////////// Public Method: get or set////////////////////
    public boolean isCurrentVersion() {
        return currentVersion;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public File getResourceDirectory() {
        return resourceDirectory;
    }

    public List<ResourceInfo> getAllVersion() {
        // Read-only view of the live list, not a copy: later deletions show through it, and add or
        // remove calls on it throw UnsupportedOperationException.
        return Collections.unmodifiableList(history);
    }

    /**
          * 获取所有未锁定的历史版本
     * @return 所有未锁定的历史版本信息
     */
    private List<ResourceInfo> getAllVersionWithoutLock() {
        // Builds a separate list in history order, so removing from it leaves history untouched;
        // deleteHistoryKeepRecentVersions removes from both for that reason.
        List<ResourceInfo> list = new ArrayList<ResourceInfo>();
        for (ResourceInfo item : history) {
            if (!item.lockVersion && !item.currentVersion) {
                list.add(item);
            }
        }
        return list;
    }

    public ResourceInfo getHistory(int version) {
        for (ResourceInfo item : history) {
            // Returns the first entry with that number, or null when none has it.
            if (version == item.version) {
                return item;
            }
        }
        return null;
    }

    public ResourceInfo getLastestVersion() {
        // Last entry in list order, which is the newest only if versions were appended in order;
        // an empty history throws IndexOutOfBoundsException.
        return history.get(history.size() - 1);
    }

    public synchronized Map<String, String> getExtAttributes() {
        // A view of the live map, not a snapshot; the writers below lock the same instance.
        return Collections.unmodifiableMap(extAttributes);
    }

    public synchronized void putExtAttribute(String key, String value) {
        this.extAttributes.put(key, value);
    }

    public synchronized void removeExtAttribute(String key) {
        this.extAttributes.remove(key);
    }

    public synchronized void clearExtAttribute() {
        this.extAttributes.clear();
    }

    public Category getCategory() {
        return category;
    }

    public boolean isLockVersion() {
        return this.lockVersion;
    }

    /**
     * A locked entry is skipped by all four deleteHistory methods, whatever else matches.
     */
    public void setLockVersion(boolean lockVersion) {
        this.lockVersion = lockVersion;
    }

    /**
     * 根据版本号删除历史版本,锁定版本除外
     * 
     * @param version
     */
    public void deleteHistoryByVersion(int version) {

        // Like the other history methods, this skips the current version; only matching unlocked
        // history versions are removed.
        Iterator<ResourceInfo> itr = history.iterator();

        // Scans the whole list without stopping at the first hit, so every unlocked, non-current
        // entry with that number is removed; an unknown number deletes nothing.
        while (itr.hasNext()) {
            ResourceInfo item = itr.next();
            if (version == item.version && !item.lockVersion && !item.currentVersion) {
                FileUtil.deleteDirectory(item.resourceDirectory);
                // Removing through the iterator keeps the loop valid; history.remove here would
                // make the next call to next throw ConcurrentModificationException.
                itr.remove();
                // The entry must have a non-null category, or this throws after its directory and
                // list entry are already gone.
                item.getCategory().deleteResourceHistory(item.getId(), version);
                // 记录日志信息
                CategoryType categoryType = item.getCategory().getType();
                // Only MESSAGEFLOW and WS map to a log type and label; for every other kind both
                // stay null and are passed to the logger as they are.
                ResourceType resourceType = null;
                String resource = null;
                if (CategoryType.MESSAGEFLOW == categoryType) {
                    resourceType = ResourceType.PROCESS;
                    resource = ResourceTypeDescConstants.MESSAGEFLOW;
                } else if (CategoryType.WS == categoryType) {
                    resourceType = ResourceType.WS;
                    resource = ResourceTypeDescConstants.WS;
                }
                // 只记录版本，不记录更新内容
                ESBLogger.log(OperationType.RESOURCECLEAR, item.getId(), item.getName(), resourceType,
                              "删除" + resource + "历史记录, id:" + item.getId() + ", 版本号:" + item.getVersion());
            }
        }
    }

    /**
     * 删除资源的全部未锁定历史版本
     * <p>
     * 只删除未锁定的历史版本
     */
    public void deleteHistoryAllVersions() {

        Iterator<ResourceInfo> itr = history.iterator();

        while (itr.hasNext()) {
            ResourceInfo item = itr.next();
            // No version filter here: every entry that is neither current nor locked is removed.
            if (!item.currentVersion && !item.lockVersion) {
                FileUtil.deleteDirectory(item.resourceDirectory);
                itr.remove();
                item.getCategory().deleteResourceHistory(item.getId(), item.getVersion());

                // 记录日志信息
                CategoryType categoryType = item.getCategory().getType();
                ResourceType resourceType = null;
                String resource = null;
                if (CategoryType.MESSAGEFLOW == categoryType) {
                    resourceType = ResourceType.PROCESS;
                    resource = ResourceTypeDescConstants.MESSAGEFLOW;
                } else if (CategoryType.WS == categoryType) {
                    resourceType = ResourceType.WS;
                    resource = ResourceTypeDescConstants.WS;
                }
                // 只记录版本，不记录更新内容
                ESBLogger.log(OperationType.RESOURCECLEAR, item.getId(), item.getName(), resourceType,
                              "删除" + resource + "历史记录, id:" + item.getId() + ", 版本号:" + item.getVersion());
            }
        }
    }

    /**
     * 根据提供的版本数n，保留最新的n个历史版本，删除其余的历史版本,锁定版本除外
          * <p>但<strong>注意</strong>：如果历史版本数在用户提供版本数范围内，那什么都不需要做。
     * 
     * @param versionNumber
     */
    public void deleteHistoryKeepRecentVersions(int versionNumber) {

        // Works on the filtered copy, so locked and current entries neither count toward
        // versionNumber nor get deleted.
        List<ResourceInfo> allVersionWithOutLockList = getAllVersionWithoutLock();
        Iterator<ResourceInfo> itr = allVersionWithOutLockList.iterator();

        while (itr.hasNext()) {
            // The size is re-read on each pass, so deletion stops once the copy shrinks to
            // versionNumber. Trace with five unlocked entries and versionNumber 2: the first three
            // are deleted at sizes 5, 4 and 3, and the last two are kept. A value of 0 or less
            // deletes them all.
            int totalVersionNumber = allVersionWithOutLockList.size();
            ResourceInfo item = itr.next();
            if (totalVersionNumber > versionNumber) {
                FileUtil.deleteDirectory(item.resourceDirectory);
                itr.remove();
                // ResourceInfo does not override equals, so this removes the same object from
                // history by identity.
                history.remove(item);
                item.getCategory().deleteResourceHistory(item.getId(), item.getVersion());

                // 记录日志信息
                CategoryType categoryType = item.getCategory().getType();
                ResourceType resourceType = null;
                String resource = null;
                if (CategoryType.MESSAGEFLOW == categoryType) {
                    resourceType = ResourceType.PROCESS;
                    resource = ResourceTypeDescConstants.MESSAGEFLOW;
                } else if (CategoryType.WS == categoryType) {
                    resourceType = ResourceType.WS;
                    resource = ResourceTypeDescConstants.WS;
                }
                // 只记录版本，不记录更新内容
                ESBLogger.log(OperationType.RESOURCECLEAR, item.getId(), item.getName(), resourceType,
                              "删除" + resource + "历史记录, id:" + item.getId() + ", 版本号:" + item.getVersion());
            }
        }
    }

    /**
     * 删除发布时间在设置时间之前的未锁定的历史版本
     * <p>
     * 版本发布时间取自扩展属性 VersionTime
     * 
     * @param timestamp
     *            待删除资源的时间
     */
    public void deleteHistoryBeforeTime(Timestamp timestamp) {

        Iterator<ResourceInfo> itr = history.iterator();
        while (itr.hasNext()) {
            ResourceInfo item = itr.next();

            // Parsed for every entry before the filter, current and locked ones included, so a
            // missing or non-numeric VersionTime throws NumberFormatException and stops the
            // cleanup.
            long versionTime = new Long(item.getExtAttributes().get(ResourceInfo.VERSION_TIME));
            // Strictly earlier only: with timestamp 1000, an entry at 999 is deleted and one at
            // 1000 is kept.
            if (timestamp.getTime() > versionTime && !item.currentVersion && !item.isLockVersion()) {
                FileUtil.deleteDirectory(item.resourceDirectory);
                itr.remove();
                item.getCategory().deleteResourceHistory(item.getId(), item.getVersion());
                // 记录日志信息
                CategoryType categoryType = item.getCategory().getType();
                ResourceType resourceType = null;
                String resource = null;
                if (CategoryType.MESSAGEFLOW == categoryType) {
                    resourceType = ResourceType.PROCESS;
                    resource = ResourceTypeDescConstants.MESSAGEFLOW;
                } else if (CategoryType.WS == categoryType) {
                    resourceType = ResourceType.WS;
                    resource = ResourceTypeDescConstants.WS;
                }
                // 只记录版本，不记录更新内容
                ESBLogger.log(OperationType.RESOURCECLEAR, item.getId(), item.getName(), resourceType,
                              "删除" + resource + "历史记录, id:" + item.getId() + ", 版本号:" + item.getVersion());
            }
        }
    }

    public void delete() {
        // Does nothing when category is null, as it is after deserialization.
        if (category != null) {
            category.deleteResourceInfo(id);
        }
    }
}
