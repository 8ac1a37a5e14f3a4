/*
 * Generates, as plain strings, the PL/SQL that creates Oracle row-level AFTER triggers for insert,
 * delete and update on one monitored table. Each generator picks the CLOB/NCLOB and BLOB columns
 * from the backup columns, declares temporary LOB locals for them, and copies the row's LOB
 * contents into those locals chunk by chunk. It then draws a number from SEQ_FENSALOR_ESB_FID and
 * inserts one row into the sequence table and one into the delta table, plus a backup row when
 * backups are on. For update, compare mode wraps the body in a change test. That test is built by
 * calling declareForBfiles, getNameForBFILEs and getColumnsCompare in that order, so the BFILE
 * variables are declared, then filled, then compared. No field holds mutable state, and each call
 * builds a fresh StringBuilder from the TriggerItemInfo it is given.
 */
package com.fensalor.esb.config.trigger.oracle;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.TriggerNamingHelper;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.AbstractTriggerGenerator;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.helper.TriggerItemInfoHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Builds Oracle CREATE OR REPLACE TRIGGER scripts for insert, delete and update. Each trigger
 * takes a number from SEQ_FENSALOR_ESB_FID, writes one row to the sequence table and one to the
 * delta table, and for delete or update can also write the old row to the backup table.
 */
public class OracleTriggerGenerator extends AbstractTriggerGenerator implements ITriggerGenerator {

    /**
     * Tells getColumnsCompare which not-equal test to write for a column; UNCOMPARE columns are
     * skipped, so a change to them alone never passes the compare guard.
     */
    enum CompareTypes{
		NUMBER,   //数字类型
		TEXT,     //文本类型
		TIME,     //时间类型
		INTERVALDAY, //Day区间
		INTERVALYEAR, //Year区间
		CLOB,     //大文本类型
		BLOB,     //大字段类型
		BFILE,    //文件，数据库里只存储文件路径
		UNCOMPARE, //不支持比较的类型
	}
	
    private final static String _CLOB_TYPE="CLOB";
	private final static String _BLOB_TYPE="BLOB";
	private final static String _NCLOB_TYPE="NCLOB";
	/**
	 * CLOB and NCLOB share one copy path with a VARCHAR2 buffer and character-sized reads, while
	 * BLOB gets a RAW buffer; the arrays decide which path a column takes.
	 */
	private final static String[] _CLOB_TYPES = {_CLOB_TYPE,_NCLOB_TYPE};
	private final static String[] _BLOB_TYPES = {_BLOB_TYPE};
	/**
	 * Used only to leave LOB primary-key columns out of the update trigger's key-equality test.
	 */
	private final static String[] _LOB_TYPES = {_CLOB_TYPE,_NCLOB_TYPE,_BLOB_TYPE};

	/**
	 * The type name is upper-cased and matched exactly against each entry, so "nclob" matches
	 * NCLOB but not CLOB; a null ColumnType for colName would throw NullPointerException here.
	 */
	private boolean isSpecificType(String[] desTypes,TriggerItemInfo triggerItem,String colName){
		TriggerItemInfo.ColumnType cType = triggerItem.getColumnType(colName);
		String t = cType.getTypeName().toUpperCase();
		for(String desType : desTypes){
			if(desType.equals(t)) return true;
		}
		return false;
	}

	/**
	 * 获取某个类型(_CLOB_TYPE,_BLOB_TYPE,_NCLOB_TYPE)的列
	 */
	private Map<String,TriggerItemInfo.ColumnType> getSpecificColumns(String[] desTypes,TriggerItemInfo triggerItem){
		// Only getBackupColumns is scanned, so a LOB column outside the backup set gets no L__
		// local and no copy loop. HashMap order also sets the order of the generated declarations
		// and copy loops.
		Map<String,TriggerItemInfo.ColumnType> result = new HashMap<String,TriggerItemInfo.ColumnType> ();
		for(String colName : triggerItem.getBackupColumns()){
			if(isSpecificType(desTypes,triggerItem,colName)){
				result.put(colName, triggerItem.getColumnType(colName));
			}
		}
		return result;
	}

	/**
	 * Declares the D__/N__/OD__/ON__ variables of each compared BFILE column. It must stay in step
	 * with getNameForBFILEs, which fills these variables.
	 */
	private String declareForBfiles(TriggerItemInfo triggerItem){
		// Emits four VARCHAR2 locals per BFILE column: D__/N__ for the new row's directory and
		// file name, and OD__/ON__ for the old row's, 10000 long for directories and 260 for
		// names.
		StringBuilder builder = new StringBuilder();
		Set<String> bfiles = getBfileCols(triggerItem);
		for(String col : bfiles){
			builder.append("    D__" + col + " VARCHAR2(10000);\n");
			builder.append("    N__" + col + " VARCHAR2(260);\n");
			builder.append("    OD__" + col + " VARCHAR2(10000);\n");
			builder.append("    ON__" + col + " VARCHAR2(260);\n");
			
		}
		return builder.toString();
	}


