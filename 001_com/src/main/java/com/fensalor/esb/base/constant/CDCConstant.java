/*
 * Collects the SQL and procedural-block text used to set up, read and tear down change data
 * capture on Oracle (9i, 10g and 11g variants) and SQL Server, along with a bookkeeping table,
 * AESB_CDC_SUBSCRIBER, that stores each subscription and its last read position. The templates
 * have two kinds of holes: %s placeholders in java.util.Formatter syntax, including positional
 * forms such as %5$s that repeat an earlier argument, and ? markers that are bound as JDBC
 * parameters. A string that has both must be formatted first and prepared afterwards. A reading
 * position is a pair, stored as lastLsn$ and lastSeq$, that maps to CSCN$ and RSID$ on Oracle or
 * to __$start_lsn and __$seqval on SQL Server. The change-data queries keep only rows strictly
 * after that pair and sort ascending by it, so storing the last row's pair makes the next read
 * resume right after it. Nothing in this class runs any of the statements; it only holds their
 * text.
 */
package com.fensalor.esb.base.constant;

/**
 * Only constants live here, and every field is static final and initialised from literals or from
 * other constants, so each is a compile-time constant that Java inlines into the classes that use
 * it; changing a value therefore means recompiling those classes, not just this one.
 */
public class CDCConstant {

	// 订阅系统表名称
	/** THE AESB_SUB_TABLE_NAME */
	public final static String AESB_SUB_TABLE_NAME = "AESB_CDC_SUBSCRIBER";

	/**
	 * Carries its own leading dot, so it is appended directly to a base name with no separator;
	 * for example "orders" plus this gives "orders.cdc". No other constant in this class refers to
	 * it.
	 */
	public final static String CDC_CONFIG_POSTFIX = ".cdc";
	// cdc 系统字段使用CT结尾
	/** THE CDC_SUFFIX */
	public static final String CDC_SUFFIX = "_CT";
	// ORACLE 变更表中提交序号字段
	public static final String CSCN$ = "CSCN$";
	// ORACLE操作顺序字段
	public static final String RSID$ = "RSID$";
	/**
	 * Names the SQL Server change-table column that holds the log sequence number of the change's
	 * commit; it is the first, coarser half of the reading position and maps to lastLsn$. Only
	 * MSSS_SEQ_COLS is built from this constant (giving "__$start_lsn;__$seqval"), while the SQL
	 * Server query texts spell the column out literally, so renaming it here leaves them
	 * unchanged.
	 */
	public static final String START_LSN = "__$start_lsn";
	/**
	 * Orders changes that share one __$start_lsn, so positions compare first by START_LSN and then
	 * by this column. With a stored pair (100, 5), a row (100, 6) or (101, 1) counts as new in
	 * MSSS_QUERY_CHANGE_DATA and MSSS_SELECT_FROM_CT, while (100, 5) itself and (99, 9) do not.
	 */
	public static final String SEQ_VAL = "__$seqval";

	/**
	 * 用于检测cdc订阅组件订阅系统表创建情况
	 */
	public final static String CHECK_AESB_SUB_TABLE_ORACLE = "SELECT TABLE_NAME FROM ALL_TABLES WHERE TABLE_NAME = 'AESB_CDC_SUBSCRIBER'"
			+ " and OWNER = 'CDCPUB'";

	/** 用于创建AESB订阅组件订阅系统表、保存记录和记录序列 */
	public final static String CREATE_AESB_SUB_TABLE_ORACLE = "CREATE TABLE AESB_CDC_SUBSCRIBER"
			+ " (SUBID varchar2(36) not null primary key ,"
			+ "PUBID varchar2(50) not null ," + "SOURCESCHEMA varchar2(36) , "
			+ "SOURCETABLE varchar2(36)," + "CHANGETABLE varchar2(36), "
			+ "BKCOLUMNS varchar2(4000), " + "OPERATIONTYPES varchar2(30),"
			+ "LASTLSN$ number, " + "LASTSEQ$ number,  "
			+ "CREATETIME timestamp default SYSDATE)";

