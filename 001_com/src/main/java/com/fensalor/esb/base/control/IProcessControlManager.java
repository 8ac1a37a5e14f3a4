/*
 * Declares starting, stopping and checking processes by a string id, with start and stop each
 * offered in a plain form and a WithoutAuth form. It also declares a query that returns run info
 * as a String for a process, a version and a range between two Dates.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.Date;

@ImplClass(className = "com.fensalor.esb.control.manager.ProcessControlManager",aopListenerClass = ESBAopListener.class)
public interface IProcessControlManager {
    boolean startProcess(String processId) throws ESBException;

    boolean startProcessWithoutAuth(String processId) throws ESBException;

    boolean stopProcess(String processId) throws ESBException;

    boolean stopProcessWithoutAuth(String processId) throws ESBException;

    boolean isProcessStarted(String processId) throws ESBException;

    String
    getRunInfoByProcessesId(String processId, String version, Date startTime, Date endTime)
            throws ESBException;
}
