/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;
import com.fensalor.esb.base.runtime.IExcelManager;

import java.io.File;
import java.util.List;

/**
 * Excel files on this runtime server's machine. The stand-in carries no Excel reader (none is
 * among the build's dependencies), so it answers whether the file exists and refuses to read it.
 */
public class ExcelManager implements IExcelManager {

    public List<ExcelSheet> getExcelWorkbook(String excelFile) throws ESBException {
        throw noReader(excelFile);
    }

    public List<ColumnInfo> getColumnInfo(String excelFile, String sheetName, int sheetIndex) throws ESBException {
        throw noReader(excelFile);
    }

    public boolean isFileExist(String excelFile) {
        return excelFile != null && new File(excelFile).isFile();
    }

    private static ESBException noReader(String excelFile) {
        return new ESBException(ExceptionCode.RUNTIME, "The runtime server stand-in reads no Excel files: " + excelFile);
    }
}
