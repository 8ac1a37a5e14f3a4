/*
 * Result of a panel's load or save: a state code, plus an optional exception and message.
 * BaseCfgPanel and the main OK button treat SUCCESSED as success and every other code as not done.
 */
package com.fensalor.esb.config.center.common;

/**
 * 配置状态的返回结果集合 目前给几个比较简单固定的值
 *
 */
public class CfgRsState {

  /**
   * The shared instances have public setters, so changing one changes it for every caller that
   * holds it.
   */
  public static final CfgRsState SUCCESS_INSTANCE = new CfgRsState(STATE_CODE.SUCCESSED);
  
  // 取消操作
  public static final CfgRsState CANCEL_INSTANCE = new CfgRsState(STATE_CODE.CANCEL);
  
  // 忽略这一步操作
  public static final CfgRsState IGNORE_INSTANCE = new CfgRsState(STATE_CODE.IGNORE);
  
  private STATE_CODE stateCode;

  private String errorMsg;
  
  //JAVA异常
  private Exception causeException;
  
  //成功，失败，忽略或者取消
  public static enum STATE_CODE {SUCCESSED, FAILED,IGNORE, CANCEL};

  /**
   * Leaves the exception and the message null.
   */
  public CfgRsState(STATE_CODE _stateCode) {
    this(_stateCode, null, null);
  }

  public CfgRsState(STATE_CODE _stateCode, Exception _causeException, String _errorMsg) {
    this.stateCode = _stateCode;
    this.causeException = _causeException;
    this.errorMsg = _errorMsg;
  }

  public STATE_CODE getStateCode() {
    return stateCode;
  }

  public void setStateCode(STATE_CODE _stateCode) {
    this.stateCode = _stateCode;
  }

  public Exception getCauseException() {
    return causeException;
  }

  public void setCauseException(Exception _causeException) {
    this.causeException = _causeException;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public void setErrorMsg(String _errorMsg) {
    this.errorMsg = _errorMsg;
  }
}
