/*
 * Exposes linker administration on top of the MQ linker manager MBean, which every method fetches
 * fresh from ESBBaseService, so the class holds no state of its own. Read paths pull LinkerConfig
 * objects from the manager and turn each into a LinkerInfo through getLinkerInfo. Create, delete
 * and lifecycle calls go through the manager, and lifecycle calls first turn a name into its JMX
 * object name. Edits and statistics go to the single linker's own MBean, found by name, then
 * config, then object name. Failures are mostly rethrown as ESBException with the AMQ code and the
 * linker name or type in the message.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQLinkerManager;
import com.fensalor.esb.base.mq.model.LinkerInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.mq.config.linker.LinkAcceptorConfig;
import com.fensalor.mq.config.linker.LinkActivatorConfig;
import com.fensalor.mq.config.linker.LinkerConfig;
import com.fensalor.mq.config.linker.LinkerType;
import com.fensalor.mq.net.LinkerManagerMBean;
import com.fensalor.mq.net.linker.LinkAcceptorMBean;
import com.fensalor.mq.net.linker.LinkActivatorMBean;
import com.fensalor.mq.net.linker.LinkerMBean;
import com.fensalor.mq.net.stats.MQMessageAccepterStats;
import com.fensalor.mq.net.stats.MQMessageDispatcherStats;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

public class AMQLinkerManager implements IAMQLinkerManager {

	/**
	 * Looked up again on every call and never stored, so each public method works against whatever
	 * the registry returns at that moment.
	 */
	private LinkerManagerMBean getLinkerManagerMBean() {
		LinkerManagerMBean linkerManagerMBean = ESBBaseService.INSTANCE.getMBeanService(LinkerManagerMBean.OBJECT_NAME, LinkerManagerMBean.class);
		return linkerManagerMBean;
	}

	/**
	 * The object name comes from the config, while the proxy interface is picked from the caller's
	 * type, so the type must match the kind of linker the config describes. A null type fails the
	 * equals checks and ends in the unsupported-type exception.
	 */
	private LinkerMBean getLinkerMBean(LinkerType type, LinkerConfig config) throws ESBException {
		if (LinkerType.LinkActivator.equals(type)) {
			return (LinkerMBean) ESBBaseService.INSTANCE.getMBeanService(config.getObjectName(), LinkActivatorMBean.class);
		} else if (LinkerType.LinkAcceptor.equals(type)) {
			return (LinkerMBean) ESBBaseService.INSTANCE.getMBeanService(config.getObjectName(), LinkAcceptorMBean.class);
		} else {
			throw new ESBException(ExceptionCode.AMQ, "Unsupported linker type:" + type);
		}
	}

	/**
	 * Resolves in two steps: the manager maps the name to its config, then the config's object
	 * name locates the linker MBean.
	 */
	private LinkerMBean getLinkerMBean(LinkerType type, String name) throws ESBException {
		LinkerManagerMBean linkerManagerMBean = getLinkerManagerMBean();
		LinkerConfig linkerConfig = linkerManagerMBean.getLinkerConfig(name);
		return getLinkerMBean(type, linkerConfig);
	}

	@Override
	public List<LinkerInfo> getAllLinkers() throws ESBException {
		// Lists linkers of every type; the running flag and the passphrase are left unset, and an
		// empty config list gives an empty result.
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		List<LinkerInfo> infos = new ArrayList<LinkerInfo>();
		try {
			List<LinkerConfig> configs = managerMBean.getLinkerConfigs();
			for (LinkerConfig config : configs) {
				LinkerInfo info = getLinkerInfo(config);
				infos.add(info);
			}
			return infos;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get linkers: ", e);
		}
	}

	@Override
	public List<String> getAllLinkerNames() throws ESBException {
		// Only names are collected, in the order the manager returns the configs.
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			List<LinkerConfig> configs = managerMBean.getLinkerConfigs();
			List<String> names = new ArrayList<String>();
			for (LinkerConfig config : configs) {
				names.add(config.getName());
			}
			return names;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get linkerNames: ", e);
		}
	}

	@Override
	public List<LinkerInfo> getLinkers(LinkerType type) throws ESBException {
		// Same conversion as getAllLinkers but filtered by type on the manager side, again without
		// running state.
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			List<LinkerConfig> configs = managerMBean.getLinkerConfigs(type);
			List<LinkerInfo> infos = new ArrayList<LinkerInfo>();
			for (LinkerConfig config : configs) {
				LinkerInfo info = getLinkerInfo(config);
				infos.add(info);
			}
			return infos;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get linkers: " + type.toString(), e);
		}
	}

	@Override
	public PagingResult<LinkerInfo> getLinkerList(LinkerType type, int start, int limit) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		PagingResult<LinkerInfo> result = new PagingResult<LinkerInfo>();
		// Rows are added straight into the list the PagingResult hands out, so the page is filled
		// in place rather than set afterwards.
		List<LinkerInfo> infos = result.getResult();
		try {
			List<LinkerConfig> allConfigs = managerMBean.getLinkerConfigs(type);
			int end = Math.min(allConfigs.size(), start + limit);
			for (int i = start; i < end; i++) {
				LinkerConfig config = allConfigs.get(i);
				LinkerInfo info = getLinkerInfo(config);
				// Each row costs a second config lookup by name plus an MBean lookup, used only to
				// read its state.
				LinkerMBean linkerMBean = getLinkerMBean(type, info.getLinkerName());
				// The state string is compared to "Running" without regard to case; any other
				// state reads as not running.
				info.setRunning(linkerMBean.getStateString().equalsIgnoreCase("Running"));
				infos.add(info);
			}
			result.setTotalCount(allConfigs.size());
			return result;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get linkers: " + type.toString(), e);
		}
	}

	/**
	 * Unlike getLinkerInfo, this copies the passphrase, and it reads the activator fields based on
	 * the caller's type. If the type says activator but the stored config is not one, the cast
	 * fails and is reported as a config read failure.
	 */
	public LinkerInfo getLinkerConfig(LinkerType type, String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();

		try {
			LinkerConfig config = managerMBean.getLinkerConfig(name);
			LinkerInfo info = new LinkerInfo();
			info.setLinkerName(config.getName());
			info.setTargetLinker(config.getTargetLinker());
			info.setTargetRouter(config.getTargetRouter());
			info.setRetryInterval(config.getRetryInterval());
			info.setPassphrase(config.getPassphrase());
			info.setPingTimeout(config.getPingTimeout());
			if (LinkerType.LinkActivator.equals(type)) {
				LinkActivatorConfig activatorConfig = (LinkActivatorConfig) config;
				info.setTargetIP(activatorConfig.getHost());
				info.setTargetPort(activatorConfig.getPort());
				info.setLinkingTimeout(activatorConfig.getLinkingTimeout());
			}
			return info;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get linker config: " + name, e);
		}
	}

	/**
	 * Returns the manager's config object itself without converting it to a LinkerInfo.
	 */
	public LinkerConfig getLinkerConfig(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();

		try {
			return managerMBean.getLinkerConfig(name);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "获取通道配置失败：" + name, e);
		}
	}

	@Override
	public void addLinker(LinkerType type, LinkerInfo linkerInfo) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();

		try {
			if (LinkerType.LinkActivator.equals(type)) {
				LinkActivatorConfig config = new LinkActivatorConfig();
				config.setHost(linkerInfo.getTargetIP());
				config.setPort(linkerInfo.getTargetPort());
				config.setPingTimeout(linkerInfo.getPingTimeout());
				config.setRetryInterval(linkerInfo.getRetryInterval());
				config.setLinkingTimeout(linkerInfo.getLinkingTimeout());
				config.setName(linkerInfo.getLinkerName());
				config.setTargetLinker(linkerInfo.getTargetLinker());
				config.setTargetRouter(linkerInfo.getTargetRouter());
				config.setPassphrase(linkerInfo.getPassphrase());
				managerMBean.createLinker(config);
			} else {
				LinkAcceptorConfig config = new LinkAcceptorConfig();
				config.setRetryInterval(linkerInfo.getRetryInterval());
				config.setName(linkerInfo.getLinkerName());
				config.setTargetLinker(linkerInfo.getTargetLinker());
				config.setTargetRouter(linkerInfo.getTargetRouter());
				config.setPassphrase(linkerInfo.getPassphrase());
				managerMBean.createLinker(config);
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to create linker : " + linkerInfo.getLinkerName(), e);
		}
	}

	@Override
	public void editLinker(LinkerType type, LinkerInfo info) throws ESBException {
		try {
			if (LinkerType.LinkActivator.equals(type)) {
				LinkActivatorMBean mBean = (LinkActivatorMBean) getLinkerMBean(type, info.getLinkerName());
				mBean.setTargetLinker(info.getTargetLinker());
				mBean.setTargetRouter(info.getTargetRouter());
				mBean.setRemoteHost(info.getTargetIP());
				mBean.setRemotePort(info.getTargetPort());
				mBean.setRetryInterval(info.getRetryInterval());
				mBean.setPingTimeout(info.getPingTimeout());
				mBean.setLinkingTimeout(info.getLinkingTimeout());
				mBean.setPassphrase(info.getPassphrase());
			} else {
				LinkAcceptorMBean mBean = (LinkAcceptorMBean) getLinkerMBean(type, info.getLinkerName());
				mBean.setTargetLinker(info.getTargetLinker());
				mBean.setTargetRouter(info.getTargetRouter());
				mBean.setRetryInterval(info.getRetryInterval());
				mBean.setPingTimeout(info.getPingTimeout());
				mBean.setPassphrase(info.getPassphrase());
			}
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to edit linker : " + info.getLinkerName(), e);
		}
	}

	@Override
	public void deleteLinker(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			managerMBean.removeLinker(name);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to remove linker : " + name, e);
		}
	}

	@Override
	public void startLinker(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			ObjectName objectName = managerMBean.getLinkerConfig(name).getObjectName();
			managerMBean.start(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to start linker : " + name, e);
		}
	}

	@Override
	public void stopLinker(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			ObjectName objectName = managerMBean.getLinkerConfig(name).getObjectName();
			managerMBean.stop(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to stop linker : " + name, e);
		}
	}

	@Override
	public void restartLinker(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			ObjectName objectName = managerMBean.getLinkerConfig(name).getObjectName();
			managerMBean.restart(objectName);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to restart linker : " + name, e);
		}
	}

	@Override
	public List<MQMessageAccepterStats> getMessageAccepterStats(LinkerType type, String name) throws ESBException {
		LinkerMBean mBean = getLinkerMBean(type, name);
		try {
			return mBean.getMessageAccepterStats();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get MessageAccepterStats : " + name, e);
		}
	}

	@Override
	public List<MQMessageDispatcherStats> getMessageDispatcherStats(LinkerType type, String name) throws ESBException {
		LinkerMBean mBean = getLinkerMBean(type, name);
		try {
			return mBean.getMessageDispatcherStats();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to get MessageDispatcherStats : " + name, e);
		}
	}

	@Override
	public boolean isLinkerExists(String name) throws ESBException {
		LinkerManagerMBean managerMBean = getLinkerManagerMBean();
		try {
			return managerMBean.containsLinker(name);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ, "Fail to check  is linker exist : " + name, e);
		}
	}

	/**
	 * Converts a page of configs, keeping the total count from the source page and replacing the
	 * rows.
	 */
	private PagingResult<LinkerInfo> toLinkerInfo(PagingResult<LinkerConfig> data) {
		PagingResult<LinkerInfo> infos = new PagingResult<LinkerInfo>();
		infos.setTotalCount(data.getTotalCount());
		List<LinkerInfo> list = new ArrayList<LinkerInfo>();
		for (LinkerConfig config : data.getResult()) {
			LinkerInfo info = getLinkerInfo(config);
			list.add(info);
		}
		infos.setResult(list);
		return infos;
	}

	/**
	 * Shared converter for the list methods. Activator fields are chosen by the config's runtime
	 * class rather than a LinkerType, and the passphrase and running flag stay unset.
	 */
	private LinkerInfo getLinkerInfo(LinkerConfig config) {
		LinkerInfo info = new LinkerInfo();
		info.setLinkerName(config.getName());
		info.setTargetLinker(config.getTargetLinker());
		info.setTargetRouter(config.getTargetRouter());
		info.setPingTimeout(config.getPingTimeout());
		info.setRetryInterval(config.getRetryInterval());
		if (config instanceof LinkActivatorConfig) {
			LinkActivatorConfig activatorConfig = (LinkActivatorConfig) config;
			info.setLinkingTimeout(activatorConfig.getLinkingTimeout());
			info.setTargetIP(activatorConfig.getHost());
			info.setTargetPort(activatorConfig.getPort());
		}
		return info;
	}
}
