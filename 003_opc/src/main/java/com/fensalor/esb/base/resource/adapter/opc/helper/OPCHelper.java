/*
 * Builds an openscada ConnectionInformation from the adapter settings. Host, domain, CLSID,
 * ProgID, user and password are copied only when they are non-null, so unset fields keep whatever
 * ConnectionInformation starts with.
 */
package com.fensalor.esb.base.resource.adapter.opc.helper;

import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;

import org.jinterop.dcom.common.JISystem;
import org.openscada.opc.lib.common.ConnectionInformation;

/** OPC相关Helper
 * OPCHelper.
 */
public class OPCHelper {
	
	/**
	 * 从模型中获取OPC连接信息
	 * @param adapterInfo
	 * @return
	 */
	public static ConnectionInformation getConnectionInformation(
			OPCAdapterInfo adapterInfo) {
		// Turns on j-Interop auto-registration. This is a static setting that affects every later
		// DCOM call in the JVM.
		JISystem.setAutoRegisteration(true);
		ConnectionInformation ci = new ConnectionInformation();
		if (adapterInfo.getHost() != null){  
			ci.setHost(adapterInfo.getHost());  
		}   
		if (adapterInfo.getDomain() != null){  
			ci.setDomain(adapterInfo.getDomain());  
		}   
		if (adapterInfo.getClsID() != null){  
			ci.setClsid(adapterInfo.getClsID());  
		}   
		if (adapterInfo.getProgID() != null){  
			ci.setProgId(adapterInfo.getProgID());  
		}   
		if (adapterInfo.getUserName() != null){  
			ci.setUser(adapterInfo.getUserName());  
		}   
		if (adapterInfo.getPassWord() != null){  
			ci.setPassword(adapterInfo.getPassWord());  
		}   
		return ci;
    }
	
}
