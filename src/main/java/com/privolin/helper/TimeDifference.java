/*
 * Units that TimeHelper's unitDifference can measure between two calendars.
 */
package com.privolin.helper;

public enum TimeDifference {
	YEAR, MONTH, DAY, HOUR, MINUTE, SECOND
}
