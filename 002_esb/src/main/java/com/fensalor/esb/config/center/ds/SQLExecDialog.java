/*
 * Shows a modal dialog that loads a data source's drop, init, security-drop and security-init SQL
 * scripts into an editable, keyword-highlighted pane, and runs them against that data source when
 * the execute button is pressed. The execute button starts a worker thread that reads the pane's
 * current text, splits it into statements, runs each through SQLExecHelper, tallies outcomes in an
 * SQLExecResultInfo and writes progress plus a final summary table into a read-only console pane.
 * Console text builds up in consoleBuffer and is pushed to the pane on the Swing event thread
 * through print. The console's highlight keys and colors live in two parallel lists that are
 * cleared before each run and filled as messages are written.
 */
package com.fensalor.esb.config.center.ds;

import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.common.HightlightStyledEditorKit;
import com.fensalor.esb.config.center.common.UnicodeReader;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;
import com.fensalor.esb.util.ESBCfgCommonUtil;
import com.fensalor.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

public class SQLExecDialog extends JDialog {

	
	private static final long serialVersionUID = -3309132850168683528L;
	
	private static final Logger logger = Logger.getLogger(SQLExecDialog.class.getName());

	/**
	 * Used both as the preferred size and to work out the centred screen location, so changing it
	 * also moves the dialog.
	 */
	private Dimension dialogSize=new Dimension(750,600);
	
	private DataSourceInfo dataSourceInfo;
	
    private JEditorPane editorPane;
    
    private JEditorPane consoleEditorPane;
    
    private JCheckBox showSqlCheckBox;
    
    /**
     * Initial console text; the first print call overwrites it, because print replaces the whole
     * pane content with consoleBuffer.
     */
    private String fixConsoleinfo=ESBCfgCommonUtil.getI18Txt("PRINT_LOG_TITLE");
    
  //sql文件统一使用UTF-8编码
  	private String sqlFileCharset="UTF-8";
  	
  	/**
  	 * Console highlight keys; entry i pairs with entry i of consoleHightLightKeysColorList, so
  	 * entries are added only through addHightLightKey, which appends to both lists together and
  	 * keeps their lengths equal.
  	 */
  	private CopyOnWriteArrayList<char[]> consoleHightLightKeyList=new  CopyOnWriteArrayList<char[]>();
  	
  	private CopyOnWriteArrayList<Color> consoleHightLightKeysColorList=new  CopyOnWriteArrayList<Color>();
    
  	/**
  	 * Marker put around a nonzero failure count in the summary table, which the console kit paints
  	 * red; placeHolderSpace has the same three-character length, so cells keep the same width
  	 * whether or not a count is marked.
  	 */
  	private String placeHolder = "## ";
  	private String placeHolderSpace = "   ";
    
    /**
     * 输出信息的缓存
     */
    private StringBuffer consoleBuffer=new StringBuffer();

    public SQLExecDialog(JFrame parent, DataSourceInfo dataSourceInfo){
        // true makes the dialog modal to its parent frame.
        super(parent,true);
        this.dataSourceInfo=dataSourceInfo;
        setTitle(ESBCfgCommonUtil.getI18Txt("EXEC_INIT_SCRIPT"));
        setPreferredSize(dialogSize);
        setLocation(ESBCfgCommonUtil.getScreenCenterPoint(dialogSize));
        // initUI needs dataSourceInfo, because createSqlTxtPanel derives the script paths from its
        // driver class, so the field must be set before this call.
        initUI();
    }


    /**
     * The SQL/console split pane fills the centre, the show-SQL checkbox sits under it, and the
     * execute and close buttons are at the bottom right.
     */
    private void initUI(){
        setLayout(new BorderLayout(6, 6));
        
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        
        JPanel centerPane=new JPanel(new BorderLayout(6, 6));
        centerPane.add(createTxtPanel(),BorderLayout.CENTER);
        
        showSqlCheckBox =new JCheckBox(ESBCfgCommonUtil.getI18Txt("SHOW_EXEC_SQL"));
        centerPane.add(showSqlCheckBox,BorderLayout.SOUTH);
        panel.add(centerPane,BorderLayout.CENTER);
        
        panel.add(createButtonPanel(), BorderLayout.SOUTH);
        add(panel);
    }
    
