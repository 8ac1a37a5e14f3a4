/*
 * Process-wide registry that pairs each component with a model definition and a sorted list of
 * version converters. The static block fills INSTANCE with defaults for four components when the
 * class loads. ComponentModelBuilder then asks it for a component's definition and for the
 * converter chain between two versions. Converters are kept per component in an inner handler and
 * re-sorted by source version sequence after every registration, and a chain is a contiguous slice
 * of that order. releaseCache drops both entries for a component, and nothing re-registers the
 * defaults afterwards.
 */
package com.fensalor.esb.base.compatible.api;

import com.fensalor.esb.base.compatible.dataextension.DataExtensionModelDefinition;
import com.fensalor.esb.base.compatible.dataextension.cv_0.DataExtensionModelConverterCV_0;
import com.fensalor.esb.base.compatible.db.insert.DBInsertModelDefinition;
import com.fensalor.esb.base.compatible.db.insert.cv_0.DBInsertModelConverterCV_0;
import com.fensalor.esb.base.compatible.db.update.DataUpdateModelDefinition;
import com.fensalor.esb.base.compatible.db.update.cv_0.DataUpdateModelConverterCV_0;
import com.fensalor.esb.base.compatible.tableoutput.TableOutputModelDefinition;
import com.fensalor.esb.base.compatible.tableoutput.cv_0.TableOutputModelConverterCV_0;
import com.fensalor.esb.base.license.model.Component;
import com.fensalor.esb.base.product.ComponentVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该类负责读取，注册或者删除ComponentModelConverter。默认会注册组件提供的默认的Converter
 */
public class ComponentModelConverterFactory {
	/**
	 * INSTANCE must be declared above the static block because static initializers run in text
	 * order; otherwise the registrations would see null.
	 */
	public static ComponentModelConverterFactory INSTANCE = new ComponentModelConverterFactory();

	static {
		//注册组件默认提供的转换器
		//注册数据抽取
		INSTANCE.registerProvider(Component.DataExtension, new DataExtensionModelDefinition());
		INSTANCE.registerConverter(Component.DataExtension, new DataExtensionModelConverterCV_0());
		//注册数据插入
		INSTANCE.registerProvider(Component.DataInsert, new DBInsertModelDefinition());
		INSTANCE.registerConverter(Component.DataInsert, new DBInsertModelConverterCV_0());
		//注册数据更新
		INSTANCE.registerProvider(Component.DataUpdate, new DataUpdateModelDefinition());
		INSTANCE.registerConverter(Component.DataUpdate, new DataUpdateModelConverterCV_0());
		//注册表转换
		INSTANCE.registerProvider(Component.TableOutput, new TableOutputModelDefinition());
		INSTANCE.registerConverter(Component.TableOutput, new TableOutputModelConverterCV_0());
	}

	private static void checkRegister() {
		Iterator<Component> iterator = INSTANCE.componentProviderMap.keySet().iterator();
		while (iterator.hasNext()) {
			Component component = iterator.next();
			if (!INSTANCE.converterHanderMap.containsKey(component)) {
				throw new RuntimeException("组件:" + component.getDescription() + "只注册了模型转换器，未注册组件定义对象:" +
						ComponentModelDefinition.class.getName());
			}
		}
	}

	private ConcurrentHashMap<Component, ConverterHander> converterHanderMap = new ConcurrentHashMap<>();
	private ConcurrentHashMap<Component, ComponentModelDefinition> componentProviderMap = new ConcurrentHashMap<>();

	private ComponentModelConverterFactory() {
	}

	/**
	 * 注册转换器
	 * @param component
	 * @param converterOne 要注册的转换器
	 * @param converterOthers 要注册的转换器
	 * @return true
	 */
	public boolean registerConverter(Component component, ComponentModelConverter converterOne, ComponentModelConverter... converterOthers) {
		// The first registration for a component creates its handler, and later calls append to
		// the same list.
		ConverterHander sorter = converterHanderMap.get(component);
		if (sorter == null) {
			sorter = new ConverterHander();
			converterHanderMap.put(component, sorter);
		}
		sorter.add(converterOne);
		// converterOthers may be an empty array, in which case only converterOne is added.
		sorter.add(converterOthers);
		return true;
	}

