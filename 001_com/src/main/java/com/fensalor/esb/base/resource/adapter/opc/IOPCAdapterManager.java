/*
 * Declares the operations for managing OPC adapters, and each of them can throw ESBException.
 * Stored adapters are created, updated, looked up and deleted by adapter ID. They are started or
 * stopped one at a time or all at once, and a group inside an adapter is switched on or off by
 * adapter ID and group ID. A last set of queries reads live data from an OPC server, either from a
 * passed OPCAdapterInfo or, for base server details, by adapter ID.
 */
package com.fensalor.esb.base.resource.adapter.opc;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCServerItemsInfo;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.util.List;
import java.util.Map;

/**
 * The annotation names the implementing class by its fully qualified name as a plain string, so
 * renaming or moving that class must be matched here.
 */
@ImplClass(
        className = "com.fensalor.esb.base.resource.adapter.opc.OPCAdapterManager",
        aopListenerClass = ESBAopListener.class
    )
public interface IOPCAdapterManager {

    // adapter info related
    void create(OPCAdapterInfo adapter) throws ESBException;

    void update(OPCAdapterInfo adapter) throws ESBException;

    void delete(String adapterID) throws ESBException;

    boolean exists(String adapterID) throws ESBException;

    List<OPCAdapterInfo> getAllAdapter() throws ESBException;

    OPCAdapterInfo getAdapterByID(String adapterID) throws ESBException;

    // adapter operation related
    void start(String adapterID) throws ESBException;

    void stop(String adapterID) throws ESBException;

    void startAll() throws ESBException;

    void stopAll() throws ESBException;

    void activeGroup(String adapterID, String groupID) throws ESBException;

    void disActiveGroup(String adapterID, String groupID) throws ESBException;

    // adapter runtime data related
    OPCServerItemsInfo getOPCServerItems(OPCAdapterInfo opcAdapterInfo) throws ESBException;

    Map<String, OPCItemInfo> getOPCServerItemsByIDs(OPCAdapterInfo opcAdapterInfo, List<String> itemIDs) throws ESBException;

    OPCAdapterInfo getOPCServerInfo(OPCAdapterInfo opcAdapterInfo) throws ESBException;

    // 获取物理上的opc adapter 服务器的基本信息
    public OPCAdapterInfo getOPCServerBaseInfo(String adapterID) throws ESBException;

}
