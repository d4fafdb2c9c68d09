/*
 * Serializable record for an uploaded file: id, relative path, access URL, name, MIME type and
 * image size.
 */
package com.telrovik.android.bean;

import java.io.Serializable;

public class UploadImageBean implements Serializable{

	private static final long serialVersionUID = -3848115404858282841L;

	public String id;
	public String path;// 文件路径（相对）
	public String url;// 文件访问URL
	public String filename;// 文件名称
	public String mimetype;// 文件MIME类型
	public int width;// 图像宽度（仅图片
	public int height;// 图像高度（仅图片
}
