package lib.nurse.share.model;

/**
 * 手机机型（见 ShareUtil.getMobileType）
 */
public enum MobileType {
	/** 普通手机 */
	MOBILE_NORMAL,
	/** 自家定制手机，QQ空间分享改为QQ好友分享 */
	MOBILE_ENUO_CT
}
