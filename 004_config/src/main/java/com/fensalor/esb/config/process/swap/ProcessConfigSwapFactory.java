/*
 * Singleton that hands out a new reader for a process's input or output configuration on each
 * call; it holds no state of its own.
 */
package com.fensalor.esb.config.process.swap;

/**
 * 流程输入、输出配置读取器的工厂
 */
public class ProcessConfigSwapFactory {

	public static final ProcessConfigSwapFactory INSTANCE = new ProcessConfigSwapFactory();

	private ProcessConfigSwapFactory() {
	}

	public ProcessInputReader getProcessInputConfigReader() {
		return new ProcessInputReader();
	}

	public ProcessOutputReader getProcessOutputConfigReader() {
		return new ProcessOutputReader();
	}

}
