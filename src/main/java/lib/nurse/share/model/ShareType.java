package lib.nurse.share.model;

/**
 * 分享方式
 */
public enum ShareType {
	/** 短信 */
	SHARE_SMS,
	/** 邮件 */
	SHARE_EMAIL,
	/** QQ好友 */
	SHARE_QQ,
	/** QQ空间 */
	SHARE_QZONE,
	/** 微信好友 */
	SHARE_WECHAT,
	/** 微信朋友圈 */
	SHARE_MOMENTS,
	/** 其他 */
	SHARE_OTHER
}
