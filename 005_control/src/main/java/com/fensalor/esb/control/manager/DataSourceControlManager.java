/*
 * Forwards requests to create, update and delete data-source drivers and data sources to the
 * shared ControlManagerInner singleton. Each call's argument is logged at debug level first. The
 * class holds no state of its own, and each method ends as the inner manager does, returning
 * normally or throwing its ESBException.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.control.IDataSourceControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

public class DataSourceControlManager implements IDataSourceControlManager{
    private static final Logger logger = Logger.getLogger(DataSourceControlManager.class.getName());
    /**
     * Every manager in this package reads the same ControlManagerInner.INSTANCE, so they all share
     * whatever state that object keeps.
     */
    ControlManagerInner managerInner = ControlManagerInner.INSTANCE;
	
	public void createDsDriver(String extendDbType) throws ESBException {
        // The level check stops the log message from being built when debug logging is off.
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in createDsDriver, extendDbType is:"+extendDbType);
        }
		managerInner.createDsDriver(extendDbType);
    }

    public void updateDsDriver(String extendDbType) throws ESBException {
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in updateDsDriver, extendDbType is:"+extendDbType);
        }
		managerInner.updateDsDriver(extendDbType);
    }

    public void deleteDsDriver(String extendDbType) throws ESBException {
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in deleteDsDriver, extendDbType is:"+extendDbType);
        }
		managerInner.deleteDsDriver(extendDbType);
    }

    /**
     * Only the name is logged; sync is passed unchanged to the inner manager, which decides what
     * it means.
     */
    public void addDataSource(String name, boolean sync) throws ESBException {
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in addDataSource, ds name is:"+name);
        }
		managerInner.addDataSource(name, sync);
    }

    public void updateDataSource(String name) throws ESBException {
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in updateDataSource, ds name is:"+name);
        }
		managerInner.updateDataSource(name);
    }

    public void deleteDataSource(String name) throws ESBException {
        if(logger.isLoggable(Level2.DEBUG)){
            logger.debug("come in deleteDataSource, ds name is:"+name);
        }
		managerInner.deleteDataSource(name);
    }

   
}
