package lib.nurse.share.model;

/**
 * 分享库的公共参数
 */
public class Const {

	/**
	 * 分享内容中附带的应用下载地址（由 ShareGridAdapter 写入，短信、邮件、微信分享读取）
	 */
	public static String apkDownloadUrl;
}
