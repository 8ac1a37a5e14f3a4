/*
 * Wraps a Jackson 1.x ObjectMapper and offers three lazily created shared instances that differ
 * only in which properties serialization writes: all of them, non-null ones, or non-default ones.
 * Every instance ignores unknown properties and accepts single-quoted JSON when reading. The
 * string and file readers return null on blank input or on failure, after logging a warning.
 * Writing to a file instead passes its IOException to the caller. setDateFormat and getMapper act
 * on the shared mapper, so any change reaches every caller that holds the same instance.
 */
package com.fensalor.esb.base.util.json;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

/**
 * 基于Jackson json操作基类
 * 
 */
public class JacksonUtil {

    private static final Logger logger = Logger.getLogger(JacksonUtil.class.getName());
    
    // 默认输出全部数据
    private static JacksonUtil normalMapper;

    // 忽略NULL
    private static JacksonUtil nonNullMapper;

    // 忽略空值和默认值
    private static JacksonUtil nonDefaultMapper;

    /**
     * Each wrapper owns one mapper for its lifetime, and the singletons share it across all their
     * callers.
     */
    private final ObjectMapper mapper;

    /**
     * Private, so the three factory methods below are the only way to get an instance.
     */
    private JacksonUtil(JsonSerialize.Inclusion inclusion) {
        mapper = new ObjectMapper();

        // 输出结果选择
        mapper.setSerializationInclusion(inclusion);

        // 忽略未识别的属性
        mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);

        // 单引号
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    /**
     * The synchronized keyword makes the null check and the assignment atomic, so concurrent first
     * calls still create just one instance.
     */
    public static synchronized JacksonUtil alwaysMapper() {
        if (normalMapper == null) {
            normalMapper = new JacksonUtil(JsonSerialize.Inclusion.ALWAYS);
        }
        return normalMapper;
    }

    public static synchronized JacksonUtil nonNullMapper() {
        if (nonNullMapper == null) {
            nonNullMapper = new JacksonUtil(JsonSerialize.Inclusion.NON_NULL);
        }
        return nonNullMapper;
    }

    public static synchronized JacksonUtil nonDefaultMapper() {
        if (nonDefaultMapper == null) {
            nonDefaultMapper = new JacksonUtil(JsonSerialize.Inclusion.NON_DEFAULT);
        }
        return nonDefaultMapper;
    }

    // json -> JsonNode
    public JsonNode fromJson(String jsonString) {
        // The check trims its input, so whitespace-only JSON returns null instead of raising a
        // parse error.
        if (StringUtil.isNullOrEmpty(jsonString)) {
            return null;
        }
        try {
            return mapper.readTree(jsonString);
        } catch (JsonProcessingException e) {
            logger.warning("parse json string error:" + jsonString, e);
        } catch (IOException e) {
            logger.warning("parse json string error:" + jsonString, e);
        }
        return null;
    }
    
    // json -> T
    public <T> T fromJson(String jsonString, Class<T> clazz) {
        if (StringUtil.isNullOrEmpty(jsonString)) {
            return null;
        }
        try {
            return mapper.readValue(jsonString, clazz);
        } catch (IOException e) {
            logger.warning("parse json string error:" + jsonString, e);
            return null;
        }
    }

    // 反序列化JSON文件
    public <T> T fromJson(File file, Class<T> clazz) {
        // A read failure returns null. An empty file also yields null, because its content reaches
        // the blank check in fromJson(String, Class).
        String content = null;
        try {
            content = FileUtil.readFileToString(file, "UTF-8");
        } catch (IOException e) {
            logger.warning("parse json file error:" + file.getName(), e);
            return null;
        }
        return fromJson(content, clazz);
    }

    // json -> T
    public <T> T fromJson(String jsonString, TypeReference<T> typeReference) {
        if (StringUtil.isNullOrEmpty(jsonString)) {
            return null;
        }
        try {
            return mapper.readValue(jsonString, typeReference);
        } catch (IOException e) {
            logger.warning("parse json string error:" + jsonString, e);
            return null;
        }
    }

    // object -> json
    public String toJson(Object object) {
        // Failures return null after logging, so callers cannot tell a failed write from a null
        // result without checking the log.
        try {
            return mapper.writeValueAsString(object);
        } catch (IOException e) {
            logger.warning("write to json string error:" + object, e);
            return null;
        }
    }
    
    // 序列化 生成JSON文件
    public void toJson(Object object, File file) throws IOException {
        // Unlike toJson(Object), errors from both serializing and writing propagate to the caller.
        FileUtil.writeStringToFile(file, mapper.writeValueAsString(object), "UTF-8");
    }

    // 设置时间格式
    public void setDateFormat(String pattern) {
        // A blank pattern leaves the current date handling unchanged.
        if (!StringUtil.isNullOrEmpty(pattern)) {
            // Timestamps must be turned off, or dates would still be written as numbers and the
            // pattern would be ignored.
            mapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
            mapper.setDateFormat(new SimpleDateFormat(pattern));
        }
    }

    /**
     * Changes made through the returned mapper affect every user of that singleton.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }

}
