package com.fensalor.esb.base.eda.el;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.logging.Logger;

import java.beans.FeatureDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

/**
 * 组合多个ELResolver
 * 
 *
 */
public class CommonCompositeELResolver<E extends ELResolver> extends ELResolver {

	private static final Logger log = Logger.getLogger(CommonCompositeELResolver.class.toString());
	
	private static final String PRIORITY = "priority";

	private Map<Object,Object> readOnlyVars = new HashMap<Object,Object>();
	
	private Map<Object,Object> writableVars = new HashMap<Object,Object>();

	private final List<E> elResolvers;

	/**
	 * Creates a new CompositeELResolver
	 */
	public CommonCompositeELResolver(Class<E> clz) {
		elResolvers = new ArrayList<E>();
		init(clz);
	}

	/**
	 * Adds a particular ELResolver to this CompositeELResolver to be queried
	 * when variable resolution takes place.
	 * 
	 * @param elResolver
	 *            The ELResolver to be added to the composite.
	 * 
	 * @throws NullPointerException
	 *             If a null ELResolver instance is passed in.
	 */
	public void add(E elResolver) {
		if (elResolver == null)
			throw new NullPointerException();
		elResolvers.add(elResolver);
	}

	/**
	 * Returns an iterator over the contained ELResolvers.
	 */
	public Iterator<E> iterator() {
		return elResolvers.iterator();
	}

	/**
	 * Attempts to resolve the given property expression in the context of the
	 * given base object. This method will attempt to determine the most general
	 * type that can used when setting the object from getValue.
	 * 
	 * @throws NullPointerException
	 *             If the ELContext is null.
	 * 
	 * @throws PropertyNotFoundException
	 *             if the given (base, property) pair is handled by this
	 *             ELResolver but the specified variable or property does not
	 *             exist or is not readable.
	 * 
	 * @throws ELException
	 *             if an exception was thrown while attempting to perform the
	 *             property or variable resolution. The thrown exception must be
	 *             included as the cause property of this exception(ELException)
	 *             , if it is available.
	 */
	public Class<?> getType(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		Class<?> clz = null;
		
		Object obj = readOnlyVars.get(property);
		if(obj != null) {
			clz = obj.getClass();
			context.setPropertyResolved(true);
		}else{
			obj = writableVars.get(property);
			if(obj == null){
				context.setPropertyResolved(false);
				int len = elResolvers.size();
				for (int i = 0; i < len; i++) {
					ELResolver elResolver = elResolvers.get(i);
					clz = elResolver.getType(context, base, property);
					if (context.isPropertyResolved()) {
						return clz;
					}
				}
			}else{
				clz = obj.getClass();
				context.setPropertyResolved(true);
			}
		}
		return clz;
	}

