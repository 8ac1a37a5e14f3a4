/*
 * Base class for the configuration tabs. Subclasses supply data loading, saving, the button
 * actions and the initial status text. The base class provides a one-time lazy load, an
 * Apply/Restore button row and a status line with an error icon. It also enables or disables Apply
 * together with the main frame's OK button. Status-label updates are posted to the Swing event
 * thread. getButtonPanel and getTitleInfoPanel create the widgets the other methods use, so
 * subclasses must call them first.
 */
package com.fensalor.esb.config.center.common;

import com.fensalor.esb.util.ESBCfgCommonUtil;
import com.fensalor.logging.Logger;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class BaseCfgPanel extends JPanel {

  private static final long serialVersionUID = 8586688191994897602L;
  private static final Logger logger = Logger.getLogger(BaseCfgPanel.class.getName());

  /**
   * Set only after loadData reports SUCCESSED. After a failure it stays false, so the next
   * firstInit tries again.
   */
  protected boolean isInit = false;
  
  public void firstInit() {
    if(isInit){
      return;
    }
    // The returned state is dereferenced, so loadData must not return null.
    CfgRsState rsState = loadData();
    if(rsState.getStateCode() == CfgRsState.STATE_CODE.SUCCESSED){
      isInit = true;
    }else{
      logger.error("Init panel error",rsState.getCauseException());
    }
  }

  public abstract CfgRsState loadData();
  
  /**
   * Resolved once, when the class is first initialised, so later changes to the text source are
   * not picked up.
   */
  public static final String RESTORE_DEF_BUTTON_TXT  = ESBCfgCommonUtil.getI18Txt("RESTORE");
  public static final String APPLY_BUTTON_TXT  = ESBCfgCommonUtil.getI18Txt("APPLY");
  
  private JButton  applyButton;
  
  private JLabel errorImageLabel;
  
  private JLabel showOperateRsLabel;
  
  /**
   * Static, so the icon is loaded once and shared by every panel.
   */
  private static ImageIcon errorImageIcon = new ImageIcon(BaseCfgPanel.class.getClassLoader()
      .getResource("cancel.png"));
  
  public abstract ActionListener getRestoreDefButtonAction();
  
  public abstract ActionListener getApplyButtonAction();
  
  public abstract CfgRsState onSave();

  /**
   * Each call creates a new Apply button and replaces the field. changeApplyButtonStatus therefore
   * affects only the most recently created button.
   */
  public JPanel getButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    
    JButton restoreDefButton = new JButton(RESTORE_DEF_BUTTON_TXT);
    
    restoreDefButton.addActionListener(getRestoreDefButtonAction());
    
    panel.add(restoreDefButton);
    
    applyButton = new JButton("  "+APPLY_BUTTON_TXT+"  ");
    applyButton.addActionListener(getApplyButtonAction());
    
    panel.add(applyButton);
    
    return panel;
  }
  
  /**
   * Creates the labels used by restoreTitleInfo and printInvalidInfo, so call it before either.
   */
  public JPanel getTitleInfoPanel() {
    JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // The zero width leaves the width to the layout, while the 30-pixel height keeps the status
    // row from collapsing when its text is empty.
    pane.setPreferredSize(new Dimension(0, 30));
    
    errorImageLabel = new JLabel();
    errorImageLabel.setIcon(errorImageIcon);
    errorImageLabel.setVisible(false);

    showOperateRsLabel = new JLabel();
    showOperateRsLabel.setFont(new Font("\u5B8B\u4F53", Font.BOLD, 12));

    pane.add(errorImageLabel);
    pane.add(showOperateRsLabel);
    
    // Safe here because both labels now exist. The text itself is set later, on the event thread.
    restoreTitleInfo();
    return pane;
  }
  
  private String getErrorStyleInfo(String originalInfo){
    StringBuffer sb = new StringBuffer(originalInfo);
    return sb.toString();
   }
  
  /**
   * 重置恢复成原来的样式和提示信息
   */
  public void restoreTitleInfo(){
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        errorImageLabel.setVisible(false);
        showOperateRsLabel.setText(getBoldStyleTitle(getInitTitleInfo()));
      }
    });
  }
  
  private String getBoldStyleTitle(String titleInfo){
    StringBuffer sb = new StringBuffer();
    sb.append(titleInfo);
    return sb.toString();
  }
  
  /**
   * 初始情况下的提示信息，需要在子类中进行实现
   */
  public abstract String getInitTitleInfo();

  /**
   * 显示错误提示信息
   * @param info 要显示的错误信息
   */
  public void printInvalidInfo(final String info){
    // info is final because the anonymous Runnable reads it when it runs on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        errorImageLabel.setVisible(true);
        showOperateRsLabel.setText(getErrorStyleInfo(info));
      }
    });
  }
  
  /**
   * 修改应用按钮和主界面确定按钮的状态，在基类中统一处理，子类无需关心
   * @param isEnable
   */
  public void changeApplyButtonStatus(boolean isEnable){
    // Requires getButtonPanel to have run. mainFrame is null unless ESBConfigFrame.main set it,
    // and in that case only the Apply button changes.
    applyButton.setEnabled(isEnable);
    
    if(ESBCfgCommonUtil.mainFrame != null){
      ESBCfgCommonUtil.mainFrame.changeOkButtonStatus(isEnable);
    }
    
  }
  
  public void release(){
    // super.removeAll always runs JPanel's own version. The plain call dispatches to any subclass
    // override.
    super.removeAll();
    removeAll();
  }
  
}
