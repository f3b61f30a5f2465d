/*
 * Wraps a single image address; being Serializable lets it go into an Intent or Bundle.
 */
package com.dalrizo.bean;

import java.io.Serializable;

/**
 * 商机图片。
 */
public class ShangjiImage implements Serializable {
	private String img;

	public String getImg() {
		return img;
	}
}
