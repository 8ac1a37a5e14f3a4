/*
 * Resolves a Transformer for a source and target class pair. A static two-level registry maps each
 * target class to transformers keyed by their own names; the static initializer fills it with
 * built-in converters to numeric wrappers, booleans, byte arrays, dates, SQL time types, calendars
 * and strings. lookupTransformer first asks each transformer registered for the target whether it
 * accepts the source class, and only when none does scans ServiceDiscovery declarations,
 * instantiating matching extensions and caching them so later lookups find them in the first pass.
 */
package com.fensalor.esb.base.transformer;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.transformer.date.DateToSqlDateTransformer;
import com.fensalor.esb.base.transformer.date.DateToSqlTimeTransformer;
import com.fensalor.esb.base.transformer.date.DateToSqlTimestampTransformer;
import com.fensalor.esb.base.transformer.date.DateToStringTransformer;
import com.fensalor.esb.base.transformer.exception.ThrowableToStringTransformer;
import com.fensalor.esb.base.transformer.number.NumberToBigDecimalTransformer;
import com.fensalor.esb.base.transformer.number.NumberToBigIntegerTransformer;
import com.fensalor.esb.base.transformer.number.NumberToBooleanTransformer;
import com.fensalor.esb.base.transformer.number.NumberToDoubleTransformer;
import com.fensalor.esb.base.transformer.number.NumberToFloatTransformer;
import com.fensalor.esb.base.transformer.number.NumberToIntegerTransformer;
import com.fensalor.esb.base.transformer.number.NumberToLongTransformer;
import com.fensalor.esb.base.transformer.number.NumberToShortTransformer;
import com.fensalor.esb.base.transformer.number.NumberToStringTransformer;
import com.fensalor.esb.base.transformer.string.StringToBigDecimalTransformer;
import com.fensalor.esb.base.transformer.string.StringToBigIntegerTransformer;
import com.fensalor.esb.base.transformer.string.StringToBooleanTransformer;
import com.fensalor.esb.base.transformer.string.StringToByteArrayTransformer;
import com.fensalor.esb.base.transformer.string.StringToCalendarTransformer;
import com.fensalor.esb.base.transformer.string.StringToDateTransformer;
import com.fensalor.esb.base.transformer.string.StringToDoubleTransformer;
import com.fensalor.esb.base.transformer.string.StringToFloatTransformer;
import com.fensalor.esb.base.transformer.string.StringToIntegerTransformer;
import com.fensalor.esb.base.transformer.string.StringToLongTransformer;
import com.fensalor.esb.base.transformer.string.StringToShortTransformer;
import com.fensalor.esb.base.transformer.string.StringToSqlDateTransformer;
import com.fensalor.esb.base.transformer.string.StringToTimeTransformer;
import com.fensalor.esb.base.transformer.string.StringToTimestampTransformer;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransformerFactory {
	
	/**
	 * Keyed by the exact target Class object, so a primitive such as int.class or a subclass of a
	 * registered target finds no entry; lookups insert into both map levels after initialization.
	 */
	private static Map<Class, Map<String, Transformer>> transformerMap = new ConcurrentHashMap<Class, Map<String, Transformer>>();
    
    static {
        // Each transformer is stored under its own getName(), so two built-ins reporting the same
        // name for one target would leave only the later one; t is reused for every registration.
        Map<String, Transformer> byteArrayMap = new ConcurrentHashMap<String, Transformer>();  
        Transformer t = new StringToByteArrayTransformer();
        byteArrayMap.put(t.getName(), t);
        transformerMap.put(byte[].class, byteArrayMap);
        
        Map<String, Transformer> shortMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToShortTransformer();
        shortMap.put(t.getName(), t);
        t = new NumberToShortTransformer();
        shortMap.put(t.getName(), t);
        transformerMap.put(Short.class, shortMap);

        Map<String, Transformer> integerMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToIntegerTransformer();
        integerMap.put(t.getName(), t);
        t = new NumberToIntegerTransformer();
        integerMap.put(t.getName(), t);
        transformerMap.put(Integer.class, integerMap);
        
        Map<String, Transformer> longMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToLongTransformer();
        longMap.put(t.getName(), t);
        t = new NumberToLongTransformer();
        longMap.put(t.getName(), t);
        transformerMap.put(Long.class, longMap);

        Map<String, Transformer> floatMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToFloatTransformer();
        floatMap.put(t.getName(), t);
        t = new NumberToFloatTransformer();
        floatMap.put(t.getName(), t);
        transformerMap.put(Float.class, floatMap);

        Map<String, Transformer> doubleMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToDoubleTransformer();
        doubleMap.put(t.getName(), t);
        t = new NumberToDoubleTransformer();
        doubleMap.put(t.getName(), t);
        transformerMap.put(Double.class, doubleMap);

        Map<String, Transformer> bigDecimalMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToBigDecimalTransformer();
        bigDecimalMap.put(t.getName(), t);
        t = new NumberToBigDecimalTransformer();
        bigDecimalMap.put(t.getName(), t);
        transformerMap.put(BigDecimal.class, bigDecimalMap);

        Map<String, Transformer> bigIntegerMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToBigIntegerTransformer();
        bigIntegerMap.put(t.getName(), t);
        t = new NumberToBigIntegerTransformer();
        bigIntegerMap.put(t.getName(), t);
        transformerMap.put(BigInteger.class, bigIntegerMap);

        Map<String, Transformer> boolMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToBooleanTransformer();
        boolMap.put(t.getName(), t);
        t = new NumberToBooleanTransformer();
        boolMap.put(t.getName(), t);
        transformerMap.put(Boolean.class, boolMap);

        // java.util.Date has only a String source here; via TransformerHelper a Date subclass such
        // as Timestamp never reaches this map for a Date target, because instances of the target
        // are returned unchanged.
        Map<String, Transformer> dateMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToDateTransformer();
        dateMap.put(t.getName(), t);
        transformerMap.put(Date.class, dateMap);
        
        Map<String, Transformer> sqlDateMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToSqlDateTransformer();
        sqlDateMap.put(t.getName(), t);
        t = new DateToSqlDateTransformer();
        sqlDateMap.put(t.getName(), t);
        transformerMap.put(java.sql.Date.class, sqlDateMap);

        Map<String, Transformer> sqlTimeMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToTimeTransformer();
        sqlTimeMap.put(t.getName(), t);
        t = new DateToSqlTimeTransformer();
        sqlTimeMap.put(t.getName(), t);
        transformerMap.put(Time.class, sqlTimeMap);

        Map<String, Transformer> sqlTimeStampMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToTimestampTransformer();
        sqlTimeStampMap.put(t.getName(), t);
        t = new DateToSqlTimestampTransformer();
        sqlTimeStampMap.put(t.getName(), t);
        transformerMap.put(Timestamp.class, sqlTimeStampMap);

        Map<String, Transformer> stringMap = new ConcurrentHashMap<String, Transformer>();  
        t = new NumberToStringTransformer();
        stringMap.put(t.getName(), t);
        t = new DateToStringTransformer();
        stringMap.put(t.getName(), t);
        t = new ThrowableToStringTransformer();
        stringMap.put(t.getName(), t);
        transformerMap.put(String.class, stringMap);
        
        Map<String, Transformer> calendarMap = new ConcurrentHashMap<String, Transformer>();  
        t = new StringToCalendarTransformer();
        calendarMap.put(t.getName(), t);
        transformerMap.put(Calendar.class, calendarMap);
    }

    private TransformerFactory() {
	}
    
	/**
	 * 查找指定的转换器.如果下面转换需要支持其他转换规则,可以依次配置不同的规则.
	 * @param sourceClz 源参数
	 * @param targetClz 目标参数类型
	 * @return 对应类型转换.<code>NULL</code>找不到对应转换.
	 */
	public static Transformer lookupTransformer(Class sourceClz, Class targetClz) {
		// Built-in and cached transformers for the target come first. The inner map is a
		// ConcurrentHashMap with unspecified iteration order, so if two entries accept the same
		// source class either may be returned.
		Map<String, Transformer> map = transformerMap.get(targetClz);
		if (map != null) {
			for (Transformer transformer : map.values()) {
				// Example: lookupTransformer(String.class, Integer.class) walks the
				// string-to-integer and number-to-integer entries and returns the first whose
				// isSourceTypeSupported(String.class) is true.
				if (transformer.isSourceTypeSupported(sourceClz))
					return transformer;
			}
		}
		
		// 内置转换器不支持时,从扩展声明中查找并缓存
       	Set<ServiceDeclaration> set = ServiceDiscovery.getInstance().getServiceDeclarations(Transformer.class);
		// Reached when the target has no map or no entry accepts the source; the declarations are
		// fetched and scanned on each such call, and one is used only if its targetClass equals
		// the target's fully qualified name and its name is non-empty.
		for (ServiceDeclaration  sd : set) {
			String target = sd.getAttribute("targetClass");
			if (StringUtil.isNullOrEmpty(target))
				continue;
			
			if (targetClz.getName().equals(target)) {
				String name = sd.getAttribute("name");
				if (StringUtil.isNullOrEmpty(name))
					continue;
				
				// override is parsed with Boolean.valueOf, so only "true" in any letter case
				// enables it; "yes" or "1" leave it false.
				String override = sd.getAttribute("override");
				boolean canOverride = false;
				if (!StringUtil.isNullOrEmpty(override))
					canOverride = Boolean.valueOf(override);
				
				// A target with no built-ins gets a fresh inner map registered before
				// instantiation, so that map can stay empty if creation fails.
				if (map == null) {
					map = new ConcurrentHashMap<String, Transformer>();
					transformerMap.put(targetClz, map);
				}
				
				// Without override, a name already present, built-in or cached by an earlier
				// lookup, keeps its instance; with override the class is instantiated again and
				// replaces it each time the scan reaches it.
				if (!canOverride && map.get(name) != null)
					continue;
				
				try {
					// newInstance needs an accessible no-argument constructor; any failure,
					// including a class that fails the cast to Transformer, lands in the catch
					// below.
					Transformer transformer = (Transformer) sd.loadClass().newInstance();
					// Cached under the declared name even when it rejects this source, so a later
					// lookup with a matching source finds it in the first loop.
					map.put(name, transformer);
					if (transformer.isSourceTypeSupported(sourceClz))
						return transformer;
				} catch (Exception e) {
					// A broken declaration is logged at WARNING and skipped, so the remaining
					// declarations are still tried.
					Logger.getLogger(TransformerFactory.class.getName()).log(Level.WARNING,
							"Cannot create transformer '" + name + "' for target " + target, e);
				}
			}
		}

		// Null means no built-in, cached or declared transformer accepts the source for this
		// target; TransformerHelper turns this into a TransformerException.
		return null;
	}
}
