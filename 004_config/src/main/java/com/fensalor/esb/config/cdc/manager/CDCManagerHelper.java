/*
 * Resolves a CDC id to its configuration file through the resource category registry. By
 * convention the file is named after the id with a .cdc suffix and sits inside the CDC's resource
 * directory.
 */
package com.fensalor.esb.config.cdc.manager;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.File;

/**
 * CDC管理器辅助类<br>
 */
public class CDCManagerHelper {

    /**
     * <b>功能：</b>通过cdc的id获得cdc配置文件<br>
     * @param cdcId CDC的id编码
     * @return File CDC配置文件
     * @throws ESBException 
     */
    public static File getConfigFileByCdcId(String cdcId) throws ESBException {
        // A null or empty id is reported as an error rather than treated as a lookup miss.
        if (StringUtil.isNullOrEmpty(cdcId)) {
            throw new ESBException(ExceptionCode.CONF_CDC, "通过id获取CDC配置文件失败：id为空。");
        }
        ResourceInfo info = Category.getResourceInfo(CategoryType.CDC, cdcId);
        if (info == null) { // 如果没有找到资源信息，则直接返回null
            return null;
        }
        File cdcDir = info.getResourceDirectory();
        if (cdcDir != null && cdcDir.exists()) {
            // 注意：这里根据规则约定，文件名称与CDC的id相同
            File cdcFile = FileUtil.findFile(cdcDir, cdcId + ".cdc");
            // For id "orders" the file searched for is "orders.cdc", and whatever findFile gives
            // is returned unchanged.
            return cdcFile;
        } else {
            throw new ESBException(ExceptionCode.CONF_CDC, "通过id获取CDC配置文件失败：配置文件目录为空，id为[" + cdcId + "]。");
        }
    }
}
