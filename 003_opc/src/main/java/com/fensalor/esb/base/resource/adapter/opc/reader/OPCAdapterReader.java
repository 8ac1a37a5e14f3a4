/*
 * Reads OPC DA server details and item values over DCOM. getOPCServerInfo looks up the CLSID and
 * description through the server list without opening a session. Both public item methods go
 * through getItems. getItems connects through connectOPCServer, which sets the server, autos and
 * executor fields. It then walks the browse tree with getItemList, reads each collected item once
 * through a group, and always disconnects in finally. Each connect replaces those instance fields,
 * so the fields describe only the most recent connection.
 */
package com.fensalor.esb.base.resource.adapter.opc.reader;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.adapter.opc.helper.OPCDataTypeAndValueHelper;
import com.fensalor.esb.base.resource.adapter.opc.helper.OPCHelper;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCBranchInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCServerItemsInfo;
import com.fensalor.logging.Logger;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.jinterop.dcom.common.JISystem;
import org.openscada.opc.dcom.list.ClassDetails;
import org.openscada.opc.lib.common.ConnectionInformation;
import org.openscada.opc.lib.da.AutoReconnectController;
import org.openscada.opc.lib.da.Group;
import org.openscada.opc.lib.da.Item;
import org.openscada.opc.lib.da.ItemState;
import org.openscada.opc.lib.da.Server;
import org.openscada.opc.lib.da.ServerConnectionStateListener;
import org.openscada.opc.lib.da.browser.Branch;
import org.openscada.opc.lib.da.browser.Leaf;
import org.openscada.opc.lib.list.ServerList;

public class OPCAdapterReader {
	private static final Logger logger = Logger.getLogger(OPCAdapterReader.class.getName());
	
	/**
	 * Reconnect controller for the current connection; it is created in connectOPCServer and
	 * released in disConnectOPCServer.
	 */
	AutoReconnectController autos = null;
	/**
	 * Written by the state listener on a library thread and polled by the connecting thread, hence
	 * volatile.
	 */
	private volatile boolean opcConnected=false;
	private Server server=null;
	/**
	 * One single-thread scheduler per connection, passed to Server and shut down on disconnect.
	 */
	private ScheduledExecutorService executor=null;
	
