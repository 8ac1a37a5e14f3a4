/*
 * Reads the column definitions of a trigger item's table from Oracle's data dictionary and
 * records, for each column, its type, a length or precision, and a scale on the TriggerItemInfo.
 * The protected prehandle hook, overridden from OracleTriggerManager, hands each item to
 * prehandle0. prehandle0 sorts each column into string, LOB or other types to decide where its
 * precision comes from.
 */
package com.fensalor.esb.config.trigger.oracle;

import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Oracle9iTriggerManager extends OracleTriggerManager {

    /**
     * Type names whose precision is recorded as -1, since no length or precision is read for them.
     */
    private static final String [] _LOB_TYPE_NAME = {"NCLOB","BLOB","CLOB"};
    /**
     * Type names whose precision is taken from CHAR_LENGTH, the length in characters, rather than
     * DATA_PRECISION.
     */
    private static final String [] _STRING_TYPE_NAME = {"VARCHAR","VARCHAR2","CHAR","NVARCHAR","NVARCHAR2"};

    private boolean isLobType(String typeName) {
        return isSpecificType(_LOB_TYPE_NAME,typeName);
    }

    private boolean isStringType(String typeName) {
        return isSpecificType(_STRING_TYPE_NAME,typeName);
    }

    /**
     * Linear, case-insensitive match; a null typeName never matches, because
     * equalsIgnoreCase(null) is false.
     */
    private boolean isSpecificType(String [] desTypes,String typeName) {
        for(int i = 0; i < desTypes.length; i ++) {
            if(desTypes[i].equalsIgnoreCase(typeName))
                return true;
        }
        return false;
    }

    public Oracle9iTriggerManager(TriggerInfo triggerInfo,Connection conn,ISQLGenerator sqlGenerator) {
        super(triggerInfo,conn,sqlGenerator);
    }

    private void prehandle0(TriggerItemInfo itemInfo) throws SQLException {
        // Oracle's dictionary stores unquoted identifiers in upper case, so the name is
        // upper-cased to match them.
        String tableName = itemInfo.getTableName().toUpperCase();
        // user_tab_columns only lists tables owned by the connected user, so the item's schema
        // name plays no part in this lookup.
        StringBuilder sqlBuilder = new StringBuilder("SELECT COLUMN_NAME, DATA_TYPE, CHAR_LENGTH, DATA_PRECISION, DATA_SCALE FROM user_tab_columns WHERE TABLE_NAME = ?");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = this.getConnection().prepareStatement(sqlBuilder.toString());
            stmt.setString(1,tableName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String columnName = rs.getString("COLUMN_NAME");
                String type = rs.getString("DATA_TYPE");
                // getInt returns 0 for SQL NULL. For example, VARCHAR2(50) gives precision 50 and
                // scale 0, NUMBER(10,2) gives 10 and 2, and CLOB gives -1 and 0.
                int scale = rs.getInt("DATA_SCALE");
                int precision ;
                if(isStringType(type))
                    precision = rs.getInt("CHAR_LENGTH");
                else {
                    if(isLobType(type))
                        precision = -1;
                    else
                        precision = rs.getInt("DATA_PRECISION");
                }
                // If the table is not found, no rows come back and the item is left unchanged,
                // with no error.
                itemInfo.addColumnType(columnName,new TriggerItemInfo.ColumnType(type,precision,scale));
            }
        }
        catch (SQLException e) {
            throw e;
        }
        finally {
            // Runs on success and on failure, so both the result set and the statement are
            // released.
            JDBCUtil.close(rs,stmt);
        }
    }

    protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {
        prehandle0(itemInfo);
    }
}
