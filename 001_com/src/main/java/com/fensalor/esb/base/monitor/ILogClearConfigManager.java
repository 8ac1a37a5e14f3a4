/*
 * Declares control of log-clearing jobs: start, start or stop one job described by a LogJobInfo,
 * read the jobs as a LogJobInfoList, and delete one category's logs older than a Timestamp. Its
 * @ImplClass also names ESBAopListener as a listener class.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.logging.model.LogJobInfo;
import com.fensalor.esb.base.logging.model.LogJobInfoList;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.sql.Timestamp;

@ImplClass(className="com.fensalor.esb.config.log.LogClearConfigManager",
        aopListenerClass = ESBAopListener.class)
public interface ILogClearConfigManager
{
    public void start() throws ESBException;
    
    public void deleteResourceLogBeforeTime(CategoryType type, Timestamp time) throws ESBException;
    
    public void startLogClearJob(LogJobInfo jobInfo) throws ESBException;
    
    public LogJobInfoList getInfoList() throws ESBException;
    
    public void stopLogClearJob(LogJobInfo jobInfo) throws ESBException;
}
