/*
 * Declares reads of a spreadsheet file given by its path: the list of its sheets, the column info
 * of one named sheet at an int row, and a file existence check. Unlike most interfaces here, its
 * annotation names no aopListenerClass.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.control.manager.ExcelControlManager")
public interface IExcelControlManager {
    List<ExcelSheet> getExcelWorkbook(String databaseFilePath) throws ESBException;

    List<ColumnInfo> getColumnInfo(String databaseFilePath, String sheet, int row) throws ESBException;

    boolean isFileExist(String filePath) throws ESBException;


}
