/*
 * Serializable holder for one serializable value, which can be set, passed along and read back.
 */
package com.fensalor.esb.base.common.wrapper;

import java.io.Serializable;

public class DTOWrapper<T extends Serializable> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T dto;

	public void setDTO(T dto) {
		this.dto = dto;
	}

	public T getDTO() {
		return dto;
	}
}
