/*
 * Inspects Excel workbooks by passing every call straight to the shared ControlManagerInner
 * singleton: listing a file's sheets, reading column info from a header row, and checking that a
 * file exists.
 */
package com.fensalor.esb.control.manager;

import com.fensalor.esb.base.control.IExcelControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;

import java.util.List;

public class ExcelControlManager implements IExcelControlManager {
    ControlManagerInner managerInner = ControlManagerInner.INSTANCE;
    
	public List<ExcelSheet> getExcelWorkbook(String filePath)
			throws ESBException {
		return managerInner.getExcelWorkbook(filePath);
	}

	/**
	 * sheetDescription and tableHeadRow are forwarded untouched, so the inner manager decides how
	 * the sheet is matched and how the row is counted.
	 */
	public List<ColumnInfo> getColumnInfo(String filePath,
			String sheetDescription, int tableHeadRow) throws ESBException {
		return managerInner.getColumnInfo(filePath, sheetDescription, tableHeadRow);
	}

	@Override
	public boolean isFileExist(String filePath) throws ESBException {
		return managerInner.isFileExist(filePath);
	}

}
