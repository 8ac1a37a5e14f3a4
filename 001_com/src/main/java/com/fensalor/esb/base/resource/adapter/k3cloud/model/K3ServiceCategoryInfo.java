/*
 * Models one node of the service category tree, JAXB-mapped as ServiceCategory with CategoryId,
 * CategoryName and a Children wrapper holding nested ServiceCategory elements, so a tree of any
 * depth maps to and from XML. The main method runs a manual check that reads a tree from a local
 * file through JAXBUtil and prints the root name and the first child's name.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud.model;

import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.xml.sax.SAXException;

@XmlRootElement(name = "ServiceCategory")
public class K3ServiceCategoryInfo implements Serializable {
	private static final long serialVersionUID = -1614959826971782010L;
	private String categoryId;
	private String categoryName;
	/**
	 * Starts as an empty list, so a new node reports no children rather than null; setChildren can
	 * still replace it with null.
	 */
	private List<K3ServiceCategoryInfo> children = new ArrayList<K3ServiceCategoryInfo>();
	
	/**
	 * Every child sits inside one Children element and is itself a full ServiceCategory, which
	 * gives the recursion.
	 */
	@XmlElementWrapper(name="Children")
	@XmlElement(name="ServiceCategory")
	public List<K3ServiceCategoryInfo> getChildren() {
		return children;
	}
	
	public void setChildren(List<K3ServiceCategoryInfo> children) {
		this.children = children;
	}
	
	@XmlElement(name="CategoryId")
	public String getCategoryId() {
		return categoryId;
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	
	@XmlElement(name="CategoryName")
	public String getCategoryName() {
		return categoryName;
	}
	
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	
	public static void main(String[] args) throws JAXBException, FileNotFoundException, SAXException {
		K3ServiceCategoryInfo categoryInfo = new K3ServiceCategoryInfo();
		categoryInfo.testUnmarshToObj();
	}
	
	private void testUnmarshToObj() throws JAXBException, FileNotFoundException, SAXException {
		String namespace = null;
		// The path is absolute and Windows-style, so this check runs only on a machine that has
		// that file.
		File file = new File(
				"E:\\workspace_maven_svn_cluster\\apusic-esb-base\\src\\main\\java\\com\\apusic\\esb\\base\\resource\\adapter\\k3cloud\\model\\category.xml");
		K3ServiceCategoryInfo categoryInfo = JAXBUtil. unmarshToObjBindingIgnoreNamespace(K3ServiceCategoryInfo.class,file);
		System.out.println(categoryInfo.getCategoryName());
		// Throws IndexOutOfBoundsException if the parsed root has no children.
		System.out.println(categoryInfo.getChildren().get(0).getCategoryName());
	}
	
	/**
	 * Builds root a/name_1 with children c1/cname1 and c2/cname2 and prints the XML, which holds
	 * one Children element with two ServiceCategory elements.
	 */
	private void testMarshToXml() throws JAXBException {
		K3ServiceCategoryInfo categoryInfo = new K3ServiceCategoryInfo();
		categoryInfo.setCategoryId("a");
		categoryInfo.setCategoryName("name_1");
		List<K3ServiceCategoryInfo> children = new ArrayList<K3ServiceCategoryInfo>();
		K3ServiceCategoryInfo c1 = new K3ServiceCategoryInfo();
		c1.setCategoryId("c1");
		c1.setCategoryName("cname1");
		K3ServiceCategoryInfo c2 = new K3ServiceCategoryInfo();
		c2.setCategoryId("c2");
		c2.setCategoryName("cname2");
		children.add(c1);
		children.add(c2);
		categoryInfo.setChildren(children);
		System.out.println(JAXBUtil.marshToXmlBinding(K3ServiceCategoryInfo.class, categoryInfo));
	}
		
}
