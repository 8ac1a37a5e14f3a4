/*
 * Event carrying row counts and process details from an ETL run, with a random UUID id and main
 * category ETL_LOG set at construction. That category lets a persistence filter such as
 * event.category.main==ETL_LOG select these events through the manager's fast path.
 */
package com.fensalor.esb.base.eda.persistence.etl.model;

import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.model.EDACategory;

import java.util.UUID;

public class ETLLogEvent implements CommonEvent {

    private static final long serialVersionUID = 4627980036556462294L;

    private String id;

    /**
     * Insert, update and delete counts start at 0 until set, and nothing rejects negative values.
     */
    private long insert_rows;

    private long update_rows;

    private long delete_rows;

    private String data_way;

    private String tableName;

    private String processSourceName;

    private String processInstanceId;
    
    private String processId;

    /**
     * Created per instance before the constructor body runs, which then sets its main value to
     * ETL_LOG; setCategory replaces the whole object, so the replacement's main is used instead.
     */
    private EDACategory category = new EDACategory();

    public ETLLogEvent() {
        // A fresh random id per event, which setId may overwrite.
        id = UUID.randomUUID().toString();
        category.setMain("ETL_LOG");
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public EDACategory getCategory() {
        return category;
    }

    public long getInsert_rows() {
        return insert_rows;
    }

    public void setInsert_rows(long insert_rows) {
        this.insert_rows = insert_rows;
    }

    public long getUpdate_rows() {
        return update_rows;
    }

    public void setUpdate_rows(long update_rows) {
        this.update_rows = update_rows;
    }

    public long getDelete_rows() {
        return delete_rows;
    }

    public void setDelete_rows(long delete_rows) {
        this.delete_rows = delete_rows;
    }

    public String getData_way() {
        return data_way;
    }

    public void setData_way(String data_way) {
        this.data_way = data_way;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getProcessSourceName() {
        return processSourceName;
    }

    public void setProcessSourceName(String processSourceName) {
        this.processSourceName = processSourceName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * A null category makes the manager's fast path fall through to full expression evaluation.
     */
    public void setCategory(EDACategory category) {
        this.category = category;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }
}
