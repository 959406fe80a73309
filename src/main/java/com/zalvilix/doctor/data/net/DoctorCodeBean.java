/*
 * Plain holder for two picture path strings, docPicPath and piaPicPath, with getters, setters and
 * a toString that prints both; nothing here checks or loads the paths.
 */
package com.zalvilix.doctor.data.net;

/**
 * 
 * @ClassName: DoctorCodeBean
 * @Description: 医生二维码图片
 * 
 */
public class DoctorCodeBean {
	private String docPicPath;
	private String piaPicPath;

	public String getDocPicPath() {
		return docPicPath;
	}

	public void setDocPicPath(String docPicPath) {
		this.docPicPath = docPicPath;
	}

	public String getPiaPicPath() {
		return piaPicPath;
	}

	public void setPiaPicPath(String piaPicPath) {
		this.piaPicPath = piaPicPath;
	}

	@Override
	public String toString() {
		return "DoctorCodeBean [docPicPath=" + docPicPath + ", piaPicPath="
				+ piaPicPath + "]";
	}

}