	/**
	 * Resolves the configured ProgID to a CLSID and copies the CLSID and description onto
	 * adapterInfo. Any lookup exception, or an empty details result, becomes an ESBException.
	 */
	public OPCAdapterInfo getOPCServerInfo(OPCAdapterInfo adapterInfo) throws ESBException {
		ClassDetails classDetails = null;
		try {
			ServerList serverList = new ServerList(adapterInfo.getHost(),
					adapterInfo.getUserName(), adapterInfo.getPassWord(),
					adapterInfo.getDomain());
			String cls = serverList.getClsIdFromProgId(adapterInfo.getProgID());
			classDetails = serverList.getDetails(cls);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "测试OPC服务器连接失败", e);
		}
		if (classDetails != null) {
			adapterInfo.setClsID(classDetails.getClsId());
			adapterInfo.setDesc(classDetails.getDescription());
		} else {
			throw new ESBException(ExceptionCode.OPCADAPTER, "测试OPC服务器连接失败");
		}
		return adapterInfo;
	}
	
	private void connectOPCServer(OPCAdapterInfo adapterInfo) throws ESBException {
		JISystem.setAutoRegisteration(true);
		ConnectionInformation ci = OPCHelper.getConnectionInformation(adapterInfo);

		executor = Executors.newSingleThreadScheduledExecutor();
		server = new Server(ci,
				executor);

		autos =new AutoReconnectController(server);  
		server.addStateListener(new ServerConnectionStateListener() {
			public void connectionStateChanged(boolean connected) {
				opcConnected = connected;
			}
		});

		// connect() does not wait for the link; the loop below polls the flag the listener sets.
		autos.connect();
		// i counts 500 ms sleeps. The check runs after each sleep, so an unconnected server fails
		// on the 11th check, roughly 5.5 s after connect().
		int i=0;
		while(!opcConnected) {
			try {
				Thread.sleep(500);
				i++;
			} catch (InterruptedException e) {
				// Restores the interrupt flag, and sets i to 11 so the check below fails at once
				// instead of waiting further.
				Thread.currentThread().interrupt();
				i=11;
			}
			if(i>10) {
				// Releases the controller and executor before throwing, because getItems' finally
				// never runs when the connection fails.
				disConnectOPCServer();
				throw new ESBException(ExceptionCode.OPCADAPTER, "OPC服务器连接失败");
			}
		}
	}
	/**
	 * Cleanup errors are only logged, so this can run from finally without hiding the original
	 * exception.
	 */
	private void disConnectOPCServer() {
		if(autos!=null) {
			try {
				autos.disconnect();
			}catch(Exception e) {
				logger.error("终止OPC适配器连接时出现异常",e);
			}
		}
		if(executor!=null) {
			executor.shutdown();
		}
	}
	/**
	 * 获取itemIDs对应的ItemInfos
	 * @param adapterInfo
	 * @param itemIDs
	 * @return
	 * @throws ESBException
	 */
	public Map<String,OPCItemInfo> getOPCServerItemsByIDs(OPCAdapterInfo adapterInfo,List<String> itemIDs) throws ESBException {
		// Only leaves whose IDs are in itemIDs are read. The map is keyed by item ID in sorted
		// order.
		return getItems(adapterInfo,itemIDs).getItemsMap();
	}
	/**
	 * 获取OPCServer所有的ItemsList
	 * @param adapterInfo
	 * @return
	 * @throws ESBException
	 */
	public OPCServerItemsInfo getOPCServerItems(OPCAdapterInfo adapterInfo) throws ESBException {
		// A null filter makes getItemList keep every leaf in the browse tree.
		return getItems(adapterInfo,null);
	}
	
	private OPCServerItemsInfo getItems(OPCAdapterInfo adapterInfo,List<String> itemIDs) throws ESBException {
		connectOPCServer(adapterInfo);
		OPCServerItemsInfo serverItemsInfo = new OPCServerItemsInfo();
		OPCBranchInfo branchInfo = new OPCBranchInfo();
		// TreeMap keeps items sorted by ID; a leaf ID seen twice keeps only the last OPCItemInfo
		// in the map.
		Map<String,OPCItemInfo> itemInfos = new TreeMap<String,OPCItemInfo>();
		try {
	        // Browsing starts at the server root; the root branchInfo gets no name.
	        getItemList(branchInfo,itemInfos,server.getTreeBrowser().browse(),itemIDs);
	        serverItemsInfo.setBranchInfo(branchInfo);
	        serverItemsInfo.setItemsMap(itemInfos);
	        
	        // All items are added to one fixed-name group on the server for this single read.
	        Group group = server.addGroup("ESB_TEST_DUMP_GROUP");
	        group.setActive(true);
	        for(OPCItemInfo itemInfo : itemInfos.values()) {
	            Item item = group.addItem(itemInfo.getItemID());
	            item.setActive(true);
	        	// read(true) asks for a device read rather than the server cache, then the state
	        	// is converted to text fields.
	        	ItemState state = item.read(true);
	        	OPCDataTypeAndValueHelper.fillOPCItemInfo(itemInfo, state);
	        }
        } catch (Exception e) {
        	// Any browse, group or read failure becomes an ESBException; the original cause is not
        	// attached.
        	throw new ESBException(ExceptionCode.OPCADAPTER);
        } finally {
        	// Disconnects on every path, success or failure.
        	this.disConnectOPCServer();
        }
        return serverItemsInfo;
	}
	
	/**
	 * Mirrors the server tree into branchInfo, adding leaves first and then sub-branches depth
	 * first. Every sub-branch node is added even when none of its leaves pass the filter. So with
	 * itemIDs ["a.x"], a branch "b" with no matching leaves still appears, empty.
	 */
	private static void getItemList(OPCBranchInfo branchInfo,Map<String,OPCItemInfo> itemInfos,Branch branch,List<String> itemIDs) {
        for (Leaf leaf : branch.getLeaves()) {
        	// Item ID and alias both start as the leaf's item ID, and each item is recorded both
        	// in its branch and in the flat map.
        	if(itemIDs == null) {
        		OPCItemInfo itemInfo = new OPCItemInfo();
            	itemInfo.setItemID(leaf.getItemId());
            	itemInfo.setItemAlias(leaf.getItemId());
            	branchInfo.addItem(itemInfo);
            	itemInfos.put(leaf.getItemId(), itemInfo);
        	}else if(itemIDs.contains(leaf.getItemId())) {
        		OPCItemInfo itemInfo = new OPCItemInfo();
            	itemInfo.setItemID(leaf.getItemId());
            	itemInfo.setItemAlias(leaf.getItemId());
            	branchInfo.addItem(itemInfo);
            	itemInfos.put(leaf.getItemId(), itemInfo);
        	}
        }
		
		for (Branch subBranch : branch.getBranches()) {
        	OPCBranchInfo subBranchInfo = new OPCBranchInfo();
        	subBranchInfo.setBranchName(subBranch.getName());
        	branchInfo.addBranch(subBranchInfo);
        	getItemList(subBranchInfo,itemInfos,subBranch,itemIDs);
        }
    }
}
