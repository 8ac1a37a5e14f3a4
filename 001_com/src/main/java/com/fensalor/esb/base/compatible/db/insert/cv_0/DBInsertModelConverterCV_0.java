/*
 * Converts a CV_0 data-insert model into the CV_1 DataInsertInfo, carrying over the conflict flag,
 * datasource, schema, table, variable name and policy, and rebuilding each column. Columns keep
 * all their CV_0 fields, while the CV_1-only flags get fixed or policy-derived values.
 */
package com.fensalor.esb.base.compatible.db.insert.cv_0;

import com.fensalor.esb.base.compatible.api.ComponentModelConverter;
import com.fensalor.esb.base.compatible.db.model.cv_0.DBColumnInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.common.DBColumnInfo;
import com.fensalor.esb.base.resource.process.model.dbinsert.DataInsertInfo;
import com.fensalor.esb.base.resource.process.model.dbinsert.DataInsertPolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据插入模型转换(CV_0->CV_1)
 */
public class DBInsertModelConverterCV_0
		implements
			ComponentModelConverter<DataInsertInfoCV_0, DataInsertInfo> {

	@Override
	public ComponentVersion getSourceVersion() {
		return ComponentVersion.CV_0;
	}

	@Override
	public ComponentVersion getTargetVersion() {
		return ComponentVersion.CV_1;
	}

	@Override
	public DataInsertInfo convert(DataInsertInfoCV_0 sourceModelObject) {
		DataInsertInfo dest = new DataInsertInfo();
		dest.setCheckConflict(sourceModelObject.isCheckConflict());
		// 将插入列从旧模型转入新模型,DBColumnInfoCV_0->DBColumnInfo
		List<DBColumnInfoCV_0> sourceColumnInoList = sourceModelObject
				.getColumnInfoList();
		List<DBColumnInfo> destColumnInfoList = new ArrayList<DBColumnInfo>();
		DBColumnInfo tempColumnInfo = null;
		// Update columns are shown only when the policy is CONFLICT_TOUPDATE, matched by constant
		// name; insert columns are always shown. A null policy throws NullPointerException at this
		// comparison.
		boolean isUpdateColumnvisible = false;
		boolean isInsertColumnvisible = true;
		if (DataInsertPolicy.CONFLICT_TOUPDATE.toString().equals(
				sourceModelObject.getPolicy().toString())) {
			isUpdateColumnvisible = true;
		}
		// One DBColumnInfo is built per source column in the same order; an empty source list
		// yields an empty column list.
		for (DBColumnInfoCV_0 dbColumnInfo : sourceColumnInoList) {
			tempColumnInfo = new DBColumnInfo();
			tempColumnInfo.setColumnAlias(dbColumnInfo.getColumnAlias());
			tempColumnInfo.setColumnName(dbColumnInfo.getColumnName());
			tempColumnInfo.setColumnSqlTypeText(dbColumnInfo
					.getColumnSqlTypeText());
			tempColumnInfo.setColumnTypeText(dbColumnInfo.getColumnTypeText());
			tempColumnInfo.setColumType(dbColumnInfo.getColumType());
			tempColumnInfo.setCustomKey(dbColumnInfo.isCustomKey());
			tempColumnInfo.setEditable(dbColumnInfo.isEditable());
			tempColumnInfo.setFromTable(dbColumnInfo.isFromTable());
			tempColumnInfo.setFromTableName(dbColumnInfo.getFromTableName());
			tempColumnInfo.setPrimaryKey(dbColumnInfo.isPrimaryKey());
			tempColumnInfo.setSelected(dbColumnInfo.isSelected());

			// 插入函数赋值
			tempColumnInfo.setFuntionAssignment("");

			// 由于DBColumnInfoCV_0里面没有对应的字段，因此需要根据对应的策略，下面的字段需要自行补齐
			tempColumnInfo.setUpdateColumnVisible(isUpdateColumnvisible);
			tempColumnInfo.setInsertColumnVisible(isInsertColumnvisible);
			// Every converted column is marked as selected for update, whatever the policy.
			tempColumnInfo.setSelectedUpdate(true);
			destColumnInfoList.add(tempColumnInfo);
		}
		dest.setColumnInfoList(destColumnInfoList);
		dest.setDatasourceName(sourceModelObject.getDatasourceName());
		// The policy is carried across by constant name, so a source policy whose name does not
		// exist in DataInsertPolicy makes valueOf throw IllegalArgumentException.
		dest.setPolicy(DataInsertPolicy.valueOf(sourceModelObject.getPolicy()
				.toString()));
		dest.setSchemaName(sourceModelObject.getSchemaName());
		dest.setTableName(sourceModelObject.getTableName());
		dest.setVarName(sourceModelObject.getVarName());
		return dest;
	}
}
