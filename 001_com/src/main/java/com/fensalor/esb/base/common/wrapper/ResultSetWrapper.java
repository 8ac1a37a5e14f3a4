/*
 * Callback that turns a JDBC ResultSet into a value of type T.
 */
package com.fensalor.esb.base.common.wrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetWrapper<T> {

	T convert(ResultSet resultSet) throws SQLException;
}
