/*
 * Three left menu kinds; ModelItem keeps their ordinals as flagId.
 */
package com.zalvilix.doctor.model;

/**
 * 功能说明：左侧菜单类型
 * 
 */
public enum LeftMenuType {
	TYPE_ZIXUN,
	TYPE_MANAGE,
	TYPE_SETTING
}