	/**
	 * 获取 BFILE 列新旧值的目录和文件名
	 */
	private String getNameForBFILEs(TriggerItemInfo triggerItem){
		// Same columns as declareForBfiles; these assignments refer to the variables declared
		// there. A NULL BFILE leaves its pair NULL, and the compare step maps that to
		// ESB_NULL_STRING.
		StringBuilder builder = new StringBuilder();
		// Recomputes the same BFILE set as declareForBfiles from the same triggerItem, so every
		// name assigned here has a matching declaration.
		Set<String> bfiles = getBfileCols(triggerItem);
		for(String col : bfiles){
			// DBMS_LOB.FILEGETNAME splits a BFILE locator into directory alias and file name; the
			// IS NOT NULL guard skips the call for a NULL locator.
			builder.append("    IF (:new." + col + " IS NOT NULL) THEN\n");
			builder.append("        DBMS_LOB.FILEGETNAME(:new." + col + ",D__"+col+",N__"+col+");\n");
			builder.append("    END IF;\n");
			builder.append("    IF (:old." + col + " IS NOT NULL) THEN\n");
			builder.append("        DBMS_LOB.FILEGETNAME(:old." + col + ",OD__"+col+",ON__"+col+");\n");
			builder.append("    END IF;\n");
		}
		return builder.toString();
	}

	/**
	 * The BFILE columns among those getColumnsCompare compares.
	 */
	private Set<String> getBfileCols(TriggerItemInfo triggerItem){
		Set<String> bfiles = new HashSet<String>();
		// A null map means the item has no columns at all, so no BFILE variables are declared,
		// filled or compared.
		Map<String,CompareTypes> colCompareTypes = getColCompareTypes(triggerItem);
		if(colCompareTypes == null){
			return bfiles;
		}
		for(String col : colCompareTypes.keySet()){
			TriggerItemInfo.ColumnType  cType = triggerItem.getColumnType(col);
			// Checks the raw type name instead of CompareTypes.BFILE; the result is the same,
			// since only an exact "BFILE" name is mapped to BFILE.
			if(cType.getTypeName().toUpperCase().equals("BFILE")){
				bfiles.add(col);
			}
		}
		return bfiles;
	}

	/**
	 * Classifies the columns the update guard should compare, preferring the monitored update
	 * columns and falling back to all columns; it returns null only when both sets are null or
	 * empty.
	 */
	private Map<String,CompareTypes> getColCompareTypes(TriggerItemInfo triggerItem){
		Set<String> cols = triggerItem.getAllMonitorUpdatedColumns();
		if(cols==null || cols.size()==0){
			cols = triggerItem.getAllColumns();
			if(cols==null || cols.size()==0){
			    return null;
			}
		}
		Map<String,CompareTypes> colCompareTypes = new HashMap<String,CompareTypes>();
		for(String col : cols){
			TriggerItemInfo.ColumnType  cType = triggerItem.getColumnType(col);
			String type = cType.getTypeName().toUpperCase();
			// Number types need an exact name, while text, time and interval types use substring
			// tests, so "TIMESTAMP(6)" becomes TIME and any name containing "CHAR" becomes TEXT.
			if(type.equals("INTEGER") || type.equals("BINARY_DOUBLE") || type.equals("BINARY_FLOAT") 
				|| type.equals("NUMBER") || type.equals("FLOAT")){
				colCompareTypes.put(col,CompareTypes.NUMBER);
			}else if(type.equals("NVARCHAR2") || type.contains("VARCHAR") || type.contains("NCHAR") || type.contains("CHAR") ){
				colCompareTypes.put(col,CompareTypes.TEXT);
			}else if(type.equals("DATE") || type.contains("TIMESTAMP")){
				colCompareTypes.put(col,CompareTypes.TIME);
			}else if(type.contains("INTERVAL YEAR")){
			   	colCompareTypes.put(col,CompareTypes.INTERVALYEAR);
			}else if(type.contains("INTERVAL DAY")){
			    colCompareTypes.put(col,CompareTypes.INTERVALDAY);
			}else if(type.equals("CLOB") || type.equals("NCLOB") || type.equals("RAW")){
				colCompareTypes.put(col,CompareTypes.CLOB);
			}else if(type.equals("BLOB")){
				colCompareTypes.put(col,CompareTypes.BLOB);
			}else if(type.equals("BFILE")){
				colCompareTypes.put(col,CompareTypes.BFILE);
			}else{
				// Any other type, such as LONG, is not compared at all.
				colCompareTypes.put(col,CompareTypes.UNCOMPARE);
			}
		}
		return colCompareTypes;
	}

