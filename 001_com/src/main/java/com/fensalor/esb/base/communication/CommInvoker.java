/*
 * Runs remote service calls on the server side. invoke(byte[]) reads a serialized CommRequest
 * through AllowedClassInputStream, runs it, and returns the serialized CommResponse.
 * getInterfaceInfo resolves the requested interface: it loads the interface once, indexes its
 * public methods, creates the implementation and AOP listener named by ImplClass, and caches the
 * result until clearInterfaceInfo removes it. invoke(Method, InterfaceInfo, Object[]) then calls
 * the method between the listener's hooks, and invoke(CommRequest) places the result or the error
 * in the response.
 */
package com.fensalor.esb.base.communication;

import com.fensalor.esb.base.communication.socket.client.Heartbeat;
import com.fensalor.esb.base.connector.InterfaceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommInvoker {
	private static Logger logger = Logger.getLogger(CommInvoker.class
			.getName());
	
	/**
	 * Cache keyed by interface class name; it is a concurrent map, so many threads can read and
	 * write it without extra locking.
	 */
	private static Map<String, InterfaceInfo> interfaces = new ConcurrentHashMap<String, InterfaceInfo>();

	public static byte[] invoke(byte[] data) throws IOException,
			ClassNotFoundException {
		CommRequest request = (CommRequest) new AllowedClassInputStream(new ByteArrayInputStream(data)).readObject();
		CommResponse response = invoke(request);
		return marshObject(response);
	}

	public static CommResponse invoke(CommRequest request) {
		CommResponse response = new CommResponse();
		try {
			// Heartbeat requests leave the thread's current user token as it was; every other
			// request sets it from the request.
			if(!request.getInterfaceClassName().equals(Heartbeat.class.getName())) {
				UserContext.setCurrentUserToken(request.getUserToken());
			}
			InterfaceInfo info = getInterfaceInfo(request.getInterfaceClassName());
			// Methods are keyed by their Java name or by a non-empty MethodDescription value, as
			// indexed in getInterfaceInfo.
			Method method = info.getMethods().get(request.getMethodName());
			if(method == null) {
				throw new IllegalStateException("接口"+ request.getInterfaceClassName() +"中无此方法："+ request.getMethodName());
			}
			Object result = invoke(method, info, request.getArgs());
			response.setResult(result);
		} catch (Throwable e) {
			// A failure such as an unknown interface or method, or an exception from the
			// implementation, is logged at debug level and returned in the response.
			logger.debug("当前请求:"+
					request.getInterfaceClassName()+"."+request.getMethodName()+",userToken:"+request.getUserToken(), e);
			response.setException(e);
		}
		return response;
	}

	public static Object unmarshObject(byte[] data) throws IOException,
			ClassNotFoundException {
		ObjectInputStream inputStream = new ObjectInputStream(
				new ByteArrayInputStream(data));
		Object obj = inputStream.readObject();
		inputStream.close();
		return obj;
	}

	public static byte[] marshObject(Object object) throws IOException,
			ClassNotFoundException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();

		// Closing before toByteArray flushes the object stream's buffered bytes into result;
		// reading the bytes earlier could give a truncated array.
		ObjectOutputStream outputStream = new ObjectOutputStream(result);
		outputStream.writeObject(object);
		outputStream.close();
		return result.toByteArray();
	}
	
	public static InterfaceInfo getInterfaceInfo(String interfaceClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		InterfaceInfo info = interfaces.get(interfaceClassName);
		if (info == null) {
			info = new InterfaceInfo();
			info.setInterfaceName(interfaceClassName);
			Class<?> clz =  Class.forName(interfaceClassName);
			Method[] methods = clz.getMethods();
			for (Method method : methods) {
				MethodDescription identifier = method.getAnnotation(MethodDescription.class);
				// Methods that share a key, such as overloads, end up as one entry: whichever
				// method getMethods lists last.
				if (identifier == null || identifier.value().equals("")) {
					info.getMethods().put(method.getName(), method);					
				} else {
					info.getMethods().put(identifier.value(), method);
				}
				
				method.setAccessible(true);
			}
			// When InterfaceUtil already knows the interface, no implementation is created here,
			// and invoke later asks InterfaceUtil for it.
			if(!InterfaceUtil.INSTANCE.containInterface(interfaceClassName)){
				ImplClass annotation = clz.getAnnotation(ImplClass.class);
				Class<?> implClz  = null;
				// value takes priority; className is used only when value is left at its
				// Object.class default.
				if(annotation.value() != Object.class){
					implClz =  annotation.value();
				}else{
					implClz =  Class.forName(annotation.className());
				}
				Method initMethod = null;
				// getInstance may be absent, in which case the failed lookup simply leaves
				// initMethod null.
				try {
					initMethod = implClz.getMethod("getInstance");
				} catch (Exception e) {
				}
				// a static getInstance() returning the implementation type is treated as a singleton factory
				if(initMethod != null && (initMethod.getModifiers() & Modifier.STATIC) != 0 && initMethod.getReturnType() == implClz){
					info.setImplementation(initMethod.invoke(null));
				}else{
					// Otherwise a new instance is made through the no-argument constructor.
					info.setImplementation(implClz.newInstance());
				}
				// aopListenerClass wins over the aopListener class name; with neither set, no
				// listener is installed.
				if(annotation.aopListenerClass() != Object.class) {
					info.setAopListener((AopListener) annotation.aopListenerClass().newInstance());
				}else if(!StringUtil.isNullOrEmpty(annotation.aopListener())) {
					AopListener listener = (AopListener) Class.forName(annotation.aopListener()).newInstance();
					 info.setAopListener(listener);
				}
			}
			// The entry is stored only after it is fully set up, so the cache never holds a
			// half-built entry.
			interfaces.put(interfaceClassName, info);
		}
		return info;
	}
	
	public static <T> T getLocalService(Class<T> clz) {
		InterfaceInfo interfaceInfo = null;
		try {
			interfaceInfo = getInterfaceInfo(clz.getName());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Returns null when InterfaceUtil supplies the implementation, since none is cached in
		// that case.
		return (T)interfaceInfo.getImplementation();
	}
	


	public static Object invoke(Method method, InterfaceInfo info, Object[] args) throws Throwable {
		AopListener aopListener = info.getAopListener();
		boolean aopInvoked = false;
		try {
			MethodDescription desc = method.getAnnotation(MethodDescription.class);
			// ignoreAopListener on the method skips both hooks for this call.
			if(aopListener != null && (desc == null || desc.ignoreAopListener() == false)) {
				aopInvoked = true;
				aopListener.beforeInvoke();
			}
			Object impl = info.getImplementation();
			// A null implementation means getInterfaceInfo left it to InterfaceUtil, which is then
			// asked on every call.
			if(impl == null) {
				impl = InterfaceUtil.INSTANCE.getImplementation(info.getInterfaceName());
			}
			Object result = method.invoke(impl, args);
		
			if(aopInvoked) {
				aopListener.afterInvoke(AopListener.Status.SUCCESS);
			}
			return result;
		} catch (Throwable t) {
			logger.debug("", t);
			// afterInvoke runs only once beforeInvoke has been reached; if beforeInvoke itself
			// throws, afterInvoke still receives EXCEPTION.
			if(aopInvoked)
				aopListener.afterInvoke(AopListener.Status.EXCEPTION);
			// Rethrows the cause whenever there is one, so an InvocationTargetException from
			// method.invoke is replaced by the exception the implementation threw.
			throw t.getCause() != null ? t.getCause() : t;
		}
	}
	
	public static void clearInterfaceInfo(String name) {
		// The next lookup rebuilds the entry and creates the implementation and listener again,
		// though getInstance may hand back the same object.
		interfaces.remove(name);
	}
	

	/**
	 * Reads what a peer sends: only classes of this product and of the JDK's java packages other
	 * than java.rmi, and arrays of them, are resolved; any other class is refused before it is
	 * loaded.
	 */
	public static class AllowedClassInputStream extends ObjectInputStream {

		public AllowedClassInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			String name = desc.getName().replaceFirst("^\\[+L?", "");
			// One-character names are primitive element codes and pass. A longer name must start
			// with the product's own package prefix, or with java. but not java.rmi.; so
			// javax.naming.Reference, for example, is refused.
			if (name.length() > 1 && !name.startsWith("com.fensalor.")
					&& (!name.startsWith("java.") || name.startsWith("java.rmi."))) {
				throw new InvalidClassException(desc.getName(), "class not allowed");
			}
			return super.resolveClass(desc);
		}
	}
}
