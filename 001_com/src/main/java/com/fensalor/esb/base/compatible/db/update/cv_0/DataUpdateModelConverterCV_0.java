/*
 * Turns a CV_0 data-update model into the CV_1 DataUpdateInfo, and getSourceVersion and
 * getTargetVersion declare that version pair. convert builds a new DBColumnInfo for each source
 * column, in the same order. It copies the shared fields and fills the fields the newer model adds
 * with fixed values. It then copies the table-level settings. The policy passes between the two
 * enum types by constant name, and the where clause is rewritten along the way.
 */
package com.fensalor.esb.base.compatible.db.update.cv_0;

import com.fensalor.esb.base.compatible.api.ComponentModelConverter;
import com.fensalor.esb.base.compatible.db.model.cv_0.DBColumnInfoCV_0;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.common.DBColumnInfo;
import com.fensalor.esb.base.resource.process.model.dbupdate.DataUpdateInfo;
import com.fensalor.esb.base.resource.process.model.dbupdate.DataUpdatePolicy;

import java.util.ArrayList;
import java.util.List;

public class DataUpdateModelConverterCV_0 implements
		ComponentModelConverter<DataUpdateInfoCV_0, DataUpdateInfo> {

	public DataUpdateModelConverterCV_0() {
		super();
	}

	@Override
	public ComponentVersion getSourceVersion() {
		return ComponentVersion.CV_0;
	}

	@Override
	public ComponentVersion getTargetVersion() {
		return ComponentVersion.CV_1;
	}

	@Override
	public DataUpdateInfo convert(DataUpdateInfoCV_0 sourceModelObject) {
		DataUpdateInfo updateInfo = new DataUpdateInfo();

		List<DBColumnInfo> destColumnInfoList = new ArrayList<DBColumnInfo>();
		List<DBColumnInfoCV_0> sourceColumnInfoList = sourceModelObject
				.getColumnInfoList();

		DBColumnInfo tempColumnInfo = null;
		// Update columns are shown for every policy. Insert columns are shown only when the
		// policy's constant name is INEXISTS_INSERT, so a null policy throws a
		// NullPointerException here.
		boolean isUpdateColumnvisible = true;
		boolean isInsertColumnvisible = false;

		if (DataUpdatePolicy.INEXISTS_INSERT.toString().equals(
				sourceModelObject.getPolicy().toString())) {
			isInsertColumnvisible = true;
		}
		for (DBColumnInfoCV_0 dbColumnInfo : sourceColumnInfoList) {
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
			// The old selection flag becomes the update selection, while the newer selected flag
			// is forced to true for every column below.
			tempColumnInfo.setSelectedUpdate(dbColumnInfo.isSelected());
			tempColumnInfo.setFuntionAssignment("");
			tempColumnInfo.setUpdateColumnVisible(isUpdateColumnvisible);
			tempColumnInfo.setInsertColumnVisible(isInsertColumnvisible);
			// new field settings
			tempColumnInfo.setSelected(true);

			destColumnInfoList.add(tempColumnInfo);
		}
		updateInfo.setColumnInfoList(destColumnInfoList);
		updateInfo.setDatasourceName(sourceModelObject.getDatasourceName());
		// valueOf throws IllegalArgumentException if the source constant name has no counterpart
		// in DataUpdatePolicy.
		updateInfo.setPolicy(DataUpdatePolicy.valueOf(sourceModelObject
				.getPolicy().toString()));
		updateInfo.setSchemaName(sourceModelObject.getSchemaName());
		updateInfo.setTableName(sourceModelObject.getTableName());
		updateInfo.setVarName(sourceModelObject.getVarName());
		// Every $ becomes @, so "id = $id" turns into "id = @id". A null where clause throws a
		// NullPointerException.
		updateInfo.setWhereSql(sourceModelObject.getWhereSql().replace("$", "@"));

		return updateInfo;
	}
}
