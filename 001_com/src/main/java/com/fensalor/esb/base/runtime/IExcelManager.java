package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.process.model.common.ColumnInfo;
import com.fensalor.esb.base.resource.process.model.common.ExcelSheet;

import java.util.List;

/**
 * Excel Runtime Manager;
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.ExcelManager")
public interface IExcelManager {

	/**
	 * 获取excel文档对象的sheet和列信息
	 * 
	 * @param excelFile
	 * @return ExcelSheet list
	 */
	public List<ExcelSheet> getExcelWorkbook(String excelFile) throws ESBException;

	/**
	 * 获取指定的sheet的列信息
	 * 
	 * @param excelFile
	 * 
	 * @param sheetName
	 *            sheet名称
	 * @param sheetIndex
	 *            工作表的索引
	 * @return
	 */
	public List<ColumnInfo> getColumnInfo(String excelFile, String sheetName, int sheetIndex) throws ESBException;

	/**
	 * 判断文件是否存在
	 * 
	 * @param excelFile
	 * @return
	 */
	public boolean isFileExist(String excelFile);
}
