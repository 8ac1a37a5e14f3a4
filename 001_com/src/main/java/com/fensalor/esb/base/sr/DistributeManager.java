/*
 * Declares the stored operations for distribution tasks and for the per-service distribution
 * records linked to them, and every method reports failure as SRException.
 */
package com.fensalor.esb.base.sr;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.SRException;
import com.fensalor.esb.base.sr.model.distribute.DistributeServiceInfo;
import com.fensalor.esb.base.sr.model.distribute.DistributeTask;

import java.util.List;

/**
 * 部署信息同步；
 */
@ImplClass(className = "com.fensalor.esb.sr.distribute.DistributeManagerImpl", 
    aopListener="com.fensalor.esb.sr.listener.SRAopListener")
public interface DistributeManager {

    public void addDistributeTask(DistributeTask task) throws SRException;

    public void removeDistributeTask(String taskId) throws SRException;

    public DistributeTask getDistributeTask(String taskId) throws SRException;

    public void updateDistributeTask(DistributeTask task) throws SRException;

    public List<DistributeTask> getAllDistributeTask() throws SRException;

    /**
     * Lists the records of one task, and the next method gives the same records from the service
     * side.
     */
    public List<DistributeServiceInfo> getDistributeServiceInfoByTask(String taskId) throws SRException;

    public List<DistributeServiceInfo> getDistributeServiceInfoByService(String serviceId) throws SRException;

    /**
     * Counts tasks matching name, for pairing with listPageDistributeTask when working out paging.
     */
    public long countDistributeTask(String name) throws SRException;

    /**
     * Returns one page of tasks matching name, where index and pageSize select the page.
     */
    public List<DistributeTask> listPageDistributeTask(String name, int index, int pageSize) throws SRException;
}