	/**
	 * THE INSERT_AESB_SUB_TABLE
	 */
	public final static String INSERT_AESB_SUB_TABLE = "INSERT INTO AESB_CDC_SUBSCRIBER(SUBID, PUBID, SOURCESCHEMA, SOURCETABLE, CHANGETABLE, BKCOLUMNS, OPERATIONTYPES, LASTLSN$, LASTSEQ$) VALUES(?,?,?,?,?,?,?,?,?)";
	/**
	 * THE DELETE_AESB_SUB_TABLE
	 */
	public final static String DELETE_AESB_SUB_TABLE = "DELETE FROM AESB_CDC_SUBSCRIBER WHERE SUBID = ?";
	/**
	 * THE CHECK_SOURCE_TABLE_SUB
	 */
	public final static String CHECK_SOURCE_TABLE_SUB = "SELECT CHANGETABLE FROM AESB_CDC_SUBSCRIBER WHERE SOURCESCHEMA = ? AND SOURCETABLE = ?";
	/**
	 * THE GET_TABLE_COLUMNS
	 */
	public final static String GET_TABLE_COLUMNS = "SELECT COLUMN_NAME, DATA_TYPE,DATA_LENGTH,CHAR_LENGTH, DATA_PRECISION, DATA_SCALE FROM all_tab_columns WHERE TABLE_NAME = ? AND OWNER = ? AND COLUMN_NAME IN(%s)";
	/**
	 * THE GET_MAX_CSCN_AND_RSID
	 */
	public final static String GET_MAX_CSCN_AND_RSID = "SELECT ROWNUM, A.* FROM (SELECT * FROM %s ORDER BY cscn$ DESC, rsid$ DESC) A WHERE ROWNUM <= 1";
	/** CHECK_SOURCE_TABLE_SUP_LOG */
	public final static String CHECK_SOURCE_TABLE_SUP_LOG = "SELECT TABLE_NAME FROM DBA_LOG_GROUPS WHERE OWNER=? AND TABLE_NAME=? AND LOG_GROUP_TYPE='ALL COLUMN LOGGING'";
	/** ADD_SOURCE_TABLE_SUP_LOG */
	public final static String ADD_SOURCE_TABLE_SUP_LOG = "ALTER TABLE %s.%s ADD SUPPLEMENTAL LOG DATA (ALL) COLUMNS";
	/** DROP_SOURCE_TABLE_SUP_LOG */
	public final static String DROP_SOURCE_TABLE_SUP_LOG = "ALTER TABLE %s.%s DROP SUPPLEMENTAL LOG DATA (ALL) COLUMNS";
	/** PREPARE_TABLE_INSTANTIATION */
	public final static String PREPARE_TABLE_INSTANTIATION = "BEGIN"
			+ "  DBMS_CAPTURE_ADM.PREPARE_TABLE_INSTANTIATION(TABLE_NAME =>'%s.%s');"
			+ "END;";
	/** ABORT_TABLE_INSTANTIATION */
	public final static String ABORT_TABLE_INSTANTIATION = "BEGIN "
			+ " DBMS_CAPTURE_ADM.ABORT_TABLE_INSTANTIATION(TABLE_NAME =>'%s.%s');"
			+ "END;";
	/**
	 * THE CREATE_CHANGE_SET
	 */
	public final static String CREATE_CHANGE_SET = "BEGIN\n"
			+ "    DBMS_CDC_PUBLISH.CREATE_CHANGE_SET(\n"
			+ "    change_set_name    => '%s',\n"
			+ "    change_source_name => '%s',\n"
			+ "  description        => '%s'   );\n" + "END;";

	/**
	 * THE ALTER_CHANGE_SET
	 */
	public final static String ALTER_CHANGE_SET = "BEGIN\n"
			+ "  DBMS_CDC_PUBLISH.ALTER_CHANGE_SET(\n"
			+ "     change_set_name         =>'%s',\n"
			+ "       enable_capture          =>'%s' \n" + "  );\n" + "END;";

	/**
	 * THE DROP_CHANGE_SET
	 */
	public final static String DROP_CHANGE_SET = "BEGIN\n"
			+ "   DBMS_CDC_PUBLISH.DROP_CHANGE_SET(\n"
			+ "     change_set_name     =>'%s');\n" + "END;";

