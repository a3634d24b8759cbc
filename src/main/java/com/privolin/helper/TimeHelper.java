/*
 * Corrects the device clock against a reference time and formats timestamps as short English
 * relative labels. syncTime stores the gap between the reference and the local clock in an offset
 * held on the application context, so every TimeHelper shares it; currentTimeMillis adds it back.
 * formatRelativeTime compares a timestamp with that corrected now through unitDifference.
 * unitDifference uses calendar-field differences for years and months, and floored elapsed time
 * for smaller units.
 */
package com.privolin.helper;

import android.content.Context;
import android.util.Log;

import com.privolin.CHAppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeHelper {
	private CHAppContext appContext;
	
	public TimeHelper (Context context) {
		appContext = (CHAppContext)context.getApplicationContext();
	}
	
	public final void setOffset(long offset) {
		Log.d("TimeHelper", "setting new offset: " + offset + " ms");
		appContext.timeOffset.set(offset);
	}
	
	/**
	 * after calling this function, currentTimeMillis() should be accurate to the GMT time
	 * @param refGMT reference GMT time in milliseconds
	 */
	public final void syncTime(long refGMT) {
		Log.d("TimeHelper", "tunning time - refGMT = " + refGMT);
		// Example: refGMT 1,000,500 with a local clock of 1,000,000 gives an offset of 500, so
		// currentTimeMillis runs 500 ms ahead of the device.
		long now = Calendar.getInstance().getTimeInMillis();
		setOffset(refGMT - now);
	}
	
	public final long currentTimeMillis() {
		long now = Calendar.getInstance().getTimeInMillis();
		return now + appContext.timeOffset.get();
	}
	
	public final String formatRelativeTime(long timeMillis) {
		/**
		 * on the same or the previous day:
		 *     less than a minute:      just now
		 *     less than an hour:       x min(s) ago
		 *     up to 2 hours:           x hr(s) ago
		 *     otherwise:               today, HH:mm / yesterday, HH:mm
		 * otherwise, same year:        MMM d, HH:mm
		 * otherwise:                   yyyy MMM d, HH:mm
		 */
		String resultString = "";

		Calendar selected = Calendar.getInstance();
		selected.setTimeInMillis(timeMillis);

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentTimeMillis());
	
		// get date string
		int diffYear = unitDifference(selected, now, TimeDifference.YEAR); 
		SimpleDateFormat dateFormat;
		// Any calendar-year change adds the year, including Dec 31 viewed on Jan 1.
		if (0 != diffYear) {
			dateFormat = new SimpleDateFormat("yyyy MMM d", Locale.ENGLISH);
		} else {
			dateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
		}
		
		Date selectedDate = selected.getTime();
		String dateString = dateFormat.format(selectedDate);
		String timeString = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(selectedDate);
		
		int diffMonth = unitDifference(selected, now, TimeDifference.MONTH);
		// Two or more calendar months back always gets the full date. A future month gives a
		// negative diffMonth and also ends at the date string below.
		if (diffMonth > 1) {
			resultString = dateString + ", " + timeString;
		} else {
			int selectedDay = selected.get(Calendar.DATE);
			int nowDay = now.get(Calendar.DATE);
			// A one-month gap counts only across a month boundary. Example: Dec 31 viewed on Jan 1
			// gives diffMonth 12 + (0 - 11) = 1, nowDay 1, and selectedDay 31, which equals that
			// month's maximum.
			boolean isTodayOrYesterday = (1 == diffMonth && nowDay == 1 && selectedDay == selected.getActualMaximum(Calendar.DATE));
			if (!isTodayOrYesterday && 0 == diffMonth) {
				int diffDay = nowDay - selectedDay;
				// Same month only: a difference of 0 is today and 1 is yesterday; an earlier day
				// falls through to the date string.
				isTodayOrYesterday = (0 == diffDay || 1 == diffDay);
			}
			
			if (isTodayOrYesterday) {
				int diffHour = unitDifference(selected, now, TimeDifference.HOUR);
				// Hours are floored. Example: 150 minutes back gives 2 and shows "2 hrs ago",
				// while 180 minutes gives 3 and switches to the today or yesterday label.
				if (diffHour > 2) {
					if (selected.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
						resultString = "yesterday, " + timeString;
					} else {
						resultString = "today, " + timeString;
					}
				} else {
					int diffMinute = unitDifference(selected, now, TimeDifference.MINUTE);
					if (diffMinute > 0) {
						if (0 == diffHour) {
							if (1 == diffMinute) {
								resultString = diffMinute + " min ago";
							} else {
								resultString = diffMinute + " mins ago";
							}						
						} else {
							if (1 == diffHour) {
								resultString = diffHour + " hr ago";
							} else {
								resultString = diffHour + " hrs ago";
							}
						}
					} else {
						// Reached for under a minute back, and also for a future time in the today
						// window, where diffMinute is zero or negative.
						resultString = "just now";
					}
				}
			} else {
				resultString = dateString + ", " + timeString;
			}
		}

		return resultString;
	}
	
	private static int unitDifference (Calendar a, Calendar b, TimeDifference whatDifference) {
		int result;

		switch (whatDifference) {
		case YEAR:
			result = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
			break;
			
		case MONTH:
			int diffYear = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
			result = diffYear*12 + (b.get(Calendar.MONTH) - a.get(Calendar.MONTH));
			break;
			
		case DAY:
			// Float division followed by floor rounds toward negative infinity, so a time 30
			// seconds ahead gives MINUTE -1, not 0.
			result = (int) Math.floor((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000f);
			break;
			
		case HOUR:
			result = (int) Math.floor((b.getTimeInMillis() - a.getTimeInMillis()) / 3600000f);
			break;
			
		case MINUTE:
			result = (int) Math.floor((b.getTimeInMillis() - a.getTimeInMillis()) / 60000f);
			break;
			
		case SECOND:
			result = (int) Math.floor((b.getTimeInMillis() - a.getTimeInMillis()) / 1000f);
			break;
			
		default:
			throw new IllegalArgumentException("unsupported value of whatDifference");
		}

		return result;
	}
}
