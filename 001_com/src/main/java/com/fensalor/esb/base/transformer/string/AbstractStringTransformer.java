/*
 * Base class for transformers that take String input: its constructor registers String.class as
 * the accepted source type with the parent transformer.
 */
package com.fensalor.esb.base.transformer.string;

import com.fensalor.esb.base.transformer.AbstractTransformer;

/**
 * <code>AbstractStringTransformer</code> 是所有字符转换器的基类，其主要作用是将
 * <code>String</code> 注册为源数据类型。
 * 
 */
public abstract class AbstractStringTransformer extends AbstractTransformer {

    public AbstractStringTransformer() {
        super.registerSourceType(String.class);
    }

}