	/**
	 * THE DROP_CHANGE_TABLE
	 */
	public final static String DROP_CHANGE_TABLE = "BEGIN\n"
			+ "    DBMS_CDC_PUBLISH.DROP_CHANGE_TABLE(\n"
			+ "     owner              =>'%s',\n"
			+ "     change_table_name  =>'%s',\n"
			+ "     force_flag         =>'Y');\n" + "END;";

	/**
	 * THE CHECK_SUBSCRIPTION
	 */
	public static final String CHECK_SUBSCRIPTION = "SELECT SUBSCRIPTION_NAME FROM ALL_SUBSCRIPTIONS WHERE SUBSCRIPTION_NAME = ?";

	/** 创建订阅 **/
	public final static String CREATE_SUBSCRIPTION = "BEGIN\n"
			+ "    DBMS_CDC_SUBSCRIBE.CREATE_SUBSCRIPTION(\n"
			+ "    change_set_name   => '%s',\n"
			+ "    description       => '%s',\n"
			+ "    subscription_name => '%s');\n" + "END;";

	/** 订阅表 **/
	public final static String SUBSCRIBE_TABLE = "BEGIN\n"
			+ "    DBMS_CDC_SUBSCRIBE.SUBSCRIBE(\n"
			+ "    subscription_name => '%s',"
			+ "    source_schema     => '%s',\n"
			+ "    source_table      => '%s',\n"
			+ "    column_list       => '%s',\n"
			+ "    subscriber_view   => '%s');\n" + "END;";

	/** 激活订阅 **/
	public final static String ACTIVATE_SUBSCRIPTION = "BEGIN\n"
			+ "    DBMS_CDC_SUBSCRIBE.ACTIVATE_SUBSCRIPTION(\n"
			+ "    subscription_name => '%s');\n" + "END;";

	/** 扩展订阅窗口 **/
	public final static String EXTEND_WINDOW = "BEGIN\n"
			+ "    DBMS_CDC_SUBSCRIBE.EXTEND_WINDOW(\n"
			+ "    subscription_name => '%s');\n" + "END;";

	/** 删除订阅 **/
	public final static String DROP_SUBSCRIPTION = "BEGIN\n"
			+ "    DBMS_CDC_SUBSCRIBE.DROP_SUBSCRIPTION(\n"
			+ "    subscription_name => '%s');\n" + "END;";

	/**
	 * THE CHECK_CHANGE_SET_11G
	 */
	public final static String CHECK_CHANGE_SET_11G = "SELECT SET_NAME FROM ALL_CHANGE_SETS WHERE SET_NAME = ?";
	/**
	 * THE CHECK_CHANGE_SET_ENABLED_11G
	 */
	public final static String CHECK_CHANGE_SET_ENABLED_11G = "SELECT CAPTURE_ENABLED FROM ALL_CHANGE_SETS WHERE SET_NAME = ?";
	/**
	 * THE CHECK_CHANGE_TABLE_11G
	 */
	public final static String CHECK_CHANGE_TABLE_11G = "SELECT CHANGE_TABLE_NAME FROM ALL_CHANGE_TABLES WHERE CHANGE_TABLE_NAME = ?";
	/**
	 * THE CREATE_CHANGE_TABLE_11G
	 */
	public final static String CREATE_CHANGE_TABLE_11G = "BEGIN\n"
			+ "   DBMS_CDC_PUBLISH.CREATE_CHANGE_TABLE(\n"
			+ " owner             => '%s',\n"
			+ "  change_table_name => '%s',\n"
			+ "   change_set_name   => '%s',\n"
			+ "   source_schema     => '%s',\n"
			+ "   source_table      => '%s',\n"
			+ "   column_type_list  => '%s',\n"
			+ "   capture_values    => '%s',\n" + " rs_id             => 'Y',\n"
			+ "   row_id            => 'N',\n" + "   user_id           => 'N',\n"
			+ "   timestamp         => 'N',\n" + "   object_id         => 'N',\n"
			+ "   source_colmap     => 'N',\n" + "   target_colmap     => 'N',\n"
			+ "   options_string    => '',\n" + " DDL_MARKERS =>'N'\n"
			+ ");\n" + "END;";

