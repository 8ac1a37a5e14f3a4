/*
 * Carries the transfer counts of one file pool for XML output through JAXB. The root element is
 * named filePoolStatistic, and each child element is named by the annotation on its getter.
 * Besides the pool name and type, it keeps six counters: files being sent, sent successfully and
 * failed to send, and the same three for receiving. Each counter starts at 0 and changes only
 * through its setter.
 */
package com.fensalor.esb.base.resource.filetrans.log.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 文件传输统计信息
 * 
 */
@XmlRootElement(name = "filePoolStatistic")
public class FileTransStatisticInfo implements Serializable
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6634122785563527849L;

	/**
	 * 文件池名称
	 */
	private String poolName;

	/**
	 * 本地还是远程的文件池
	 */
	public enum FilePoolType
	{
		/**
		 * Each constant pairs a short key with a Chinese display text, and the two lookup methods
		 * below search on these.
		 */
		LOCAL_POOL("local", "本地池"), REMOTE_POOL("remote", "远程池");

		private String key;

		private String description;

		private FilePoolType(String key, String description)
		{
			this.key = key;
			this.description = description;
		}

		/**
		 * This is an instance method, so it is called on any constant. For example,
		 * LOCAL_POOL.getByKey("REMOTE") returns REMOTE_POOL, because the comparison ignores case.
		 */
		public FilePoolType getByKey(String key)
		{
			for (FilePoolType t : values())
			{
				if (t.getKey().equalsIgnoreCase(key))
				{
					return t;
				}
			}
			// No match, including a null key, gives null rather than an exception.
			return null;
		}

		/**
		 * Works like getByKey but matches on the display text.
		 */
		public FilePoolType getByDescription(String description)
		{
			for (FilePoolType t : values())
			{
				if (t.getDescription().equalsIgnoreCase(description))
				{
					return t;
				}
			}
			return null;
		}

		public String getKey()
		{
			return key;
		}

		public String getDescription()
		{
			return description;
		}

	}

	/**
	 * 文件池类型，默认为本地池
	 */
	private FilePoolType poolType = FilePoolType.LOCAL_POOL;

	/**
	 * 发送中文件个数
	 */
	private int sendingCount;
	/**
	 * 成功的发送文件个数
	 */
	private int sendSuccessCount;
	/**
	 * 失败的发送文件个数
	 */
	private int sendFailCount;
	/**
	 * 接收中文件个数
	 */
	private int rcvingCount;
	/**
	 * 成功的接收文件个数
	 */
	private int rcvSuccessCount;
	/**
	 * 失败的接收文件个数
	 */
	private int rcvFailCount;

	@XmlElement(name = "poolName")
	public String getPoolName()
	{
		return poolName;
	}

	public void setPoolName(String poolName)
	{
		this.poolName = poolName;
	}

	/**
	 * Without value annotations on the enum, JAXB writes the constant name, such as LOCAL_POOL,
	 * not its key.
	 */
	@XmlElement(name = "poolType")
	public FilePoolType getPoolType()
	{
		return poolType;
	}

	public void setPoolType(FilePoolType poolType)
	{
		this.poolType = poolType;
	}

	@XmlElement(name = "sendingCount")
	public int getSendingCount()
	{
		return sendingCount;
	}

	public void setSendingCount(int sendingCount)
	{
		this.sendingCount = sendingCount;
	}

	@XmlElement(name = "sendSuccessCount")
	public int getSendSuccessCount()
	{
		return sendSuccessCount;
	}

	public void setSendSuccessCount(int sendSuccessCount)
	{
		this.sendSuccessCount = sendSuccessCount;
	}

	@XmlElement(name = "sendFailCount")
	public int getSendFailCount()
	{
		return sendFailCount;
	}

	public void setSendFailCount(int sendFailCount)
	{
		this.sendFailCount = sendFailCount;
	}

	@XmlElement(name = "rcvingCount")
	public int getRcvingCount()
	{
		return rcvingCount;
	}

	public void setRcvingCount(int rcvingCount)
	{
		this.rcvingCount = rcvingCount;
	}

	@XmlElement(name = "rcvSuccessCount")
	public int getRcvSuccessCount()
	{
		return rcvSuccessCount;
	}

	public void setRcvSuccessCount(int rcvSuccessCount)
	{
		this.rcvSuccessCount = rcvSuccessCount;
	}

	@XmlElement(name = "rcvFailCount")
	public int getRcvFailCount()
	{
		return rcvFailCount;
	}

	public void setRcvFailCount(int rcvFailCount)
	{
		this.rcvFailCount = rcvFailCount;
	}

}
