package com.zalvilix.lib.utils;

/**
 * 常量基类, 应用的 Const 继承自它
 */
public class ConstBase {
}