	/**
	 * Builds the opening "IF ( test or test ... ) THEN" of the compare guard and leaves it open;
	 * the caller must append the matching END IF. It returns "" when no column is comparable.
	 */
	private String getColumnsCompare(TriggerItemInfo triggerItem){
		Map<String,CompareTypes> colCompareTypes = getColCompareTypes(triggerItem);
		if(colCompareTypes==null || colCompareTypes.size()==0){
			return "";
		}

		StringBuilder sb = new StringBuilder("");
		
		boolean isFirst=true;
		for(Map.Entry<String,CompareTypes> entry : colCompareTypes.entrySet()){
			// UNCOMPARE entries are skipped before the IF is opened, so if every column is
			// UNCOMPARE the builder stays empty.
			if(entry.getValue() == CompareTypes.UNCOMPARE){
				continue;
			}
			if(isFirst){
				// The IF is opened lazily at the first comparable column, and every later test is
				// joined with " or ", so a single changed column fires the guard.
				sb.append("    IF (\n");
				isFirst=false;
			}
			else{
				sb.append(" or\n");
			}
			String colName = entry.getKey();
			switch(entry.getValue()){
				case NUMBER: 
					// nvl with a sentinel makes NULL against a value come out unequal, because a
					// plain != with NULL yields NULL, not TRUE. Example: old NULL, new 5 gives
					// ESB_NULL_NUMBER!=5, which is TRUE, while both NULL gives sentinel!=sentinel,
					// which is FALSE. The ESB_NULL_* names are declared only in compare mode, the
					// only mode that calls this method.
					sb.append("        nvl(:old." + colName +",ESB_NULL_NUMBER)!=nvl(:new." + colName + ",ESB_NULL_NUMBER)");
					break;
				case TEXT:
					sb.append("        nvl(:old." + colName + ",ESB_NULL_STRING)!=nvl(:new." + colName + ",ESB_NULL_STRING)");
					break;
				case TIME:
					sb.append("        nvl(:old." + colName + ",ESB_NULL_TIME)!=nvl(:new." + colName + ",ESB_NULL_TIME)");
					break;
				case INTERVALYEAR:
					// Intervals have no declared sentinel; a literal zero interval stands in for
					// NULL.
					sb.append("        nvl(:old." + colName + ",INTERVAL '0' YEAR)!=nvl(:new." + colName + ",INTERVAL '0' YEAR)");
					break;
				case INTERVALDAY:
					sb.append("        nvl(:old." + colName + ",INTERVAL '0' DAY)!=nvl(:new." + colName + ",INTERVAL '0' DAY)");
					break;
				case CLOB:
					sb.append("        nvl(:old." + colName + ",ESB_NULL_STRING)!=nvl(:new." + colName + ",ESB_NULL_STRING)");
					break;
				case BLOB:
					// Lengths are compared first, then DBMS_LOB.compare checks content over the
					// new value's length from offset 1 in both LOBs, where a nonzero result means
					// the content differs.
					sb.append("        nvl(DBMS_LOB.getlength(:old." + colName + "),ESB_NULL_NUMBER)!= nvl(DBMS_LOB.getlength(:new." + colName + "),ESB_NULL_NUMBER) or\n");
					sb.append("        DBMS_LOB.compare(:old." + colName + ",:new." + colName + ",DBMS_LOB.getlength(:new." + colName + "),1,1)!=0");
					break;
				case BFILE:
					// BFILE values are compared by the directory and file-name strings that
					// getNameForBFILEs filled, not by file contents.
					sb.append("        nvl(D__" + colName + ",ESB_NULL_STRING)!=nvl(OD__" + colName + ",ESB_NULL_STRING) or\n");
					sb.append("        nvl(N__" + colName + ",ESB_NULL_STRING)!=nvl(ON__" + colName + ",ESB_NULL_STRING)");
					break;
				default:
					break;
			}
		}
		// Text exists only if the IF was opened, so the closing parenthesis and THEN are added
		// only then.
		if(sb.length()>0){
			sb.append("\n    ) THEN \n");
		}
		return sb.toString();
	}

	@Override
	public String genInsertTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
        		
		 //lob类型存储map
		 Map<String,TriggerItemInfo.ColumnType> clobColumns = getSpecificColumns(_CLOB_TYPES,triggerItem);
		 // Both maps come from the backup columns; their merged key set is passed to
		 // genColumnsKeyValueString together with the "L__" prefix of the locals declared below.
		 Map<String,TriggerItemInfo.ColumnType> blobColumns = getSpecificColumns(_BLOB_TYPES,triggerItem);
		 
		 Map<String,TriggerItemInfo.ColumnType> lobColumns = new HashMap<String,TriggerItemInfo.ColumnType> ();
		 lobColumns.putAll(clobColumns);
		 lobColumns.putAll(blobColumns);
		 
