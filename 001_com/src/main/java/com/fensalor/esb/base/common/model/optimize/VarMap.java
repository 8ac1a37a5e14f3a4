/*
 * Maps each variable name to a VarEntity recording which services use that variable. put and
 * remove update the entity's service-name set and return its new size. clone copies the map and
 * each entity so the copy can be edited without affecting the original.
 */
package com.fensalor.esb.base.common.model.optimize;

import java.util.HashMap;
import java.util.Map;

public class VarMap implements Cloneable{
	private Map<String, VarEntity> variableMap = new HashMap<String, VarEntity>();
	
	/**
	 * Creates the entity on first use. Adding a service that is already recorded leaves the set
	 * unchanged, so putting (x, A) twice returns 1 both times; the VarEntity counter is not
	 * touched.
	 */
	public int put(String variableName, String serviceName) {
		VarEntity entity = variableMap.get(variableName);
		if (entity == null) {
			entity = new VarEntity();
			variableMap.put(variableName, entity);
		}
		entity.addServiceName(serviceName);
		return entity.getServiceNames().size();
	}

	/**
	 * Returns -1 when the variable was never recorded, otherwise the number of names left; an
	 * entity that drops to 0 stays in the map.
	 */
	public int remove(String variableName, String serviceName) {
		VarEntity entity = variableMap.get(variableName);
		if (entity == null) {
			return -1;
		}
		entity.removeServiceName(serviceName);
		return entity.getServiceNames().size();
	}

	public Map<String, VarEntity> getVariableMap() {
		return variableMap;
	}

	public void setVariableMap(Map<String, VarEntity> variableMap) {
		this.variableMap = variableMap;
	}
	
	@Override
	public VarMap clone() throws CloneNotSupportedException {
		VarMap varMap = (VarMap) super.clone();
		if (this.variableMap != null) {
			Map<String, VarEntity> variableMapClone = new HashMap<String, VarEntity>();
			for (Map.Entry<String, VarEntity> entry : this.variableMap.entrySet()) {
				String key = entry.getKey();
				VarEntity varEntity = entry.getValue();
				variableMapClone.put(key, varEntity.clone());
			}
			varMap.setVariableMap(variableMapClone);
		}
		return varMap;
	}
}
