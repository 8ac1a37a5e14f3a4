/*
 * Turns one OPC item read into the text fields of OPCItemInfo: quality, timestamp in milliseconds,
 * a type label and a string value. fillOPCItemInfo copies quality and time, then hands the raw
 * value to fillDataTypeAndValue. That method picks a label by testing the value's runtime type in
 * a fixed order, unwraps JIVariant by calling itself, and sends array variants to dumpArray.
 * dumpArray calls back into fillDataTypeAndValue once per element and joins the results.
 */
package com.fensalor.esb.base.resource.adapter.opc.helper;

import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jinterop.dcom.common.JIException;
import org.jinterop.dcom.core.JIArray;
import org.jinterop.dcom.core.JICurrency;
import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIUnsignedInteger;
import org.jinterop.dcom.core.JIUnsignedShort;
import org.jinterop.dcom.core.JIVariant;
import org.openscada.opc.lib.da.ItemState;

/** OPC相关Helper
 * OPCDataTypeAndValueHelper.
 */
public class OPCDataTypeAndValueHelper {

	/**
	 * Fills the given itemInfo in place and returns that same object, so callers can use either
	 * reference.
	 */
	public static OPCItemInfo fillOPCItemInfo(OPCItemInfo itemInfo,
			ItemState state) throws JIException {
		// Quality is narrowed to short, which is the type OPCItemInfo stores.
		itemInfo.setQuality(state.getQuality().shortValue());
		// The timestamp is stored as epoch milliseconds, not as a formatted string.
		itemInfo.setTime(state.getTimestamp().getTime());
		fillDataTypeAndValue(itemInfo, state.getValue());
		return itemInfo;
	}

	/**
	 * The branches run top to bottom, so the first matching type wins. Plain Java wrapper types
	 * and j-Interop unsigned and string types get fixed labels. Anything else falls through to the
	 * string-prefix checks near the end.
	 */
	private static void fillDataTypeAndValue(OPCItemInfo itemInfo, Object value)
			throws JIException {
		if (value instanceof JIString) {
			itemInfo.setDataType("String");
			itemInfo.setValue(((JIString) value).getString());
		} else if (value instanceof Double) {
			itemInfo.setDataType("Double");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Float) {
			itemInfo.setDataType("Float");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Byte) {
			itemInfo.setDataType("Byte");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Character) {
			itemInfo.setDataType("Character");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Integer) {
			itemInfo.setDataType("Integer");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof JIUnsignedInteger) {
			itemInfo.setDataType("UnsignedInteger");
			// Unsigned j-Interop wrappers hold a wider Java number, so the text shows the unsigned
			// value.
			itemInfo.setValue(((JIUnsignedInteger) value)
					.getValue().toString());
		} else if (value instanceof Short) {
			itemInfo.setDataType("Short");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof JIUnsignedByte) {
			itemInfo.setDataType("UnsignedByte");
			itemInfo.setValue(((JIUnsignedByte) value).getValue().toString());
		} else if (value instanceof JIUnsignedShort) {
			itemInfo.setDataType("UnsignedShort");
			itemInfo.setValue(((JIUnsignedShort) value)
					.getValue().toString());
		} else if (value instanceof Long) {
			itemInfo.setDataType("Long");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Boolean) {
			itemInfo.setDataType("Boolean");
			itemInfo.setValue(String.valueOf(value));
		} else if (value instanceof Date) {
			// A new formatter is built on each call. The text uses the JVM default time zone and
			// has second precision, for example "2000-01-31 13:05:09".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			itemInfo.setDataType("Date");
			itemInfo.setValue(sdf.format((Date) value));
		} else if (value instanceof JICurrency) {
			itemInfo.setDataType("Currency");
			// Only getUnits() goes into the value text.
			itemInfo.setValue(String.valueOf(((JICurrency) value).getUnits()));
		} else if (value instanceof JIVariant) {
			JIVariant variant = (JIVariant) value;
			// An array variant becomes a comma-joined list. A scalar variant is unwrapped and
			// classified again by this same method.
			if (variant.isArray()) {
				dumpArray(itemInfo, variant.getObjectAsArray());
			} else
				fillDataTypeAndValue(itemInfo, variant.getObject());
		} else if (value.toString().startsWith(
				"org.jinterop.dcom.core.VariantBody$SCODE")) {
			// Variant bodies without a matching wrapper type are recognised by the start of their
			// toString text. An SCODE body is labelled as a read error and gets an empty value.
			itemInfo.setDataType("Read Error");
			itemInfo.setValue("");
		} else if (value.toString().startsWith(
				"org.jinterop.dcom.core.VariantBody$EMPTY")) {
			// An EMPTY body gets the label "Write Only" and an empty value.
			itemInfo.setDataType("Write Only");
			itemInfo.setValue("");
		} else {
			// The fallback keeps whatever String.valueOf gives, so new types still produce some
			// value.
			itemInfo.setDataType("Unknown");
			itemInfo.setValue(String.valueOf(value));
		}
	}

	/**
	 * Uses itemInfo as scratch space: each element's call overwrites dataType and value. For three
	 * Integer elements 1, 2 and 3, the result is value "1,2,3" and type "Integer[Array]", labelled
	 * from the last element.
	 */
	private static void dumpArray(OPCItemInfo itemInfo, JIArray array)
			throws JIException {
		Object arrayInstance = array.getArrayInstance();
		Object[] elements = (Object[]) arrayInstance;

		// For an empty array, the loop never runs, so value ends up null and the type is any
		// earlier label (or "") plus "[Array]".
		String itemValues = null;
		for (Object value : elements) {
			fillDataTypeAndValue(itemInfo, value);
			if (itemValues == null)
				itemValues = itemInfo.getValue();
			else
				itemValues = itemValues + "," + itemInfo.getValue();
		}
		// A null type becomes "" so the suffix still applies.
		itemInfo.setDataType((itemInfo.getDataType() == null ? "" : itemInfo
				.getDataType()) + "[Array]");
		itemInfo.setValue(itemValues);
	}
}
