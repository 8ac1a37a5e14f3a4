/*
 * Adds no behaviour of its own: it passes the trigger info, the connection and the SQL generator
 * unchanged to TriggerManager.
 */
package com.fensalor.esb.config.trigger.dameng;

import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;

import java.sql.Connection;

/**
 * 触发器管理
 */
public class DMTriggerManager extends TriggerManager
{
    public DMTriggerManager(TriggerInfo mTriggerInfo, Connection conn, ISQLGenerator mSQLGenerator)
    {
        super(mTriggerInfo, conn, mSQLGenerator);
    }
}
