/*
 * Reads per-database SQL templates from XML files in each subdirectory of the driver directory
 * under the configured home, and keeps three static caches keyed by database type: generator
 * statements, trigger statements and paging templates. Each public getter checks its cache under
 * the class lock; on a miss it clears that cache, rebuilds it from disk and looks again. The
 * paging methods turn a page number or a row range into inclusive row bounds plus an ORDER BY
 * clause and its reverse. They then fill the paging template for the database type: a type 1
 * template gets placeholder substitution, and a type 2 template becomes a stored procedure call.
 */
package com.fensalor.esb.base.resource.trigger.template;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.base.resource.trigger.template.model.SQLPageBean;
import com.fensalor.esb.base.resource.trigger.template.model.TriggerGeneratorBean;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Loads SQL templates per database type from the subdirectories of <Fensalor home>/driver and caches
 * them in static maps. A subdirectory's name, with "__ESB_default_" removed, is the database type
 * key.
 */
public class LoadTemplateSqlConfig {
    private static final Logger logger = Logger.getLogger(LoadTemplateSqlConfig.class.getName());

    /**
     * Maps a database type key to its generator statements. Filled by queryAllGeneratorNode,
     * emptied on every reload, and read only under the class lock through the synchronized getter.
     */
    private static final Map<String, SQLGeneratorBean> generatorsql = new HashMap<String, SQLGeneratorBean>();

    private static final Map<String, TriggerGeneratorBean> triggersql = new HashMap<String, TriggerGeneratorBean>();

    /**
     * Maps a database type key to its paging template; besides the entries read from files, it
     * also holds an Access entry copied from the MSSQL2000 entry.
     */
    private static final Map<String, SQLPageBean> querypagesql = new HashMap<String, SQLPageBean>();

    private static final String SQL_GENERATOR_XML = "sqlgenerators.xml";

    private static final String TRIGGER_SQL_XML = "triggergenerators.xml";

    private static final String PAGE_SQL_XML = "pagesql.xml";

    /**
     * 加载sqlgenerator 配置
     * 
     * @return
     */
    private static Map<String, SQLGeneratorBean> RefSQLGenerator() {
        // The map is emptied before the reload. Callers hold the class lock, so no lookup runs
        // during the reload.
        generatorsql.clear();
        // A malformed XML file is not handled here: readFile turns the DocumentException into an
        // ESBRuntimeException, which reaches the caller of the getter.
        try {
            initSQLGenerator();
        } catch (IOException e) {
            // An IOException is logged only when the level is DEBUG; otherwise it is dropped and
            // whatever was loaded before it is kept.
            if (logger.getLevel() == Level2.DEBUG) {
                logger.debug("", e);
            }
        }
        return generatorsql;
    }

    /**
     * Returns null when no subdirectory supplies this type, even after the reload, so each lookup
     * of an unknown type rereads every sqlgenerators.xml.
     */
    public static synchronized SQLGeneratorBean getSQLGenerator(String dbtype) {
        SQLGeneratorBean sqlgenerator = null;
        Object object = generatorsql.get(dbtype);
        if (object != null) {
            sqlgenerator = (SQLGeneratorBean) object;
        } else {
            // The reload replaces the whole map, so beans for other types are rebuilt too and
            // earlier references to them become separate objects.
            RefSQLGenerator();
            object = generatorsql.get(dbtype);
            if (object != null) {
                sqlgenerator = (SQLGeneratorBean) object;
            }
        }
        return sqlgenerator;
    }

