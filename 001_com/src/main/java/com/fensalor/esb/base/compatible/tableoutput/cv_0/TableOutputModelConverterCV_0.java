/*
 * Upgrades a CV_0 table-output model to CV_1 by producing one TableOutputBean per source bean, in
 * order. For each bean it first indexes the per-table policies by table name and copies the
 * overall policy. It then builds an OutputConfig for each output table, taking that table's own
 * policy when one is indexed and a copy of the overall policy otherwise. Policies pass between
 * enum types by constant name. Column maps, parameter caches and SQL texts start empty, and every
 * table is set to output all columns.
 */
package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import com.fensalor.esb.base.compatible.api.ComponentModelConverter;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.resource.process.model.tableoutput.OutputConfig;
import com.fensalor.esb.base.resource.process.model.tableoutput.PolicyConfig;
import com.fensalor.esb.base.resource.process.model.tableoutput.TableOutputBean;
import com.fensalor.esb.base.resource.process.model.tableoutput.TableOutputInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableOutputModelConverterCV_0 
      implements ComponentModelConverter<TableOutputInfoCV_0,TableOutputInfo>{

	@Override
	public ComponentVersion getSourceVersion() {
		return ComponentVersion.CV_0;
	}

	@Override
	public ComponentVersion getTargetVersion() {
		return ComponentVersion.CV_1;
	}

	@Override
	public TableOutputInfo convert(TableOutputInfoCV_0 sourceModelObject) {
		TableOutputInfo tableOutputInfo = new TableOutputInfo();
		
		// A null source list, table policy list or output table list throws a NullPointerException
		// in the loops.
		List<TableOutputBeanCV_0> sourceBeanList  =sourceModelObject.getTableOutputConfigs();
		List<TableOutputBean> destBeanList = new ArrayList<TableOutputBean>();
		
		for (final TableOutputBeanCV_0 tableOutputBeanCV_0 : sourceBeanList) {
			TableOutputBean tableOutputBean=new TableOutputBean();
			PolicyConfig destPolicyConfig=new PolicyConfig();
			List<OutputConfig> destOutputConfigList=new ArrayList<OutputConfig>();
			
			List<TablePolicyConfigCV_0> sourceTablePolicyList=tableOutputBeanCV_0.getTablePolicys();
			// The HashMap keeps the last entry for a repeated table name, and a null name or null
			// policy is stored without error.
			Map<String, PolicyConfigCV_0> sourceTablePolicyMap=new HashMap<String, PolicyConfigCV_0>();
			
			for(TablePolicyConfigCV_0 tablePolicyConfigCV_0:sourceTablePolicyList){
				sourceTablePolicyMap.put(tablePolicyConfigCV_0.getTableName(), tablePolicyConfigCV_0.getPolicyConfig());
			}
			
			List<OutputConfigCV_0> sourceOutputConfigList=tableOutputBeanCV_0.getOutputTables();
			
            //overall policy
			PolicyConfigCV_0 sourcePolicyConfig=tableOutputBeanCV_0.getOverallPolicy();
			// Each valueOf needs the source constant name to exist in the CV_1 enum, or it throws
			// IllegalArgumentException. A null source policy throws a NullPointerException.
			destPolicyConfig.setDeletePolicy(PolicyConfig.DeletePolicy.valueOf(sourcePolicyConfig.getDeletePolicy().toString()));
			String insertPolicyStr=sourcePolicyConfig.getInsertPolicy().toString();
			
	    	destPolicyConfig.setInsertPolicy(PolicyConfig.InsertPolicy.valueOf(insertPolicyStr));
			destPolicyConfig.setPreferCheck(sourcePolicyConfig.isPreferCheck());
			destPolicyConfig.setUpdatePolicy(PolicyConfig.UpdatePolicy.valueOf(sourcePolicyConfig.getUpdatePolicy().toString()));
			
			//output config
			for(OutputConfigCV_0 outputConfigCV_0:sourceOutputConfigList){
				OutputConfig outputConfig=new OutputConfig();
				
				PolicyConfig policyConfig=new PolicyConfig();
				
				// Starts as SINGLE and switches to OVERALL only when no table-specific policy is
				// found.
				OutputConfig.TablePolicy tablePolicy=OutputConfig.TablePolicy.SINGLE;
				
				String sourceTableName=outputConfigCV_0.getSourceTable();
				// For example, with a per-table entry for orders, an output of orders gets that
				// policy and SINGLE, while items, which has no entry, gets the overall values and
				// OVERALL. An entry whose policy is null also falls back to the overall policy.
				PolicyConfigCV_0 sourceTablePolicyConfig=sourceTablePolicyMap.get(sourceTableName);
				// if the output config contain policy config ,then use it.otherwise use 
				// the over all policy
				if(sourceTablePolicyConfig!=null){
					//policy config
					policyConfig.setDeletePolicy(PolicyConfig.DeletePolicy.valueOf(sourceTablePolicyConfig.getDeletePolicy().toString()));
					policyConfig.setInsertPolicy(PolicyConfig.InsertPolicy.valueOf(sourceTablePolicyConfig.getInsertPolicy().toString()));
					policyConfig.setPreferCheck(sourceTablePolicyConfig.isPreferCheck());
					policyConfig.setUpdatePolicy(PolicyConfig.UpdatePolicy.valueOf(sourceTablePolicyConfig.getUpdatePolicy().toString()));
				}else{
					//table policy type
					tablePolicy=OutputConfig.TablePolicy.OVERALL;
					
					// A new PolicyConfig is filled for each table, so it is never the same object
					// as the bean's overall policy.
					policyConfig.setDeletePolicy(PolicyConfig.DeletePolicy.valueOf(sourcePolicyConfig.getDeletePolicy().toString()));
					policyConfig.setInsertPolicy(PolicyConfig.InsertPolicy.valueOf(sourcePolicyConfig.getInsertPolicy().toString()));
					policyConfig.setPreferCheck(sourcePolicyConfig.isPreferCheck());
					policyConfig.setUpdatePolicy(PolicyConfig.UpdatePolicy.valueOf(sourcePolicyConfig.getUpdatePolicy().toString()));
				}
				
				//output config
				outputConfig.setDataSource(outputConfigCV_0.getDataSource());
				outputConfig.setPrimaryKeys(outputConfigCV_0.getPrimaryKeys());
				outputConfig.setSourceTable(sourceTableName);
				outputConfig.setTargetSchema(outputConfigCV_0.getTargetSchema());
				outputConfig.setTargetTable(outputConfigCV_0.getTargetTable());
				// Column maps, parameter caches and the column list start empty rather than null,
				// and no column data is taken from the source.
				outputConfig.setAllColumnsMap(new LinkedHashMap<>());
				outputConfig.setInsertColumnsMap(new LinkedHashMap<>());
				outputConfig.setUpdateColumnsMap(new LinkedHashMap<>());
				
				outputConfig.setUpdateConditionsMap(new LinkedHashMap<>());
				outputConfig.setUpdateParametersCache(new HashMap<>());
				outputConfig.setInsertParametersCache(new HashMap<>());
				outputConfig.setColumnInfoList(new ArrayList<>());
				
				//the column type 
                outputConfig.setOutputColumnType(OutputConfig.OutputColumnType.ALL);
                
                //table policy type
                outputConfig.setTablePolicy(tablePolicy);
                
                //output config's policy config
                outputConfig.setPolicyConfig(policyConfig);
                
                // The SQL texts start as empty strings, not null.
                outputConfig.setInsertSql("");
                
                outputConfig.setUpdateSql("");
                
                outputConfig.setDeleteSql("");
                destOutputConfigList.add(outputConfig);
			}
			
			//table output bean
			tableOutputBean.setDataVariable(tableOutputBeanCV_0.getDataVariable());
			// The remaining bean fields, including the ignore and exception flags and their
			// variable IDs, copy straight across.
			tableOutputBean.setExceptionDataVar(tableOutputBeanCV_0.getExceptionDataVar());
			tableOutputBean.setHasCorrelative(tableOutputBeanCV_0.isHasCorrelative());
			tableOutputBean.setIgnoreDataVar(tableOutputBeanCV_0.getIgnoreDataVar());
			tableOutputBean.setIgnoreException(tableOutputBeanCV_0.isIgnoreException());
			tableOutputBean.setOutputTables(destOutputConfigList);
			// The converted overall policy built above goes onto the bean, alongside each table's
			// own separate copy.
			tableOutputBean.setOverallPolicy(destPolicyConfig);
			tableOutputBean.setRecordException(tableOutputBeanCV_0.isRecordException());
			tableOutputBean.setRecordIgnoreData(tableOutputBeanCV_0.isRecordIgnoreData());
			
			destBeanList.add(tableOutputBean);
		}
		tableOutputInfo.setTableOutputConfigs(destBeanList);
		
		return tableOutputInfo;
	}
}
