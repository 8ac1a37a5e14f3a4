/*
 * Contract for a named event store: save stores an event, while name, default flag and filter
 * expression are set by the factory and read by the manager.
 */
package com.fensalor.esb.base.eda.persistence;

import com.fensalor.esb.base.eda.model.CommonEvent;

public interface IEventPersistence<E extends CommonEvent> {

    public void save(CommonEvent event);

    public String getName();

    public boolean isDefault();

    public void setName(String name);

    public void setDefault(boolean isDefault);

    public String getEliteScript();

    public void setEliteScript(String eliteScript);

}