	/**
	 * 注册组件提供给转换器额外的对Model的处理
	 * @return true
	 */
	public boolean registerProvider(Component component, ComponentModelDefinition provider) {
		componentProviderMap.put(component, provider);
		return true;
	}

	/**
	 * 根据组件，初始版本，以及最终要转为的版本，拿到中间的转换器
	 * @param component
	 * @param startVersion 模型起始版本
	 * @param endVersion 模型要转换到的版本
	 * @return 中间需要执行的转换器
	 */
	public ComponentModelConverter<?, ?>[] getConverter(Component component, ComponentVersion startVersion, ComponentVersion endVersion) {
		ConverterHander sorter = converterHanderMap.get(component);
		if (sorter == null) {
			throw new NullPointerException("组件:" + component.getDescription() + "没有注册模型转换器。");
		}
		// The slice is copied into a new array, so callers cannot change the registered list
		// through it.
		return sorter.getSortedConverterList(startVersion, endVersion).toArray(new ComponentModelConverter[0]);
	}

	/**
	 * 返回组件提供的Model定义对象，如果没有注册，则返回null
	 * @param component
	 * @return ComponentModelDefinition或者null
	 */
	public ComponentModelDefinition getComponentModelProvider(Component component) {
		return componentProviderMap.get(component);
	}

	/**
	 * 释放指定component的cache，如果component为null，则直接return
	 * @param component
	 */
	public void releaseCache(Component component) {
		if (component == null) {
			return;
		}
		// After removal, getConverter throws for this component and getComponentModelProvider
		// returns null until the component is registered again.
		converterHanderMap.remove(component);
		componentProviderMap.remove(component);
	}

	/**
	 * 转换器处理者
	 */
	private class ConverterHander {
		private List<ComponentModelConverter> converterList = new ArrayList<>();

		//加入转换器，并排序
		private void add(ComponentModelConverter... converter) {
			for (ComponentModelConverter t : converter) {
				converterList.add(t);
			}
			// Collections.sort is stable, so converters with equal source sequences keep their
			// registration order.
			sort();
		}

		//根据源版本的版本号，进行从小到大的排列
		private void sort() {
			Collections.sort(converterList, new Comparator<ComponentModelConverter>() {
				@Override
				public int compare(ComponentModelConverter t1, ComponentModelConverter t2) {
					return t1.getSourceVersion().getSequence() - t2.getSourceVersion().getSequence();
				}
			});
		}

		//根据元素的顺序，拿到startVersion到endVersion的转换顺序
		private List<ComponentModelConverter> getSortedConverterList(ComponentVersion startVersion, ComponentVersion endVersion) {
			if (converterList.isEmpty()) {
				throw new RuntimeException("未注册转换器");
			}
			List<ComponentModelConverter> subConverterList = new ArrayList<>();
			int startIndex = 0;
			int endIndex = 0;
			//Model已是要转换到的版本时，不需要转换，返回空列表
			if (startVersion == endVersion) {
				return subConverterList;
			}
			// The scan runs in sorted order and keeps the last source match seen before the first
			// converter whose target is endVersion; if no source matches, the chain starts at
			// index 0. Example: converters A (V0 to V1) and B (V1 to V2) with start V1 and end V2
			// give startIndex 1 and endIndex 2, so the chain holds only B.
			for (int i = 0; i < converterList.size(); i++) {
				ComponentModelConverter converter = converterList.get(i);
				if (converter.getSourceVersion().equals(startVersion)) {
					startIndex = i;
				}
				if (converter.getTargetVersion().equals(endVersion)) {
					endIndex = i + 1;
					break;
				}
			}
			//Model为最新版本不需要转换的情况下，返回空列表
			if (endIndex != 0 || (startIndex == 0 && startVersion == endVersion)) {
			} else {
				//模型版本不在转换器中
				throw new RuntimeException("未注册转换器版本：" + endVersion);
			}
			// endIndex is one past the matching converter, so subList includes that converter; an
			// endVersion that no converter reaches has already thrown before this line.
			subConverterList.addAll(converterList.subList(startIndex, endIndex));
			return subConverterList;
		}
	}
}
