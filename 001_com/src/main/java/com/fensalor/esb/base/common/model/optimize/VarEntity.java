/*
 * Tracks, for one variable, a counter and the set of service names that use it. The counter and
 * the name set are separate: increment and decrement change only the counter, and the set methods
 * never touch it.
 */
package com.fensalor.esb.base.common.model.optimize;

import java.util.HashSet;
import java.util.Set;

public class VarEntity implements Cloneable {
	/**
	 * 有该变量的流程个数
	 */
	private int number = 0;

	/**
	 * 有该变量的流程名称集合
	 */
	private Set<String> serviceNames = new HashSet<String>();

	public int getNumber() {
		return number;
	}

	/**
	 * Both increment and decrement return the value after the change, so starting from 0,
	 * increment returns 1.
	 */
	public int increment() {
		return ++number;
	}

	public int decrement() {
		return --number;
	}

	public Set<String> getServiceNames() {
		return serviceNames;
	}

	public void addServiceName(String serviceName) {
		serviceNames.add(serviceName);
	}

	public void removeServiceName(String serviceName) {
		serviceNames.remove(serviceName);
	}

	public void setServiceNames(Set<String> serviceNames) {
		this.serviceNames = serviceNames;
	}
	
	/**
	 * Deep-copies the name set so later changes to the clone's names never reach the original. The
	 * counter is copied by super.clone, and a null set stays null.
	 */
	@Override
	public VarEntity clone() throws CloneNotSupportedException {
		VarEntity varEntity = (VarEntity) super.clone();
		if (this.serviceNames != null) {
			Set<String> serviceNamesClone = new HashSet<String>();
			for (String serviceName : this.serviceNames) {
				serviceNamesClone.add(serviceName);
			}
			varEntity.setServiceNames(serviceNamesClone);
		}
		return varEntity;
	}
}
