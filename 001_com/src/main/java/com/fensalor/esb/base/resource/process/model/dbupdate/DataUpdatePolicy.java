/*
 * Lists three ways an update may treat a record missing from the target table: raise an error,
 * ignore it, or insert it. Each constant carries a readable description.
 */
package com.fensalor.esb.base.resource.process.model.dbupdate;

/**
 * <pre>
 * Title:DataUpdatePolicy.java
 * 数据更新目标表时更新记录不存在的处理策略描述
 * </pre>
 */
public enum DataUpdatePolicy {

		INEXISTS_ISSUEERROR("When record inexistence it issued error"),
		INEXISTS_IGNORE("When record inexistence it ignore"),
		INEXISTS_INSERT("When recode inexistence it inserted");
		
		private String description;
		
		private DataUpdatePolicy(String description){
			this.description = description;
		}

		public String getDescription() {
			return description;
		}
		
}
