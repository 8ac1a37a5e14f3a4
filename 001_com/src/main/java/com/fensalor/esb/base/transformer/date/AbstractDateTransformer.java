/*
 * Base class for the date transformers: its constructor registers java.util.Date as the source
 * type, and each subclass casts its input to that type.
 */
package com.fensalor.esb.base.transformer.date;

import com.fensalor.esb.base.transformer.AbstractTransformer;

/**
 * 日期类Transformer的基类，注册java.util.Date为源类型。
 */
public abstract class AbstractDateTransformer extends AbstractTransformer {

    public AbstractDateTransformer() {
        super.registerSourceType(java.util.Date.class);
    }

}
