/*
 * Lists how much of a date a picker offers: the year only, the year and month, or the full date.
 */
package com.zalvilix.lib.utils;

/**
 * Which wheels a date picker shows.
 */
public enum DateType {
	YEAR, YEAR_MONTH, YEAR_MONTH_DAY
}