	/**
	 * THE ALTER_CHANGE_TABLE_11G
	 */
	public final static String ALTER_CHANGE_TABLE_11G = "BEGIN\n"
			+ "    DBMS_CDC_PUBLISH.ALTER_CHANGE_TABLE(\n"
			+ "     owner =>'%s',\n" + "     change_table_name      =>'%s',\n"
			+ "     operation              =>'%s',\n"
			+ "    column_list            =>'%s',\n"
			+ "     rs_id                  =>'Y', \n"
			+ "    row_id                 =>'N',\n"
			+ "     user_id                =>'N',\n"
			+ "    timestamp              =>'N',\n"
			+ "     object_id              =>'N',\n"
			+ "     source_colmap          =>'N',\n"
			+ "     target_colmap          =>'N',\n"
			+ "     ddl_markers            => 'N');\n" + "END;";
	
	/**
	 * THE CHECK_CHANGE_SET_ENABLED_10G
	 */
	public final static String CHECK_CHANGE_SET_ENABLED_10G = "SELECT CAPTURE_ENABLED FROM CHANGE_SETS WHERE SET_NAME = ?";
	
	/**
	 * Oracle 10g form of CREATE_CHANGE_TABLE_11G. Its seven %s values fill, in order, the owner,
	 * change table name, change set, source schema, source table, column type list and capture
	 * values. Unlike the 11g text, it passes no DDL_MARKERS argument and writes its flags in lower
	 * case. As in every create-table template here, rs_id is switched on, which gives the change
	 * table the RSID$ column that the Oracle reading position and the ORDER BY CSCN$, RSID$
	 * clauses depend on.
	 */
	public final static String CREATE_CHANGE_TABLE_10G = "BEGIN\n"
			+ "       DBMS_CDC_PUBLISH"
			+ ".CREATE_CHANGE_TABLE("
			+ "       owner => '%s',\n"
			+ "       change_table_name => '%s',\n"
			+ "       change_set_name => '%s',\n"
			+ "       source_schema => '%s',\n"
			+ "       source_table => '%s',\n"
			+ "       column_type_list => '%s',\n"
			+ "       capture_values => '%s',\n"
			+ "       rs_id => 'y',\n"
			+ "       row_id => 'n',\n"
			+ "       user_id => 'n',\n"
			+ "       timestamp => 'n',\n"
			+ "       object_id => 'n',\n"
			+ "       source_colmap => 'n',\n"
			+ "       target_colmap => 'n',\n"
			+ "       options_string => ''\n" + ");\n" + "END;";
	/**
	 * Four %s values fill the owner, change table name, operation and column list, in that order.
	 * Apart from layout, it differs from ALTER_CHANGE_TABLE_11G only in leaving out ddl_markers.
	 * The control-column flags are fixed in the text, so only those four values vary from one call
	 * to the next.
	 */
	public final static String ALTER_CHANGE_TABLE_10G = "BEGIN \n"
			+ "        DBMS_CDC_PUBLISH.ALTER_CHANGE_TABLE(\n"
			+ "            owner =>'%s',\n"
			+ "            change_table_name      => '%s',\n"
			+ "            operation =>'%s',\n"
			+ "            column_list =>'%s',\n"
			+ "            rs_id =>'Y',\n"
			+ "            row_id =>'N',\n"
			+ "            user_id  =>'N',\n"
			+ "            timestamp =>'N',\n"
			+ "            object_id =>'N',\n"
			+ "            source_colmap =>'N',\n"
			+ "            target_colmap =>'N');\n" + "END;";

	// 用于检测cdc源表变更组件轮询源表创建情况 10g
	public final static String CHECK_CHANGE_SET = "SELECT SET_NAME FROM CHANGE_SETS WHERE SET_NAME = ?";
	/**
	 * Like CHECK_CHANGE_SET just above, it reads the 10g catalogue view without the ALL_ prefix
	 * that the 11g checks use. It takes the change table name as its single bind parameter; a
	 * returned row means the table exists, and an empty result means it does not.
	 */
	public final static String CHECK_CHANGE_TABLE = "SELECT CHANGE_TABLE_NAME FROM CHANGE_TABLES WHERE CHANGE_TABLE_NAME = ?";