	/**
	 * Attempts to resolve the given property expression in the context of the
	 * given base object.
	 * 
	 * @throws NullPointerException
	 *             If the ELContext is null.
	 * 
	 * @throws PropertyNotFoundException
	 *             if the given (base, property) pair is handled by this
	 *             ELResolver but the specified variable or property does not
	 *             exist or is not readable.
	 * 
	 * @throws ELException
	 *             if an exception was thrown while attempting to perform the
	 *             property or variable resolution. The thrown exception must be
	 *             included as the cause property of this exception(ELException)
	 *             , if it is available.
	 */
	public Object getValue(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		Object value = null;

		if(readOnlyVars.containsKey(property)){
			context.setPropertyResolved(true);
			return readOnlyVars.get(property);
		}else{
			if(writableVars.containsKey(property)){
				context.setPropertyResolved(true);
				return writableVars.get(property);
			}else{
				int len = elResolvers.size();
				for (int i = 0; i < len; i++) {
					ELResolver elResolver = elResolvers.get(i);
					value = elResolver.getValue(context, base, property);
					if (context.isPropertyResolved()) {
						return value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * For a given (base, property) pair, return whether the ELResolver instance
	 * is read only.
	 * 
	 * @throws NullPointerException
	 *             If the ELContext is null.
	 * 
	 * @throws PropertyNotFoundException
	 *             if the given (base, property) pair is handled by this
	 *             ELResolver but the specified variable or property does not
	 *             exist or is not readable.
	 * 
	 * @throws ELException
	 *             if an exception was thrown while attempting to perform the
	 *             property or variable resolution. The thrown exception must be
	 *             included as the cause property of this exception(ELException)
	 *             , if it is available.
	 */
	public boolean isReadOnly(ELContext context, Object base, Object property) throws NullPointerException, PropertyNotFoundException, ELException {
		boolean readOnly = false;
		if(readOnlyVars.containsKey(property)){
			context.setPropertyResolved(true);
			return true;
		}else{
			if(writableVars.containsKey(property)){
				context.setPropertyResolved(true);
				return false;
			}else{
				context.setPropertyResolved(false);
				int len = elResolvers.size();
				for (int i = 0; i < len; i++) {
					ELResolver elResolver = elResolvers.get(i);
					readOnly = elResolver.isReadOnly(context, base, property);
					if (context.isPropertyResolved()) {
						return readOnly;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Attempts to set the value of the given property expression in the context
	 * of the given base object.
	 * 
	 * @throws NullPointerException
	 *             If the ELContext is null.
	 * 
	 * @throws PropertyNotFoundException
	 *             if the given (base, property) pair is handled by this
	 *             ELResolver but the specified variable or property does not
	 *             exist or is not readable.
	 * 
	 * @throws PropertyNotWritableException
	 *             if the ELResolver is not writable.
	 * 
	 * @throws ELException
	 *             if an exception was thrown while attempting to perform the
	 *             property or variable resolution. The thrown exception must be
	 *             included as the cause property of this exception(ELException)
	 *             , if it is available.
	 */
	public void setValue(ELContext context, Object base, Object property, Object value) throws NullPointerException, PropertyNotFoundException,
			PropertyNotWritableException, ELException {
		if(writableVars.containsKey(property)){
			writableVars.put(property, value);
			context.setPropertyResolved(true);
		}else{
			context.setPropertyResolved(false);
			int len = elResolvers.size();
			for (int i = 0; i < len; i++) {
				ELResolver elResolver = elResolvers.get(i);
				elResolver.setValue(context, base, property, value);
				if (context.isPropertyResolved()) {
					return;
				}
			}
		}
	}

	/**
	 * Returns the most general type compatible with the given pair, or null if
	 * the resolvers' types are unrelated.
	 */
	public Class<?> getCommonPropertyType(ELContext context, Object base) {
		Class<?> commonPropertyType = null;

		ELResolver elResolver;
		Class<?> type;
		Iterator<E> iter = elResolvers.iterator();
		while (iter.hasNext()) {
			elResolver = iter.next();
			type = elResolver.getCommonPropertyType(context, base);
			if (type == null) {
				continue;
			}

			if (commonPropertyType == null) {
				commonPropertyType = type;
			} else if (commonPropertyType.isAssignableFrom(type)) {
				continue;
			} else if (type.isAssignableFrom(commonPropertyType)) {
				commonPropertyType = type;
			} else {
				return null;
			}
		}
		return commonPropertyType;
	}

	/**
	 * createCompositeIterator
	 */
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
		return new CompositeIterator<E>(elResolvers.iterator(), context, base);
	}

	/**
	 * Returns the ReadOnlyVars
	 * 
	 * @return ReadOnlyVars
	 */
	public Map<Object,Object> getReadOnlyVars() {
		return readOnlyVars;
	}

	/**
	 * Sets the ReadOnlyVars
	 * 
	 */
	public void setReadOnlyVars(Map<Object,Object> vars) {
		readOnlyVars = vars;
	}
	public void addReadOnlyVars(Map<Object,Object> vars) {
		readOnlyVars.putAll(vars);
	}
	public void addReadOnlyVar(Object key,Object vars) {
		readOnlyVars.put(key, vars);
	}
	

	public void clearReadOnlyVars(){
		readOnlyVars.clear();
	}


	/**
	 * Returns the WritableVars
	 * 
	 * @return WritableVars
	 */
	public Map<Object,Object> getWritableVars() {
		return writableVars;
	}

	/**
	 * Sets the WritableVars
	 */
	public void setWritableVars(Map<Object,Object> vars) {
		writableVars = vars;
	}
	public void addWritableVars(Map<Object,Object> vars) {
		writableVars.putAll(vars);
	}
	public void addWritableVar(Object key,Object vars) {
		writableVars.put(key, vars);
	}
	
	public void clearWritableVars(){
		writableVars.clear();
	}

	public void clearVars(){
		readOnlyVars.clear();
		writableVars.clear();
	}
	
	/**
	 * 初始化
	 * 
	 * @param clz
	 *            ELResolver的Class
	 */
	private void init(Class<? extends ELResolver> clz) {
		if (clz == null) {
			return;
		}
		Set<ServiceDeclaration> set = ServiceDiscovery.getInstance().getServiceDeclarations(clz);
		List<ServiceDeclaration> list = new ArrayList<ServiceDeclaration>();
		list.addAll(set);
		// 按照priority排序，数字大的优先级高
		Collections.sort(list, new Comparator<ServiceDeclaration>() {
			@Override
			public int compare(ServiceDeclaration o1, ServiceDeclaration o2) {
				String priority1 = o1.getAttribute(PRIORITY);
				long pri1 = 0;
				try {
					pri1 = Long.parseLong(priority1);
				} catch (NumberFormatException e) {
				}
				String priority2 = o2.getAttribute(PRIORITY);
				long pri2 = 0;
				try {
					pri2 = Long.parseLong(priority2);
				} catch (NumberFormatException e) {
				}
				if (pri1 == pri2) {
					return 0;
				}
				if (pri1 > pri2) {
					return -1;
				} else {
					return 1;
				}
			}
		});
		for (ServiceDeclaration sd : list) {
			try {
				Object obj = sd.loadClass().newInstance();
				elResolvers.add((E) obj);
			} catch (InstantiationException e) {
				log.error("instantiation class " + sd.getClassName() + " error", e);
			} catch (IllegalAccessException e) {
				log.error("IllegalAccess class " + sd.getClassName() + " error", e);
			}
		}
	}

	private static class CompositeIterator<E extends ELResolver> implements Iterator<FeatureDescriptor> {
		Iterator<E> compositeIter;
		Iterator<FeatureDescriptor> propertyIter;
		ELContext context;
		Object base;

		CompositeIterator(Iterator<E> iter, ELContext context, Object base) {
			this.compositeIter = iter;
			this.context = context;
			this.base = base;
		}

		public boolean hasNext() {
			if (propertyIter != null && propertyIter.hasNext()) {
				return propertyIter.hasNext();
			}
			ELResolver elResolver;
			while (compositeIter.hasNext()) {
				elResolver = compositeIter.next();
				propertyIter = elResolver.getFeatureDescriptors(context, base);
				if (propertyIter != null) {
					return propertyIter.hasNext();
				}
			}
			return false;
		}

		public FeatureDescriptor next() {
			if (propertyIter != null && propertyIter.hasNext()) {
				return propertyIter.next();
			}
			ELResolver elResolver;
			while (compositeIter.hasNext()) {
				elResolver = compositeIter.next();
				propertyIter = elResolver.getFeatureDescriptors(context, base);
				if (propertyIter != null) {
					return propertyIter.next();
				}
			}
			return null;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