    /**
     * 初始化并加载sqlgenerator
     * 
     * @throws IOException
     */
    private static synchronized void initSQLGenerator() throws IOException {
        String[] files = queryFiles();
        // File.list returns null when the driver directory is missing or is not a directory; the
        // loop guard then loads nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            // Entries without the XML file are skipped, including plain files in the driver
            // directory, because the child path under a file does not exist.
            if (isExistFile(getBaseFullWorkSpace() + "/" + files[i], SQL_GENERATOR_XML)) {
                queryAllGeneratorNode(readFile(getBaseFullWorkSpace() + "/" + files[i], SQL_GENERATOR_XML),
                        files[i].replaceAll("__ESB_default_", ""));
            }
        }

    }

    /**
     * 解析sqlgenerator.xml
     * 
     * @param document
     */
    @SuppressWarnings("unchecked")
    private static void queryAllGeneratorNode(Document document, String dbtype) {
        // If one file holds several sqlGenerator elements, each is put under the same dbtype and
        // the last one wins.
        List<Element> lists = (List) document.selectNodes("/sqlGenerators/sqlGenerator");
        SQLGeneratorBean sgb = null;
        for (Element sqls : lists) {
            sgb = new SQLGeneratorBean();
            sgb.setDbType(dbtype);
            // Every child element read below must exist, because trim is called directly on the
            // text that elementText returns.
            sgb.setDropIndexSql(sqls.elementText("dropIndexSql").trim());
            sgb.setDropTableSql(sqls.elementText("dropTableSql").trim());
            sgb.setDropTriggerSql(sqls.elementText("dropTriggerSql").trim());
            sgb.setQueryIndexExistSql(sqls.elementText("queryIndexExistSql").trim());
            sgb.setQueryTableExistSql(sqls.elementText("queryTableExistSql").trim());
            sgb.setQueryTriggerExistSql(sqls.elementText("queryTriggerExistSql").trim());
            sgb.setQueryTriggersSql(sqls.elementText("queryTriggersSql").trim());
            sgb.setStartTriggerSql(sqls.elementText("startTriggerSql").trim());
            sgb.setStopTriggerSql(sqls.elementText("stopTriggerSql").trim());
            sgb.setQueryActionSequence(sqls.elementText("queryActionSequence").trim());

            sgb.setQueryTableFieldTypeSql(sqls.elementText("queryTableFieldTypeSql").trim());
            sgb.setQueryProcedureExistSql(sqls.elementText("queryProcedureExistSql").trim());
            sgb.setQuerySequenceExistSql(sqls.elementText("querySequenceExistSql").trim());

            sgb.setCreateSequenceSql(sqls.elementText("createSequenceSql").trim());
            sgb.setTemplateType(sqls.elementText("templateType").trim());
            sgb.setCreateActionSequenceTableSql(sqls.elementText("createActionSequenceTableSql").trim());
            sgb.setCreateDeltaTableSql(sqls.elementText("createDeltaTableSql").trim());

            sgb.setCreateBackupTableAddSql(sqls.elementText("createBackupTableAddSql").trim());
            sgb.setDropProcedureSql(sqls.elementText("dropProcedureSql").trim());
            sgb.setQuerySchemaSql(sqls.elementText("querySchemaSql").trim());

            generatorsql.put(sgb.getDbType(), sgb);
        }
    }

    /**
     * 初始化并加载分页等语句
     * 
     * @throws IOException
     */
    private static synchronized void initSQLPage() throws IOException {
        String[] files = queryFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (isExistFile(getBaseFullWorkSpace() + "/" + files[i], PAGE_SQL_XML)) {
                queryAllPageNode(readFile(getBaseFullWorkSpace() + "/" + files[i], PAGE_SQL_XML),
                        files[i].replaceAll("__ESB_default_", ""));
            }
        }
        // Runs after all files are read, so the MSSQL2000 entry is already present if its
        // directory supplies pagesql.xml.
        dealAccessDB();

    }

    /**
     * 解析分页等语句
     * 
     * @param document
     */
    private static void queryAllPageNode(Document document, String dbtype) {
        // A pagesql.xml file holds type and content directly under its root, so each file yields
        // exactly one bean.
        Element sqls = document.getRootElement();
        SQLPageBean spb = null;
        spb = new SQLPageBean();
        // The type text must be an integer; Integer.valueOf throws NumberFormatException
        // otherwise, and nothing here catches it.
        spb.setType(Integer.valueOf(sqls.elementText("type").trim()));
        spb.setContent(sqls.elementText("content").trim());

        querypagesql.put(dbtype, spb);
    }

    private static void dealAccessDB() {
        // Access has no file of its own and shares the MSSQL2000 bean instance, so both types page
        // with the same template.
        SQLPageBean sqlPageBean = querypagesql.get(DBType.MSSQL2000.getType());
        querypagesql.put(DBType.ACCESS.getType(), sqlPageBean);
    }

    /**
     * 加载triggersql 配置
     * 
     * @return
     */
    private static Map<String, TriggerGeneratorBean> RefTriggerSql() {
        triggersql.clear();
        try {
            initTrigger();
        } catch (IOException e) {
            if (logger.getLevel() == Level2.DEBUG) {
                logger.debug("", e);
            }
        }

        return triggersql;
    }

    /**
     * 加载分页sql配置
     * 
     * @return
     */
    private static Map<String, SQLPageBean> RefPageSql() {
        querypagesql.clear();
        try {
            initSQLPage();
        } catch (IOException e) {
            if (logger.getLevel() == Level2.DEBUG) {
                logger.debug("", e);
            }
        }

        return querypagesql;
    }

    /**
     * Same lookup-then-reload pattern as getSQLGenerator, and it is also reached indirectly from
     * parseSQLString.
     */
    public static synchronized SQLPageBean getPageSql(String dbtype) {
        SQLPageBean pagebean = null;
        Object object = querypagesql.get(dbtype);
        if (object != null) {
            pagebean = (SQLPageBean) object;
        } else {
            RefPageSql();
            object = querypagesql.get(dbtype);
            if (object != null) {
                pagebean = (SQLPageBean) object;
            }
        }
        return pagebean;
    }

    /**
     * Same lookup-then-reload pattern; returns null when no triggergenerators.xml supplies this
     * type.
     */
    public static synchronized TriggerGeneratorBean getTriggerSql(String dbtype) {
        TriggerGeneratorBean triggerbean = null;
        Object object = triggersql.get(dbtype);
        if (object != null) {
            triggerbean = (TriggerGeneratorBean) object;
        } else {
            RefTriggerSql();
            object = triggersql.get(dbtype);
            if (object != null) {
                triggerbean = (TriggerGeneratorBean) object;
            }
        }
        return triggerbean;
    }

    /**
     * 初始化并加载triggersql
     * 
     * @throws IOException
     */
    private static synchronized void initTrigger() throws IOException {
        String[] files = queryFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (isExistFile(getBaseFullWorkSpace() + "/" + files[i], TRIGGER_SQL_XML)) {
                queryAllTriggerNode(readFile(getBaseFullWorkSpace() + "/" + files[i], TRIGGER_SQL_XML),
                        files[i].replaceAll("__ESB_default_", ""));
            }
        }

    }

    /**
     * 解析触发器的语句
     * 
     * @param document
     */
    @SuppressWarnings("unchecked")
    private static void queryAllTriggerNode(Document document, String dbtype) {

        TriggerGeneratorBean tgb = null;

        List<Element> lists = (List) document.selectNodes("/triggerGenerators/triggerGenerator");
        for (Element sqls : lists) {
            tgb = new TriggerGeneratorBean();
            tgb.setDbType(dbtype);
            tgb.setInsertTriggerCreationSql(sqls.elementText("insertTriggerCreationSql").trim());
            tgb.setInsertProcedureCreationSql(sqls.elementText("insertProcedureCreationSql").trim());
            tgb.setUpdateTriggerCreationSql(sqls.elementText("updateTriggerCreationSql").trim());
            tgb.setUpdateProcedureCreationSql(sqls.elementText("updateProcedureCreationSql").trim());
            tgb.setDeleteTriggerCreationSql(sqls.elementText("deleteTriggerCreationSql").trim());
            tgb.setDeleteProcedureCreationSql(sqls.elementText("deleteProcedureCreationSql").trim());
            tgb.setSige(sqls.elementText("sige").trim());
            tgb.setSigePoint(sqls.elementText("sigePoint").trim());
            triggersql.put(tgb.getDbType(), tgb);
        }
    }

    private static String getBaseFullWorkSpace() {
        StringBuilder builder = new StringBuilder(Config.getFensalorHome());
        builder.append(File.separator).append("driver");
        return builder.toString();
    }

    /**
     * Tests existence only, so a directory with the file's name also counts.
     */
    private static boolean isExistFile(String url, String filename) {
        File driveFile = new File(url, filename);
        if (driveFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Any parse failure is reported with the CONF_TRIGGER code, including failures in generator
     * and page files.
     */
    private static Document readFile(String url, String filename) {
        SAXReader reader = new SAXReader();
        Document document = null;
        try {
            document = reader.read(new File(url, filename));
        } catch (DocumentException e) {
            throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER, e);
        }
        return document;
    }

    private static String[] queryFiles() {
        return (new File(getBaseFullWorkSpace())).list();
    }

    /**
     * Every field gets the same direction; the work is then passed to the FieldAndOrder overload.
     */
    public static String parsePageSQLStringByDBType(String sql, long currentpage, long pagesize, DBType dbType, SortOrder order, String... sortFields) {
        List<FieldAndOrder> fieldList = new ArrayList<FieldAndOrder>();
        for (String field : sortFields) {
            fieldList.add(new FieldAndOrder(field, order));
        }
        return parsePageSQLStringByDBType(sql,currentpage,pagesize,dbType,fieldList.toArray(new FieldAndOrder[0]));
    }

    public static String parsePageSQLStringByDBType(String sql, long currentpage, long pagesize, DBType dbType, FieldAndOrder... sortFields) {
        // currentpage is zero-based and the bounds are inclusive and one-based: with pagesize 20,
        // page 0 gives rows 1..20 and page 2 gives rows 41..60.
        long beginnum = pagesize * currentpage + 1;
        long endnum = pagesize * (currentpage+1);
        return parseSQLString(sql, pagesize, beginnum, endnum, dbType, sortFields);
    }

    public static String parsePartSQLStringByDBType(String sql, long beginnum, long endnum, DBType dbType, SortOrder order,String... sortFields) {
        List<FieldAndOrder> fieldList = new ArrayList<FieldAndOrder>();
        for (String field : sortFields) {
            fieldList.add(new FieldAndOrder(field, order));
        }
        return parsePartSQLStringByDBType(sql,beginnum,endnum,dbType,fieldList.toArray(new FieldAndOrder[0]));
    }
    
    public static String parsePartSQLStringByDBType(String sql, long beginnum, long endnum, DBType dbType, FieldAndOrder... sortFields) {
        // Bounds are inclusive, so rows 11..30 give a pagesize of 20.
        long pagesize = endnum - beginnum + 1;
        return parseSQLString(sql, pagesize, beginnum, endnum, dbType, sortFields);
    }
    
    private static String parseSQLString(String sql, long pagesize,long beginnum,long endnum,DBType dbType, FieldAndOrder... sortFields) {
        // Number of rows before the window, for templates that skip rows: beginnum 41 gives 40.
        long prebeginnum = beginnum - 1;

        StringBuilder orderBy = new StringBuilder();
        StringBuilder invertOrderby = new StringBuilder();
        boolean first = true;
        // With no sort fields, both clauses stay empty strings and keyname stays null. For (id
        // ASC, name DESC), this loop builds "ORDER BY id ASC,name DESC" and "ORDER BY id DESC,name
        // ASC".
        for (FieldAndOrder field : sortFields) {
            if(first) {
                orderBy.append("ORDER BY ");
                invertOrderby.append("ORDER BY ");
                first = false;
            }else {
                orderBy.append(",");
                invertOrderby.append(",");
            }
            orderBy.append(field.getFieldName()).append(" ");
            invertOrderby.append(field.getFieldName()).append(" ");
            switch(field.getOrder()) {
                case ASC:{
                    orderBy.append("ASC");
                    invertOrderby.append("DESC");
                    break;
                }case DESC:{
                    orderBy.append("DESC");
                    invertOrderby.append("ASC");
                    break;
                }case DEFAULT:{
                    orderBy.append("");
                    invertOrderby.append("DESC");
                    break;
                }
            }
        }
        
        String keyname = null;
        if (sortFields.length > 0) {
            keyname = sortFields[0].getFieldName();
        }
        // May reload the paging cache from disk; the bean's type chooses which of the two forms
        // below is built.
        SQLPageBean spb = getPageSql(dbType.getType());
        String newsql = "";
        if (spb.getType() == 1) {
            newsql = spb.getContent();

            // The query is inserted first, so any placeholder text inside the query itself is also
            // replaced by the later steps.
            newsql = newsql.replace("#qsql", sql);

            newsql = newsql.replace("#pagesize", String.valueOf(pagesize));

            newsql = newsql.replace("#beginnum", String.valueOf(beginnum));

            newsql = newsql.replace("#endnum", String.valueOf(endnum));

            newsql = newsql.replace("#prebeginnum", String.valueOf(prebeginnum));

            newsql = newsql.replace("#orderby", orderBy.toString());

            newsql = newsql.replace("#invertorderby", invertOrderby.toString());
            
           // #keyname is left in the template as is when no sort field was given.
           if (!StringUtil.isNullOrEmpty(keyname)) {
                newsql = newsql.replace("#keyname", keyname);
            } 

        } else if (spb.getType() == 2) {
            // For type 2, content holds a procedure name rather than SQL text.
            String processName = spb.getContent();
            newsql = "SELECT * FROM (" + sql + ")A " + orderBy.toString();
            // Single quotes are doubled so the query is a valid SQL string literal, giving for
            // example {CALL p('SELECT * FROM (... WHERE n=''x'')A ORDER BY id ASC',41,60)} in JDBC
            // call escape syntax.
            newsql = "{CALL " + processName + "('" + newsql.replace("'", "''") + "'," + beginnum + "," + endnum + ")}";
        }

        return newsql;
    }

    public static String parseCountSQLString(String newSql) {

        StringBuffer sqlsb = new StringBuffer();
        // Wraps the query as derived table A so that the row count works for any SELECT.
        sqlsb.append(" SELECT COUNT(*) AS COUNTS FROM (").append(newSql).append(") A ");
        return sqlsb.toString();
    }

    public static void setPageSqlStatement(DBType dbType, PreparedStatement ps, Object... objects) throws SQLException {
        int index = 1;
        // Binds the values in argument order to positions starting at 1.
        for (int j = 0; j < objects.length; j++) {
            ps.setObject(index++, objects[j]);
        }
    }

}