	// ORACLE 9i
	/** THE CREATE_CHANGE_TABLE_9I */
	public final static String CREATE_CHANGE_TABLE_9I = "BEGIN \n"
			+ "        DBMS_LOGMNR_CDC_PUBLISH"
			+ ".CREATE_CHANGE_TABLE (\n"
			+ "       owner => '%s',\n"
			+ "            change_table_name => '%s',\n"
			+ "            change_set_name => 'SYNC_SET' ,\n"
			+ "            source_schema => '%s',\n"
			+ "            source_table => '%s',\n"
			+ "            column_type_list =>'%s',\n"
			+ "            capture_values => '%s',\n"
			+ "            rs_id => 'y', \n"
			+ "       row_id => 'n', \n"
			+ "            user_id => 'n', \n"
			+ "           timestamp => 'n', \n"
			+ "           object_id => 'n', \n"
			+ "          source_colmap => 'y', \n"
			+ "            target_colmap => 'y',\n"
			+ "            options_string => null);\n" + "END;";

	/**
	 * THE ALTER_CHANGE_TABLE_9I
	 */
	public final static String ALTER_CHANGE_TABLE_9I = "BEGIN \n"
			+ "        DBMS_LOGMNR_CDC_PUBLISH.ALTER_CHANGE_TABLE (\n"
			+ "            owner   =>'%s',\n"
			+ "            change_table_name      =>'%s',\n"
			+ "            operation              =>'%s',\n"
			+ "            column_list            =>'%s',\n"
			+ "            rs_id =>'Y',\n"
			+ "            row_id                 =>'N',\n"
			+ "            user_id                =>'N',\n"
			+ "            timestamp              =>'N',\n"
			+ "            object_id              =>'N',\n"
			+ "            source_colmap          =>'N',\n"
			+ "            target_colmap          =>'N');\n" + "END;";

	/** THE DROP_CHANGE_TABLE_9I */
	public final static String DROP_CHANGE_TABLE_9I = "BEGIN \n"
			+ "        DBMS_LOGMNR_CDC_PUBLISH.DROP_CHANGE_TABLE (\n"
			+ "            owner  =>'%s',\n"
			+ "         change_table_name  =>'%s',\n"
			+ "            force_flag         =>'Y');\n" + "END;";

	/**
	 * 按句柄检测订阅是否存在
	 */
	public final static String CHECK_SUBSCRIPTION_9I = "SELECT HANDLE FROM ALL_SUBSCRIPTIONS WHERE HANDLE= ?";

	// subscription Proc
	/** THE GET_SUBSCRIPTION_HANDLE_PROC_NAME_9I */
	public final static String GET_SUBSCRIPTION_HANDLE_PROC_NAME_9I = "DBMS_LOGMNR_CDC_SUBSCRIBE.GET_SUBSCRIPTION_HANDLE";

	/** THE SUBSCRIBE_PROC_NAME_9I */
	public final static String SUBSCRIBE_PROC_NAME_9I = "DBMS_LOGMNR_CDC_SUBSCRIBE.SUBSCRIBE";

	/** THE ACTIVATE_SUBSCRIPTION_PROC_NAME_9I */
	public final static String ACTIVATE_SUBSCRIPTION_PROC_NAME_9I = "DBMS_LOGMNR_CDC_SUBSCRIBE.ACTIVATE_SUBSCRIPTION";

	/** THE EXTEND_WINDOW_PROC_NAME_9I */
	public final static String EXTEND_WINDOW_PROC_NAME_9I = "DBMS_LOGMNR_CDC_SUBSCRIBE.EXTEND_WINDOW";

	/** THE DROP_SUBSCRIPTION_PROC_NAME_9I */
	public final static String DROP_SUBSCRIPTION_PROC_NAME_9I = "DBMS_LOGMNR_CDC_SUBSCRIBE.DROP_SUBSCRIPTION";

	/**
	 * 用于检测cdc订阅组件订阅系统表创建情况
	 */
	public final static String CHECK_AESB_SUB_TABLE_MSSQL = "SELECT id FROM sysobjects WHERE name = 'AESB_CDC_SUBSCRIBER' AND  type = 'U'";

