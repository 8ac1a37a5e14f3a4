/*
 * Upgrades a data-extension model from component version CV_0 to CV_1 by building one
 * DataExtensionInfo from one DataExtensionInfoCV_0. The old style value picks whether the related
 * data comes from a variable or a table. Each old query condition becomes an equality condition on
 * a single inner-join operation. Each result field is copied with an owner chosen by its owner
 * flag, and fields owned by the related side are also listed on that operation.
 */
package com.fensalor.esb.base.compatible.dataextension.cv_0;

import com.fensalor.esb.base.compatible.api.ComponentModelConverter;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.dataextension.DataExtensionInfo;
import com.fensalor.esb.base.resource.process.model.dataextension.ExtensionCondition;
import com.fensalor.esb.base.resource.process.model.dataextension.ExtensionField;
import com.fensalor.esb.base.resource.process.model.dataextension.ExtensionOperation;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataExtensionModelConverterCV_0
		implements
			ComponentModelConverter<DataExtensionInfoCV_0, DataExtensionInfo> {

	@Override
	public ComponentVersion getSourceVersion() {
		return ComponentVersion.CV_0;
	}

	@Override
	public ComponentVersion getTargetVersion() {
		return ComponentVersion.CV_1;
	}

	/**
	 * The source model and its query-condition and result lists must be non-null, since all three
	 * are dereferenced without checks.
	 */
	@Override
	public DataExtensionInfo convert(DataExtensionInfoCV_0 sourceModelObject) {
		DataExtensionInfo targetModel = new DataExtensionInfo();
		targetModel.setSourceVariable(sourceModelObject.getSourceVariable());
		targetModel.setOutputVariable(sourceModelObject.getVariableName());

		// operation
		ExtensionOperation extensionOperation = new ExtensionOperation();
		// Style 0 means the related data is a variable; every other style value is treated as a
		// table.
		if (sourceModelObject.getStyle() == 0) {
			extensionOperation
					.setRelateVarFrom(ExtensionOperation.RelatedVariableFrom.VAR);
		} else {
			extensionOperation
					.setRelateVarFrom(ExtensionOperation.RelatedVariableFrom.TABLE);
		}
		extensionOperation.setRelatedVariable(sourceModelObject
				.getRelatedVariable());
		extensionOperation.setDatasource(sourceModelObject.getDatasource());
		extensionOperation.setSchema(sourceModelObject.getSchema());
		extensionOperation.setTableName(sourceModelObject.getTableName());
		// The join kind is fixed to an inner join for every converted model.
		extensionOperation
				.setExtensionType(ExtensionOperation.ExtensionType.INNER_JOIN);

		for (QueryConditionCV_0 oldQueryConditionCV_0 : sourceModelObject
				.getQueryConditions()) {
			ExtensionCondition extensionCondition = new ExtensionCondition();

			// StringUtils.equals is null-safe and case-sensitive, so null, "AND" or any other text
			// maps to NUL.
			if (StringUtils.equals(oldQueryConditionCV_0.getOperation(),
					"and")) {
				extensionCondition
						.setOperation(ExtensionCondition.Operation.AND);
			} else if (StringUtils.equals(
					oldQueryConditionCV_0.getOperation(), "or")) {
				extensionCondition
						.setOperation(ExtensionCondition.Operation.OR);
			} else {
				extensionCondition
						.setOperation(ExtensionCondition.Operation.NUL);
			}
			extensionCondition.setSourceField(oldQueryConditionCV_0
					.getSourceField());
			extensionCondition
					.setRelationship(ExtensionCondition.Relationship.EQUAL);
			extensionCondition.setRelatedField(oldQueryConditionCV_0
					.getRelatedField());
			extensionOperation.getExtensionConditions().add(extensionCondition);
		}

		// field
		List<ResultCV_0> resultList = sourceModelObject.getResult();

		for (ResultCV_0 resultCV_0 : resultList) {
			ExtensionField extensionField = new ExtensionField();
			extensionField.setFieldName(resultCV_0.getFieldName());
			extensionField.setAlias(resultCV_0.getAlias());
			// Owner "1" marks a field from the related side: its owner is the related variable for
			// style 0, or for a table a path such as "ds-->dbo-->orders" built from datasource
			// "ds", schema "dbo" and table "orders".
			if (StringUtils.equals(resultCV_0.getOwner(), "1")) {
				if (sourceModelObject.getStyle() == 0) {
					extensionField.setOwner(sourceModelObject
							.getRelatedVariable());
				} else {
					String owner = sourceModelObject.getDatasource() + "-->"
							+ sourceModelObject.getSchema() + "-->"
							+ sourceModelObject.getTableName();
					extensionField.setOwner(owner);
				}
				extensionOperation.getExtensionFields().add(extensionField);
			} else {
				// Any other owner value, null included, marks a field of the source variable,
				// which is kept out of the operation's field list but still added to the result.
				extensionField.setOwner(sourceModelObject.getSourceVariable());
			}
			targetModel.getExtensionResult().add(extensionField);
		}
		targetModel.getExtensionOperations().add(extensionOperation);
		return targetModel;
	}
}
