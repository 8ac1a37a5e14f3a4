/*
 * An empty serializable JAXB type, so each instance marshals as a bare columnInfo element with no
 * content.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Excel工作表的一列（ExcelSheet.columnInfos的元素）。
 * 调用方目前不读写它的任何属性，因此这里不定义属性。
 */
@XmlRootElement(name = "columnInfo")
public class ColumnInfo implements Serializable {

	private static final long serialVersionUID = -1852369020164716309L;
}
