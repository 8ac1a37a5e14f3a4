/*
 * Supplies database-specific SQL for trigger management by filling placeholders in statement
 * templates loaded per database type. initGenerator must run first: it loads the template bean,
 * then builds and initializes the matching trigger generator. Until it runs, each method that
 * reads a template fails on the null bean. Drop, start and stop methods substitute schema, table,
 * index or trigger names, and the query methods return template text unchanged. The action
 * sequence query also fills position and row-count slots.
 */
package com.fensalor.esb.config.trigger.templatetwo;

import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.ITriggerGenerator;
import com.fensalor.esb.config.trigger.SQLGenerator;
import java.util.regex.Matcher;

/**
 * 生成SQL的接口实现类
 * 
 */
public class TemplatetwoSQLGenerator extends SQLGenerator{
	/**
	 * Per-database SQL templates; null until initGenerator runs.
	 */
	private SQLGeneratorBean sqls ;
	private TemplatetwoTriggerGenerator testtriggergenerator;
	public TemplatetwoSQLGenerator(){}
	
	@Override
	public void initGenerator(String dbtype){
		// The templates and the trigger generator are both picked by the same dbtype, keeping the
		// two in step.
		sqls = LoadTemplateSqlConfig.getSQLGenerator(dbtype);
		testtriggergenerator = new TemplatetwoTriggerGenerator(dbtype);
		testtriggergenerator.initTriggerGenerator();
	}
	
	@Override
	protected ITriggerGenerator getTriggerGenerator() {
		return testtriggergenerator;
	}
	
	@Override
	public String genDropIndexSQL(String schema, String tableName, String indexName) {
		 String dropindexsql = sqls.getDropIndexSql();
		 // Matcher.quoteReplacement makes replaceAll insert each value literally, so a $ or \ in a
		 // name is not read as a group reference.
		 dropindexsql = dropindexsql.replaceAll("#schema", Matcher.quoteReplacement(schema));
		 dropindexsql = dropindexsql.replaceAll("#indexName", Matcher.quoteReplacement(indexName));
		 dropindexsql = dropindexsql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		 return dropindexsql;
	}

	@Override
	public String genDropTableSQL(String schema, String tableName)  {
		 String droptablesql = sqls.getDropTableSql();
		 droptablesql = droptablesql.replaceAll("#schema", Matcher.quoteReplacement(schema));
		 droptablesql = droptablesql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		 return droptablesql;
	}


	@Override
	public String genDropTriggerSQL(String schemaName, String tableName, String triggerName) {
		 String droptriggersql = sqls.getDropTriggerSql();
		 droptriggersql = droptriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		 droptriggersql = droptriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		 droptriggersql = droptriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		 return droptriggersql;
	}


	@Override
	public String genQueryIndexExistSQL() {
		 return sqls.getQueryIndexExistSql();
	}


	@Override
	public String genQueryTableExistSQL() {
		 return sqls.getQueryTableExistSql();
	}


	@Override
	public String genQueryTriggerExistSQL() {
		 return sqls.getQueryTriggerExistSql();
	}


	@Override
	public String genQueryTriggersSQL() {
		 return sqls.getQueryTriggersSql();
	}


	@Override
	public String genStartTriggerSQL(String schemaName, String tableName, String triggerName) {
		 String starttriggersql = sqls.getStartTriggerSql();
		 starttriggersql = starttriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		 starttriggersql = starttriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		 starttriggersql = starttriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		 return starttriggersql;
	}


	@Override
	public String genStopTriggerSQL(String schemaName, String tableName, String triggerName) {
		 String stoptriggersql = sqls.getStopTriggerSql();
		 stoptriggersql = stoptriggersql.replaceAll("#tableName", Matcher.quoteReplacement(tableName));
		 stoptriggersql = stoptriggersql.replaceAll("#schema", Matcher.quoteReplacement(schemaName));
		 stoptriggersql = stoptriggersql.replaceAll("#triggerName", Matcher.quoteReplacement(triggerName));
		 return stoptriggersql;
	}


	@Override
	public String getQueryActionSequenceTableSQL( String schema, String seqTableName, long postnum, int rowNum) {
		 String actionsequencetablesql = sqls.getQueryActionSequence();
		 actionsequencetablesql = actionsequencetablesql.replaceAll("#tableName", Matcher.quoteReplacement(seqTableName));
		 actionsequencetablesql = actionsequencetablesql.replaceAll("#schema", Matcher.quoteReplacement(schema));
		 // postnum goes in as its decimal text and needs no quoting, since digits and a minus sign
		 // have no special meaning in a replacement.
		 actionsequencetablesql = actionsequencetablesql.replaceAll("#postnum", String.valueOf(postnum));
		 // A positive rowNum fills the #rowNum slot, so 50 becomes 50. Zero or a negative value
		 // replaces the slot with a single space, so for postnum 120 and rowNum 0 only 120 is
		 // filled in.
		 if(rowNum>0)
			 actionsequencetablesql = actionsequencetablesql.replaceAll("#rowNum", String.valueOf(rowNum));
		 else
			 actionsequencetablesql = actionsequencetablesql.replaceAll("#rowNum", " ");
		 return  actionsequencetablesql; 
	}

	@Override
	public String genTablefieldtypeSQL() {
		return  sqls.getQueryTableFieldTypeSql();
	}
	@Override
	public String genCreateActionsequencetableSQL() {
       return sqls.getCreateActionSequenceTableSql();
	}
	@Override
	public String genCreatebackuptableaddSQL(){
		return sqls.getCreateBackupTableAddSql();
	}
}
