/*
 * Holds shared timing values: a common period of 1000 and wait timeouts of five and thirty times
 * that.
 */
package com.fensalor.esb.base.constant;

public class TimingConstant {

	public static final int COMMON_PERIOD = 1000;

	public static final int COMMON_WAIT_TIME_OUT = 5 * 1000;

	public static final int COMMON_WAIT_TIME_OUT_LONGER = 30 * 1000;
}
