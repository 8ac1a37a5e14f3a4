/*
 * Renders rows of strings as a plain-text grid, with '|' between cells and a line of '-' after
 * each row. Rows are collected through addRowData. getPrintString then sets each column's width to
 * its longest cell across all rows and writes every row followed by a rule line, using CRLF line
 * endings and no trailing line break. The static stuffStr and getSpace helpers pad a string with
 * spaces on their own and do not touch the table state.
 */
package com.fensalor.esb.config.center.ds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class SimpleTableFormatPrinter {

	private char verticalChar = '|';
	private char horizontalChar = '-';
	
	/**
	 * Rows in insertion order. Rows may have different lengths, and a null cell makes the width
	 * calculation throw.
	 */
	private List<String[]> tableData = new ArrayList<String[]>();
	
	private int maxRowLen;
	
	private int[] columnLen;
	
	public void addRowData(String[] rowData){
		tableData.add(rowData);
	}
	
	public StringBuilder getPrintString(){
		calculateHorizontalLen();
		// Top rule. With the demo rows the widths are 6, 5, 7 and 8, so the rule is (7+6+8+9)+1 =
		// 31 dashes.
		StringBuilder sb = appendAnyTimes(new StringBuilder(), horizontalChar, maxRowLen);
		sb.append("\r\n");
		for(int rowIndex = 0 ;rowIndex < tableData.size(); rowIndex++){
			String[] columnData = tableData.get(rowIndex);
			for(int i = 0;i < columnData.length; i++){
				// Cells 1 and 2 of the first row are padded to two characters less than their
				// column width. With the demo data the targets are 3 and 5, which are shorter than
				// the cells, so those cells get no padding.
				if(rowIndex == 0 && (i == 1 || i == 2)){
                    appendOneColumn(sb, columnLen[i] - 2, columnData[i]);
				}else{
					appendOneColumn(sb, columnLen[i], columnData[i]);
				}
			}
			sb.append(verticalChar);
			sb.append("\r\n");
			appendAnyTimes(sb, horizontalChar, maxRowLen);
			sb.append("\r\n");
		}
		// Removes the last CRLF. For an empty table the result is a single dash.
		sb.setLength(sb.length() - 2);
		return sb;
	}
	
	public static void main(String[] args) {
		SimpleTableFormatPrinter t = new SimpleTableFormatPrinter();
		String[] d = new String[]{" aaaa "," 123 "," 1234 "};
		t.addRowData(d);
		d = new String[]{" aa "," 12 "," 12345 "," 123456 "};
		t.addRowData(d);
		System.out.println(t.getPrintString().toString());
	}
	
	/**
	 * The second argument is the target width, not an index. A cell at or over that width is
	 * written without padding.
	 */
	private void appendOneColumn(StringBuilder sb,int columnIndex,String data){
		sb.append(verticalChar);
		sb.append(data);
		if(columnIndex> data.length()){
			appendAnyTimes(sb, ' ', columnIndex - data.length());
		}
	}
	
	private StringBuilder appendAnyTimes(StringBuilder sb,char c,int times){
		for(int i = 0 ;i < times; i++){
			sb.append(c);
		}
		return sb;
	}
	private void calculateHorizontalLen() {
		// Keys are column indexes. Every row adds the keys 0 to its length minus 1, so the keys
		// run without gaps from 0 and their count equals the longest row's length. That lets the
		// loop below call get(i) for each column.
		TreeMap<Integer, Integer> columnLenTreeMap = new TreeMap<Integer, Integer>();
		for (String[] columnData : tableData) {
			for (int i = 0; i < columnData.length; i++) {
				if (columnLenTreeMap.containsKey(i)) {
					int maxColumnLen = columnLenTreeMap.get(i).intValue();
					if (columnData[i].length() > maxColumnLen) {
						columnLenTreeMap.put(i, columnData[i].length());
					}
				} else {
					columnLenTreeMap.put(i, columnData[i].length());
				}
			}
		}
		Set<Integer> keySet = columnLenTreeMap.keySet();
		int columnCount = keySet.size();
		columnLen = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnLen[i] = columnLenTreeMap.get(i);
		}
		maxRowLen = 0;
		for (int i = 0; i < columnLen.length; i++) {
			// Each column adds its width plus one for its leading separator. The extra 1 added
			// afterwards is the closing separator.
			maxRowLen = (maxRowLen + columnLen[i] + 1);
		}
		maxRowLen = (maxRowLen + 1);
		columnLenTreeMap.clear();
	}
	
	public static String stuffStr(String data,int formatLen){
		if(data.length() < formatLen){
			return new StringBuilder(data).append(getSpace(formatLen - data.length())).toString();
		}else{
			return data;
		}
	}
	
	public static String getSpace(int len){
		StringBuilder sb = new StringBuilder();
		for(int i = 0 ;i < len ;i++){
			sb.append(" ");
		}
		return sb.toString();
	}
}
