/*
 * Static helpers that find the innermost cause of a throwable and render an exception's stack
 * trace as a string.
 */
package com.fensalor.esb.base.util.lang.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception工具类
 *
 */
public class ExceptionUtil {

	private ExceptionUtil() {

	}
	
	public static Throwable getRootCause(Throwable t) {
		// Follows getCause until it is null or points back at the same throwable, so a
		// self-referencing cause cannot loop; a null t throws NullPointerException.
		for (; t.getCause() != null && t != t.getCause(); t = t.getCause()) {

		}
		return t;
	}

	public static String getRootCauseMessage(Throwable t) {
		return getRootCause(t).getMessage();
	}
	
	/**
	 * 把一个exception打印到String中。
	 * @param e Exception
	 */
	public static String resolveException(Exception e) {
		if (e == null) {
			// A null exception yields an empty string rather than "null".
			return "";
		}

		StringWriter strWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(strWriter);
		e.printStackTrace(writer);
		// Flushing pushes any text held in the PrintWriter into the StringWriter before it is
		// read.
		writer.flush();

		return strWriter.toString();
	}	
}
