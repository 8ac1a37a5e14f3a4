/*
 * Wraps a private copy of a byte array in a serializable object.
 */
package com.fensalor.esb.base.common.wrapper;

import java.io.Serializable;

/**
 * 用于封装字节数组的DTO类.可作为参数和返回值传递
 */
public class ByteDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private byte[] buff = new byte[0];

	public ByteDTO(byte[] inputArray) {
		if (inputArray == null) {
			throw new RuntimeException("array is null");
		}

		// Because of the copy, later changes to the caller's array do not reach the DTO. getData,
		// however, returns the internal array itself.
		buff = new byte[inputArray.length];
		System.arraycopy(inputArray, 0, buff, 0, inputArray.length);
	}

	public byte[] getData() {
		return buff;
	}
}