	/**
	 * 用于创建AESB订阅组件订阅系统表、保存记录和记录序列
	 */
	public final static String CREATE_AESB_SUB_TABLE_MSSQL = "CREATE TABLE AESB_CDC_SUBSCRIBER"
			+ " (subId varchar(36) not null primary key ,"
			+ "pubId varchar(36), "
			+ "sourceSchema varchar(36), "
			+ "sourceTable varchar(36), "
			+ "changeTable varchar(36), "
			+ "bkcolumns varchar(4000),"
			+ "operationTypes varchar(30), "
			+ "lastLsn$ bigint, "
			+ "lastSeq$ bigint, "
			+ "createTime$ datetime default SYSDATETIME())";

	/**
	 * Reads the newest change in the change table whose full name fills the %s. Sorting both
	 * columns descending and keeping TOP 1 returns the highest (__$start_lsn, __$seqval) pair, for
	 * example (101, 1) ahead of (100, 9). An empty table yields no row at all rather than a row of
	 * nulls, so a reader of the result has to handle that case.
	 */
	public final static String GET_START_LSN_AND_SEQ_VAL = "SELECT TOP 1 __$start_lsn, __$seqval from %s order by __$start_lsn desc,__$seqval desc";
	// SQLSERVER

	public final static String CHECK_ENABLE_DB = "select is_cdc_enabled from sys.databases where name = ?";

	/**
	 * Takes no arguments, so it enables capture for whichever database the connection is currently
	 * using. CHECK_ENABLE_DB, by contrast, reports the is_cdc_enabled flag for a database given by
	 * name.
	 */
	public final static String ENABLE_DB = "EXEC sys.sp_cdc_enable_db";

	/**
	 * Counterpart of ENABLE_DB, again acting on the connection's current database. SQL Server
	 * drops that database's capture instances and cdc change tables along with it, so later
	 * queries against cdc.* tables find them gone.
	 */
	public final static String DISABLE_DB = "EXEC sys.sp_cdc_disable_db";

	/**
	 * Matches sys.tables on the name alone, with no schema filter, so tables of the same name in
	 * two schemas each return a row. is_tracked_by_cdc becomes 1 once ENABLE_TABLE has run for the
	 * table.
	 */
	public final static String CHECK_ENABLE_TABLE = "select is_tracked_by_cdc from sys.tables where name = ?";

	/** ENABLE TABLE */
	public final static String ENABLE_TABLE = "EXEC sys.sp_cdc_enable_table @source_schema= '%s', @source_name= '%s',"
			+ " @role_name = NULL,  @capture_instance= '%s',    @supports_net_changes =0,   @captured_column_list ='%s'";

	/**
	 * Its three %s values are the schema, the table and the capture instance. The capture instance
	 * has to be the same name given as the third value of ENABLE_TABLE; SQL Server names the
	 * matching change table cdc.<instance>_CT, which lines up with CDC_SUFFIX.
	 */
	public final static String DISABLE_TABLE = "EXEC  sys.sp_cdc_disable_table   "
			+ "@source_schema=   '%s',  @source_name=   '%s'  ,   @capture_instance=   '%s'  ";

	/** check_change_table */
	public final static String CHECK_CHANGE_TABLE_2008 = "select capture_instance from cdc.change_tables where capture_instance = ?";

	/** THE MSSS_SEQ_COLS */
	public final static String MSSS_SEQ_COLS = START_LSN + ";" + SEQ_VAL;
	/**
	 * THE MSSS_CONDITION_FORE
	 */
	public final static String MSSS_CONDITION_FORE = " __$start_lsn = ? AND "
			+ " __$seqval = ? ";

	/**
	 * THE MSSS_CONDITION_REAR
	 */
	public final static String MSSS_CONDITION_REAR = " OR "
			+ " __$start_lsn = ? AND "
			+ " __$seqval = ? ";
	/** THE MSSS_QUERY_CHANGE_DATA */
	public final static String MSSS_QUERY_CHANGE_DATA = "SELECT %s,OPERATION_$,__$start_lsn,__$seqval"
			+ " FROM (SELECT TOP %s %s,__$start_lsn,__$seqval,__$operation,"
			+ "case __$operation  WHEN 1 THEN 'D' "
			+ " WHEN 2 THEN 'I' "
			+ " WHEN 3 THEN 'U-Pre' "
			+ " WHEN 4 THEN 'U' "
			+ " END AS OPERATION_$ "
			+ " FROM cdc.%s WHERE  (__$start_lsn > %s OR (__$start_lsn = %5$s AND __$seqval > %s)) "
			+ "ORDER BY  __$start_lsn,__$seqval) t "
			+ " WHERE t.OPERATION_$ IN(%s) ";

