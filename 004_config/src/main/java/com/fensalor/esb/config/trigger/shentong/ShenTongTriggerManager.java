/*
 * Creates and drops, for each table item of a ShenTong trigger setup, an insert, an update and a
 * delete trigger, each paired with a stored procedure. createTriggersIfNecessary works on the item
 * list the ShenTong generator builds from triggerInfo. dropTriggersIfNecessary instead walks
 * triggerInfo's own items. Both share the one connection and generator given to the constructor.
 * Every create goes through JDBCUtil.createDBObjectIfNecessary with an existence query and a name
 * from TriggerNamingHelper, so a procedure and the trigger for the same action are looked up under
 * the same name.
 */
package com.fensalor.esb.config.trigger.shentong;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class ShenTongTriggerManager extends TriggerManager {

    /**
     * The same triggerInfo handed to the superclass; both overrides below read this copy.
     */
    private TriggerInfo triggerInfo;

    /**
     * Held as the ShenTong type so the ShenTong-specific genQueryProcedureExistSQL can be called.
     */
    private ShenTongGenerator sqlGenerator;

    private Connection conn;

    private static final Logger logger = Logger.getLogger(ShenTongTriggerManager.class
            .getCanonicalName());

    /**
     * The generator must be a ShenTongGenerator; any other ISQLGenerator makes the cast below
     * throw ClassCastException.
     */
    public ShenTongTriggerManager(TriggerInfo triggerInfo, Connection conn,
            ISQLGenerator sqlGenerator) {
        super(triggerInfo, conn, sqlGenerator);
        this.conn = conn;
        this.sqlGenerator = (ShenTongGenerator) sqlGenerator;
        this.triggerInfo = triggerInfo;
    }

    @Override
    public void createTriggersIfNecessary() throws SQLException,
            ESBException {
        // Each returned item carries up to six statements: create procedure and create trigger for
        // insert, update and delete. A statement left null or empty is skipped below, so the
        // generator decides which objects exist for an item.
        List<TriggerItemInfo> itemList = sqlGenerator.genTriggerCreateSQL(triggerInfo);
        String sql, procSql;
        for (TriggerItemInfo itemInfo : itemList) {
            sql = itemInfo.getSql4CreateInsertTrigger();
            procSql = itemInfo.getSql4CreateInsertProcedure();

            // Within each action the procedure is handled before its trigger. The procedure check
            // uses genQueryProcedureExistSQL with the lowercased insert trigger name as the lookup
            // value.
            if (!StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Insert Procedure: " + procSql);
                }
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryProcedureExistSQL(),
                        TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase(),
                        procSql);
            }
            if (!StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Insert Trigger: " + sql);
                }
                // The trigger check passes the same lowercased name, but with the
                // trigger-existence query.
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryTriggerExistSQL(),
                        TriggerNamingHelper.getInsertTriggerName(itemInfo).toLowerCase(),
                        sql);
            }
            // The update and delete blocks repeat the insert pattern, each with its own name from
            // TriggerNamingHelper.
            sql = itemInfo.getSql4CreateUpdateTrigger();
            procSql = itemInfo.getSql4CreateUpdateProcedure();

            if (!StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Update Procedure: " + procSql);
                }
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryProcedureExistSQL(),
                        TriggerNamingHelper.getUpdateTriggerName(itemInfo).toLowerCase(),
                        procSql);
            }
            if (!StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Update Trigger: " + sql);
                }
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryTriggerExistSQL(),
                        TriggerNamingHelper.getUpdateTriggerName(itemInfo).toLowerCase(),
                        sql);
            }
            sql = itemInfo.getSql4CreateDeleteTrigger();
            procSql = itemInfo.getSql4CreateDeleteProcedure();

            if (!StringUtil.isNullOrEmpty(procSql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Delete Procedure: " + procSql);
                }
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryProcedureExistSQL(),
                        TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase(),
                        procSql);
            }
            if (!StringUtil.isNullOrEmpty(sql)) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Create Delete Trigger: " + sql);
                }
                JDBCUtil.createDBObjectIfNecessary(conn, sqlGenerator
                        .genQueryTriggerExistSQL(),
                        TriggerNamingHelper.getDeleteTriggerName(itemInfo).toLowerCase(),
                        sql);
            }
        }
    }

    @Override
    public void dropTriggersIfNecessary() throws SQLException {
        // No SQL is regenerated here. For each of the three names, the trigger is dropped through
        // an existence check, and then a procedure of the very same name is dropped with errors
        // ignored, so a missing procedure does not stop the loop.
        for (TriggerItemInfo itemInfo : triggerInfo.getAllTriggerItems()) {
            String name = TriggerNamingHelper.getInsertTriggerName(itemInfo);
            // The existence query does not depend on the item and is reused for the update and
            // delete names below.
            String queryTriggerExistSQL = sqlGenerator.genQueryTriggerExistSQL();
            String dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo
                    .getSchemaName(), itemInfo.getTableName(), name);
            JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, dropTriggerSQL);
            JDBCUtil
                    .executeSQLIgnoreException(conn, "DROP PROCEDURE " + name);

            name = TriggerNamingHelper.getUpdateTriggerName(itemInfo);
            dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo
                    .getSchemaName(), itemInfo.getTableName(), name);
            JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, dropTriggerSQL);
            JDBCUtil
                    .executeSQLIgnoreException(conn, "DROP PROCEDURE " + name);

            name = TriggerNamingHelper.getDeleteTriggerName(itemInfo);
            dropTriggerSQL = sqlGenerator.genDropTriggerSQL(itemInfo
                    .getSchemaName(), itemInfo.getTableName(), name);
            JDBCUtil.dropDBObjectIfNecessary(conn, queryTriggerExistSQL, name, dropTriggerSQL);
            JDBCUtil
                    .executeSQLIgnoreException(conn, "DROP PROCEDURE " + name);
        }
    }
}
