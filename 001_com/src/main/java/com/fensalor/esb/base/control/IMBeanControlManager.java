/*
 * Declares reading and changing MBean attributes on two kinds of target: a runtime server picked
 * by int id, or a server picked by ClusterRole. Reads take an MBeanModel and return a list of
 * attributes; writes take an object name string and one MBeanAttribute.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.product.ClusterRole;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.control.manager.MBeanControlManager")
public interface IMBeanControlManager {

	List<MBeanAttribute> getRuntimeMBeanAttributes(int runtimeServerId,
			MBeanModel model) throws ESBException;

	List<MBeanAttribute> getMBeanAttributes(ClusterRole server, MBeanModel model) throws ESBException;

	void modifyMBeanAttribute(ClusterRole server, String objectName,
			MBeanAttribute attr) throws ESBException;

	void modifyRuntimeMBeanAttribute(int runtimeId, String objectName,
			MBeanAttribute attr) throws ESBException;

}