	/**
	 * THE MSSS_QUERY_ALL_PUB_SEQ
	 */
	public final static String MSSS_QUERY_ALL_PUB_SEQ = " SELECT lastLsn$,lastSeq$,changeTable$ FROM %s ORDER BY lastLsn$";

	/** THE MSSS_QUERY_ALL_CHANGE_DATA_BY_SEQ */
	public final static String MSSS_QUERY_ALL_CHANGE_DATA_BY_SEQ = " SELECT %s, t.OPERATION_$ FROM "
			+ "(SELECT  %s, __$OPERATION, CASE __$OPERATION "
			+ " WHEN 1 THEN 'D'  WHEN 2 THEN 'I'  WHEN 3 THEN 'U-Pre' "
			+ " WHEN 4 THEN 'U' END AS OPERATION_$ FROM %s WHERE __$OPERATION IN(%s) "
			+ "AND  __$start_lsn = ? AND  __$seqval = ? )t";

	/**
	 * MSSS_GET_SUB_SYS_SEQUENCE
	 */
	public final static String MSSS_GET_SUB_SYS_SEQUENCE = " SELECT TOP 1 t.* FROM (SELECT TOP %s __$start_lsn,__$seqval"
			+ "  FROM %s ORDER BY __$start_lsn, __$seqval ) t ORDER by __$start_lsn DESC, __$seqval DESC ";
	
	/**
	 * MSSS_SELECT_ALL_FROM_CT
	 */
	public final static String MSSS_SELECT_ALL_FROM_CT = "INSERT INTO %s "
			+ "(lastLsn$,lastSeq$,changeTable$)  SELECT TOP %s * FROM ( %s ) m  ORDER BY __$start_lsn, __$seqval  ";
	/**
	 * MSSS_SELECT_FROM_CT
	 */

	public final static String MSSS_SELECT_FROM_CT = " SELECT __$start_lsn, "
			+ "__$seqval, %s as CHANGETABLE$ FROM %s JOIN %s t "
			+ "ON (__$start_lsn > t.lastLsn$ OR (__$start_lsn = t.lastLsn$ AND __$seqval > t.lastSeq$)) " + "WHERE t.changeTable$ = '%s' ";
	
	/**
	 * MSSS_UPDATE_AUX_TABLE
	 */
	public final static String MSSS_UPDATE_AUX_TABLE = "UPDATE %s"
			+ " SET lastLsn$ = ? ,lastSeq$  = ? WHERE changeTable$ = ?";
	
	/**
	 * DELETE_FROM_PUB
	 */
	public final static String DELETE_FROM_PUB = "DELETE FROM %s WHERE "
			+ "lastLsn$ = (select max(lastLsn$) FROM %s) "
			+ "AND lastSeq$ = (select max(lastSeq$) from %s WHERE lastLsn$ = (select max(lastLsn$) FROM %3$s))";
	/** GET_MAX_SEQ */
	public final static String GET_MAX_SEQ = "SELECT max(lastLsn$),"
			+ "max(lastSeq$) FROM %s WHERE changeTable$ = '%s' "
			+ "AND lastLsn$ = (SELECT max(lastLsn$) FROM %1$s WHERE changeTable$ = '%2$s') ";
	/**
	 * UPDATE_SUBS_TABLE
	 */
	public final static String UPDATE_SUBS_TABLE = "UPDATE %s SET lastLsn$ = ? ,lastSeq$  = ? WHERE ID$ = ?";

	// Oracle

	/**
	 * ORACLE_SEQ_COLS
	 */
	public final static String ORACLE_SEQ_COLS = CSCN$ + ";" + RSID$;
	/**
	 * ORACLE_UPDATE_AUX_TABLE
	 */
	public final static String ORACLE_UPDATE_AUX_TABLE = "UPDATE %s SET "
			+ "lastLsn$ = ? ,lastSeq$ = ? " + "WHERE changeTable$ = ?";

	/**
	 * THE ORACLE_CONDITION_FORE
	 */
	public final static String ORACLE_CONDITION_FORE = " CSCN$ = ? AND RSID$= ? ";
	/**
	 * THE ORACLE_CONDITION_REAR
	 */
	public final static String ORACLE_CONDITION_REAR = " OR CSCN$ = ? AND RSID$= ? ";

