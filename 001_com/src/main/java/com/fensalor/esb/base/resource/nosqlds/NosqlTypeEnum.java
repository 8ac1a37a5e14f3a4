/*
 * MongoDB and Redis kinds; get matches exact constant names, else null.
 */
package com.fensalor.esb.base.resource.nosqlds;

public enum NosqlTypeEnum {
	MONGODB,
	REDIS;
	public static NosqlTypeEnum get(String name){
		for(NosqlTypeEnum o: values()){
			if(o.name().equals(name)){
				return o;
			}
		}
		return null;
	}
}
