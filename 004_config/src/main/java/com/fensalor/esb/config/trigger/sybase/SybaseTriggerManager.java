/*
 * Binds a Sybase trigger setup to a connection and SQL generator; all behaviour is inherited from
 * TriggerManager unchanged.
 */
package com.fensalor.esb.config.trigger.sybase;

import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;

import java.sql.Connection;

public class SybaseTriggerManager extends TriggerManager {

    public SybaseTriggerManager(TriggerInfo triggerInfo, Connection conn,
            ISQLGenerator sqlGenerator) {
        super(triggerInfo, conn, sqlGenerator);
    }

}
