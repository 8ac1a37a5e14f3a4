/*
 * Main window of the configuration tool. It opens showing a loading label, which
 * ESBConfigFrameProxy later swaps for the tabs and the OK/Cancel row. Disposing the window ends
 * the JVM.
 */
package com.fensalor.esb.config.center;

import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class ESBConfigFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  
  /**
   * Removed from the content pane by ESBConfigFrameProxy once the tabs are ready.
   */
  public JLabel placeHolder;
  
  /**
   * Left null by this class and assigned by ESBConfigFrameProxy.createCommonButton.
   */
  public JButton okButton;
  
  public ESBConfigFrame() {
    initFrame();
  }

  private void initFrame() {
    setTitle(ESBCfgCommonUtil.getI18Txt("CFG_MAIN_TITLE"));
    getContentPane().setLayout(new BorderLayout(6, 6));
    placeHolder = new JLabel(ESBCfgCommonUtil.getI18Txt("LOADING"));
    getContentPane().add(placeHolder, BorderLayout.NORTH);
  }

  @Override
  public void dispose() {

    try{
      // System.exit does not return normally. super.dispose is reached only if exit throws, and
      // the empty catch swallows that throwable.
      System.exit(0);
    }catch(Throwable t){}

    super.dispose();
  }
  
  
  /**
   * Must not be called before ESBConfigFrameProxy has assigned okButton.
   */
  public void changeOkButtonStatus(boolean isEnable){
    okButton.setEnabled(isEnable);
  }
  
  /**
   * 启动配置工具：先显示带加载提示的主窗口，再由 ESBConfigFrameProxy 在当前线程建好各标签页后换上。
   * 关闭窗口即调用 dispose，结束 JVM。
   */
  public static void main(String[] args) {
    ESBConfigFrame frame = new ESBConfigFrame();
    // Published so BaseCfgPanel.changeApplyButtonStatus can reach this frame's OK button.
    ESBCfgCommonUtil.mainFrame = frame;
    frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
    new ESBConfigFrameProxy(frame).run();
  }
  
}
