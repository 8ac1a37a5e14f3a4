/*
 * Builds the T-SQL text of SQL Server CREATE TRIGGER statements that log each inserted, deleted or
 * updated row of a monitored table as change-log rows. Each generated trigger walks inserted or
 * deleted with a cursor, adds one row to the sequence table, reads that row's identity through
 * @@IDENTITY and writes a delta row with that id, the operation letter and the row's backup
 * columns. Columns of type text, image and ntext are kept out of the cursor. When the table has a
 * non-lob primary key, the trigger finds the source row by key through sp_executesql and copies
 * the value chunk by chunk into the new delta row with TEXTPTR and UPDATETEXT. The update trigger
 * sorts rows into deletes, inserts and updates by key match. When backups are on, it ends with the
 * fragment from getBackupSourceString, which depends on the variables its caller declared.
 */
package com.fensalor.esb.config.trigger.mssql;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo.ColumnType;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 生成mssql的触发器创建sql语句.
 */
public class MSSqlTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {

	/**
	 * Lower-case SQL Server type names. isSpecificType lower-cases the column's type before it
	 * compares, so these must stay lower-case to match.
	 */
	private static final String _CLOB_TYPE  = "text";
	private static final String _BLOB_TYPE  = "image";
	private static final String _NCLOB_TYPE = "ntext";
	private static final String _XML_TYPE   = "xml";
	
	/**
	 * Tells getColumnsCompare how to test a column for change. NUMBER, TIME and BINARY use a
	 * direct != test, TEXT compares byte images, and UNCOMPARE columns are left out of the test.
	 */
	enum CompareTypes{
		NUMBER,TEXT,BINARY,TIME,UNCOMPARE;
	}
	
	/**
	 * Maps each column to a compare category by its upper-cased type name. It returns null when
	 * neither the monitored set nor the full column set has any entries.
	 */
	private  Map<String, CompareTypes> getColCompareTypes(TriggerItemInfo triggerItem) {
		Set<String> cols = triggerItem.getAllMonitorUpdatedColumns();
		// With no monitored columns configured, every column of the table takes part in the
		// comparison.
		if(cols == null || cols.size() == 0) {
			cols = triggerItem.getAllColumns();
			if(cols == null || cols.size() == 0)
				return null;
		}
		
		Map<String, CompareTypes> colCompareTypes = new HashMap<String, CompareTypes>();
		for(String col:cols) {
			ColumnType cType = triggerItem.getColumnType(col);
			
			// A column with no type entry in triggerItem would throw a NullPointerException here,
			// because getTypeName is called without a check.
			String type = cType.getTypeName().toUpperCase();
			if(type.equals("INT") ||
					type.equals("TINYINT") ||
					type.equals("SMALLINT") ||
					type.equals("BIGINT") ||
					type.equals("FLOAT") ||
					type.equals("DOUBLE") ||
					type.equals("DECIMAL") ||
					type.equals("NUMERIC") ||
					type.equals("REAL") ||
					type.equals("MONEY") ||
					type.equals("SMALLMONEY") ){
				colCompareTypes.put(col, CompareTypes.NUMBER);
			}else if(type.equals("BINARY") ||
					type.equals("VARBINARY")){
				colCompareTypes.put(col, CompareTypes.BINARY);
			}else if(type.equals("DATETIME") ||
					type.equals("SMALLDATETIME") ){
				colCompareTypes.put(col, CompareTypes.TIME);
			}else if(type.equals("CHAR") ||
					type.equals("VARCHAR") ||
					type.equals("NCHAR") ||
					type.equals("NVARCHAR") ||
					type.equals("UNIQUEIDENTIFIER") ||
					type.equals("XML") ){
				colCompareTypes.put(col, CompareTypes.TEXT);
			}else if(type.equals("TEXT") ||
					type.equals("NTEXT") ||
					type.equals("IMAGE") ||
					type.equals("TIMESTAMP") ){
				// text, ntext and image values cannot be compared with != in SQL Server, and
				// timestamp changes on every write, so these columns never make a row count as
				// changed.
				colCompareTypes.put(col, CompareTypes.UNCOMPARE);
			}else{//TODO:注意新增类型
				// Any type not listed above falls into UNCOMPARE, so a new type is silently
				// ignored by the change test until it is added to one of the branches.
				colCompareTypes.put(col, CompareTypes.UNCOMPARE);
			}
		}
		
		return colCompareTypes;
	}
	
	/**
	 * Returns an extra condition for the update cursor's EXISTS subquery, where d is deleted and i
	 * is inserted. Example: a single NUMBER column that SQLKeywordUtil returns as qty gives "
	 * AND((d.qty!=i.qty OR (d.qty IS NULL AND i.qty IS NOT NULL ) OR (d.qty IS NOT NULL AND i.qty
	 * IS NULL )))". It returns "" when there are no columns or every column is UNCOMPARE.
	 */
	private String getColumnsCompare(TriggerItemInfo triggerItem) {
		Map<String,CompareTypes> colCompareTypes = getColCompareTypes(triggerItem);
		if(colCompareTypes == null || colCompareTypes.size() == 0)
			return "";
		
		StringBuilder sb = new StringBuilder("");
		boolean isFirst = true;
		
		// HashMap iteration order is unspecified, so the OR terms can come out in any order. The
		// terms are joined by OR, so the order does not change the result.
		for(Map.Entry<String,CompareTypes> entry:colCompareTypes.entrySet()) {
			if(entry.getValue() == CompareTypes.UNCOMPARE)
				continue;

			// The first comparable column opens the " AND(" group and each later one is joined
			// with OR. A row therefore counts as changed if any single column differs.
			if(isFirst) {
				sb.append(" AND(");
				isFirst = false;
			}	
			else
				sb.append(" OR ");
			
			String colName = entry.getKey();
	        // Quotes the column name for the data source's own database type, not a fixed MSSQL,
	        // before the d. and i. aliases are prefixed.
	        colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);

	        String colName1 = "d."+ colName;
			String colName2 = "i."+ colName;
			// UNCOMPARE entries were skipped above, so only the three handled branches can be
			// reached here and no default case is needed.
			switch(entry.getValue()) {
			case NUMBER:
			case TIME:
			case BINARY:{
				// != yields UNKNOWN when either side is NULL, so the two IS NULL / IS NOT NULL
				// checks catch a change between NULL and a value.
				sb.append("(").append(colName1).append("!=").append(colName2)
				.append(" OR (").append(colName1).append(" IS NULL AND ").append(colName2).append(" IS NOT NULL )")
				.append(" OR (").append(colName1).append(" IS NOT NULL AND ").append(colName2).append(" IS NULL ))");
				break;
			}case TEXT:{
				// Converting to varbinary(8000) compares the raw bytes. A change that only differs
				// by case or trailing spaces under the column's collation is still detected.
				sb.append("( convert(varbinary(8000),").append(colName1).append(")!=")
				.append("convert(varbinary(8000),").append(colName2).append(")")
				.append(" OR (").append(colName1).append(" IS NULL AND ").append(colName2).append(" IS NOT NULL )")
				.append(" OR (").append(colName1).append(" IS NOT NULL AND ").append(colName2).append(" IS NULL ))");
				break;
			}
			}
			
		}
		
		// The closing parenthesis balances " AND(". It is added only when at least one term was
		// written, so an all-UNCOMPARE table yields an empty string, not a stray ")".
		if(sb.length() > 0)
			sb.append(")");
		
