/*
 * Identifies which database a JDBC connection or URL points to and maps it to a DBType. The three
 * guessDBType overloads read connection metadata, a driver path or the URL text, and test
 * candidates in a fixed order where the first match wins. Unmatched metadata gives null. An
 * unmatched URL falls back to driver URL templates from DBDriverConfigHelper and otherwise throws
 * ESBException. inspectDBType instead hands the metadata to the first IDBTypeInspection
 * implementation found through ServiceDiscovery.
 */
package com.fensalor.esb.base.util.db;

import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverConfigHelper;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.resource.datasource.model.IDBTypeInspection;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

public class DBUtil {

    /**
     * Matches on the upper-cased product name, or the driver name in the Sybase case, then narrows
     * by version prefix or substring. The branches exclude each other, so a name caught by an
     * earlier test never reaches a later one. For SQL Server, version "9.00.1399" gives MSSQL2005,
     * while "11.0" stays plain MSSQL. Returns null when nothing matches; a null product name would
     * throw NullPointerException.
     */
    public static DBType guessDBType(Connection conn) throws SQLException {

        DBType dbType = null;
        DatabaseMetaData metaData = conn.getMetaData();
        String dbProductName = metaData.getDatabaseProductName();
        String dbProductVersion = metaData.getDatabaseProductVersion();
        String driverName = metaData.getDriverName();

        if (dbProductName.toUpperCase().indexOf("MICROSOFT SQL SERVER") != -1) {
            dbType = DBType.MSSQL;//default   //$NON-NLS-1$			
            if (dbProductVersion.startsWith("8.")) { //$NON-NLS-1$
                dbType = DBType.MSSQL2000;
            } else if (dbProductVersion.startsWith("9.")) { //$NON-NLS-1$
                dbType = DBType.MSSQL2005;
            } else if (dbProductVersion.startsWith("10.")) { //$NON-NLS-1$
                dbType = DBType.MSSQL2008;
            }
        } else if (dbProductName.toUpperCase().indexOf("ORACLE") != -1) { //$NON-NLS-1$
            dbType = DBType.ORACLE;
            if (dbProductVersion.contains("")) { //$NON-NLS-1$
                dbType = DBType.ORACLE11g;
            } else if (dbProductVersion.contains("")) { //$NON-NLS-1$
                dbType = DBType.ORACLE10g;
            } else if (dbProductVersion.contains("")) { //$NON-NLS-1$
                dbType = DBType.ORACLE9i;
            }
        } else if (dbProductName.toUpperCase().indexOf("") != -1) { //$NON-NLS-1$
            dbType = DBType.DB2;
            if (dbProductVersion.contains("0801")) { //$NON-NLS-1$
                dbType = DBType.DB2V81;
            } else if (dbProductVersion.contains("")) { //$NON-NLS-1$
                dbType = DBType.DB2AS400;
            }
        } else if (dbProductName.toUpperCase().indexOf("") != -1) { //$NON-NLS-1$
            dbType = DBType.MYSQL;

        } else if (dbProductName.toUpperCase().contains("")) {
            dbType = DBType.HSQL;
        } else if (dbProductName.toUpperCase().contains("ACCESS")) {
            dbType = DBType.ACCESS;
        } else if (dbProductName.toUpperCase().contains("VISUAL FOXPRO")) {
            dbType = DBType.FOXPRO;
        } else if (dbProductName.toUpperCase().contains("INFORMIX")) {
            dbType = DBType.INFORMIX;
        } else if (driverName.toUpperCase().indexOf("JCONNECT") != -1) {
            dbType = DBType.SYBASE;
        } else if (dbProductName.toUpperCase().indexOf("") != -1) {
            dbType = DBType.DAMENG60;
        } else if (dbProductName.toUpperCase().indexOf("KINGBASEES") != -1) {
            dbType = DBType.KINGBASEES61;
        } else if (dbProductName.toUpperCase().indexOf("OSCAR") != -1) {
            dbType = DBType.SHENTONG71;
        }

        return dbType;
    }

    /**
     * Reads the type name from the first ';'-separated entry of driverClassPath, taking the text
     * up to its last File.separator and then the part after an "__ESB_default_" or
     * "__ESB_external_" marker. That name is looked up among the configured drivers. For example,
     * "x__ESB_default_oracle" gives "oracle". If the lookup yields nothing, this falls back to
     * metadata guessing on the connection.
     */
    public static DBType guessDBType(Connection conn, String driverClassPath) throws SQLException {
        DBType dbType = null;
        if (driverClassPath != null && driverClassPath.length() > 0) {
            String[] driverClassPaths = driverClassPath.split(";");
            String dbTypeName = driverClassPaths[0]
                    .substring(driverClassPaths[0].lastIndexOf(""),
                            driverClassPaths[0].lastIndexOf(File.separator));
            int index = dbTypeName.lastIndexOf("__ESB_default_");
            if (index >= 0) {
                index += "__ESB_default_".length();
            } else {
                // With neither marker present, lastIndexOf returns -1, so index becomes the marker
                // length minus one (14) and the name starts at that offset.
                index = dbTypeName.lastIndexOf("__ESB_external_");
                index += "__ESB_external_".length();
            }
            dbTypeName = dbTypeName.substring(index, dbTypeName.length());
            dbType = getDBType(dbTypeName);
        }
        if (dbType == null) {
            dbType = guessDBType(conn);
        }
        return dbType;
    }

