/*
 * Right menu kinds; ordinals become flagId, so RIGHT_TYPR_MESSAGE holds 0.
 */
package com.zalvilix.doctor.model;

/**
 * 功能说明：右侧菜单类型
 * 
 */
public enum RightMenuType {
	RIGHT_TYPR_MESSAGE,
	RIGHT_TYPE_ADD,
	RIGHT_TYPE_SETTING,
	RIGHT_TYPE_LOGOUT
}