		return sb.toString();
	}

	/**
	 * Passed to isSpecificType as desTypes: one array per lob kind for collecting backup columns,
	 * and _SPECTYPES for excluding all special types from the primary keys.
	 */
	private static final String[] _CLOB_TYPES = new String[]{_CLOB_TYPE};
	private static final String[] _BLOB_TYPES = new String[]{_BLOB_TYPE};
	private static final String[] _NCLOB_TYPES = new String[]{_NCLOB_TYPE};
	/**
	 * xml is only in this list. It is excluded from the key columns used in the dynamic WHERE
	 * clauses, but it is not copied chunk by chunk as a lob.
	 */
	private static final String[] _SPECTYPES = new String[]{_CLOB_TYPE,_BLOB_TYPE,_NCLOB_TYPE,_XML_TYPE};

	/**
	 * Types whose declaration needs a size in parentheses. Example: a varchar column of length 50
	 * becomes "varchar(50)", and length -1 becomes "varchar(MAX)".
	 */
	private static Set<String> typesWithLength = new HashSet<String>();
	static{
		typesWithLength.add("binary");
		typesWithLength.add("char");
		typesWithLength.add("nchar");
		typesWithLength.add("nvarchar");
		typesWithLength.add("varchar");
		typesWithLength.add("varbinary");
		
		typesWithLength.add("numeric");
		typesWithLength.add("decimal");
	}
	
	/**
	 * numeric and decimal also take a scale after the length. Example: length 10 and scale 2 give
	 * "decimal(10,2)".
	 */
	private static Set<String> typesWithScale = new HashSet<String>();
	static{
		typesWithScale.add("numeric");
		typesWithScale.add("decimal");
	}
	
	/**
	 * Matches case-insensitively, because the stored names are lower-case and type names from
	 * metadata may not be.
	 */
	private boolean needScale(String type){
		return typesWithScale.contains(type.toLowerCase());
	}
	
	/**
	 * Matching is case-insensitive here as well. A type that is not in the set is declared bare,
	 * with no parentheses.
	 */
	private boolean needLength(String type){
		return typesWithLength.contains(type.toLowerCase());
	}

	/**
	 * True when the column's lower-cased type name equals one of desTypes exactly. Names with
	 * other spellings, such as "varchar(max)", do not match.
	 */
	private boolean isSpecificType(String[] desTypes,TriggerItemInfo triggerItem,String colName){
		ColumnType cType = triggerItem.getColumnType(colName);
		String t = cType.getTypeName().toLowerCase();
		
		for(String desType:desTypes){
			if(desType.equals(t))
				return true;
		}
		return false;
	}
	/**
	 * Keeps only the backup columns whose type is in desTypes, with their ColumnType. An empty map
	 * means the table has no backup lob column of that kind.
	 */
	private Map<String, ColumnType> getSpecBackupColumns(String[] desTypes,TriggerItemInfo triggerItem) {
		Map<String, ColumnType> result =new HashMap<String, ColumnType>();

		for(String colName:triggerItem.getBackupColumns()) {
			if(isSpecificType(desTypes, triggerItem, colName))
				result.put(colName, triggerItem.getColumnType(colName));
		}
		
		return result;
	}

	/**
	 * Names the chunk buffer variable for a lob type. Any type other than image or text falls to
	 * the ntext buffer.
	 */
	private String getLSName(String typeName){
		if(_BLOB_TYPE.equalsIgnoreCase(typeName))
			return "@LS_blob";
		else if(_CLOB_TYPE.equalsIgnoreCase(typeName))
			return "@LS_clob";
		else
			return "@LS_nclob";
	}
	
	/**
	 * Chunk size per SUBSTRING read: 4000 for ntext to fit nvarchar(4000), and 8000 for the byte
	 * and single-byte types to fit their 8000-length buffers.
	 */
	private int getLSLen(String typeName){
		if(_NCLOB_TYPE.equalsIgnoreCase(typeName))
			return 4000;
		else
			return 8000;
	}
	
	/**
	 * Declared type of the chunk buffer named by getLSName. getLSName, getLSLen and this method
	 * must agree for each lob type, or sp_executesql receives a mismatched parameter.
	 */
	private String getLSType(String typeName){
		if(_BLOB_TYPE.equalsIgnoreCase(typeName))
			return "varbinary(8000)";
		else if(_CLOB_TYPE.equalsIgnoreCase(typeName))
			return "varchar(8000)";
		else
			return "nvarchar(4000)";
	}
	
	/**
	 * Primary-key columns that are not text, image, ntext or xml. These are the only columns used
	 * to locate a row again in dynamic SQL and to match inserted with deleted.
	 */
	private Map<String, ColumnType> getPrimaryKeysExSpecTypes(String[] specTypes,TriggerItemInfo triggerItem) {
		Map<String, ColumnType> mPKs =new HashMap<String, ColumnType>();
		
		for(String col : triggerItem.getAllPrimaryKeyColumns()) {
			if(isSpecificType(specTypes, triggerItem, col))
				continue;
			
			ColumnType type = triggerItem.getColumnType(col);
			mPKs.put(col, type);
		}
		
		return mPKs;
	}

	private Map<String, ColumnType> getMonitorColumnsExSpecTypes(String[] specTypes,TriggerItemInfo triggerItem) {
		Map<String, ColumnType> mons =new HashMap<String, ColumnType>();
		Set<String> columns = null;
		if(triggerItem.getAllMonitorUpdatedColumns() != null && triggerItem.getAllMonitorUpdatedColumns().size() != 0){
			columns = triggerItem.getAllMonitorUpdatedColumns();
		}else{
			columns = triggerItem.getAllColumns();
		}
		
		for(String col : columns) {
			if(isSpecificType(specTypes, triggerItem, col))
				continue;
			
			ColumnType type = triggerItem.getColumnType(col);
			mons.put(col, type);
		}
		
		return mons;
	}
	/**
	 * Emits a FOR INSERT trigger. For every row in inserted, it writes one 'I' sequence row and
	 * one 'I' delta row, and fills lob columns of the delta row from the table when isSpec is
	 * true.
	 */
	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema, String seqTableName,TriggerItemInfo triggerItem) {
		//内部变量定义
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);
		// Each map holds the backup columns of one lob type. The three maps are merged below, and
		// each one also decides whether its chunk buffer is declared.
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);
		Map<String, ColumnType> nclobColumns = getSpecBackupColumns(_NCLOB_TYPES, triggerItem);
		
		// A column has exactly one type, so the three maps cannot share a key and putAll never
		// overwrites an entry.
		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nclobColumns);
		
		// Lob copying needs a key to find the source row. Without a non-lob primary key, lob
		// columns are left out of the delta row entirely instead of failing.
		boolean isSpec = false;
		if(lobColumns.size()>0){
			isSpec = true;
			//不存在主键的话，不处理lob
			if(mPKs.size() == 0)
				isSpec = false;
		}
		
		// The table name is quoted as an MSSQL identifier here. The same quoted form is also
		// written as a string literal into the sequence and delta rows.
		String tableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerItem.getTableName());
		String schemaName = triggerItem.getSchemaName();
		// The schema prefix is added only when the item names a schema. Otherwise the trigger and
		// the dynamic SQL refer to the table by bare name.
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName))
			addSchemaName = true;
		
		StringBuilder builder = new StringBuilder();
		//触发器内部临时变量
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), true);
        StringBuilder newDeltaTabKeyValues = new StringBuilder();
        // Only the SELECT list needs quoted names. The raw names stay in deltaTabKeyValues[0],
        // because they are also used to build the @LT_ variable names declared below.
        for (String colName : deltaTabKeyValues[0].toString().split(",")) {
            colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);
            newDeltaTabKeyValues.append(colName + ",");
        }
        
        // Removes the comma left after the last name. The length check protects the empty case.
        if (newDeltaTabKeyValues.length() != 0) {
            newDeltaTabKeyValues.deleteCharAt(newDeltaTabKeyValues.length() - 1);
        }
		// Supplies the column names and values of the delta INSERT. Its [1] list must refer only
		// to @LT_ variables declared from deltaTabKeyValues[0].
		StringBuilder[] backupKeyValues =TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), false);
        StringBuilder newBackupKeyValues = new StringBuilder();

        for (String colName : backupKeyValues[0].toString().split(",")) {
            colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);
            newBackupKeyValues.append(colName + ",");
        }
        
        if (newBackupKeyValues.length() != 0) {
            newBackupKeyValues.deleteCharAt(newBackupKeyValues.length() - 1);
        }
        
		//触发器定义头	
		builder.append("CREATE TRIGGER ").append(SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getInsertTriggerName(triggerItem)))
		.append(" ON ");
		// Without a schema the trigger is created on the bare table name, which SQL Server
		// resolves in the default schema.
		if(addSchemaName)
			builder.append(schemaName ).append(".");
		builder.append(tableName)
		.append(" FOR INSERT AS\n");
		
		//触发器内部变量定义
		builder.append("DECLARE @L_UUID bigint \n");
		// @L_CREATEDTIME is set once per fetched row and written as the delta row's second value.
		builder.append("DECLARE @L_CREATEDTIME timestamp \n");
		// Declares one @LT_ variable per cursor column using the column's SQL type. Example:
		// decimal with length 10 and scale 2 gives "DECLARE @LT_amount decimal(10,2)", and varchar
		// with length -1 gives "varchar(MAX)".
		for(String colName:deltaTabKeyValues[0].toString().split(",")){
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			//最终的变量申明：colType varchar(100); colType char; ;
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if(needLength(typeName)){
				int prec = type.getLength();
				// A length of -1 in the column metadata is rendered as MAX.
				String len = (prec == -1)?"MAX":String.valueOf(prec);
				builder.append("(").append(len);
				if(this.needScale(typeName)){
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			}else
				builder.append(" \n");
					
		}
		//对于lob字段，定义对应的lob变量 @LT_xx,@LP_xx,@LN_len_xx
		if(isSpec){
			// @LN_count, @LN_pos, @LS_case and @LS_sql are shared by every lob column in a row.
			// They are declared only when the lob path is generated, because only that path refers
			// to them.
			builder.append("DECLARE @LN_count int \n");
			builder.append("DECLARE @LN_pos int \n");
			builder.append("DECLARE @LS_case nvarchar(4000) \n");
			builder.append("DECLARE @LS_sql nvarchar(4000) \n");
			
			// Lob columns must not also appear in deltaTabKeyValues[0], or @LT_<col> is declared
			// twice. Here @LT_ holds only the '' or NULL placeholder, @LP_ the text pointer and
			// @LN_len_ the byte length.
			for(String col:lobColumns.keySet()){
				builder.append("DECLARE @LT_").append(col).append(" varchar(10) \n");
				builder.append("DECLARE @LP_").append(col).append(" binary(16) \n");
				builder.append("DECLARE @LN_len_").append(col).append(" int \n");
			}
			// Each chunk buffer is declared only when a column of its type exists, so getLSName
			// never names an undeclared variable.
			if(clobColumns.size()>0)
				builder.append("DECLARE @LS_clob varchar(8000) \n");
			if(blobColumns.size()>0)
				builder.append("DECLARE @LS_blob varbinary(8000) \n");
			if(nclobColumns.size()>0)
				builder.append("DECLARE @LS_nclob nvarchar(4000) \n");
		}

		//触发器主体	
		builder.append("BEGIN \n");
		// A cursor handles inserted one row at a time, so every row gets its own sequence id from
		// @@IDENTITY. A set-based insert would not give that.
		builder.append("    DECLARE cur  CURSOR \n");
		builder.append("    FOR SELECT ").append(newDeltaTabKeyValues).append(" FROM inserted \n");
		builder.append("    FOR READ ONLY \n");
		builder.append("    OPEN cur \n");
		// The FETCH INTO list must match the cursor's SELECT list in count and order. Both come
		// from the same deltaTabKeyValues call, so they line up.
		builder.append("    FETCH NEXT FROM cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    WHILE @@FETCH_STATUS = 0 \n");
		builder.append("    BEGIN \n");
		builder.append("        BEGIN \n");
		//生成seq表中数据SEQ
		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
		// Inserts the sequence row that produces the identity read next. The column list comes
		// from the inherited genSeqTableColNames.
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".")
		.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, seqTableName)).append("(").append(genSeqTableColNames(false,false)).append(")\n");
		// Values are the genSchemaNameValue result, the table name as returned by SQLKeywordUtil,
		// operation 'I' and flag 'N'; genSeqTableColNames(false,false) must name matching columns
		// in this order. @@IDENTITY is read right after this insert, so it holds the seq row's
		// identity, which becomes the delta row's FENSALOR_ESB_FID. Any identity-generating insert
		// placed between the two would change it.
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
		.append(",'").append(tableName).append("','").append("I")
		.append("','").append("N").append("'); \n");
		//获取刚插入的记录UUID
		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
		
		//对lob类型特殊处理
		//针对lob类型，在delta表中插入一条记录时，lob类型记录置''
		//在业务表中读取lob字段，写入消息通道
		StringBuilder sbPK2Input = new StringBuilder();
		// Both builders are filled only inside the isSpec branch. sbPK2Input holds the typed @LT_
		// parameter list and sbPK3Input the "@LT_x = @LT_x" argument list passed to each
		// sp_executesql call.
		StringBuilder sbPK3Input = new StringBuilder();
		if(isSpec){			
			// Builds the WHERE text at run time from the key values of the current row. Example
			// with key id = 5: @LS_case becomes " WHERE  id = @LT_id  and  1=1". With id NULL it
			// becomes " WHERE  id IS NULL and  1=1". The trailing 1=1 closes the last "and".
			builder.append("            SET @LS_case = ' WHERE ' ").append("\n");
	    	for(String col:mPKs.keySet()){
	    		builder.append("            IF (@LT_").append(col).append(" IS NULL) SET @LS_case = @LS_case + ' ")
	    		.append(col).append(" IS NULL and ' \n");
	    		builder.append("            ELSE SET @LS_case = @LS_case + ' ").append(col).append(" = @LT_")
	    		.append(col).append("  and ' \n");
	    	}
			builder.append("            SET @LS_case = @LS_case + ' 1=1' ").append("\n");
			// Counts the table rows that match the current key. Lob values are read only when
			// exactly one row matches, so a key that is not unique is not copied.
			builder.append("            SET @LS_sql = 'SELECT @LN_count = COUNT(*) FROM ");
			if(addSchemaName)
				builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");
			// The parameter definition lists @LN_count as OUTPUT followed by each key variable
			// with its declared type. The @LT_ names in @LS_case are bound through these
			// parameters, not pasted in as literals.
			builder.append("            EXEC sp_executesql @LS_sql ,N'@LN_count int OUTPUT,");
			//拼接主键类型
			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
				ColumnType type = entry.getValue();
				String typeName = type.getTypeName();
				sbPK2Input.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
				if(needLength(typeName)){
					int prec = type.getLength();
					String len = (prec == -1)?"MAX":String.valueOf(prec);
					sbPK2Input.append("(").append(len);
					if(this.needScale(typeName)){
						sbPK2Input.append(",").append(type.getScale());
					}
					sbPK2Input.append(")");
				}
				sbPK2Input.append(",");
			}
			// mPKs is non-empty whenever isSpec is true, so there is always a trailing comma to
			// remove here.
			sbPK2Input.deleteCharAt(sbPK2Input.length()-1);
			
			builder.append(sbPK2Input);
			// Passes @LN_count back as OUTPUT, then binds each key parameter to the outer variable
			// of the same name.
			builder.append("', @LN_count OUTPUT,");
	    	//将主键的值依次赋给对应的参数值
	    	for(String col:mPKs.keySet()){
	    		sbPK3Input.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
	    	}
	    	sbPK3Input.deleteCharAt(sbPK3Input.length()-1);
	    	builder.append(sbPK3Input).append("\n");
			
	        // Lengths and placeholders are set only for a single match. Otherwise the @LN_len_ and
	        // @LT_ lob variables keep whatever they held before.
	        builder.append("            IF(@LN_count = 1) \n");
	        builder.append("            BEGIN \n");
	        //计算各个lob字段长度
	        builder.append("                SET @LS_sql = 'SELECT ");
	        for(String col:lobColumns.keySet()){
	        	builder.append(" @LN_len_").append(col).append(" = DATALENGTH(").append(col).append("),");
	        }
	        // Removes the comma after the last DATALENGTH term before " FROM " is added.
	        builder.deleteCharAt(builder.length()-1);
	        builder.append(" FROM ");
	    	if(addSchemaName)
	    		builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");	        
			
			// Its parameter list declares every length as int OUTPUT and then every key with its
			// type, in the same mPKs order as sbPK2Input.
			builder.append("                EXEC sp_executesql @LS_sql ,N'");
			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" int").append(" OUTPUT").append(",");
			}
			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
				ColumnType type = entry.getValue();
				String typeName = type.getTypeName();
				builder.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
				if(needLength(typeName)){
					int prec = type.getLength();
					String len = (prec == -1)?"MAX":String.valueOf(prec);
					builder.append("(").append(len);
					if(this.needScale(typeName)){
						builder.append(",").append(type.getScale());
					}
					builder.append(")");
				}
				builder.append(",");
			}
			// Removes the last comma and closes the N'...' definition string, so the argument list
			// can follow.
			builder.deleteCharAt(builder.length()-1).append(" ' ,");
			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" OUTPUT").append(",");
			}
	    	for(String col:mPKs.keySet()){
	    		builder.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
	    	}
	    	builder.deleteCharAt(builder.length()-1).append(" \n");
	    	// A NULL length means the source lob is NULL, so the delta row gets NULL. Any other
	    	// length stores '' so the column holds a value whose text pointer the copy loop can
	    	// use.
	    	for(String col:lobColumns.keySet()){
	    		builder.append("                IF(@LN_len_").append(col).append(" IS NULL )")
	    		.append("SET @LT_").append(col).append(" = NULL \n");
	    		builder.append("                ELSE SET @LT_").append(col).append(" = '' \n");
	    	}	    		
	        builder.append("            END \n");
		}

		//将记录插入delta表
		//在插入记录时，lob字段值置''
		String deltaTableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getDeltaTableName(triggerItem));
	    // Lists the lob column names and the matching @LT_ placeholder variables. They are
	    // appended to the delta insert only on the lob path.
	    StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");
		builder.append("            INSERT INTO ");
		builder.append(seqTableSchema).append(".");
		builder.append(deltaTableName).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		.append(",").append(newBackupKeyValues);
		// On the non-lob path, lob columns are left out of the delta insert, so they take the
		// delta table's defaults.
		if(isSpec && sbLobKeyValues[0].length() != 0)
			builder.append(",").append(sbLobKeyValues[0]);
		builder.append(") \n");
		// The first four values fill the columns named by genDeltaTableColNames in order: sequence
		// id, timestamp, operation 'I' and flag 'N'. The row's backup values follow.
		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
		.append("I").append("','").append("N")
		.append("',").append(backupKeyValues[1]);
		if(isSpec && sbLobKeyValues[1].length() != 0)
			builder.append(",").append(sbLobKeyValues[1]);
		builder.append(") \n");
		
		if(isSpec){
			// Pointers come from the delta row just written, found by FENSALOR_ESB_FID = @L_UUID.
			builder.append("            SELECT ");
			// TEXTPTR returns the text pointer that UPDATETEXT below needs for writing into the
			// delta row's lob column.
			for(String col:lobColumns.keySet()){
				builder.append("@LP_").append(col).append(" = ").append("TEXTPTR(").append(col).append("),");
			}
			builder.deleteCharAt(builder.length()-1);
			builder.append(" FROM ");
			builder.append(seqTableSchema).append(".");
			builder.append(deltaTableName)
			.append(" WHERE FENSALOR_ESB_FID = ").append("@L_UUID \n");
			
	        // Copies one lob column in chunks. For a text column of DATALENGTH 20000, @LN_pos
	        // takes 0, 8000 and 16000, so the loop runs three times and stops when @LN_pos reaches
	        // 24000.
	        for(String col:lobColumns.keySet()){
	        	String typeName = lobColumns.get(col).getTypeName(); 
				String lsName = getLSName(typeName);
				String lsType = getLSType(typeName);
				int lsLen = getLSLen(typeName);
	        	builder.append("            SET @LN_pos = 0 \n");

	        	// When @LN_len_ is NULL the comparison is UNKNOWN, so the loop body does not run
	        	// and the delta column keeps its NULL placeholder.
	        	builder.append("            WHILE (@LN_pos < @LN_len_").append(col).append(") \n");
	        	builder.append("            BEGIN \n");
	        	// Reads the next chunk of the source column from the table, found through the same
	        	// @LS_case WHERE text as the count query.
	        	builder.append("                SET @LS_sql = 'SELECT ").append(lsName)
	        	.append(" = SUBSTRING(").append(col).append(",@LN_pos,").append(lsLen).append(") FROM ");
		    	if(addSchemaName)
		    		builder.append(schemaName ).append(".");
				builder.append(tableName)
				.append("' + @LS_case \n");

				// The chunk buffer is passed as OUTPUT and @LN_pos as input, followed by the same
				// key parameters and arguments as in the count call.
				builder.append("                EXEC sp_executesql @LS_sql ,N'")
				.append(lsName).append(" ").append(lsType).append(" OUTPUT ,@LN_pos int ,");
				builder.append(sbPK2Input).append(" ' ,")
				.append(lsName).append(" OUTPUT ,@LN_pos = @LN_pos,").append(sbPK3Input).append("\n");
		        
	        	//将lob字段读取到变量中的信息，写入delta表
				builder.append("                UPDATETEXT ");
				// UPDATETEXT with NULL insert offset and NULL delete length appends the buffer to
				// the end of the delta column, so successive chunks build up the full value.
				builder.append(seqTableSchema).append(".");
				builder.append(deltaTableName).append(".").append(col)
				.append(" @LP_").append(col).append(" NULL NULL ").append(lsName).append("\n");	        	
	        	
	        	// Advances by the chunk size of this lob type: 8000 for text and image, and 4000
	        	// for ntext.
	        	builder.append("                SET @LN_pos = @LN_pos + ").append(lsLen).append("\n");
	        	builder.append("            END \n");
	        }		
		}
		//end while
		builder.append("        END \n");

		// Fetches the next row into the same variables. When no rows remain, @@FETCH_STATUS
		// becomes non-zero and the WHILE loop ends.
		builder.append("        FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		// Closing and deallocating frees the name cur. A later DECLARE cur in the same batch needs
		// that.
		builder.append("    CLOSE  cur \n");
		builder.append("    DEALLOCATE  cur \n");
		builder.append("END;\n");

		return builder.toString();
	}

	/**
	 * Emits a FOR DELETE trigger. For every row in deleted, it writes one 'D' sequence row and one
	 * 'D' delta row, and also a row in the backup table when backups are on.
	 */
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema, String seqTableName,TriggerItemInfo triggerItem) {
		//内部变量定义
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);
		Map<String, ColumnType> nclobColumns = getSpecBackupColumns(_NCLOB_TYPES, triggerItem);
		
		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nclobColumns);
		
		// isSpec only decides whether the lob variables are declared. The delete trigger never
		// copies lob data; it writes '' for each lob column.
		boolean isSpec = false;
		if(lobColumns.size()>0){
			isSpec = true;
			//不存在主键的话，不处理lob
			if(mPKs.size() == 0)
				isSpec = false;
		}
		
		String tableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerItem.getTableName());
		String schemaName = triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName))
			addSchemaName = true;
		
		StringBuilder builder = new StringBuilder();
		//触发器内部临时变量
		StringBuilder[] backupKeyValues =TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), false);
        StringBuilder newBackupKeyValues = new StringBuilder();
        for (String colName : backupKeyValues[0].toString().split(",")) {
            colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);
            newBackupKeyValues.append(colName + ",");
        }
        
        if (newBackupKeyValues.length() != 0) {
            newBackupKeyValues.deleteCharAt(newBackupKeyValues.length() - 1);
        }
        
		//触发器定义头	
		builder.append("CREATE TRIGGER ").append(SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getDeleteTriggerName(triggerItem)))
		.append(" ON ");
		if(addSchemaName)
			builder.append(schemaName ).append(".");
		builder.append(tableName)
		.append(" FOR  DELETE AS\n");
		
		//触发器内部变量定义
		builder.append("DECLARE @L_UUID bigint \n");
		builder.append("DECLARE @L_CREATEDTIME timestamp \n");
		// Declares the @LT_ variables from the backup list, unlike the insert trigger, which
		// declares them from the delta list.
		for(String colName:backupKeyValues[0].toString().split(",")){
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			//最终的变量申明：colType varchar(100); colType char; ;
			builder.append("DECLARE @LT_").append(colName).append(" ").append(typeName);
			if(needLength(typeName)){
				int prec = type.getLength();
				String len = (prec == -1)?"MAX":String.valueOf(prec);
				builder.append("(").append(len);
				if(this.needScale(typeName)){
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			}else
				builder.append(" \n");
					
		}
		//对于lob字段，定义对应的lob变量 @LT_xx,@LP_xx,@LN_len_xx
		if(isSpec){
			builder.append("DECLARE @LN_count int \n");
			builder.append("DECLARE @LN_pos int \n");
			builder.append("DECLARE @LS_case nvarchar(4000) \n");
			builder.append("DECLARE @LS_sql nvarchar(4000) \n");
			
			for(String col:lobColumns.keySet()){
				builder.append("DECLARE @LT_").append(col).append(" varchar(10) \n");
				builder.append("DECLARE @LP_").append(col).append(" binary(16) \n");
				builder.append("DECLARE @LN_len_").append(col).append(" int \n");
			}
			if(clobColumns.size()>0)
				builder.append("DECLARE @LS_clob varchar(8000) \n");
			if(blobColumns.size()>0)
				builder.append("DECLARE @LS_blob varbinary(8000) \n");
			if(nclobColumns.size()>0)
				builder.append("DECLARE @LS_nclob nvarchar(4000) \n");
		}
		
		//触发器主体	
		builder.append("BEGIN \n");
		builder.append("    DECLARE cur  CURSOR \n");
		// Reads each removed row from deleted. The lob columns are not in this list.
		builder.append("    FOR SELECT ").append(newBackupKeyValues).append(" FROM deleted \n");
		builder.append("    FOR READ ONLY \n");
		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("        BEGIN \n");
		//生成seq表中数据SEQ
		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
		// The sequence table name is appended unquoted here, while the insert trigger passes it
		// through SQLKeywordUtil.
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName)
		.append("(").append(genSeqTableColNames(false,false)).append(")\n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
		.append(",'").append(tableName).append("','").append("D")
		.append("','").append("N").append("'); \n");
		//获取刚插入的记录UUID
		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
		
		//将记录插入delta表
		//在插入记录时，lob字段值置''
		builder.append("            INSERT INTO ");
		builder.append(seqTableSchema).append(".");
		// The delta table name is quoted the same way as in the insert trigger.
		String deltaTableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getDeltaTableName(triggerItem));
		builder.append(deltaTableName).append("(")
		.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newBackupKeyValues);
		// Lob columns are listed by their raw names, and the loop below adds one '' literal per
		// column. The two counts match because both iterate over lobColumns.
		for(String label:lobColumns.keySet()){
			builder.append(",").append(label);
		}
		builder.append(") \n");
		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
		.append("D").append("','").append("N")
		.append("',").append(backupKeyValues[1]);
		
		// Writes the empty-string literal '' for each lob column, in the same count as the names
		// listed above.
		for(int i=0; i<lobColumns.size(); i++){
			builder.append(",").append("''");
		}
		builder.append(") \n");	
		
		
		//BackupKey记录备份表中操作
		if(Boolean.valueOf(triggerItem.getBackupRecords())){
			builder.append("            INSERT INTO ");
			builder.append(seqTableSchema ).append(".");
			builder.append(SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getBackupTableName(triggerItem))).append("(")
			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",")
			.append(newBackupKeyValues);
			for(String label:lobColumns.keySet()){
				builder.append(",").append(label);
			}
			builder.append(") \n");
			builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
			.append("D").append("','").append("N")
			.append("',").append(backupKeyValues[1]);
			for(int i=0; i<lobColumns.size(); i++){
				builder.append(",").append("''");
			}
			builder.append(") \n");	
		}
		//end while
		builder.append("        END \n");

		// The fetch list is the same backup variable list used in the first FETCH.
		builder.append("        FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("    CLOSE  cur \n");
		builder.append("    DEALLOCATE  cur \n");
		builder.append("END;\n");

		return builder.toString();
	}

	/**
	 * Emits an AFTER UPDATE trigger with three cursor passes. Old keys missing from inserted are
	 * logged as 'D', new keys missing from deleted as 'I', and keys found in both as 'U'.
	 */
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema, String seqTableName, TriggerItemInfo triggerItem) {
		//内部变量定义
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);
		Map<String, ColumnType> nclobColumns = getSpecBackupColumns(_NCLOB_TYPES, triggerItem);
		
		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nclobColumns);
		
		// Unlike the insert and delete generators, this one throws ESBRuntimeException when lob
		// columns exist but no non-lob key does. The key is needed to match old rows with new
		// ones.
		boolean isSpec = false;
		if(lobColumns.size()>0){
			isSpec = true;
			//存在lob字段但不存在非lob主键的话，无法构建update触发器
			if(mPKs.size() == 0)
				throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER, "存在lob类型，但是不存在非lob主键，不能构建update触发器");
		}
		
		String tableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, triggerItem.getTableName());
		// Both names are quoted once here and reused in every pass.
		String updateTriggerName = SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getUpdateTriggerName(triggerItem));
		String deltaTableName = SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getDeltaTableName(triggerItem));
		String schemaName = triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName))
			addSchemaName = true;
		
		StringBuilder builder = new StringBuilder();
		//触发器内部临时变量
		StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), true);
		// deltaTabKeyValues feeds the declarations and the FETCH lists of the 'I' and 'U' cursors.
		// backupKeyValues feeds the 'D' cursor and every delta VALUES list.
		StringBuilder[] backupKeyValues =TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), false);
        StringBuilder newBackupKeyValues = new StringBuilder();
        for (String colName : backupKeyValues[0].toString().split(",")) {
            colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);
            newBackupKeyValues.append(colName + ",");
        }
        
        if (newBackupKeyValues.length() != 0) {
            newBackupKeyValues.deleteCharAt(newBackupKeyValues.length() - 1);
        }
        
		//触发器定义头	
		builder.append("CREATE TRIGGER ").append(updateTriggerName).append(" ON ");
		if(addSchemaName)
			builder.append(schemaName ).append(".");
		builder.append(tableName)
		.append(" AFTER UPDATE AS\n");
	    boolean isFirst = true;
	    // Builds "IF UPDATE(a) OR UPDATE(b)" over the monitored columns, so the BEGIN...END body
	    // below runs only when one of them was in the SET list.
	    for (String col : triggerItem.getAllMonitorUpdatedColumns()){ 
	    	col = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), col);
	        if (isFirst) { 
	        	builder.append("IF UPDATE(")		        	
	        	.append(col).append(")");
	            isFirst = false; 
	        } else { 
	        	builder.append(" OR UPDATE(")
	        	.append(col).append(")");
	        } 
	    }
	    // If the monitored set is empty, no IF is written and the body runs on every update.
	    builder.append(" \n");
		
		//触发器主体
		builder.append("BEGIN \n");
		//内部变量定义
		builder.append("    DECLARE @L_UUID bigint \n");
		builder.append("    DECLARE @L_CREATEDTIME timestamp \n");
		// The variables are declared inside BEGIN here, so they are visible to every pass,
		// including the backup fragment appended at the end.
		for(String colName:deltaTabKeyValues[0].toString().split(",")){
			ColumnType type = triggerItem.getColumnType(colName);
			String typeName = type.getTypeName();
			//最终的变量申明：colType varchar(100); colType char; ;
			builder.append("    DECLARE @LT_").append(colName).append(" ").append(typeName);
			if(needLength(typeName)){
				int prec = type.getLength();
				String len = (prec == -1)?"MAX":String.valueOf(prec);
				builder.append("(").append(len);
				if(this.needScale(typeName)){
					builder.append(",").append(type.getScale());
				}
				builder.append(") \n");
			}else
				builder.append(" \n");			
		}
		//对于lob字段，定义对应的lob变量 @LT_xx,@LP_xx,@LN_len_xx
		if(isSpec){
			builder.append("    DECLARE @LN_count int \n");
			builder.append("    DECLARE @LN_pos int \n");
			builder.append("    DECLARE @LS_case nvarchar(4000) \n");
			builder.append("    DECLARE @LS_sql nvarchar(4000) \n");
			
			for(String col:lobColumns.keySet()){
				builder.append("    DECLARE @LT_").append(col).append(" varchar(10) \n");
				builder.append("    DECLARE @LP_").append(col).append(" binary(16) \n");
				builder.append("    DECLARE @LN_len_").append(col).append(" int \n");
			}
			if(clobColumns.size()>0)
				builder.append("    DECLARE @LS_clob varchar(8000) \n");
			if(blobColumns.size()>0)
				builder.append("    DECLARE @LS_blob varbinary(8000) \n");
			if(nclobColumns.size()>0)
				builder.append("    DECLARE @LS_nclob nvarchar(4000) \n");
		}
		//定义光标，进行光标循环操作
		//特例：不存在则插入DELETE，与DELETE触发器功能相同
		builder.append("    DECLARE cur CURSOR \n");
		// Old rows whose key has no match in inserted, logged as 'D' without lob columns. This d.
		// column list must line up with backupKeyValues[1] in count and order.
		builder.append("    FOR SELECT ").append(TriggerItemInfoHelper.genColumnsString(triggerItem, "d.", lobColumns.keySet(), false))
		.append(" FROM deleted d WHERE NOT EXISTS(SELECT 1 FROM inserted i WHERE (").append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "d.", "i.", " = ", " AND ",triggerItem)).append(")) \n");
		builder.append("    FOR READ ONLY \n");
		builder.append("    OPEN cur \n");
		// The 'D' pass fetches into the backup variable list, which must match the d. column list
		// above it.
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("        BEGIN \n");
		//向seq表中插入数据
		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
		// Each old row without a matching new key gets its own 'D' sequence row, just as in the
		// delete trigger.
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName)
		.append("(").append(genSeqTableColNames(false,false)).append(")\n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
		.append(",'").append(tableName).append("','").append("D")
		.append("','").append("N").append("'); \n");
		//获取刚插入的记录UUID
		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
		         
		//向delta表中插入数据
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(deltaTableName).append("(")
		.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem)).append(",").append(newBackupKeyValues)
		.append(") \n");
		// This 'D' delta row has no lob columns and no backup-table copy.
		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
		.append("D").append("','").append("N")
		.append("',").append(backupKeyValues[1]).append("); \n");
		
		//end while
		builder.append("        END \n");
		builder.append("        FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
		builder.append("    END \n");
		// DEALLOCATE frees the name cur, so the next DECLARE cur CURSOR can reuse it.
		builder.append("    CLOSE  cur \n");
		builder.append("    DEALLOCATE  cur \n");		
		//定义光标，进行光标循环操作
		//特例：不存在则插入INSERT，与INSERT触发器功能相同
		builder.append("    DECLARE cur  CURSOR \n");
		// The 'I' pass selects with the i. alias and the delta flag true, so its columns line up
		// with deltaTabKeyValues[1] in the FETCH below.
		builder.append("    FOR SELECT ").append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
		.append(" FROM inserted i WHERE NOT EXISTS(SELECT 1 FROM deleted d WHERE (").append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ",triggerItem)).append(")) \n");
		builder.append("    FOR READ ONLY \n");
		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("        BEGIN \n");
		//生成seq表中数据SEQ
		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
		.append(genSeqTableColNames(false,false)).append(")\n");
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
		.append(",'").append(tableName).append("','").append("I")
		.append("','").append("N").append("'); \n");
		//获取刚插入的记录UUID
		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
		
		//对lob类型特殊处理
		//针对lob类型，在delta表中插入一条记录时，lob类型记录置''
		//在业务表中读取lob字段，写入消息通道
		StringBuilder sbPK2Input = new StringBuilder();
		StringBuilder sbPK3Input = new StringBuilder();
		// The key parameter builders are filled in this pass and reused as they stand by the 'U'
		// pass. Moving or removing this block would leave them empty for the 'U' pass.
		if(isSpec){			
			builder.append("            SET @LS_case = ' WHERE ' ").append("\n");
	    	for(String col:mPKs.keySet()){
	    		builder.append("            IF (@LT_").append(col).append(" IS NULL) SET @LS_case = @LS_case + ' ")
	    		.append(col).append(" IS NULL and ' \n");
	    		builder.append("            ELSE SET @LS_case = @LS_case + ' ").append(col).append(" = @LT_")
	    		.append(col).append("  and ' \n");
	    	}
			builder.append("            SET @LS_case = @LS_case + ' 1=1' ").append("\n");
			builder.append("            SET @LS_sql = 'SELECT @LN_count = COUNT(*) FROM ");
			if(addSchemaName)
				builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");
			builder.append("            EXEC sp_executesql @LS_sql ,N'@LN_count int OUTPUT,");
			//拼接主键类型
			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
				ColumnType type = entry.getValue();
				String typeName = type.getTypeName();
				sbPK2Input.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
				if(needLength(typeName)){
					int prec = type.getLength();
					String len = (prec == -1)?"MAX":String.valueOf(prec);
					sbPK2Input.append("(").append(len);
					if(this.needScale(typeName)){
						sbPK2Input.append(",").append(type.getScale());
					}
					sbPK2Input.append(")");
				}
				sbPK2Input.append(",");
			}
			sbPK2Input.deleteCharAt(sbPK2Input.length()-1);
			
			builder.append(sbPK2Input);
			builder.append("', @LN_count OUTPUT,");
	    	//将主键的值依次赋给对应的参数值
	    	for(String col:mPKs.keySet()){
	    		sbPK3Input.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
	    	}
	    	sbPK3Input.deleteCharAt(sbPK3Input.length()-1);
	    	builder.append(sbPK3Input).append("\n");
			
	        builder.append("            IF(@LN_count = 1) \n");
	        builder.append("            BEGIN \n");
	        //计算各个lob字段长度
	        builder.append("                SET @LS_sql = 'SELECT ");
	        for(String col:lobColumns.keySet()){
	        	builder.append(" @LN_len_").append(col).append(" = DATALENGTH(").append(col).append("),");
	        }
	        builder.deleteCharAt(builder.length()-1);
	        builder.append(" FROM ");
	    	if(addSchemaName)
	    		builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");	        
			
			builder.append("                EXEC sp_executesql @LS_sql ,N'");
			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" int").append(" OUTPUT").append(",");
			}
			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
				ColumnType type = entry.getValue();
				String typeName = type.getTypeName();
				builder.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
				if(needLength(typeName)){
					int prec = type.getLength();
					String len = (prec == -1)?"MAX":String.valueOf(prec);
					builder.append("(").append(len);
					if(this.needScale(typeName)){
						builder.append(",").append(type.getScale());
					}
					builder.append(")");
				}
				builder.append(",");
			}
			builder.deleteCharAt(builder.length()-1).append(" ' ,");

			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" OUTPUT").append(",");
			}
	    	for(String col:mPKs.keySet()){
	    		builder.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
	    	}
	    	builder.deleteCharAt(builder.length()-1).append(" \n");
	    	for(String col:lobColumns.keySet()){
	    		builder.append("                IF(@LN_len_").append(col).append(" IS NULL )")
	    		.append("SET @LT_").append(col).append(" = NULL \n");
	    		builder.append("                ELSE SET @LT_").append(col).append(" = '' \n");
	    	}	    		
	        builder.append("            END \n");
		}
			    
		//将记录插入delta表
		//在插入记录时，lob字段值置''
	    StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");
		// sbLobKeyValues is built once above and reused in the 'U' delta insert.
		builder.append("            INSERT INTO ");
		builder.append(seqTableSchema).append(".");
		builder.append(deltaTableName).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		.append(",").append(newBackupKeyValues);
		if(isSpec && sbLobKeyValues[0].length() != 0)
			builder.append(",").append(sbLobKeyValues[0]);
		builder.append(") \n");
		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
		.append("I").append("','").append("N")
		.append("',").append(backupKeyValues[1]);
		if(isSpec && sbLobKeyValues[1].length() != 0)
			builder.append(",").append(sbLobKeyValues[1]);
		builder.append(") \n");
		
		// Locates the new delta row through the sequence id just inserted, then copies each lob
		// from the table in chunks, the same way as the insert trigger.
		if(isSpec){
			builder.append("            SELECT ");
			for(String col:lobColumns.keySet()){
				builder.append("@LP_").append(col).append(" = ").append("TEXTPTR(").append(col).append("),");
			}
			builder.deleteCharAt(builder.length()-1);
			builder.append(" FROM ");
			builder.append(seqTableSchema).append(".");
			builder.append(deltaTableName).append("\n");
			builder.append("            WHERE FENSALOR_ESB_FID = ").append("@L_UUID \n");
			
	        // Chunk sizes and buffers follow getLSName, getLSType and getLSLen for each column's
	        // type.
	        for(String col:lobColumns.keySet()){
	        	String typeName = lobColumns.get(col).getTypeName(); 
				String lsName = getLSName(typeName);
				String lsType = getLSType(typeName);
				int lsLen = getLSLen(typeName);
	        	builder.append("            SET @LN_pos = 0 \n");

	        	builder.append("            WHILE (@LN_pos < @LN_len_").append(col).append(") \n");
	        	builder.append("            BEGIN \n");
	        	builder.append("                SET @LS_sql = 'SELECT ").append(lsName)
	        	.append(" = SUBSTRING(").append(col).append(",@LN_pos,").append(lsLen).append(") FROM ");
		    	if(addSchemaName)
		    		builder.append(schemaName ).append(".");
				builder.append(tableName)
				.append("' + @LS_case \n");

				builder.append("                EXEC sp_executesql @LS_sql ,N'")
				.append(lsName).append(" ").append(lsType).append(" OUTPUT ,@LN_pos int ,");
				builder.append(sbPK2Input).append(" ' ,")
				.append(lsName).append(" OUTPUT ,@LN_pos = @LN_pos,").append(sbPK3Input).append("\n");
		        
	        	//将lob字段读取到变量中的信息，写入delta表
				builder.append("                UPDATETEXT ");
				builder.append(seqTableSchema).append(".");
				builder.append(deltaTableName).append(".").append(col)
				.append(" @LP_").append(col).append(" NULL NULL ").append(lsName).append("\n");	        	
	        	
	        	builder.append("                SET @LN_pos = @LN_pos + ").append(lsLen).append("\n");
	        	builder.append("            END \n");
	        }		
		}
		//end while
		builder.append("        END \n");
		// The 'I' cursor is fetched with the delta variable list, matching the SELECT built with
		// the delta flag true.
		builder.append("        FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("    CLOSE  cur \n");
		builder.append("    DEALLOCATE  cur \n");
		//定义光标，进行光标循环操作
		//主键在两表中都存在则插入UPDATE
		builder.append("    DECLARE cur  CURSOR \n");
		// The 'U' pass takes new rows whose key also appears in deleted. When compare is on, the
		// change clause is added inside the same subquery WHERE, so rows with no detected change
		// are skipped.
		builder.append("    FOR SELECT ").append(TriggerItemInfoHelper.genColumnsString(triggerItem, "i.", lobColumns.keySet(), true))
		.append(" FROM inserted i WHERE EXISTS(SELECT 1 FROM deleted d WHERE (").append(TriggerItemInfoHelper.genPKColumnsCompareString(mPKs.keySet(), "i.", "d.", " = ", " AND ",triggerItem));
		// getColumnsCompare returns an empty string when nothing is comparable, and then every
		// matched row is logged.
		if(triggerItem.isCompare())
			builder.append(getColumnsCompare(triggerItem));
		// Closes both the WHERE parenthesis and the EXISTS parenthesis opened above.
		builder.append("))\n");
		builder.append("    FOR READ ONLY \n");
		builder.append("    OPEN cur \n");
		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
		builder.append("    BEGIN \n");
		builder.append("        BEGIN \n");
		//生成seq表中数据SEQ
		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
		builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(")
		.append(genSeqTableColNames(false,false)).append(")\n");
		// Operation 'U' marks the sequence row as an update. The delta VALUES below use the same
		// letter.
		builder.append("              VALUES (").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem))
		.append(",'").append(tableName).append("','").append("U")
		.append("','").append("N").append("'); \n");
		//获取刚插入的记录UUID
		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
		
		//对lob类型特殊处理，复用上面拼接的主键参数
		if(isSpec){			
			// The WHERE text is rebuilt for this row's keys. The count call then reuses sbPK2Input
			// and sbPK3Input from the 'I' pass instead of building them again.
			builder.append("            SET @LS_case = ' WHERE ' ").append("\n");
	    	for(String col:mPKs.keySet()){
	    		builder.append("            IF (@LT_").append(col).append(" IS NULL) SET @LS_case = @LS_case + ' ")
	    		.append(col).append(" IS NULL and ' \n");
	    		builder.append("            ELSE SET @LS_case = @LS_case + ' ").append(col).append(" = @LT_")
	    		.append(col).append("  and ' \n");
	    	}
			builder.append("            SET @LS_case = @LS_case + ' 1=1' ").append("\n");
			builder.append("            SET @LS_sql = 'SELECT @LN_count = COUNT(*) FROM ");
			if(addSchemaName)
				builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");
			builder.append("            EXEC sp_executesql @LS_sql ,N'@LN_count int OUTPUT,");
			// Reuses the typed parameter list built in the 'I' pass. It has the same content,
			// because mPKs has not changed.
			builder.append(sbPK2Input);
			builder.append("', @LN_count OUTPUT,");
	    	builder.append(sbPK3Input).append("\n");
			
	        builder.append("            IF(@LN_count = 1) \n");
	        builder.append("            BEGIN \n");
	        //计算各个lob字段长度
	        builder.append("                SET @LS_sql = 'SELECT ");
	        // The lengths are recomputed for the updated row, so the chunk loop copies the table's
	        // current lob values.
	        for(String col:lobColumns.keySet()){
	        	builder.append(" @LN_len_").append(col).append(" = DATALENGTH(").append(col).append("),");
	        }
	        builder.deleteCharAt(builder.length()-1);
	        builder.append(" FROM ");
	    	if(addSchemaName)
	    		builder.append(schemaName ).append(".");
			builder.append(tableName)
			.append(" ' + @LS_case \n");	        
			
			builder.append("                EXEC sp_executesql @LS_sql ,N'");
			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" int").append(" OUTPUT").append(",");
			}
			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
				ColumnType type = entry.getValue();
				String typeName = type.getTypeName();
				builder.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
				if(needLength(typeName)){
					int prec = type.getLength();
					String len = (prec == -1)?"MAX":String.valueOf(prec);
					builder.append("(").append(len);
					if(this.needScale(typeName)){
						builder.append(",").append(type.getScale());
					}
					builder.append(")");
				}
				builder.append(",");
			}
			builder.deleteCharAt(builder.length()-1).append(" ' ,");

			for(String col:lobColumns.keySet()){
				builder.append("@LN_len_").append(col).append(" OUTPUT").append(",");
			}
	    	for(String col:mPKs.keySet()){
	    		builder.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
	    	}
	    	builder.deleteCharAt(builder.length()-1).append(" \n");
	    	// Sets the NULL or '' placeholder per lob column for the 'U' delta row, as in the 'I'
	    	// pass.
	    	for(String col:lobColumns.keySet()){
	    		builder.append("                IF(@LN_len_").append(col).append(" IS NULL )")
	    		.append("SET @LT_").append(col).append(" = NULL \n");
	    		builder.append("                ELSE SET @LT_").append(col).append(" = '' \n");
	    	}	    		
	        builder.append("            END \n");
		}
		
		//将记录插入delta表
		builder.append("            INSERT INTO ");
		builder.append(seqTableSchema).append(".");
		builder.append(deltaTableName).append("(").append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		.append(",").append(newBackupKeyValues);
		if(isSpec && sbLobKeyValues[0].length() != 0)
			builder.append(",").append(sbLobKeyValues[0]);
		builder.append(") \n");
		// The 'U' delta row holds the new row's values, because this cursor reads from inserted.
		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
		.append("U").append("','").append("N")
		.append("',").append(backupKeyValues[1]);
		if(isSpec && sbLobKeyValues[1].length() != 0)
			builder.append(",").append(sbLobKeyValues[1]);
		builder.append(") \n");
		
		// Copies the updated lob values into the new 'U' delta row, located by its sequence id.
		if(isSpec){
			builder.append("            SELECT ");
			for(String col:lobColumns.keySet()){
				builder.append("@LP_").append(col).append(" = ").append("TEXTPTR(").append(col).append("),");
			}
			builder.deleteCharAt(builder.length()-1);
			builder.append(" FROM ");
			builder.append(seqTableSchema).append(".");
			builder.append(deltaTableName).append("\n");
			builder.append("            WHERE FENSALOR_ESB_FID = ").append("@L_UUID \n");
			
	        // This chunk loop is the same as the one in the 'I' pass, with the same buffers and
	        // step sizes.
	        for(String col:lobColumns.keySet()){
	        	String typeName = lobColumns.get(col).getTypeName(); 
				String lsName = getLSName(typeName);
				String lsType = getLSType(typeName);
				int lsLen = getLSLen(typeName);
	        	builder.append("            SET @LN_pos = 0 \n");

	        	builder.append("            WHILE (@LN_pos < @LN_len_").append(col).append(") \n");
	        	builder.append("            BEGIN \n");
	        	builder.append("                SET @LS_sql = 'SELECT ").append(lsName)
	        	.append(" = SUBSTRING(").append(col).append(",@LN_pos,").append(lsLen).append(") FROM ");
		    	if(addSchemaName)
		    		builder.append(schemaName ).append(".");
				builder.append(tableName)
				.append("' + @LS_case \n");

				builder.append("                EXEC sp_executesql @LS_sql ,N'")
				.append(lsName).append(" ").append(lsType).append(" OUTPUT ,@LN_pos int ,");
				builder.append(sbPK2Input).append(" ' ,")
				.append(lsName).append(" OUTPUT ,@LN_pos = @LN_pos,").append(sbPK3Input).append("\n");
		        
	        	//将lob字段读取到变量中的信息，写入delta表
				builder.append("                UPDATETEXT ");
				builder.append(seqTableSchema).append(".");
				builder.append(deltaTableName).append(".").append(col)
				.append(" @LP_").append(col).append(" NULL NULL ").append(lsName).append("\n");	        	
	        	
	        	builder.append("                SET @LN_pos = @LN_pos + ").append(lsLen).append("\n");
	        	builder.append("            END \n");
	        }		
		}
		//end while
		builder.append("        END \n");
		// The last FETCH uses the delta variable list, the same as the first FETCH of this cursor.
		builder.append("        FETCH  NEXT  FROM  cur INTO ").append(deltaTabKeyValues[1]).append(" \n");
		builder.append("    END \n");
		builder.append("    CLOSE  cur \n");
		builder.append("    DEALLOCATE  cur \n");
		// The backup fragment is added before the closing END, so it runs inside the IF UPDATE
		// body and can use the variables declared there.
		if(Boolean.valueOf(triggerItem.getBackupRecords())){
			builder.append(getBackupSourceString(seqTableSchema, triggerItem));
		}

		// The END closes the BEGIN that follows the IF UPDATE condition.
		builder.append("END;\n");

		return builder.toString();
	}

	private String getBackupSourceString(String seqTableSchema, TriggerItemInfo triggerItem) {
		//内部变量定义
		Map<String, ColumnType> mPKs = getPrimaryKeysExSpecTypes(_SPECTYPES, triggerItem);
		Map<String, ColumnType> clobColumns = getSpecBackupColumns(_CLOB_TYPES, triggerItem);
		Map<String, ColumnType> blobColumns = getSpecBackupColumns(_BLOB_TYPES, triggerItem);
		Map<String, ColumnType> nclobColumns = getSpecBackupColumns(_NCLOB_TYPES, triggerItem);
		
		Map<String, ColumnType> lobColumns = new HashMap<String, ColumnType>();
		lobColumns.putAll(clobColumns);
		lobColumns.putAll(blobColumns);
		lobColumns.putAll(nclobColumns);
		
		// isSpec is computed the same way as in the caller. The caller has already thrown when lob
		// columns exist without a key, so here both agree on whether the lob variables exist.
		boolean isSpec = false;
		if(lobColumns.size()>0){
			isSpec = true;
			//不存在主键的话，不处理lob
			if(mPKs.size() == 0)
				isSpec = false;
		}
		
		// The table name is used unquoted in this fragment's dynamic SQL, while the caller quotes
		// it with SQLKeywordUtil.
		String tableName = triggerItem.getTableName();
		String schemaName = triggerItem.getSchemaName();
		boolean addSchemaName = false;
		if(!StringUtil.isNullOrEmpty(schemaName))
			addSchemaName = true;
		// the backup table lies in the sequence schema, as the delete trigger writes it
		String backupTableName = seqTableSchema + "." + SQLKeywordUtil.getKeyword(DBType.MSSQL, TriggerNamingHelper.getBackupTableName(triggerItem));
		
		// Only the cursor block is built here. The caller supplies the trigger header, the
		// declarations and the closing END.
		StringBuilder builder = new StringBuilder();
		//触发器内部临时变量
		StringBuilder[] backupKeyValues =TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem, "@LT_", lobColumns.keySet(), false);
        StringBuilder newBackupKeyValues = new StringBuilder();
        for (String colName : backupKeyValues[0].toString().split(",")) {
            colName = SQLKeywordUtil.getKeyword(triggerItem.getContainer().getDataSourceInfo().getDbType(), colName);
            newBackupKeyValues.append(colName + ",");
        }
        
        if (newBackupKeyValues.length() != 0) {
            newBackupKeyValues.deleteCharAt(newBackupKeyValues.length() - 1);
        }
        
      //定义光标，进行光标循环操作
  		builder.append("    DECLARE cur  CURSOR \n");
  		// Walks the old row images in deleted, one backup row per row.
  		builder.append("    FOR SELECT ").append(newBackupKeyValues).append(" FROM deleted \n");
  		builder.append("    FOR READ ONLY \n");
  		builder.append("    OPEN cur \n");
  		builder.append("    FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
  		builder.append("    WHILE  @@FETCH_STATUS  =  0 \n");
  		builder.append("    BEGIN \n");
  		builder.append("        BEGIN \n");
  		// No sequence row is inserted in this block, so @L_UUID gets whatever @@IDENTITY holds
  		// from the last identity-producing insert that ran before it in the session.
  		builder.append("            SELECT @L_CREATEDTIME = CONVERT(TIMESTAMP, GETDATE()) \n");
  		//获取最近插入的记录UUID
  		builder.append("            SELECT @L_UUID = @@IDENTITY; \n");
  		
  		//对lob类型特殊处理
  		//针对lob类型，在backupSource表中插入一条记录时，lob类型记录置''
  		//在业务表中读取lob字段，写入backupSource表
  		StringBuilder sbPK2Input = new StringBuilder();
  		StringBuilder sbPK3Input = new StringBuilder();
  		// The key lookup is the same as in the other passes. It fills local sbPK2Input and
  		// sbPK3Input, separate from the caller's builders.
  		if(isSpec){			
  			builder.append("            SET @LS_case = ' WHERE ' ").append("\n");
  	    	for(String col:mPKs.keySet()){
  	    		builder.append("            IF (@LT_").append(col).append(" IS NULL) SET @LS_case = @LS_case + ' ")
  	    		.append(col).append(" IS NULL and ' \n");
  	    		builder.append("            ELSE SET @LS_case = @LS_case + ' ").append(col).append(" = @LT_")
  	    		.append(col).append("  and ' \n");
  	    	}
  			builder.append("            SET @LS_case = @LS_case + ' 1=1' ").append("\n");
  			builder.append("            SET @LS_sql = 'SELECT @LN_count = COUNT(*) FROM ");
  			if(addSchemaName)
  				builder.append(schemaName ).append(".");
  			builder.append(tableName)
  			.append(" ' + @LS_case \n");
  			builder.append("            EXEC sp_executesql @LS_sql ,N'@LN_count int OUTPUT,");
  			//拼接主键类型
  			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
  				ColumnType type = entry.getValue();
  				String typeName = type.getTypeName();
  				sbPK2Input.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
  				if(needLength(typeName)){
  					int prec = type.getLength();
  					String len = (prec == -1)?"MAX":String.valueOf(prec);
  					sbPK2Input.append("(").append(len);
  					if(this.needScale(typeName)){
  						sbPK2Input.append(",").append(type.getScale());
  					}
  					sbPK2Input.append(")");
  				}
  				sbPK2Input.append(",");
  			}
  			sbPK2Input.deleteCharAt(sbPK2Input.length()-1);
  			
  			builder.append(sbPK2Input);
  			builder.append("', @LN_count OUTPUT,");
  	    	//将主键的值依次赋给对应的参数值
  	    	for(String col:mPKs.keySet()){
  	    		sbPK3Input.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
  	    	}
  	    	sbPK3Input.deleteCharAt(sbPK3Input.length()-1);
  	    	builder.append(sbPK3Input).append("\n");
  			
  	        builder.append("            IF(@LN_count = 1) \n");
  	        builder.append("            BEGIN \n");
  	        //计算各个lob字段长度
  	        builder.append("                SET @LS_sql = 'SELECT ");
  	        for(String col:lobColumns.keySet()){
  	        	builder.append(" @LN_len_").append(col).append(" = DATALENGTH(").append(col).append("),");
  	        }
  	        builder.deleteCharAt(builder.length()-1);
  	        builder.append(" FROM ");
  	    	if(addSchemaName)
  	    		builder.append(schemaName ).append(".");
  			builder.append(tableName)
  			.append(" ' + @LS_case \n");	        
  			
  			builder.append("                EXEC sp_executesql @LS_sql ,N'");
  			for(String col:lobColumns.keySet()){
  				builder.append("@LN_len_").append(col).append(" int").append(" OUTPUT").append(",");
  			}
  			for(Entry<String, ColumnType> entry : mPKs.entrySet()){
  				ColumnType type = entry.getValue();
  				String typeName = type.getTypeName();
  				builder.append("@LT_").append(entry.getKey()).append(" ").append(typeName);
  				if(needLength(typeName)){
  					int prec = type.getLength();
  					String len = (prec == -1)?"MAX":String.valueOf(prec);
  					builder.append("(").append(len);
  					if(this.needScale(typeName)){
  						builder.append(",").append(type.getScale());
  					}
  					builder.append(")");
  				}
  				builder.append(",");
  			}
  			builder.deleteCharAt(builder.length()-1).append(" ' ,");
  			for(String col:lobColumns.keySet()){
  				builder.append("@LN_len_").append(col).append(" OUTPUT").append(",");
  			}
  	    	for(String col:mPKs.keySet()){
  	    		builder.append("@LT_").append(col).append(" = @LT_").append(col).append(",");
  	    	}
  	    	builder.deleteCharAt(builder.length()-1).append(" \n");
  	    	for(String col:lobColumns.keySet()){
  	    		builder.append("                IF(@LN_len_").append(col).append(" IS NULL )")
  	    		.append("SET @LT_").append(col).append(" = NULL \n");
  	    		builder.append("                ELSE SET @LT_").append(col).append(" = '' \n");
  	    	}	    		
  	        builder.append("            END \n");
  		}

  		//将记录插入backupSource表
  		//在插入记录时，lob字段值置''
  	    StringBuilder[] sbLobKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(lobColumns.keySet(), "@LT_");
  		// Writes into the backup table in the sequence schema, using the same leading columns as
  		// the delta table.
  		builder.append("            INSERT INTO ");
  		builder.append(backupTableName).append("(")
  		.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
  		.append(",").append(newBackupKeyValues);
  		if(isSpec && sbLobKeyValues[0].length() != 0)
  			builder.append(",").append(sbLobKeyValues[0]);
  		builder.append(") \n");
  		// The backup rows are tagged 'U' with flag 'N' and carry the old values from deleted.
  		builder.append("              VALUES (@L_UUID,@L_CREATEDTIME,'")
  		.append("U").append("','").append("N")
  		.append("',").append(backupKeyValues[1]);
  		if(isSpec && sbLobKeyValues[1].length() != 0)
  			builder.append(",").append(sbLobKeyValues[1]);
  		builder.append(") \n");
  		
  		// Lob pointers come from the backup row just written, found by the id taken from
  		// @@IDENTITY above.
  		if(isSpec){
  			builder.append("            SELECT ");
  			for(String col:lobColumns.keySet()){
  				builder.append("@LP_").append(col).append(" = ").append("TEXTPTR(").append(col).append("),");
  			}
  			builder.deleteCharAt(builder.length()-1);
  			// backupTableName already carries the sequence-schema prefix, so no extra schema is
  			// added here.
  			builder.append(" FROM ").append(backupTableName).append("\n");
  			builder.append("        WHERE FENSALOR_ESB_FID = ").append("@L_UUID \n");
  			
  	        // The chunk copy reads from the business table by key, found through @LS_case.
  	        for(String col:lobColumns.keySet()){
  	        	String typeName = lobColumns.get(col).getTypeName(); 
  				String lsName = getLSName(typeName);
  				String lsType = getLSType(typeName);
  				int lsLen = getLSLen(typeName);
  	        	builder.append("            SET @LN_pos = 0 \n");

  	        	builder.append("            WHILE (@LN_pos < @LN_len_").append(col).append(") \n");
  	        	builder.append("            BEGIN \n");
  	        	builder.append("                SET @LS_sql = 'SELECT ").append(lsName)
  	        	.append(" = SUBSTRING(").append(col).append(",@LN_pos,").append(lsLen).append(") FROM ");
  		    	if(addSchemaName)
  		    		builder.append(schemaName ).append(".");
  				builder.append(tableName)
  				.append("' + @LS_case \n");

  				builder.append("                EXEC sp_executesql @LS_sql ,N'")
  				.append(lsName).append(" ").append(lsType).append(" OUTPUT ,@LN_pos int ,");
  				builder.append(sbPK2Input).append(" ' ,")
  				.append(lsName).append(" OUTPUT ,@LN_pos = @LN_pos,").append(sbPK3Input).append("\n");
  		        
  	        	//将lob字段读取到变量中的信息，写入backupSource表
  				builder.append("                UPDATETEXT ");
  				// UPDATETEXT targets the backup table's column, so each chunk is appended to the
  				// backup row, not to a delta row.
  				builder.append(backupTableName).append(".").append(col)
  				.append(" @LP_").append(col).append(" NULL NULL ").append(lsName).append("\n");	        	
  	        	
  	        	builder.append("                SET @LN_pos = @LN_pos + ").append(lsLen).append("\n");
  	        	builder.append("            END \n");
  	        }		
  		}
  		//end while
  		builder.append("        END \n");

  	   // The last FETCH uses the same backup variable list as the first one, keeping the loop's
  	   // variables in step with the cursor.
  	   builder.append("        FETCH  NEXT  FROM  cur INTO ").append(backupKeyValues[1]).append(" \n");
       builder.append("    END \n");
  	   builder.append("    CLOSE  cur \n");
  	   builder.append("    DEALLOCATE  cur \n");
        
		// Returns a fragment without END, so the caller must close the trigger body.
		return builder.toString();
	}	
}