    /**
     * Compares the name case-insensitively with each configured driver's dbtype. The first match
     * is resolved through DBDriverHelper; null means no configured driver has that name.
     */
    private static DBType getDBType(String dbTypeName) throws SQLException {
        String type = null;
        List<DataSourceDriverInfo> list = DBDriverConfigHelper.getInstance().getAllDataSourceDriverInfo();
        for (DataSourceDriverInfo info : list) {
            type = info.getDbtype();
            if (dbTypeName.equalsIgnoreCase(type)) {
                return DBDriverHelper.getInstance().getDBTypeFromAll(type);
            }
        }
        return null;
    }

    public static DBType guessDBType(String url) throws ESBException {
        //MS SQL Server Driver's and Sqljdbc Driver's  url start with "jdbc:microsoft:sqlserver:" or "jdbc:sqlserver:"
        if (url.startsWith("jdbc:microsoft:sqlserver:") || url.startsWith("jdbc:sqlserver:")){
            return DBType.MSSQL;
        }
        if(url.startsWith("jdbc:oracle:")){
            return DBType.ORACLE;
        }
        if(url.startsWith("")){
            return DBType.DB2;
        }
        if(url.startsWith("jdbc:sybase:")){
            return DBType.SYBASE;
        }
        if(url.startsWith("")){
            return DBType.MYSQL;
        }
        if(url.contains("Access Driver")){
            return DBType.ACCESS;
        }
        if(url.contains("jdbc:informix")){
            return DBType.INFORMIX;
        }
        if(url.contains("jdbc:sybase")){
            return DBType.SYBASE;
        }
        if(url.contains("")){
            return DBType.DAMENG60;
        }
        if(url.contains("jdbc:kingbase")){
            return DBType.KINGBASEES61;
        }
        if(url.contains("")){
            return DBType.SHENTONG71;
        }
        if(url.contains("")){
            return DBType.HSQL;
        }
        if(url.contains("")){
            return DBType.DB2AS400;
        }

        return getCustomDBType(url);
    }

    /**
     * Builds a new DBType from the dbtype of the first configured driver whose URL template shares
     * the URL's fixed leading text; if none match, it throws ESBException with code BASE_UTIL_DS.
     */
    private static DBType getCustomDBType(String url) throws ESBException {
        List<DataSourceDriverInfo> driverInfoList = DBDriverConfigHelper.getInstance().getAllDataSourceDriverInfo();
        for(DataSourceDriverInfo dataSourceDriverInfo : driverInfoList){
            if(isCustomDBType(url, dataSourceDriverInfo.getUrl())){
                return new DBType(dataSourceDriverInfo.getDbtype());
            }
        }
        throw new ESBException(ExceptionCode.BASE_UTIL_DS, "Fail to guess DB type，url =" + url);
    }
    /**
     * Loads the first IDBTypeInspection implementation and creates it with its no-argument
     * constructor. It then passes the product name, version, major and minor version, driver name
     * and URL to it. Returns null when no implementation is registered; any failure, including
     * SQLException or an instantiation error, is wrapped in ESBException with code CONF_DS.
     */
    public static DBType inspectDBType(Connection conn,String url)throws ESBException{
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            Class<?> cls = ServiceDiscovery.getInstance().loadFirstServiceClass(IDBTypeInspection.class);
            if(cls == null){
                return null;
            }
            IDBTypeInspection inspection = (IDBTypeInspection) cls.newInstance();
            if(inspection == null){
                return null;
            }
            return inspection.inspectDBType(metaData.getDatabaseProductName(),metaData.getDatabaseProductVersion(),
                    metaData.getDatabaseMajorVersion(),metaData.getDatabaseMinorVersion(),metaData.getDriverName(),url);
        }catch (Exception e){
            throw new ESBException(ExceptionCode.CONF_DS, "inspect DBType fail",e);
        }
    }
    /**
     * Finds where the placeholders begin in the template and compares the URL with the template
     * only up to that point. min starts at 0 and is replaced only by a smaller positive index, so
     * the port and dbname positions take effect only after ip_index has set a positive min. If min
     * stays 0, the template never matches.
     */
    private static boolean isCustomDBType(String url, String template){
        int ip_index = template.indexOf("");
        int port_index = template.indexOf("#port#");
        int dbname_index = template.indexOf("#dbname#");
        int min = 0;
        if(ip_index > 0) {
            min = ip_index;
        }
        if(port_index > 0 && port_index < min) {
            min = port_index;
        }
        if(dbname_index > 0 && dbname_index < min) {
            min = dbname_index;
        }
        if(min > 0){
            // With min 12, for example, this is true only when both strings share their first 12
            // characters; a URL shorter than min throws StringIndexOutOfBoundsException.
            return url.substring(0, min).equals(template.substring(0, min));
        }
        return false;
    }
}
