/*
 * A value holder pairing a placeholder string and a content length with a highlight colour.
 * Equality and hash code use only the placeholder and the length, so models that differ only in
 * colour are equal. Changing either of those fields while the object is a key in a hash-based set
 * or map leaves it filed under its old hash.
 */
package com.fensalor.esb.config.center.ds;

import java.awt.Color;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class HightLightModel {
	private String placeHolder;
	private int contentLen;
	private Color color;  // 高亮的颜色

	public HightLightModel(String placeHolder,int contentLen,Color color) {
		this.placeHolder = placeHolder;
		this.contentLen = contentLen;
		this.color = color;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(String placeHolder) {
		this.placeHolder = placeHolder;
	}

	public int getContentLen() {
		return contentLen;
	}

	public void setContentLen(int contentLen) {
		this.contentLen = contentLen;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof HightLightModel) {
			HightLightModel dst = (HightLightModel) obj;
			return new EqualsBuilder().append(this.placeHolder,
					dst.getPlaceHolder()).append(this.contentLen,
					dst.getContentLen()).isEquals();
		} else
			return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.placeHolder).append(
				this.contentLen).toHashCode();
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
