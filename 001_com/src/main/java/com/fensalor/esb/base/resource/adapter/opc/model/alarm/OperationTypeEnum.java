/*
 * Maps six comparison operators to their text signs and back, and lists all signs behind an empty
 * first entry.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.alarm;

public enum OperationTypeEnum {
	
	GreaterThan(">"), //大于
	LessThan("<"), //小于
	Equal("="), //等于
	GreaterThanOrEqual(">="), //大于等于
	LessThanOrEqual("<="), //小于等于
	NotEqual("<>"); //不等于
	
	private String sign;
	
	OperationTypeEnum(String sign) {
		this.sign = sign;
	}
	
	public String getSign() {
		return this.sign;
	}
	
	/**
	 * Linear search by sign; unknown or null input returns null, e.g. "<>" gives NotEqual.
	 */
	public static OperationTypeEnum get(String sign) {
		for (OperationTypeEnum o : OperationTypeEnum.values()) {
			if (o.getSign().equals(sign))
				return o;
		}
		
		return null;
	}

	public static String[] getAllOperators() {
		OperationTypeEnum types[] = OperationTypeEnum.values();
		
		// Index 0 holds an empty string, so six operators give seven entries.
		String signs[] = new String[types.length + 1];
		signs[0] = "";
		
		for (int i = 0; i < types.length; ++i) {
			signs[i + 1] = types[i].getSign();
		}
		
		return signs;
	}
}
