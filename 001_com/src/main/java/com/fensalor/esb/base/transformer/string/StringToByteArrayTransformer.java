/*
 * Encodes a String into bytes using the charset named by the enc argument that the transformer
 * framework passes in. An unknown charset name comes back as a TransformerException wrapping the
 * UnsupportedEncodingException.
 */
package com.fensalor.esb.base.transformer.string;

import java.io.UnsupportedEncodingException;

import javax.xml.transform.TransformerException;

/**
 * 字符串转换为 <code>byte[]</code>。
 * 
 */
public class StringToByteArrayTransformer extends AbstractStringTransformer {

    public StringToByteArrayTransformer() {
        super.setReturnClass(byte[].class);
    }

    @Override
    protected Object doTransform(Object src, String enc)
            throws TransformerException {
        try {
            return ((String) src).getBytes(enc);
        } catch (UnsupportedEncodingException e) {
            throw new TransformerException(e);
        }
    }

}
