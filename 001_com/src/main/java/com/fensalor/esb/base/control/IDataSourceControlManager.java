/*
 * Declares create, update and delete of data source drivers keyed by a jar name, and add, update
 * and delete of data sources keyed by a URL; only addDataSource takes an SSL flag, and every
 * method declares ESBException.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

@ImplClass(className = "com.fensalor.esb.control.manager.DataSourceControlManager", aopListenerClass = ESBAopListener.class)
public interface IDataSourceControlManager {
	public void createDsDriver(String jarName) throws ESBException;

	public void updateDsDriver(String jarName) throws ESBException;

	public void deleteDsDriver(String jarName) throws ESBException;

	public void addDataSource(String url, boolean useSSL) throws ESBException;

	public void updateDataSource(String url) throws ESBException;

	public void deleteDataSource(String url) throws ESBException;
}
