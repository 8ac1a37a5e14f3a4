/*
 * Describes one Excel sheet layout for a process model and binds it to XML through JAXB. It holds
 * the sheet name, description, header row, height, first data row and column, and a list of column
 * settings. Row and column positions are stored as strings, so any parsing into numbers happens in
 * the code that reads them.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="excel-sheet")
public class ExcelSheet implements Serializable {

    private static final long serialVersionUID = 5156085899581175118L;

    private String  sheetName;
    private String  description;
    /**
     * The defaults place the header in row 1 and data from row 2, column 1, with height "0"; they
     * hold until a setter or unmarshalled XML replaces them.
     */
    private String  tableHeadRow = "1";
    private String  height = "0";
    private String  startRow = "2";
    private String  startColumn = "1";

    /**
     * Starts as an empty list, but setColumnInfos stores whatever list it is given, including
     * null.
     */
    private List<ColumnInfo> columnInfos = new ArrayList<ColumnInfo>();

    @XmlElement(name = "sheetName")
    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    @XmlElement(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement(name = "tableHeadRow")
    public String getTableHeadRow() {
        return tableHeadRow;
    }

    public void setTableHeadRow(String tableHeadRow) {
        this.tableHeadRow = tableHeadRow;
    }

    @XmlElement(name = "height")
    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    @XmlElement(name = "startRow")
    public String getStartRow() {
        return startRow;
    }

    public void setStartRow(String startRow) {
        this.startRow = startRow;
    }

    @XmlElement(name = "startColumn")
    public String getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(String startColumn) {
        this.startColumn = startColumn;
    }

    @XmlElement(name = "columnInfo")
    public List<ColumnInfo> getColumnInfos() {
        return columnInfos;
    }

    public void setColumnInfos(List<ColumnInfo> columnInfo) {
        this.columnInfos = columnInfo;
    }

    @Override
    public boolean equals(Object obj) {

        // Two sheets count as equal when their descriptions match, and Objects.equals treats two
        // null descriptions as equal. For example, sheets named "A" and "B" that share the
        // description "orders" are equal, because the sheet name, rows and columns are ignored.
        if (obj != null && obj instanceof ExcelSheet) {

            if (this == obj) {
                return true;
            }
            ExcelSheet sheet = (ExcelSheet) obj;

            return Objects.equals(getDescription(), sheet.getDescription());
        }
        return false;
    }

}