	/**
	 * GET_SUB_CUR_SEQUENCE
	 */
	public final static String GET_SUB_CUR_SEQUENCE = "SELECT lastLsn$, lastSeq$ "
			+ "FROM %s WHERE ID$ = ? ";

	/**
	 * ORACLE_GET_SUB_SYS_SEQUENCE
	 */
	public final static String ORACLE_GET_SUB_SYS_SEQUENCE = "SELECT * FROM( "
			+ "SELECT ROWNUM RN,t.* FROM "
			+ "(SELECT CSCN$,RSID$ FROM %s ORDER BY CSCN$,RSID$)t"
			+ " ) WHERE RN = %s";
	/**
	 * ORACLE_SELECT_ALL_FROM_CT
	 */
	public final static String ORACLE_SELECT_ALL_FROM_CT = "INSERT INTO %s "
			+ "(lastLsn$,lastSeq$,changeTable$)  "
			+ " SELECT CSCN$,RSID$,CHANGETABLE$ "
			+ "FROM ( SELECT * FROM ( %s ) ORDER BY CSCN$,RSID$ ) t WHERE ROWNUM <= %s";

	/**
	 * ORACLE_SELECT_FROM_CT
	 */
	public final static String ORACLE_SELECT_FROM_CT = " SELECT CSCN$,RSID$,"
			+ "%s as CHANGETABLE$ FROM %s JOIN %s t ON "
			+ "(CSCN$>t.lastLsn$ OR (CSCN$=t.lastLsn$ AND RSID$>t.lastSeq$)) "
			+ "WHERE t.changeTable$='%s'  ";

	/**
	 * ORACLE_QUERY_CHANGE_DATA
	 */
	public final static String ORACLE_QUERY_CHANGE_DATA = "SELECT %s,"
			+ "OPERATION_$,CSCN$,RSID$ FROM ( SELECT  %s,CSCN$,RSID$,"
			+ " OPERATION$,"
			+ "CASE OPERATION$  WHEN 'I' THEN 'I' "
			+ " WHEN 'D' THEN 'D' "
			+ " WHEN 'UN' THEN 'U' "
			+ " END AS OPERATION_$ "
			+ " FROM %s WHERE  (CSCN$> %s OR (CSCN$= %4$s AND RSID$>%s)) ORDER BY CSCN$, RSID$) t"
			+ " WHERE t.OPERATION_$" + " IN (%s)  AND " + " ROWNUM <= %s ";
	
	/**
	 * THE ORACLE_QUERY_ALL_CHANGE_DATA_BY_SEQ
	 */
	public final static String ORACLE_QUERY_ALL_CHANGE_DATA_BY_SEQ = "SELECT %s,"
			+ " OPERATION_$ FROM (SELECT %s,"
			+ " OPERATION$, CASE OPERATION$ WHEN 'I' THEN "
			+ "'I' "
			+ " WHEN 'D' THEN 'D' WHEN 'UN' THEN 'U' "
			+ " END AS OPERATION_$ "
			+ "FROM %s WHERE "
			+ " CSCN$ = ? AND RSID$= ? )t WHERE OPERATION_$ IN (%s)";

	/**
	 * ORACLE_QUERY_ALL_PUB_SEQ
	 */
	public final static String ORACLE_QUERY_ALL_PUB_SEQ = " SELECT lastLsn$,lastSeq$,changeTable$"
			+ " FROM %s ORDER BY lastLsn$,lastSeq$ ";

	/**
	 * GET_MIN_SEQ_FROM_SUB
	 */
	public final static String GET_MIN_SEQ_FROM_SUB = "SELECT * FROM( "
			+ "SELECT lastLsn$, lastSeq$ FROM %s WHERE changeTable$=? ORDER BY lastLsn$, lastSeq$) WHERE ROWNUM=1 ";

	/**
	 * DELETE_FROM_CHANGE_TABLE
	 */
	public final static String DELETE_FROM_CHANGE_TABLE = "DELETE FROM %s WHERE CSCN$<?"
			+ " OR (CSCN$=? AND RSID$<=?)";
}
