/*
 * Loads extension declarations lazily into a map from interface name to an ordered set, merging
 * every declaration file found through the thread context class loader and then through this
 * class's own loader. The singleton reads all files once, on the first lookup and under its
 * monitor, and does not reload, so files added to the classpath later are not seen; a failed load
 * leaves the map null and the next lookup tries again. Lookups return read-only views of the
 * stored sets, and loadFirstServiceClass walks one set in order, skipping entries that fail to
 * load or do not implement the interface.
 */
package com.fensalor.esb.base.common.extensibility;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 扩展注册表：从类路径上所有的声明文件 {@value #DECLARATION_FILE} 读取扩展声明。
 * <p>
 * 声明文件为UTF-8文本，每行一条声明，"#"开头的行和空行忽略：
 * 
 * <pre>
 * 扩展接口全名 = 实现类全名; 属性名=属性值; 属性名=属性值
 * </pre>
 * 
 * 例如 <code>com.fensalor.esb.config.trigger.ISQLGenerator = com.fensalor.esb.config.trigger.mysql.MySqlSQLGenerator; dbtype=MYSQL</code>。
 * 各模块的声明文件合并读取，同一接口的声明按读到的顺序排列。类路径上没有任何声明文件，或声明文件
 * 无法读取、格式错误时抛出ESBRuntimeException；有声明文件但某接口没有声明时返回空集合。
 */
public class ServiceDiscovery {

	private static final Logger logger = Logger.getLogger(ServiceDiscovery.class.getName());

	/** 声明文件在类路径上的位置 */
	public static final String DECLARATION_FILE = "META-INF/esb-services.conf";

	/**
	 * Created eagerly, which costs nothing because no file is read until the first lookup.
	 */
	private static final ServiceDiscovery INSTANCE = new ServiceDiscovery();

	/** 接口名 -> 声明；首次使用时读入 */
	private Map<String, Set<ServiceDeclaration>> declarations;

	private ServiceDiscovery() {
	}

	public static ServiceDiscovery getInstance() {
		return INSTANCE;
	}

	/**
	 * @param service 扩展接口
	 * @return 该接口的全部声明（只读），没有声明时为空集合
	 */
	public Set<ServiceDeclaration> getServiceDeclarations(Class<?> service) {
		return getServiceDeclarations(service.getName());
	}

	/**
	 * @param serviceName 扩展接口全名
	 * @return 该接口的全部声明（只读），没有声明时为空集合
	 */
	public Set<ServiceDeclaration> getServiceDeclarations(String serviceName) {
		// The first call triggers loading and can therefore throw ESBRuntimeException.
		Set<ServiceDeclaration> set = getDeclarations().get(serviceName);
		if (set == null) {
			return Collections.emptySet();
		}
		// A read-only view over the stored set, which is not changed once loading has finished.
		return Collections.unmodifiableSet(set);
	}

	/**
	 * 按声明顺序返回第一个能加载且实现了该接口的类。
	 * 
	 * @param service 扩展接口
	 * @return 实现类，没有可用的声明时为null
	 */
	public Class<?> loadFirstServiceClass(Class<?> service) {
		for (ServiceDeclaration sd : getServiceDeclarations(service)) {
			try {
				Class<?> cls = sd.loadClass();
				// Checked because a declaration line does not guarantee the class implements the
				// interface it is listed under.
				if (service.isAssignableFrom(cls)) {
					return cls;
				}
				logger.warning("扩展类" + sd.getClassName() + "没有实现" + service.getName());
			} catch (ESBRuntimeException e) {
				// A declaration whose class cannot be loaded is logged and skipped, so the next
				// declaration in order can still be used.
				logger.warning(e.getMessage());
			}
		}
		return null;
	}

	private synchronized Map<String, Set<ServiceDeclaration>> getDeclarations() {
		// The synchronized check means concurrent first callers wait and load runs once; the map
		// is assigned only after load returns.
		if (declarations == null) {
			declarations = load();
		}
		return declarations;
	}

	private Map<String, Set<ServiceDeclaration>> load() {
		Map<String, Set<ServiceDeclaration>> result = new HashMap<String, Set<ServiceDeclaration>>();
		// Records every file URL read through either loader; an empty set means no file was found
		// at all, which differs from files that hold only comments.
		Set<String> seen = new LinkedHashSet<String>();
		// The context loader is taken from whichever thread makes the first lookup, so that thread
		// decides which declaration files are visible.
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		ClassLoader own = ServiceDiscovery.class.getClassLoader();
		if (context != null) {
			readAll(context, result, seen);
		}
		// Skips scanning the same loader twice when it is also the context loader.
		if (own != null && own != context) {
			readAll(own, result, seen);
		}
		if (seen.isEmpty()) {
			throw new ESBRuntimeException(ExceptionCode.BASE_SERVICE_EXTEND, "类路径上没有扩展声明文件："
					+ DECLARATION_FILE);
		}
		return result;
	}

	private void readAll(ClassLoader loader, Map<String, Set<ServiceDeclaration>> result, Set<String> seen) {
		Enumeration<URL> urls;
		try {
			// Returns every matching resource on the loader's path, one per jar or directory that
			// contains the file.
			urls = loader.getResources(DECLARATION_FILE);
		} catch (IOException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_SERVICE_EXTEND, "读取扩展声明文件出错", e);
		}
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			// The same file is reached through both loaders when one delegates to the other.
			if (seen.add(url.toExternalForm())) {
				read(url, loader, result);
			}
		}
	}

	private void read(URL url, ClassLoader loader, Map<String, Set<ServiceDeclaration>> result) {
		InputStream in = null;
		try {
			in = url.openStream();
			// Decoded as UTF-8 explicitly, whatever the platform default charset is.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			int lineNo = 0;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				line = line.trim();
				// Lines are trimmed first, so indented comments and whitespace-only lines are
				// skipped as well.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				ServiceDeclaration sd = parse(line, loader);
				if (sd == null) {
					// One malformed line aborts the whole load, including declarations already
					// read from other files.
					throw new ESBRuntimeException(ExceptionCode.BASE_SERVICE_EXTEND, "扩展声明格式错误：" + url
							+ " 第" + lineNo + "行：" + line);
				}
				// parse has already checked that "=" appears after at least one character, so this
				// cut cannot fail.
				String service = line.substring(0, line.indexOf('=')).trim();
				Set<ServiceDeclaration> set = result.get(service);
				if (set == null) {
					set = new LinkedHashSet<ServiceDeclaration>();
					result.put(service, set);
				}
				// The LinkedHashSet keeps first-read order and drops a declaration equal to one
				// already added.
				set.add(sd);
			}
		} catch (IOException e) {
			throw new ESBRuntimeException(ExceptionCode.BASE_SERVICE_EXTEND, "读取扩展声明文件出错：" + url, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Parses "service = className; key=value; ...". Returns null when the line lacks a service or
	 * class name, or an attribute has no "=".
	 */
	private static ServiceDeclaration parse(String line, ClassLoader loader) {
		// eq <= 0 covers both a line with no "=" and one starting with "=".
		int eq = line.indexOf('=');
		if (eq <= 0) {
			return null;
		}
		String service = line.substring(0, eq).trim();
		// Only the first "=" separates the interface, so for "x.S = x.Impl; k=v" the parts are "
		// x.Impl" and " k=v", giving class x.Impl and attribute k=v; a class name can therefore
		// not contain ";".
		String[] parts = line.substring(eq + 1).split(";");
		String className = parts[0].trim();
		// Text after "=" that is empty or starts with ";" leaves parts[0] blank and the line is
		// rejected.
		if (service.length() == 0 || className.length() == 0) {
			return null;
		}
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			// Empty segments, as from a trailing ";", are skipped instead of rejected.
			if (part.length() == 0) {
				continue;
			}
			int aeq = part.indexOf('=');
			if (aeq <= 0) {
				return null;
			}
			// Only the first "=" splits an attribute, so "k=a=b" gives k the value "a=b", and a
			// repeated key keeps the last value.
			attributes.put(part.substring(0, aeq).trim(), part.substring(aeq + 1).trim());
		}
		return new ServiceDeclaration(service, className, attributes, loader);
	}
}
