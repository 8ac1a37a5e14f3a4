/*
 * Root XML object that holds, for each variable name, an OprimizeEntity recording the service
 * name, alias and scope of that variable. getOptimizeMap exposes the map, and VarMapAdepter
 * converts it to and from an array of entries. put, putIfNoExist and remove edit the same map
 * directly, and the class is also Java-serializable.
 */
package com.fensalor.esb.base.common.model.optimize;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class VarOptimizeInfo implements Serializable {

	private static final long serialVersionUID = 2899139053587611408L;

	@XmlRootElement
	public enum VarScope {
		/**
		 * The scope levels a variable can be recorded under in OprimizeEntity.
		 */
		INPUT, PROCESS, ACTIVITY
	}

	@XmlRootElement
	public static class OprimizeEntity implements Serializable {

		private static final long serialVersionUID = -2944953584325921833L;
		private String serviceName;
		private String serviceAlias;
		private VarScope varScope;

		@XmlElement
		public String getServiceName() {
			return serviceName;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		@XmlElement
		public String getServiceAlias() {
			return serviceAlias;
		}

		public void setServiceAlias(String serviceAlias) {
			this.serviceAlias = serviceAlias;
		}

		@XmlElement
		public VarScope getVarScope() {
			return varScope;
		}

		public void setVarScope(VarScope varScope) {
			this.varScope = varScope;
		}
	}

	/**
	 * A LinkedHashMap keeps insertion order, and marshal then writes the entries out in that same
	 * order.
	 */
	private Map<String, OprimizeEntity> optimizeMap = new LinkedHashMap<String, OprimizeEntity>();

	@XmlElement
	@XmlJavaTypeAdapter(VarMapAdepter.class)
	public Map<String, OprimizeEntity> getOptimizeMap() {
		return optimizeMap;
	}

	public void put(String varName, OprimizeEntity entity) {
		optimizeMap.put(varName, entity);
	}
	
	/**
	 * Keeps the first entity registered under a name, so a later call with the same name is
	 * ignored, whereas put replaces the entry.
	 */
	public void putIfNoExist(String variableName, OprimizeEntity entity) {
		if (!optimizeMap.containsKey(variableName)) {
			put(variableName, entity);
		}
	}

	/**
	 * Returns the removed entity, or null if the name was absent.
	 */
	public OprimizeEntity remove(String variableName) {
		return optimizeMap.remove(variableName);
	}

	public void setOptimizeMap(Map<String, OprimizeEntity> optimizeMap) {
		this.optimizeMap = optimizeMap;
	}

}
