package com.fensalor.esb.base.transformer;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

/**
 * A value converted to the type a message field asks for, as a flow's mapping does it.
 */
public class TransformerHelperTest {

    @Test
    public void aWholeDoubleAndZeroPaddedTextBecomeTheirDecimalIntegers() throws Exception {
        assertEquals(BigInteger.valueOf(2), TransformerHelper.transform(2.0d, BigInteger.class));
        assertEquals(10, TransformerHelper.transform("010", Integer.class));
    }
}
