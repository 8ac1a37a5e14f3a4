package com.fensalor.esb.base.mq;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.model.LinkerInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.ESBAopListener;
import com.fensalor.mq.config.linker.LinkerConfig;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.net.stats.MQMessageAccepterStats;
import com.fensalor.mq.net.stats.MQMessageDispatcherStats;

import java.util.List;

/**
 * An MQ linker manager controlling operations on configuring and
 * managing MQ linker within the AMQ server.
 */
@ImplClass(className = "com.fensalor.esb.mq.AMQLinkerManager", aopListenerClass = ESBAopListener.class)
public interface IAMQLinkerManager {

    /**
     * Returns a list of MQ linker configuration or
     * information about all MQ linkers.
     *
     * @return a list of LinkerInfo representing all linkers
     * @throws ESBException if get all linkers failed.
     */
    public List<LinkerInfo> getAllLinkers() throws ESBException;

    /**
     * Returns a list of MQ linker configuration or
     * information about all MQ linkers of the specified linker type.
     *
     * @param linkerType the type of linker
     * @return a list of LinkerInfo representing all linkers
     * @throws ESBException if get all linkers failed.
     */
    public List<LinkerInfo> getLinkers(LinkerType linkerType) throws ESBException;

    /**
     * Returns a list of all MQ linker names.
     *
     * @return a list of all MQ linker names.
     * @throws ESBException if get all linker names failed.
     */
    public List<String> getAllLinkerNames() throws ESBException;

    /**
     * Returns a list of MQ linker configuration information
     * about the MQ linkers of the specified linker type with page filter.
     *
     * @param linkerType the type of linker
     * @param startRow   the begin position.
     * @param recNums    the number of records to return.
     * @return a PagingResult object representing a list of LinkerInfo.
     * @throws ESBException if query linker list failed.
     */
    public PagingResult<LinkerInfo> getLinkerList(LinkerType linkerType, int startRow, int recNums) throws ESBException;

    /**
     * Returns an MQ linker configuration information by
     * the specified linker name.
     *
     * @param linkerType the type of linker
     * @param linkerName the name of linker
     * @return a LinkerInfo object representing the linker
     * @throws ESBException if get linker config failed.
     */
    @MethodDescription("linkerInfo1")
    public LinkerInfo getLinkerConfig(LinkerType linkerType, String linkerName) throws ESBException;

    /**
     * get the link configuation.
     *
     * @param linkerName the name of linker.
     * @return the MQ linker configuration instance.
     * @throws ESBException if get linker config failed.
     */
    @MethodDescription("linkerInfo2")
    public LinkerConfig getLinkerConfig(String linkerName) throws ESBException;

    /**
     * add a linker configuration.
     *
     * @param linkerType the type of linker
     * @param config     the linker configuration.
     * @throws ESBException if add linker failed.
     */
    public void addLinker(LinkerType linkerType, LinkerInfo config) throws ESBException;

    /**
     * edit the linker configuration info.
     *
     * @param linkerType the type of linker
     * @param config     the linker configuration.
     * @throws ESBException if edit linker failed.
     */
    public void editLinker(LinkerType linkerType, LinkerInfo config) throws ESBException;

    /**
     * delete device linker by linker name.
     *
     * @param linkerName the name of linker.
     * @throws ESBException if delete device linker failed.
     */
    public void deleteLinker(String linkerName) throws ESBException;

    /**
     * start device linker by linker name.
     *
     * @param linkerName the name of linker.
     * @throws ESBException if start device linker failed.
     */
    public void startLinker(String linkerName) throws ESBException;

    /**
     * stop device linker by linker name.
     *
     * @param linkerName the name of linker.
     * @throws ESBException if stop device linker failed.
     */
    public void stopLinker(String linkerName) throws ESBException;

    /**
     * restart device linker by linker name.
     *
     * @param linkerName the name of linker.
     * @throws ESBException if restart device linker failed.
     */
    public void restartLinker(String linkerName) throws ESBException;

    /**
     * get all MessageAccepterStats instances.
     *
     * @param linkerType the linker type
     * @param linkerName the name of linker.
     * @return a list of all MessageAccepterStats instances.
     * @throws ESBException if get message accepter stats failed.
     */
    public List<MQMessageAccepterStats> getMessageAccepterStats(LinkerType linkerType, String linkerName) throws ESBException;

    /**
     * get all MessageDispatcherStats instances.
     *
     * @param linkerType the linker type
     * @param queueName  the queue name
     * @return a list of all MessageDispatcherStats instances.
     * @throws ESBException if get message dispatcher stats failed.
     */
    public List<MQMessageDispatcherStats> getMessageDispatcherStats(LinkerType linkerType, String queueName) throws ESBException;

    /**
     * check whether these linker exists.
     *
     * @param linkerName the name of linker.
     * @return true, linker exists.
     */
    public boolean isLinkerExists(String linkerName) throws ESBException;
}
