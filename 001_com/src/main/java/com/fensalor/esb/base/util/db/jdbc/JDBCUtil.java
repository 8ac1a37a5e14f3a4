package com.fensalor.esb.base.util.db.jdbc;

import com.fensalor.logging.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.sql.Wrapper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC helper. Every method works on a connection owned by the caller: statements and result
 * sets opened here are closed here, the connection is never closed or committed here. SQL passed
 * in is run as given; values go in as PreparedStatement parameters.
 */
public class JDBCUtil {

    private static final Logger logger = Logger.getLogger(JDBCUtil.class.getName());

    /** Oracle TNS descriptor: (HOST=...)...(PORT=...). */
    private static final Pattern TNS_HOST_PORT = Pattern.compile(
            "\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\).*?\\(\\s*PORT\\s*=\\s*(\\d+)\\s*\\)",
            Pattern.CASE_INSENSITIVE);

    /** host:port at the start of the address part of a URL. */
    private static final Pattern HOST_PORT = Pattern.compile("^\\s*([A-Za-z0-9._\\-]+):(\\d+)");

    private JDBCUtil() {
    }

    /**
     * Closes the given ResultSets, Statements and Connections in the order given. Nulls are
     * skipped, and a failure is logged without stopping the rest from closing.
     */
    public static void close(Wrapper... wrappers) {
        if (wrappers == null) {
            return;
        }
        for (Wrapper wrapper : wrappers) {
            if (!(wrapper instanceof AutoCloseable)) {
                continue;
            }
            try {
                ((AutoCloseable) wrapper).close();
            } catch (Exception e) {
                logger.warning("Failed to close " + wrapper.getClass().getName(), e);
            }
        }
    }

