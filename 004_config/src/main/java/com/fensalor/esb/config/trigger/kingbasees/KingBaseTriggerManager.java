/*
 * Binds the generic trigger manager to KingbaseES without adding behaviour; the constructor only
 * passes the trigger definition, connection and SQL generator to TriggerManager.
 */
package com.fensalor.esb.config.trigger.kingbasees;

import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;

import java.sql.Connection;

public class KingBaseTriggerManager extends TriggerManager {

	public KingBaseTriggerManager(TriggerInfo triggerInfo,
			Connection dbConnection, ISQLGenerator sqlGenerator) {
		super(triggerInfo, dbConnection, sqlGenerator);
	}

}