		 //获取表名  前缀
		 String tableName = triggerItem.getTableName();
		 // newTableName, the keyword-adjusted form, is used in the ON clause, while the raw
		 // tableName goes into the quoted TABLENAME value of the sequence row.
		 String newTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		 String schemaName = triggerItem.getSchemaName();
		 boolean addSchemaName = false;
		 // The table is qualified with its schema only when one is set, but the trigger and the
		 // target tables are always qualified with seqTableSchema.
		 if(!StringUtil.isNullOrEmpty(schemaName)){
			addSchemaName = true;
		 }
		 
		 StringBuilder builder = new StringBuilder();
		 
		 // Index 0 is used as the extra column list and index 1 as the matching value list of the
		 // delta INSERT, so the two must stay aligned.
		 StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem,":new.",lobColumns.keySet(),"L__");

		 // 1. 创建 insert 触发器
		 //CREATE OR REPLACE TRIGGER FENSALOR_ESB AFTER  insert 
		 builder.append("CREATE OR REPLACE TRIGGER ");
		 builder.append(seqTableSchema).append(".");
		 String triggerName = TriggerNamingHelper.getInsertTriggerName(triggerItem);
		 triggerName = SQLKeywordUtil.getKeyword(DBType.ORACLE, triggerName);
		 builder.append(triggerName).append(" AFTER insert on ");
		 if(addSchemaName){
			builder.append(schemaName).append(".");
		 }
		 // ON <schema>.<table> FOR EACH ROW
		 builder.append(newTableName).append(" FOR EACH ROW \n");
		 builder.append("DECLARE \n");
		 builder.append("    L_UUID ").append("NUMBER").append("; \n");
		 builder.append("    L_CREATEDTIME ").append("TIMESTAMP").append("; \n");
		 //大文本类型 使用。
		 if(lobColumns.size()>0 ){
			 // l___pos and l___len are shared by all LOB copy loops; each loop resets l___pos to 1
			 // before it starts.
			 builder.append("    l___pos INTEGER := 1; \n");
			 builder.append("    l___len INTEGER; \n");
		 }
		 if(clobColumns.size()>0 ){
			 builder.append("    l_c__buffer VARCHAR2(32766); \n");
			 // 8191 is a quarter of the 32766-byte buffer, so a read of up to 8191 characters fits
			 // when a character takes up to four bytes.
			 builder.append("    l_c__amount INTEGER := 8191; \n");
			 // Each L__ local takes the column's own type name, so a CLOB column gets a CLOB local
			 // and an NCLOB column an NCLOB local.
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : clobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 builder.append("    L__").append(entry.getKey()).append(" ")
				 			.append(ct.getTypeName()).append(";")
				 			.append(" \n");
			 } 
		 }
		 if(blobColumns.size()>0 ){
			 // BLOB reads are byte-sized, so the read amount equals the RAW buffer size of 32766.
			 builder.append("    l_b__buffer raw(32766); \n");
			 builder.append("    l_b__amount INTEGER := 32766; \n");
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : blobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 builder.append("    L__").append(entry.getKey()).append(" ")
                        .append(ct.getTypeName()).append(";")
                        .append(" \n");
			 } 
		 }
		 builder.append("BEGIN \n");
		 // DBMS_LOB.read sets the amount to what it actually read, so l___pos moves by the real
		 // chunk size. Example: a 70000-byte BLOB is read at 1, at 32767 and at 65533 with 4468
		 // bytes left, then l___pos becomes 70001 and the loop ends. For a NULL LOB, getlength
		 // returns NULL, so the WHILE test is not TRUE and the loop body never runs.
		 for(String  colName : blobColumns.keySet()){
		 	builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:new.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:new.").append(colName).append(", l_b__amount, l___pos, l_b__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_b__amount, l_b__buffer); \n");
			builder.append("        l___pos := l___pos + l_b__amount; \n");
			builder.append("    END LOOP; \n");
		 }
		 for(String  colName : clobColumns.keySet()){
			builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
			builder.append("    l___pos := 1; \n");
			builder.append("    l___len := DBMS_LOB.getlength(:new.").append(colName).append("); \n");
			builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:new.").append(colName).append(", l_c__amount, l___pos, l_c__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_c__amount, l_c__buffer); \n");
			builder.append("        l___pos := l___pos + l_c__amount; \n");
			builder.append("    END LOOP; \n");
         }
		 //SELECT SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL;
		 //获取序列表 fid。
		 builder.append("    SELECT ");
		 // One nextval is taken per fired row, and the same L_UUID ties the sequence row to the
		 // delta row.
		 builder.append("SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL; \n");

		 // 记录创建时间。
		 builder.append("    L_CREATEDTIME := current_timestamp(); \n");

		 //字段名、字段值
		 builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(true, true)).append(")\n");
		 // OPERTYPE 'I' marks an insert and OPERSTATUS starts as 'N'; the table name is placed
		 // between single quotes exactly as given.
		 builder.append("      VALUES (L_UUID,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
		 			.append("L_CREATEDTIME,'").append("I").append("','").append("N").append("'); \n");
		 // 2. 添加 Delta 表记录
		 // INSERT INTO FENSALOR_ESB.OCG_FID_0001_DELTA (FID, CREATEDTIME, OPERTYPE, OPERSTATUS) VALUES (L_UUID, L_CREATEDTIME, 'I', 'N');
		 builder.append("    INSERT INTO ");
		 builder.append(seqTableSchema).append(".");
		 // The four fixed values FID, time, type and status must line up with
		 // genDeltaTableColNames, and the row's key columns follow after the comma.
		 builder.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
		 			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		 			.append(",").append(deltaTabKeyValues[0]).append(") \n");
		 builder.append("      VALUES (L_UUID,L_CREATEDTIME,'").append("I").append("','")
		 			.append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");

		 // 3. 结束触发器
		 builder.append("END;\n");

		 return builder.toString();
	}
   
	//备份表
	@Override
	public String genDeleteTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		 //lob tab or no lob
		 Map<String,TriggerItemInfo.ColumnType> clobColumns = getSpecificColumns(_CLOB_TYPES,triggerItem);
		 Map<String,TriggerItemInfo.ColumnType> blobColumns = getSpecificColumns(_BLOB_TYPES,triggerItem);

		 Map<String,TriggerItemInfo.ColumnType> lobColumns = new HashMap<String,TriggerItemInfo.ColumnType> ();
		 lobColumns.putAll(clobColumns);
		 lobColumns.putAll(blobColumns);

		 String tableName = triggerItem.getTableName();
		 String newTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		 String schemaName = triggerItem.getSchemaName();
		 boolean addSchemaName = false;
		 if(!StringUtil.isNullOrEmpty(schemaName)){
			addSchemaName = true;
		 }

		 StringBuilder builder = new StringBuilder();

		 // A deleted row has only :old values, so every key value and LOB copy reads from :old.
		 StringBuilder[] deltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem,":old.",lobColumns.keySet(),"L__");

		 // 1. 创建 delete 触发器
		 //CREATE OR REPLACE TRIGGER FENSALOR_ESB AFTER delete
		 builder.append("CREATE OR REPLACE TRIGGER ");
		 builder.append(seqTableSchema).append(".");
		 String triggerName = TriggerNamingHelper.getDeleteTriggerName(triggerItem);
		 triggerName = SQLKeywordUtil.getKeyword(DBType.ORACLE, triggerName);
		 builder.append(triggerName).append(" AFTER delete on ");
		 if(addSchemaName){
			builder.append(schemaName).append(".");
		 }
		 // ON <schema>.<table> FOR EACH ROW
		 builder.append(newTableName).append(" FOR EACH ROW \n");
		 builder.append("DECLARE \n");
		 builder.append("    L_UUID ").append("NUMBER").append("; \n");
		 builder.append("    L_CREATEDTIME ").append("TIMESTAMP").append("; \n");
		 if(lobColumns.size()>0 ){
			 builder.append("    l___pos INTEGER := 1; \n");
			 builder.append("    l___len INTEGER; \n");
		 }
		 if(clobColumns.size()>0 ){
			 builder.append("    l_c__buffer VARCHAR2(32766); \n");
			 builder.append("    l_c__amount INTEGER := 8191; \n");
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : clobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 String typeName = ct.getTypeName();
				 builder.append("    L__").append(entry.getKey()).append(" ")
                            .append(typeName).append(";")
                            .append(" \n");

			 }
		 }
		 if(blobColumns.size()>0 ){
			 builder.append("    l_b__buffer raw(32766); \n");
			 builder.append("    l_b__amount INTEGER := 32766; \n");
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : blobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 String typeName = ct.getTypeName();
				 builder.append("    L__").append(entry.getKey()).append(" ")
                        .append(typeName).append(";")
                        .append(" \n");

			 }
		 }
		 // Unlike the insert trigger, the number and timestamp are taken before the LOB copies;
		 // nothing between them depends on that order.
		 builder.append("BEGIN \n");
		 //SELECT SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL;
		 //获取序列表 fid。
		 builder.append("    SELECT ");
		 builder.append("SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL; \n");

		 // 记录创建时间。
		 builder.append("    L_CREATEDTIME := current_timestamp(); \n");

		 for(String  colName : blobColumns.keySet()){
		 	builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:old.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:old.").append(colName).append(", l_b__amount, l___pos, l_b__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_b__amount, l_b__buffer); \n");
			builder.append("        l___pos := l___pos + l_b__amount; \n");
			builder.append("    END LOOP; \n");
		 }
		 for(String  colName : clobColumns.keySet()){
		 	builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:old.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:old.").append(colName).append(", l_c__amount, l___pos, l_c__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_c__amount, l_c__buffer); \n");
			builder.append("        l___pos := l___pos + l_c__amount; \n");
			builder.append("    END LOOP; \n");
         }

		 // 2. 添加序列表 
		 builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(true, true)).append(") \n");
		 builder.append("      VALUES (L_UUID,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
		 			.append("L_CREATEDTIME,'").append("D").append("','").append("N").append("'); \n");
		 
		 // 3. 添加 Delta 表记录
		 builder.append("    INSERT INTO ");
		 builder.append(seqTableSchema).append(".");
		 builder.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
		 			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		 			.append(",").append(deltaTabKeyValues[0]).append(") \n");
		 builder.append("      VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','")
		 			.append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");
		 
		 // 4.添加备份表记录
		 if(Boolean.valueOf(triggerItem.getBackupRecords())){
				builder.append("    INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
							.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
							.append(",").append(deltaTabKeyValues[0]).append(") \n");
		 		builder.append("      VALUES (L_UUID,L_CREATEDTIME,'").append("D").append("','")
		 					.append("N").append("',").append(deltaTabKeyValues[1]).append("); \n");
		 	}

		 // 5. 结束触发器
		 builder.append("END;\n");

		 return builder.toString();
	}
   
	@Override
	public String genUpdateTriggerCreationSQL(String seqTableSchema,
			String seqTableName, TriggerItemInfo triggerItem) {
		 //lob tab or no lob
		 Map<String,TriggerItemInfo.ColumnType> clobColumns = getSpecificColumns(_CLOB_TYPES,triggerItem);
		 Map<String,TriggerItemInfo.ColumnType> blobColumns = getSpecificColumns(_BLOB_TYPES,triggerItem);

		 Map<String,TriggerItemInfo.ColumnType> lobColumns = new HashMap<String,TriggerItemInfo.ColumnType> ();
		 lobColumns.putAll(clobColumns);
		 lobColumns.putAll(blobColumns);

		 String tableName = triggerItem.getTableName();
		 String newTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		 String schemaName = triggerItem.getSchemaName();
		 boolean addSchemaName = false;
		 if(!StringUtil.isNullOrEmpty(schemaName)){
			addSchemaName = true;
		 }

		 StringBuilder builder = new StringBuilder();

		 // The old values go through OL__ locals and the new values through L__ locals, so both
		 // row images can be written in one firing.
		 StringBuilder[] oldDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem,":old.",lobColumns.keySet(),"OL__");
		 StringBuilder[] newDeltaTabKeyValues = TriggerItemInfoHelper.genColumnsKeyValueString(triggerItem,":new.",lobColumns.keySet(),"L__");

		 // 1. 创建 update 触发器
		 //CREATE OR REPLACE TRIGGER FENSALOR_ESB AFTER update
		 builder.append("CREATE OR REPLACE TRIGGER ");
		 builder.append(seqTableSchema).append(".");
		 String triggerName = TriggerNamingHelper.getUpdateTriggerName(triggerItem);
		 triggerName = SQLKeywordUtil.getKeyword(DBType.ORACLE, triggerName);
		 builder.append(triggerName).append(" AFTER update ");
		 // Listing the monitored columns in AFTER UPDATE OF makes the trigger fire only when one
		 // of them is in the update; with none listed, it fires on any update.
		 if (triggerItem.getAllMonitorUpdatedColumns().size()>0) {
                builder.append(" of ").
                    append(TriggerItemInfoHelper.genMonitorColumnsString(triggerItem));
         }
		 builder.append(" on ");
		 if(addSchemaName){
			builder.append(schemaName).append(".");
		 }
		 // ON <schema>.<table> FOR EACH ROW
		 builder.append(newTableName).append(" FOR EACH ROW \n");
		 builder.append("DECLARE \n");
		 // Two numbers are needed because a key change writes both a delete row, under L_UUID_O,
		 // and an insert row, under L_UUID_N.
		 builder.append("    L_UUID_O ").append("NUMBER").append("; \n");
		 builder.append("    L_UUID_N ").append("NUMBER").append("; \n");
		 if(triggerItem.isCompare()){
                // The sentinels are fixed when the script is generated, a random UUID string and a
                // random long, so each generated trigger gets its own values and a real column
                // value is unlikely to match them. The 36-character UUID fits in VARCHAR2(50).
                builder.append("    ESB_NULL_STRING ").append("VARCHAR2(50) := '" + UUID.randomUUID() + "'; \n");
                Random random = new Random();
                builder.append("    ESB_NULL_NUMBER ").append("NUMBER := " + random.nextLong() + "; \n");
                builder.append("    ESB_NULL_TIME ").append("TIMESTAMP := TO_DATE('01/01/3210:11:22:33', 'MM/DD/YYYY:HH24:MI:SS'); \n");
                // BFILE variables are declared only in compare mode, the same mode in which
                // getNameForBFILEs fills them.
                builder.append(declareForBfiles(triggerItem));
         }
		 builder.append("    L_CREATEDTIME ").append("TIMESTAMP").append("; \n");
		 if(lobColumns.size()>0 ){
			 builder.append("    l___pos INTEGER := 1; \n");
			 builder.append("    l___len INTEGER; \n");
		 }
		 if(clobColumns.size()>0 ){
			 builder.append("    l_c__buffer VARCHAR2(32766); \n");
			 builder.append("    l_c__amount INTEGER := 8191; \n");
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : clobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 String typeName = ct.getTypeName();
				 builder.append("    L__").append(entry.getKey()).append(" ").append(typeName).append("; \n");
				 // The OL__ local starts as an empty LOB but is replaced by a temporary LOB in the
				 // copy loop below.
				 builder.append("    OL__").append(entry.getKey()).append(" ").append(typeName).append(" := empty_clob(); \n");
			 }
		 }
		 if(blobColumns.size()>0 ){
			 builder.append("    l_b__buffer raw(32766); \n");
			 builder.append("    l_b__amount INTEGER := 32766; \n");
			 for(Map.Entry<String,TriggerItemInfo.ColumnType> entry : blobColumns.entrySet()){
				 TriggerItemInfo.ColumnType ct =  entry.getValue();
				 String typeName = ct.getTypeName();
				 builder.append("    L__").append(entry.getKey()).append(" ").append(typeName).append("; \n");
				 builder.append("    OL__").append(entry.getKey()).append(" ").append(typeName).append(" := empty_blob(); \n");
			 }
		 }
		 builder.append("BEGIN \n");
		 //SELECT SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID FROM DUAL;
		 //获取序列表 fid。
		 builder.append("    SELECT ");
		 // Both numbers are drawn on every firing, even though the unchanged-key path never uses
		 // L_UUID_O.
		 builder.append("SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID_O FROM DUAL; \n");
		 builder.append("    SELECT ");
		 builder.append("SEQ_FENSALOR_ESB_FID.nextval INTO L_UUID_N FROM DUAL; \n");

		 // 记录创建时间。
		 builder.append("    L_CREATEDTIME := current_timestamp(); \n");

		 // Each BLOB column is copied twice, :new into L__ and then :old into OL__, reusing the
		 // shared buffer, amount and position variables.
		 for(String  colName : blobColumns.keySet()){
		 	builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:new.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:new.").append(colName).append(", l_b__amount, l___pos, l_b__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_b__amount, l_b__buffer); \n");
			builder.append("        l___pos := l___pos + l_b__amount; \n");
			builder.append("    END LOOP; \n");

			builder.append("    DBMS_LOB.createtemporary(OL__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:old.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:old.").append(colName).append(", l_b__amount, l___pos, l_b__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(OL__").append(colName).append(",l_b__amount, l_b__buffer); \n");
			builder.append("        l___pos := l___pos + l_b__amount; \n");
			builder.append("    END LOOP; \n");
		 }
		 for(String  colName : clobColumns.keySet()){
		 	builder.append("    DBMS_LOB.createtemporary(L__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:new.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:new.").append(colName).append(", l_c__amount, l___pos, l_c__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(L__").append(colName).append(",l_c__amount, l_c__buffer); \n");
			builder.append("        l___pos := l___pos + l_c__amount; \n");
			builder.append("    END LOOP; \n");
	
			builder.append("    DBMS_LOB.createtemporary(OL__").append(colName).append(", TRUE); \n");
		 	builder.append("    l___pos := 1; \n");
		 	builder.append("    l___len := DBMS_LOB.getlength(:old.").append(colName).append("); \n");
		 	builder.append("    WHILE l___pos <= l___len LOOP \n");
			builder.append("        DBMS_LOB.read(:old.").append(colName).append(", l_c__amount, l___pos, l_c__buffer); \n");
			builder.append("        DBMS_LOB.writeappend(OL__").append(colName).append(",l_c__amount, l_c__buffer); \n");
			builder.append("        l___pos := l___pos + l_c__amount; \n");
			builder.append("    END LOOP; \n");
         }

		 // Stays "" outside compare mode; the closing END IF further down depends on it being
		 // empty in that case.
		 String columnsCompare = "";
		 if(triggerItem.isCompare()){
            //BFILE列获取
            builder.append(getNameForBFILEs(triggerItem));
            //列值比较
            columnsCompare = getColumnsCompare(triggerItem);
            builder.append(columnsCompare);
         }

		 //主键未变化时记为更新，否则记为删除加插入。
		 // 2. 添加序列表 
		 builder.append("        IF ");
		 boolean isFirst = true;
		 for(String pkCol : triggerItem.getAllPrimaryKeyColumns()){
			 if(isSpecificType(_LOB_TYPES,triggerItem,pkCol)){
			 	continue;
			 }
			 if(isFirst){
			 	isFirst = false;
			 }else{
				builder.append(" AND ");
			 }
			 builder.append("(:old.").append(pkCol).append("=:new.").append(pkCol)
			 	.append(" OR (:old.").append(pkCol).append(" IS NULL AND :new.").append(pkCol).append(" IS NULL ))");
		 }
		 // isFirst is still true only when no non-LOB key column exists, including when the table
		 // has no primary key; the throw prevents emitting an empty "IF  THEN".
		 if(isFirst){
			throw new ESBRuntimeException(ExceptionCode.CONF_TRIGGER,"不存在非lob主键，不能构建update触发器");
		 }
		 builder.append(" THEN \n"); //添加序列表语句start
		 //INSERT INTO AAA(FID, SCHEMANAME, TABLENAME, CREATEDTIME, OPERTYPE, OPERSTATUS) VALUES (L_UUID_N, '', 'AAA', L_CREATEDTIME, 'U', 'N');
		 builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(true, true)).append(") \n");

		 //构建序列语句的对应的值。
		 //VALUES (L_UUID_N,"",'AAA', L_CREATEDTIME, 'U', 'N');
		 builder.append("              VALUES (L_UUID_N,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
		 			.append("L_CREATEDTIME,'").append("U").append("','").append("N").append("'); \n");

		 // 3. 添加 Delta 表记录
		 builder.append("            INSERT INTO ");
		 builder.append(seqTableSchema).append(".");
		 builder.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
		 			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		 			.append(",").append(newDeltaTabKeyValues[0]).append(") \n");
		 builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','")
		 			.append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

		 // 4. 添加备份表记录
		 if(Boolean.valueOf(triggerItem.getBackupRecords())){
				builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
							.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
							.append(",").append(oldDeltaTabKeyValues[0]).append(") \n");
		 		builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','")
		 					.append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		 	}
		 // A changed key is logged as a delete of the old row followed by an insert of the new
		 // one: sequence rows 'D' with L_UUID_O and 'I' with L_UUID_N, then the matching delta
		 // rows with old and new values.
		 builder.append("        ELSE  \n");
		 builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(true, true)).append(") \n");

		 //构建序列语句的对应的值。
		 //VALUES (L_UUID_O, '', 'AAA', L_CREATEDTIME, 'D', 'N');
		 builder.append("              VALUES (L_UUID_O,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
		 			.append("L_CREATEDTIME,'").append("D").append("','").append("N").append("'); \n");
		 builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(seqTableName).append("(").append(genSeqTableColNames(true, true)).append(") \n");
		 //VALUES (L_UUID_N, '', 'AAA', L_CREATEDTIME, 'I', 'N');
		 builder.append("              VALUES (L_UUID_N,").append(TriggerItemInfoHelper.genSchemaNameValue(triggerItem)).append(",'").append(tableName).append("',")
		 			.append("L_CREATEDTIME,'").append("I").append("','").append("N").append("'); \n");
		 // 3. 添加 Delta 表记录
		 builder.append("            INSERT INTO ");
		 builder.append(seqTableSchema).append(".");
		 builder.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
		 			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		 			.append(",").append(oldDeltaTabKeyValues[0]).append(") \n");
		 builder.append("              VALUES (L_UUID_O,L_CREATEDTIME,'").append("D").append("','")
		 			.append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		 builder.append("            INSERT INTO ");
		 builder.append(seqTableSchema).append(".");
		 builder.append(TriggerNamingHelper.getDeltaTableName(triggerItem)).append("(")
		 			.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
		 			.append(",").append(newDeltaTabKeyValues[0]).append(") \n");
		 builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("I").append("','")
		 			.append("N").append("',").append(newDeltaTabKeyValues[1]).append("); \n");

		 // 4. 添加备份表记录
		 if(Boolean.valueOf(triggerItem.getBackupRecords())){
				// The backup row here still uses L_UUID_N and type 'U' with the old values, the
				// same as in the unchanged-key branch.
				builder.append("            INSERT INTO ").append(seqTableSchema).append(".").append(TriggerNamingHelper.getBackupTableName(triggerItem)).append("(")
							.append(TriggerItemInfoHelper.genDeltaTableColNames(triggerItem))
							.append(",").append(oldDeltaTabKeyValues[0]).append(") \n");
		 		builder.append("              VALUES (L_UUID_N,L_CREATEDTIME,'").append("U").append("','")
		 					.append("N").append("',").append(oldDeltaTabKeyValues[1]).append("); \n");
		 	}
		 // Closes the key-equality IF; the compare guard, if present, is still open around it.
		 builder.append("        END IF;\n");


		 // This closes the IF that getColumnsCompare opened, which it did only when it returned text.
		 if(columnsCompare.length()>0){
            builder.append("    END IF;\n");
         }
		 // 5. 结束触发器
		 builder.append("END;\n");

		 // Returns the trigger script as text; nothing in this method runs it.
		 return builder.toString();
	}
}