    private JSplitPane createTxtPanel(){
    	JScrollPane sqlScrollPane=new JScrollPane(createSqlTxtPanel());
    	
    	JScrollPane consoleScrollPane=new JScrollPane(createConsoleTxtPanel());
    	consoleScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
    	JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT,sqlScrollPane,consoleScrollPane);
        splitPane.setBorder(BorderFactory.createTitledBorder(ESBCfgCommonUtil.getI18Txt("SQL_SCRIPT")));
        splitPane.setOneTouchExpandable(true);
        // The SQL pane is on top and the console below, with the divider starting 320 pixels down.
        splitPane.setDividerLocation(320);
        splitPane.setDividerSize(6);
        return splitPane;
    }
    
    /**
     * 创建sql区域
     * @return
     */
    private JEditorPane createSqlTxtPanel(){
    	// Each script path comes from the driver class name, so different drivers load different
    	// script sets; a file that does not exist is skipped.
    	String driver = dataSourceInfo.getDriverClassName();
    	String initFilePath = ESBCfgCommonUtil.getInitSQLScript(driver);
    	String dropFilePath = ESBCfgCommonUtil.getDropSQLScript(driver);
    	String securityInitFilePath = ESBCfgCommonUtil.getSecurityInitSqlPath(driver);
    	String securityDropFilePath = ESBCfgCommonUtil.getSecurityDropSqlPath(driver);
        
        File dropFile = new File(dropFilePath);
        File initFile = new File(initFilePath);
        File securityInitFile = new File(securityInitFilePath);
        File securityDropFile = new File(securityDropFilePath);
        
        editorPane = new JEditorPane();
        editorPane.setMargin(new Insets(6, 6, 6, 6));
        editorPane.setEditorKit(getSQLEditorKit());
        Document doc = editorPane.getDocument();
        EditorKit kit = editorPane.getEditorKit();
        try{
        	// The drop script is read at offset 0, ahead of everything else, so once the text is
        	// parsed the drop statements run before the create statements that follow.
        	if(dropFile.exists()){
        		BufferedReader dropInput=new BufferedReader(new UnicodeReader(new FileInputStream(dropFile),sqlFileCharset));
	        	try{
	        		kit.read(dropInput, doc, 0);
	        	}finally{
	        		dropInput.close();
	        	}
        	}
        	
        	// This separator is always inserted, even without a drop script; the two later
        	// separators are added only when their file exists.
        	StringBuilder sb=new StringBuilder("\n\r");
        	doc.insertString(doc.getLength(),sb.toString(),null);
        	
        	if(initFile.exists()){
        		BufferedReader initInput=new BufferedReader(new UnicodeReader(new FileInputStream(initFile),sqlFileCharset));
	        	try{
	        		// Inserting at doc.getLength() appends each later script after the text
	        		// already loaded, which gives the order drop, init, security drop, security
	        		// init.
	        		kit.read(initInput, doc, doc.getLength());
	        	}finally{
	        		initInput.close();
	        	}
        	}
        	
        	if(securityDropFile.exists()){
        		doc.insertString(doc.getLength(),sb.toString(),null);
        		BufferedReader securityDropInput=new BufferedReader(new UnicodeReader(new FileInputStream(securityDropFile),sqlFileCharset));
	        	try{
	        		kit.read(securityDropInput, doc, doc.getLength());
	        	}finally{
	        		securityDropInput.close();
	        	}
        	}
        	
        	if(securityInitFile.exists()){
        		doc.insertString(doc.getLength(),sb.toString(),null);
        		BufferedReader securityInitInput=new BufferedReader(new UnicodeReader(new FileInputStream(securityInitFile),sqlFileCharset));
	        	try{
	        		kit.read(securityInitInput, doc, doc.getLength());
	        	}finally{
	        		securityInitInput.close();
	        	}
        	}
         }catch(Throwable e){
         }
        // Any error while loading is caught above and ignored, leaving whatever text was read so
        // far; the caret then moves to the start so the view opens at the top of the first script.
        editorPane.setCaretPosition(0);
        return editorPane;
    }
    
    /**
     * 获取编辑sql区域时的kit
     * @return
     */
    private HightlightStyledEditorKit getSQLEditorKit(){
    	// The two lists are parallel: keyword i is painted in color i, so setSQLKeyWordsList adds
    	// each key together with its color.
    	List<char[]> keysList=new ArrayList<char[]>();
    	List<Color> keysColorList=new ArrayList<Color>();
    	setSQLKeyWordsList(keysList, keysColorList);
    	return new HightlightStyledEditorKit(keysList,keysColorList);
    }
	
	/**
	 * 设置SQL编辑区域需要高亮显示的关键字及其颜色
	 * 
	 * @param keysList
	 * @param keysColorList
	 */
	private void setSQLKeyWordsList(List<char[]> keysList,List<Color> keysColorList) {
		// The spaces are part of each key string as handed to the kit; all keys are upper case and
		// all are blue.
		keysList.add("CREATE TABLE ".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add("DROP TABLE ".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add("INSERT INTO ".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" VALUES".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add("VARCHAR".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" PRIMARY KEY".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add("CREATE INDEX ".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" ON ".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" NULL".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" INTEGER".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" DATETIME".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" TEXT".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" MEDIUMBLOB".toCharArray());
		keysColorList.add(Color.BLUE);
		
		keysList.add(" BIGINT".toCharArray());
		keysColorList.add(Color.BLUE);
	}
	
	/**
	 * 获取console区域的kit，占位符处附加红色高亮
	 * @return
	 */
	private HightlightStyledEditorKit getConsoleEditorKit(){
		// Besides the per-run keys, the placeHolder text that marks nonzero failure counts is
		// given red.
		Set<HightLightModel> additionColorSet=new HashSet<HightLightModel>();
		additionColorSet.add(new HightLightModel(placeHolder, 3,Color.red));
    	// The field lists themselves are passed here, not lists built in this method;
    	// CopyOnWriteArrayList lets the worker thread add keys while another thread iterates them.
    	return new HightlightStyledEditorKit(consoleHightLightKeyList,consoleHightLightKeysColorList,additionColorSet);
    }
	
    /**
     * 创建 console 区域
     */
    private JEditorPane createConsoleTxtPanel(){
    	consoleEditorPane = new JEditorPane();
        consoleEditorPane.setEditorKit(getConsoleEditorKit());
        consoleEditorPane.setMargin(new Insets(6, 6, 6, 6));
        // The console is read-only; all of its content comes from print.
        consoleEditorPane.setText(fixConsoleinfo);
        consoleEditorPane.setEditable(false);
        return consoleEditorPane;
    }
    
    /**
	 * 往执行SQL输出结果区间加入需要高亮显示的key信息
	 * 
	 * @param _color
	 * @param keyStrs
	 */
	public void addHightLightKey(Color _color, String... keyStrs) {
		// Null or empty strings are skipped; each accepted string adds one key and one color.
		// Several strings can share a color, e.g. printTotalResult passes three header cells with
		// blue.
		for (String keyStr:keyStrs) {
			if(!StringUtil.isNullOrEmpty(keyStr)){
				consoleHightLightKeyList.add(keyStr.toCharArray());
				consoleHightLightKeysColorList.add(_color);
			}
		}
	}
    
	/**
	 * Runs on the worker thread started by the execute button and reads the editor's current text,
	 * so edits the user made take effect. Each statement gets a "NO.n" header, its SQL text if the
	 * checkbox is ticked, and a success or failure line, and the log reaches the console in
	 * batches.
	 */
	private void execSql() {
		consoleBuffer.setLength(0);
		StringBuilder logBuffer=new StringBuilder();
		int number=1;
		List<String> sqlList=readSqlContent();
		boolean isShowSql=showSqlCheckBox.isSelected();
		String temp = "";
		SQLExecResultInfo result = new SQLExecResultInfo();
		// If no connection is obtained, the failure line goes into logBuffer and the loop still
		// runs; the line reaches the console at the first flush.
		Connection conn = DataSourceHelper.getConnectionByDriver(dataSourceInfo, ConfigToolConstant.DRIVER_DIR_PATH);
		if(conn == null){
			temp=ESBCfgCommonUtil.getI18Txt("EXEC_FAILED") +"connection is NULL";
			logBuffer.append(temp).append("\n");
			addHightLightKey(Color.RED, temp);
		}
		try{
			for(String sql:sqlList){
				// number is post-incremented, so after statement k it holds k+1; the flush test
				// below relies on that.
				temp="NO."+number++;
				logBuffer.append('\n').append(temp).append('\n');
				addHightLightKey(Color.BLUE, temp);
				
				if(isShowSql){
					logBuffer.append(sql);
					logBuffer.append('\n');
				}
				
				CfgRsState state = SQLExecHelper.execSql(conn, sql);
				// Success is tallied by substring match on the upper-cased statement, so lowercase
				// SQL is matched too, and one statement can raise more than one counter.
				if(CfgRsState.STATE_CODE.SUCCESSED==state.getStateCode()){
					temp=ESBCfgCommonUtil.getI18Txt("EXEC_SUCCESSED");
					logBuffer.append(temp).append("\n");
					addHightLightKey(new Color(0,106,53), temp);
					
					//记录
					if(sql.toUpperCase().contains("INSERT INTO")){
						result.incInsertSuccessCount();
					}
					if(sql.toString().toUpperCase().contains("DROP TABLE")){
						result.incDropTableSuccessCount();
					}
					if(sql.toString().toUpperCase().contains("CREATE TABLE")){
						result.incCreateTableSuccessCount();
					}
					if(sql.toString().toUpperCase().contains("CREATE INDEX")){
						result.setCreateIndexCount(result.getCreateIndexCount()+1);
					}
					
				}
				if(CfgRsState.STATE_CODE.FAILED==state.getStateCode()){
					// A failed statement that begins with the exact text DROP TABLE is reported as
					// successful with the UnkownTable text appended and is counted as a successful
					// drop; startsWith is case-sensitive, so a lowercase drop goes to the failure
					// branch.
					if (sql.startsWith("DROP TABLE")) {
						temp=ESBCfgCommonUtil.getI18Txt("EXEC_SUCCESSED") + ESBCfgCommonUtil.getI18Txt("UnkownTable");
						
						//记录 结果
						result.incDropTableSuccessCount();
						logBuffer.append(temp).append("\n");
						addHightLightKey(new Color(0,106,53), temp);
						
					} else {
						// The driver's error message, when present, is appended, and the whole
						// text becomes a red highlight key.
						temp = ESBCfgCommonUtil.getI18Txt("EXEC_FAILED");
						if(state.getErrorMsg() != null){
							temp+=state.getErrorMsg();
						}
						logBuffer.append(temp).append("\n");
						addHightLightKey(Color.RED, temp);
						
						//记录
						if(sql.toUpperCase().contains("INSERT INTO")){
							result.incInsertFailCount();
						}
						if(sql.toString().toUpperCase().contains("DROP TABLE")){
							result.incDropTableFailCount();
						}
						if(sql.toString().toUpperCase().contains("CREATE TABLE")){
							result.incCreateTableFailCount();
						}
						// UPDATE and DELETE FROM statements are counted only on failure.
						if(sql.toString().toUpperCase().contains("UPDATE")){
							result.incUpdateDataFailCount();
						}
						if(sql.toString().toUpperCase().contains("DELETE FROM")){
							result.incDeleteDataFailCount();
						}
						if(sql.toString().toUpperCase().contains("CREATE INDEX")){
							result.setCreateIndexErrorCount(result.getCreateIndexErrorCount()+1);
						}
					}
					
				}
				//每30条 or 最后一条 输出控制台信息
				if((number%30==0)||((number==(sqlList.size()+1)))){
					print(logBuffer.toString());
					logBuffer.delete(0, logBuffer.length());
				}
			}
		}finally{
			 // Closing in finally releases the connection even when a statement throws at runtime;
			 // in that case the exception propagates and the summary below is skipped.
			 JDBCUtil.close(conn);
		}
		printTotalResult(result);
	}
	
	/**
	 * Pads a label with one space on each side.
	 */
	private String formatCell(String data){
		return " "+data+" ";
	}
	
	/**
	 * Builds a three-column table of label, successes and failures, with rows for create table,
	 * drop table, insert and create index. A nonzero failure count is wrapped in placeHolder so
	 * the console paints it red; every other count is wrapped in spaces of equal width.
	 */
	private void printTotalResult(SQLExecResultInfo result) {
		/**
		 * 结果打印
		 */
		SimpleTableFormatPrinter tableFormatPrinter=new SimpleTableFormatPrinter();
		String[] data = new String[3];
		data[0] = formatCell(ESBCfgCommonUtil.getI18Txt("RESULT_TITLE"));
		data[1] = formatCell(ESBCfgCommonUtil.getI18Txt("SUCCESSFUL_COUNT"));
		data[2] = formatCell(ESBCfgCommonUtil.getI18Txt("FAIL_COUNT"));
		// The header cells are added as blue highlight keys.
		addHightLightKey(Color.blue, data[0],data[1],data[2]);
		tableFormatPrinter.addRowData(data);
		
		//create table
		data = new String[3];
		data[0] = formatCell(ESBCfgCommonUtil.getI18Txt("CREATE_TABLE_COUNT"));
		data[1] = formatData(result.getCreateTableSuccessCount(), placeHolderSpace);
		if (result.getCreateTableFailCount() > 0) {
			data[2] = formatData(result.getCreateTableFailCount(), placeHolder);
		} else {
			data[2] = formatData(result.getCreateTableFailCount(), placeHolderSpace);
		}
		tableFormatPrinter.addRowData(data);

		//drop table
		data = new String[3];
		data[0] = formatCell(ESBCfgCommonUtil.getI18Txt("DROP_TABLE_COUNT"));
		data[1] = formatData(result.getDropTableSuccessCount(), placeHolderSpace);
		if (result.getDropTableFailCount() > 0) {
			data[2] = formatData(result.getDropTableFailCount(), placeHolder);
		} else {
			data[2] = formatData(result.getDropTableFailCount(), placeHolderSpace);
		}
		tableFormatPrinter.addRowData(data);

		//insert into
		data = new String[3];
		data[0] = formatCell(ESBCfgCommonUtil.getI18Txt("INSERT_DATA_COUNT"));
		data[1] = formatData(result.getInsertSuccessCount(), placeHolderSpace);
		if (result.getInsertFailCount() > 0) {
			data[2] = formatData(result.getInsertFailCount(), placeHolder);
		} else {
			data[2] = formatData(result.getInsertFailCount(), placeHolderSpace);
		}
		tableFormatPrinter.addRowData(data);
		
		//create index
		data = new String[3];
		data[0] = formatCell(ESBCfgCommonUtil.getI18Txt("CREATE_INDEX"));
		data[1] = formatData(result.getCreateIndexCount(), placeHolderSpace);
		if (result.getCreateIndexErrorCount() > 0) {
			data[2] = formatData(result.getCreateIndexErrorCount(), placeHolder);
		} else {
			data[2] = formatData(result.getCreateIndexErrorCount(), placeHolderSpace);
		}
		tableFormatPrinter.addRowData(data);
		
		// An empty line comes first, then the heading and the table, each followed by a line break
		// through print(text, true).
		print("",true);
		print(ESBCfgCommonUtil.getI18Txt("RESULT_START_MSG"), true);
		print(tableFormatPrinter.getPrintString().toString(), true);
	}
	
	/**
	 * 格式化数据 前后分别补占位符
	 * @param original
	 * @param placeHolder
	 * @return
	 */
	private String formatData(Object original,String placeHolder){
		// E.g. formatData(2, "## ") gives "## " + stuffStr("2", 3) + "## ": the value is passed to
		// stuffStr with width 3 between two copies of the marker.
		return placeHolder+SimpleTableFormatPrinter.stuffStr(String.valueOf(original), 3)+placeHolder;
	}
	
	/**
	 * 输出执行日志信息
	 * 
	 * @param logTxt
	 */
	public void print(String logTxt) {
		// Appends, then queues a full refresh on the event thread; setText replaces the pane text
		// with the whole buffer, so repeated calls don't duplicate output, and several queued
		// refreshes may all show the latest buffer.
		consoleBuffer.append(logTxt);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				consoleEditorPane.setText(consoleBuffer.toString());
			}
		});
	}
	
	/**
	 * 输出执行日志信息
	 * 
	 * @param logTxt
	 */
	public void print(String logTxt, boolean needTurnLine) {
		// false delegates to print(logTxt), so no line break is added.
		if (!needTurnLine) {
			print(logTxt);
			return;
		}
		consoleBuffer.append(logTxt);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				consoleEditorPane.setText(consoleBuffer.toString());
			}
		});
		// The line break is appended after the refresh is queued, so the next print starts on a
		// new line; whether this refresh already shows it depends on when the event thread runs
		// it.
		if (needTurnLine) {
			consoleBuffer.append("\r\n");
		}
	}
    
    /**
     * 读取SQL文本内容
     * @return
     */
    private List<String> readSqlContent(){
    	// Takes the whole editor text at execution time. If reading it fails, the error is logged
    	// and an empty string is parsed; SQLUtil.parseSQLString splits the text into statements.
    	Document document=editorPane.getDocument();
    	String sqls="";
    	try {
			sqls=document.getText(0, document.getLength());
		} catch (BadLocationException e) {
			logger.error("can NOT get sql content",e);
		}
    	return SQLUtil.parseSQLString(sqls);
    }
    
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton execButton = new JButton("  "+ESBCfgCommonUtil.getI18Txt("EXECBUTTONTEXT")+"  ");
        execButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
            	// A new thread keeps the event thread free while statements run. The button is
            	// disabled for the run so runs don't overlap, and the highlight lists are cleared
            	// first so keys from an earlier run don't carry over.
            	new Thread(new Runnable() {
					
					public void run() {
						execButton.setEnabled(false);
						consoleHightLightKeyList.clear();
						consoleHightLightKeysColorList.clear();
						execSql();
						execButton.setEnabled(true);
					}
				}).start();
            }
        });
        panel.add(execButton);

        JButton closeButton = new JButton("  "+ESBCfgCommonUtil.getI18Txt("CLOSEBUTTONTEXT")+"  ");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panel.add(closeButton);
        return panel;
    }
}
