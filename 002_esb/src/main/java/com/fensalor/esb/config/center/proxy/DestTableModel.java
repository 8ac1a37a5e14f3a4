/*
 * Backs a Swing JTable that edits a list of Destination entries, one row per entry, with host,
 * port and referenced proxy id columns. initData loads the rows, and addSingleLine and
 * delSingleLine add or remove them. The table reads and writes cells through getValueAt and
 * setValueAt. Row changes raise table model events, while each add, delete and in-range cell write
 * also fires a DEST_TABLE_PROPERTY change to registered listeners.
 */
package com.fensalor.esb.config.center.proxy;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.Destination;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.math.NumberUtils;

public class DestTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
    public static final String DEST_TABLE_PROPERTY = "dest_table_property";

    /**
     * Column titles come from localized text, and their order must match the PROXY_REF_INDEX
     * constants because getValueAt, setValueAt and isCellEditable switch on those indices.
     */
    private String[] destTableHeader = new String[]{
        ESBCfgCommonUtil.getI18Txt("DEST_HOST"), 
        ESBCfgCommonUtil.getI18Txt("DEST_PORT"),
        ESBCfgCommonUtil.getI18Txt("DEST_REF_PROXY_ID"),
    };
    
    public static final String CONNECTOR = ",";
    
    //连接器表格集合中,元素对应的顺序

    public static final int PROXY_REF_INDEX_HOST = 0;
    public static final int PROXY_REF_INDEX_PORT = 1;
    public static final int PROXY_REF_INDEX_ID = 2;
    
    //dest数据列表
    private List<Destination> dataList = new ArrayList<Destination>();
    /**
     * The events fired through this object carry null old and new values. PropertyChangeSupport
     * drops only events whose values are equal and non-null, so these always reach listeners,
     * which learn that something changed but not what.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    
    /**
     *@function    拼写行数据
     */
    public void initData(List<Destination> list){
        if(!dataList.isEmpty()){
            dataList.clear();
        }
        // A null or empty argument leaves the table empty but still notifies the JTable so that
        // stale rows disappear.
        if(list == null || list.isEmpty()){
            super.fireTableDataChanged();
            return;
        }
        
        // Only the elements are copied, so later adds or removes on the caller's list don't change
        // the rows, though the Destination objects are shared.
        dataList.addAll(list);
        // Loading raises only a table event and never DEST_TABLE_PROPERTY, unlike the edit
        // methods.
        super.fireTableDataChanged();
    }

    public void addSingleLine(){
        Destination _dest = new Destination();
        
        dataList.add(_dest);
        propertyChangeSupport.firePropertyChange(DEST_TABLE_PROPERTY, null, null);
        
        // The reported range is just the new last index: with two rows before the add, size
        // becomes 3 and rows 2 to 2 are reported.
        super.fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
    }
    
    public void delSingleLine(int rowIndex){
        // Out-of-range indices, such as -1, are ignored without any event.
        if(rowIndex >= dataList.size() || rowIndex < 0){
            return;
        }
        dataList.remove(rowIndex);
        propertyChangeSupport.firePropertyChange(DEST_TABLE_PROPERTY, null, null);
        
        // A full data-changed event makes the JTable reload every row after a removal.
        super.fireTableDataChanged();
    }
    
    public int getColumnCount() {
        return destTableHeader.length;
    }

    public String getColumnName(int column) {
        String result = "";
        if(column < 0 || column >= destTableHeader.length ){
            return null;
        }else{
            result = destTableHeader[column];
        }
        return result;
    }

    public int getRowCount() {
        return dataList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
    	//判断边界,数据越界会引起错误
        if(rowIndex >= dataList.size() || columnIndex >= destTableHeader.length || rowIndex < 0 || columnIndex < 0){
            return null;
        }
        
        Destination _dest = dataList.get(rowIndex);
        
        switch (columnIndex) {
        case PROXY_REF_INDEX_HOST:
        	return _dest.getHost();
        case PROXY_REF_INDEX_PORT:
            // Port is shown as text, so 8080 appears as "8080", and setValueAt casts the value for
            // this column back to a String.
            return String.valueOf(_dest.getPort());
        case PROXY_REF_INDEX_ID:
            return _dest.getRefProxyId();
        default:
            return null;
        }
    }

    //必须重写这个方法,表格才可以修改
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(rowIndex >= dataList.size() || columnIndex >= destTableHeader.length || rowIndex < 0 || columnIndex < 0){
            return;
        }
        
        Destination _dest = dataList.get(rowIndex);
        
        switch (columnIndex) {
        case PROXY_REF_INDEX_HOST:
        	_dest.setHost((String)aValue); 
            break;
        case PROXY_REF_INDEX_PORT:
        	// Rejected input keeps the old port. For example, " " trims to empty, "80a" fails
        	// isDigits, and "99999999999" passes isDigits but overflows int, so parseInt throws.
        	if(aValue == null || aValue.toString().trim().length() == 0){
        		break;
        	}
        	if(!NumberUtils.isDigits((String)aValue)){
        		break;
        	}
        	
        	try {
        		_dest.setPort(Integer.parseInt((String)aValue));
        	} catch (NumberFormatException e) {
        		break;
        	}
            break;
        case PROXY_REF_INDEX_ID:
            _dest.setRefProxyId((String)aValue);
            break;
        default:
            break;
        }
        
        // This runs after every in-range write, including rejected port input, so listeners hear
        // of a change even when nothing changed. No table cell event is sent here.
        propertyChangeSupport.firePropertyChange(DEST_TABLE_PROPERTY, null, null);
    }
    
    private JTable table;


    /**
     * @return the table
     */
    public JTable getTable() {
        return table;
    }

    /**
     * @param table the table to set
     */
    public void setTable(JTable table) {
        this.table = table;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
    	// The referenced proxy id column is read-only in the table and can change only through
    	// setValueAt called from code.
    	if(columnIndex == PROXY_REF_INDEX_ID){
    		return false;
    	}
        return true;
    }
    
    /**
     *@function    通过指定行索引,取成员数据
     */
    public Destination getDataList(int index) {
        // ArrayList.get throws IndexOutOfBoundsException for a bad index, unlike the cell methods,
        // which ignore one.
        return dataList.get(index);
    }

    /**
     *@function    获取参数列表
     */
    public List<Destination> getDataList(){
        // The internal list itself is returned, so changes made through it fire neither table nor
        // property change events.
        return dataList;
    }

    /**
     *@function    增加网络连接器数据的变化通知监听
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }
    
    /**
     *@function    移除网络连接器数据的变化通知监听
     */
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener){
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }
}
