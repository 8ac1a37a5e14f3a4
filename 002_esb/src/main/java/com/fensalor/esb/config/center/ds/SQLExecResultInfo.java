/*
 * Holds the tallies of one run of SQL statements, split by kind and by success or failure. Every
 * counter starts at zero and grows by one through its inc method, except the two create-index
 * counters, which have a getter and setter so the caller adds one itself. There is no
 * synchronization; the dialog creates one instance per run and uses it from the worker thread
 * alone.
 */
package com.fensalor.esb.config.center.ds;

/**
 * SQL执行 结果信息类
 */
public class SQLExecResultInfo {

	/**
	 * The dialog also adds to the success count a failed statement that begins with the exact text
	 * DROP TABLE.
	 */
	private int dropTableSuccessCount=0;
	private int dropTableFailCount=0;
	
	private int createTableSuccessCount=0;
	private int createTableFailCount=0;
	
	private int insertSuccessCount=0;
	private int insertFailCount=0;
	
	private int updateDataSuccessCount=0;
	private int updateDataFailCount=0;
	
	private int deleteDataSuccessCount=0;
	private int deleteDataFailCount=0;
	
	/**
	 * Counts successful CREATE INDEX statements, while createIndexErrorCount counts failed ones;
	 * both change by get-then-set, e.g. setCreateIndexCount(getCreateIndexCount()+1).
	 */
	private int createIndexCount=0;
	private int createIndexErrorCount = 0;
	
	public int getDropTableSuccessCount() {
		return dropTableSuccessCount;
	}

	public int getDropTableFailCount() {
		return dropTableFailCount;
	}

	public int getCreateTableSuccessCount() {
		return createTableSuccessCount;
	}

	public int getCreateTableFailCount() {
		return createTableFailCount;
	}

	public int getInsertSuccessCount() {
		return insertSuccessCount;
	}

	public int getInsertFailCount() {
		return insertFailCount;
	}

	public int getUpdateDataSuccessCount() {
		return updateDataSuccessCount;
	}

	public int getUpdateDataFailCount() {
		return updateDataFailCount;
	}

	public int getDeleteDataSuccessCount() {
		return deleteDataSuccessCount;
	}

	public int getDeleteDataFailCount() {
		return deleteDataFailCount;
	}
	
	public void incDropTableSuccessCount(){
		dropTableSuccessCount++;
	}

	public void incDropTableFailCount(){
		dropTableFailCount++;
	}
	
	public void incCreateTableSuccessCount(){
		createTableSuccessCount++;
	}

	public void incCreateTableFailCount(){
		createTableFailCount++;
	}

	public void incInsertSuccessCount(){
		insertSuccessCount++;
	}
	
	public void incInsertFailCount(){
		insertFailCount++;
	}
	
	public void incUpdateDataSuccessCount(){
		updateDataSuccessCount++;
	}
	
	public void incUpdateDataFailCount(){
		updateDataFailCount++;
	}
	
	public void incDeleteDataSuccessCount(){
		deleteDataSuccessCount++;
	}
	
	public void incDeleteDataFailCount(){
		deleteDataFailCount++;
	}

	public int getCreateIndexCount() {
		return createIndexCount;
	}


	public void setCreateIndexCount(int createIndexCount) {
		this.createIndexCount = createIndexCount;
	}



	public int getCreateIndexErrorCount() {
		return createIndexErrorCount;
	}



	public void setCreateIndexErrorCount(int createIndexErrorCount) {
		this.createIndexErrorCount = createIndexErrorCount;
	}
	
}
