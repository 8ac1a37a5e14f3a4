package com.fensalor.esb.base.util.db.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The statements of a script, as the data source tab's SQL window runs them one by one.
 */
public class SQLUtilTest {

    @Test
    public void theLastStatementNeedsNoSemicolon() {
        assertEquals(Arrays.asList("create table t(a int)", "insert into t values(1)"),
                SQLUtil.parseSQLString("create table t(a int);\n-- one row\ninsert into t values(1)\n"));
    }
}
