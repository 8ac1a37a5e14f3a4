/*
 * Reads a component's model XML file into a requested model class, converting it between versions
 * when the file's version differs from the class's. buildModel stores its arguments, then init
 * looks up the registered definition and both versions. stuffModel unmarshals the file into the
 * class for the XML's version, and handConvert runs the factory's converter chain from that
 * version to the class's version. The fields carry state between these steps within one call, so
 * init must run before stuffModel.
 */
package com.fensalor.esb.base.compatible;

import com.fensalor.esb.base.compatible.api.ComponentModelConverter;
import com.fensalor.esb.base.compatible.api.ComponentModelConverterFactory;
import com.fensalor.esb.base.compatible.api.ComponentModelDefinition;
import com.fensalor.esb.base.license.model.Component;
import com.fensalor.esb.base.product.ComponentVersion;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.base.util.xml.XMLUtil;

import java.io.File;

import javax.xml.bind.JAXBException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 构建组件的模型
 * @param <T> 构建后的模型Class,可以是构建一个老版本Class，有相应的转换器转换为最新版本的Class，也可以直接是最新版本的Class
 */
public class ComponentModelBuilder<T> {
	private Component component;
	private File modelXMLFile;
	private Class<T> expectedModelClass;

	private ComponentVersion xmlVersion;
	private ComponentVersion classVersion;
	private ComponentModelDefinition definition;

	public ComponentModelBuilder(Component component) {
		this.component = component;
	}

	@SuppressWarnings("unchecked")
	public T buildModel(File modelXMLFile, Class<T> expectedModelClass) {
		this.modelXMLFile = modelXMLFile;
		this.expectedModelClass = expectedModelClass;
		init();
		Object sourceModel = stuffModel();
		if (sourceModel == null) {
			// stuffModel returns null for any read type other than JAXB, so such a version ends
			// here.
			throw new NullPointerException("Can not read XML:" + modelXMLFile.getPath() + " to build Model");
		}
		// This is an exact class match, so a subclass of the expected class still takes the
		// converter path.
		if (sourceModel.getClass() == expectedModelClass) {
			return (T) sourceModel;
		} else {
			ComponentModelConverter[] converters = ComponentModelConverterFactory.INSTANCE.getConverter(component, xmlVersion, classVersion);
			return handConvert(sourceModel, converters);
		}
	}

	private void init() {
		if (modelXMLFile == null || expectedModelClass == null) {
			throw new RuntimeException("Error input params");
		}
		// Without a registered definition, classVersion stays unset and stuffModel reads the file
		// directly as the expected class.
		definition = ComponentModelConverterFactory.INSTANCE.getComponentModelProvider(component);
		xmlVersion = getComponentVersionFromModelXML();
		if (definition != null) {
			if (xmlVersion == null) {
				// Example: a DataExtension XML with no component_version element falls back to
				// CV_0, and expecting DataExtensionInfo gives classVersion CV_1. The file is then
				// read as DataExtensionInfoCV_0 and converted.
				xmlVersion = definition.defaultComponentVersionIfNull();
			}
			classVersion = definition.getVersionByModelClass(expectedModelClass);
			if (xmlVersion == null || classVersion == null) {
				throw new RuntimeException("Get Component Version error:xmlVersion=" + xmlVersion + ",classVersion=" + classVersion);
			}
		}
	}

	/**
	 * 组装Model，此Class为构建出来的源Class
	 */
	protected Object stuffModel() {
		ComponentModelDefinition.ModelReadType modelReadType = ComponentModelDefinition.ModelReadType.JAXB;
		Class modelClass = expectedModelClass;
		if (definition != null) {
			modelReadType = definition.getModelReadType(xmlVersion);
			modelClass = definition.getModelClassByVersion(xmlVersion);
		}
		if (modelReadType == ComponentModelDefinition.ModelReadType.JAXB) {
			try {
				return JAXBUtil.unmarshToObjBinding(modelClass, modelXMLFile);
			} catch (JAXBException e) {
				throw new RuntimeException(e);
			}
		} else {
			//not implement
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private T handConvert(Object sourceModel, ComponentModelConverter[] converters) {
		// Each converter's output is the next one's input, and an empty chain returns the source
		// unchanged. Because the cast is unchecked, a wrong final type only fails where the caller
		// uses T.
		Object tempModel = sourceModel;
		for (ComponentModelConverter converter : converters) {
			tempModel = converter.convert(tempModel);
		}
		return (T) tempModel;
	}

	private ComponentVersion getComponentVersionFromModelXML() {
		Document doc = null;
		try {
			doc = XMLUtil.readXML(modelXMLFile);

		} catch (DocumentException e) {
			throw new RuntimeException("", e);
		}
		Element rootElement = doc.getRootElement();
		// dom4j's element() looks only at direct children of the root, so a component_version
		// nested deeper is not found and the version counts as absent.
		Element versionElement = rootElement.element("component_version");
		if (versionElement == null) {
			return null;
		} else {
			String version = versionElement.getTextTrim();
			return ComponentVersion.valueOf(version);
		}
	}
}
