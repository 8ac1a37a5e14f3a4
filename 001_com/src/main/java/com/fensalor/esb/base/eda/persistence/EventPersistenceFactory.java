/*
 * Builds a named persistence by reflection from its class name, then fills in its name, default
 * flag and filter expression.
 */
package com.fensalor.esb.base.eda.persistence;

import com.fensalor.esb.base.eda.exception.EDAException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.logging.Logger;

public class EventPersistenceFactory {
    private static final Logger logger = Logger.getLogger(EventPersistenceFactory.class.getName());

    public static IEventPersistence<? extends CommonEvent> getEventPersistence(String name, boolean isDefault,
            String eliteScript, String className) throws EDAException {
        IEventPersistence<? extends CommonEvent> persistence = null;
        try {
            // Needs a public no-argument constructor; any failure here or in the setters,
            // including a class that is not an IEventPersistence, is logged and rethrown as
            // EDAException.
            persistence = (IEventPersistence<? extends CommonEvent>) Class.forName(className).newInstance();
            persistence.setName(name);
            persistence.setDefault(isDefault);
            persistence.setEliteScript(eliteScript);
            return persistence;
        } catch (Exception e) {
            logger.error("Get Event Persistence Exception: ", e);
            throw new EDAException("Get Event Persistence Exception: ", e);
        }
    }

    private EventPersistenceFactory() {
    }

}
