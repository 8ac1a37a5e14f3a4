/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.process;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.IProcessRuntimeManager;
import com.fensalor.esb.base.resource.process.model.common.ProcessState;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The processes the control centre has started on this runtime server. The stand-in has no flow
 * engine: it keeps which processes it was told to start, and since it runs none of their
 * instances, it has no run information for them.
 */
public class ProcessRuntimeManager implements IProcessRuntimeManager {

    private static final ProcessRuntimeManager INSTANCE = new ProcessRuntimeManager();

    /** id of each started process, with when it was started. */
    private final Map<String, Date> started = new ConcurrentHashMap<String, Date>();

    public static ProcessRuntimeManager getInstance() {
        return INSTANCE;
    }

    public void start(String processesId) throws ESBException {
        started.putIfAbsent(processesId, new Date());
    }

    public boolean stop(String processesId) throws ESBException {
        return started.remove(processesId) != null;
    }

    public boolean startAll() {
        throw new UnsupportedOperationException("not called by the control centre");
    }

    /** Called by RuntimeManager.stopAll. */
    public boolean stopAll() throws ESBException {
        started.clear();
        return true;
    }

    public ProcessState getProcessStatus(String processesId) {
        throw new UnsupportedOperationException("not called by the control centre");
    }

    public String getRunInfoByProcessesId(String processesId, String instanceId, Date startTime, Date endTime)
            throws ESBException {
        return null;
    }

    public boolean delete(String processesId) {
        throw new UnsupportedOperationException("not called by the control centre");
    }
}
