/* Stand-in for the application server's entry of its service list, config/esb.conf (host product, not rebuilt). */
package com.fensalor.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceConfig {

    private String name;
    private String className;
    private String classPath;
    private String description;
    private final List<String> argumentTypes = new ArrayList<String>();
    private final List<Object> argumentValues = new ArrayList<Object>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getArgumentTypes() {
        return argumentTypes;
    }

    public List<Object> getArgumentValues() {
        return argumentValues;
    }

    public void addArgument(String type, Object value) {
        argumentTypes.add(type);
        argumentValues.add(value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