    /**
     * Runs the SQL as given with a plain Statement (DDL, trigger and procedure bodies).
     */
    public static void execute(Connection conn, String sql) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            stmt.execute(sql);
        } finally {
            close(stmt);
        }
    }

    public static void execute(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            ps.execute();
        } finally {
            close(ps);
        }
    }

    /**
     * Like {@link #execute(Connection, String)}, but a failure is only logged (used for drops of
     * objects that may not exist).
     */
    public static void executeSQLIgnoreException(Connection conn, String sql) {
        try {
            execute(conn, sql);
        } catch (SQLException e) {
            logger.debug("Ignored failure of SQL [" + sql + "]: " + e.getMessage());
        }
    }

    /**
     * @return the update count
     */
    public static int executeUpdate(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            return ps.executeUpdate();
        } finally {
            close(ps);
        }
    }

    /**
     * Runs the statements as one JDBC batch.
     */
    public static void executeBatch(Connection conn, List<String> sqlList) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            for (String sql : sqlList) {
                stmt.addBatch(sql);
            }
            stmt.executeBatch();
        } finally {
            close(stmt);
        }
    }

    /**
     * @return one map per row, keyed by column label as the driver reports it, in column order
     */
    public static List<Map<String, Object>> executeQuery(Connection conn, String sql, Object... params)
            throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= columnCount; i++) {
                    row.put(metaData.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } finally {
            close(rs, ps);
        }
    }

    /**
     * @return the first column of the first row, or null when there is no row
     */
    public static Object executeSingleValueQuery(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getObject(1);
            }
            return null;
        } finally {
            close(rs, ps);
        }
    }

    /**
     * @return true when the query returns at least one row
     */
    public static boolean isExistRecords(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn.prepareStatement(sql);
            setParameters(ps, params);
            rs = ps.executeQuery();
            return rs.next();
        } finally {
            close(rs, ps);
        }
    }

    /**
     * Runs createSql unless querySql, with the object name as its one parameter, finds a row.
     */
    public static void createDBObjectIfNecessary(Connection conn, String querySql, String name, String createSql)
            throws SQLException {
        if (!isExistRecords(conn, querySql, new Object[] { name })) {
            execute(conn, createSql);
        }
    }

    /**
     * Runs createSql unless querySql, with the object name and the schema as its parameters,
     * finds a row.
     */
    public static void createDBObjectIfNecessary(Connection conn, String querySql, String name, String schema,
            String createSql) throws SQLException {
        if (!isExistRecords(conn, querySql, new Object[] { name, schema })) {
            execute(conn, createSql);
        }
    }

    /**
     * Runs dropSql only when querySql, with the object name as its one parameter, finds a row.
     */
    public static void dropDBObjectIfNecessary(Connection conn, String querySql, String name, String dropSql)
            throws SQLException {
        if (isExistRecords(conn, querySql, new Object[] { name })) {
            execute(conn, dropSql);
        }
    }

    /**
     * Runs dropSql only when querySql, with the object name and the schema as its parameters,
     * finds a row.
     */
    public static void dropDBObjectIfNecessary(Connection conn, String querySql, String name, String schema,
            String dropSql) throws SQLException {
        if (isExistRecords(conn, querySql, new Object[] { name, schema })) {
            execute(conn, dropSql);
        }
    }

    /**
     * Calls the stored procedure with the given IN parameters.
     */
    public static void callStoredProcedure(Connection conn, String procedureName, Object[] inParams)
            throws SQLException {
        callStoredProcedure(conn, procedureName, inParams, null);
    }

    /**
     * Calls the stored procedure with the IN parameters first and then one OUT parameter for each
     * of outTypes (java.sql.Types).
     * 
     * @return the values of the OUT parameters, in order
     */
    public static Object[] callStoredProcedure(Connection conn, String procedureName, Object[] inParams,
            int[] outTypes) throws SQLException {
        int inCount = inParams == null ? 0 : inParams.length;
        int outCount = outTypes == null ? 0 : outTypes.length;
        StringBuilder call = new StringBuilder("{call ").append(procedureName).append("(");
        for (int i = 0; i < inCount + outCount; i++) {
            call.append(i == 0 ? "?" : ",?");
        }
        call.append(")}");
        CallableStatement cs = null;
        try {
            cs = conn.prepareCall(call.toString());
            setParameters(cs, inParams);
            for (int i = 0; i < outCount; i++) {
                cs.registerOutParameter(inCount + i + 1, outTypes[i]);
            }
            cs.execute();
            Object[] outValues = new Object[outCount];
            for (int i = 0; i < outCount; i++) {
                outValues[i] = cs.getObject(inCount + i + 1);
            }
            return outValues;
        } finally {
            close(cs);
        }
    }

    /**
     * Takes "host:port" from a JDBC URL, e.g. jdbc:mysql://host:3306/db,
     * jdbc:oracle:thin:@host:1521:sid, jdbc:sqlserver://host:1433;databaseName=db,
     * jdbc:sybase:Tds:host:5000/db or an Oracle (HOST=..)(PORT=..) descriptor. Only the first
     * host of a list is taken.
     * 
     * @return host:port, or null when the URL names no host with an explicit port
     */
    public static String getIpAndPortFromJdbcUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher tns = TNS_HOST_PORT.matcher(url);
        if (tns.find()) {
            return tns.group(1) + ":" + tns.group(2);
        }
        String address = null;
        int slashes = url.indexOf("//");
        if (slashes >= 0) {
            address = url.substring(slashes + 2);
            int end = indexOfAny(address, "/;?,");
            if (end >= 0) {
                address = address.substring(0, end);
            }
            int at = address.lastIndexOf('@');
            if (at >= 0) {
                address = address.substring(at + 1);
            }
        } else if (url.lastIndexOf('@') >= 0) {
            address = url.substring(url.lastIndexOf('@') + 1);
        } else {
            int tds = url.toLowerCase().indexOf(":tds:");
            if (tds >= 0) {
                address = url.substring(tds + ":tds:".length());
            }
        }
        if (address == null) {
            return null;
        }
        Matcher hostPort = HOST_PORT.matcher(address);
        if (hostPort.find()) {
            return hostPort.group(1) + ":" + hostPort.group(2);
        }
        return null;
    }

    private static int indexOfAny(String text, String chars) {
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static void setParameters(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param == null) {
                ps.setNull(i + 1, Types.NULL);
            } else if (param instanceof java.util.Date && !(param instanceof java.sql.Date)
                    && !(param instanceof java.sql.Time) && !(param instanceof Timestamp)) {
                ps.setTimestamp(i + 1, new Timestamp(((java.util.Date) param).getTime()));
            } else {
                ps.setObject(i + 1, param);
            }
        }
    }
}
