/*
 * Holds an upload file's name together with its File; both fields are set only in the constructor.
 */
package com.misavex.utils;

import java.io.File;

/*******************************
 * 作用：上传的文件：文件名和文件
 ********************************/
public class FormFile {
	private String filname;
	private File file;

	public FormFile(String filname, File file) {
		this.filname = filname;
		this.file = file;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}
}
