package com.fensalor.esb.base.logging;

/**
 * Root of the logger tree built by LoggerManager.getLogTree(): the node of the root logger, under
 * which every other logger hangs.
 */
public class LogTreeRoot extends LogTreeNode {
}
