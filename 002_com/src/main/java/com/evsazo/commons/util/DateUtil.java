/*
 * Computes local-time Timestamp boundaries relative to the current moment and tells whether today
 * is a weekend day. Each method builds a GregorianCalendar in the default time zone, shifts its
 * date and then overwrites the time fields. The Timestamp created first only holds the result, and
 * its time is always replaced.
 */
package com.evsazo.commons.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	/**
	 * All methods are static, so no instance is needed, but the protected constructor still allows
	 * subclassing.
	 */
	protected DateUtil() {
	}

	/**
	 * Returns today at 00:00:01.001 rather than exact midnight, because SECOND and MILLISECOND are
	 * set to 1.
	 */
	public static Timestamp getStartOfToday(){
		Timestamp beginOfDay = new Timestamp(System.currentTimeMillis());
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcEnd.set(GregorianCalendar.HOUR_OF_DAY,  0);
		gcEnd.set(GregorianCalendar.MINUTE, 0);
		gcEnd.set(GregorianCalendar.SECOND, 1);
		gcEnd.set(GregorianCalendar.MILLISECOND, 1);
		beginOfDay.setTime(gcEnd.getTimeInMillis());		
		return beginOfDay;
	}

	public static Timestamp getMonthsAgo(int months){
		Timestamp monthsAgo = new Timestamp(System.currentTimeMillis());
		GregorianCalendar gcEnd = new GregorianCalendar();
		// Calendar month arithmetic clamps the day: on 31 August, getMonthsAgo(6) yields 28
		// February (29 in a leap year) at 00:00:01.001.
		gcEnd.add(GregorianCalendar.MONTH, -months);
		gcEnd.set(GregorianCalendar.HOUR_OF_DAY,  0);
		gcEnd.set(GregorianCalendar.MINUTE, 0);
		gcEnd.set(GregorianCalendar.SECOND, 1);
		gcEnd.set(GregorianCalendar.MILLISECOND, 1);
		monthsAgo.setTime(gcEnd.getTimeInMillis());		
		return monthsAgo;
	}

	public static Timestamp getDaysAgoStart(int days){
		Timestamp monthsAgo = new Timestamp(System.currentTimeMillis());
		GregorianCalendar gcEnd = new GregorianCalendar();
		// Days are subtracted before the time is reset, so getDaysAgoStart(10) on the 15th gives
		// the 5th at 00:00:01.001. A negative count moves forward in time.
		gcEnd.add(GregorianCalendar.DATE, -days);
		gcEnd.set(GregorianCalendar.HOUR_OF_DAY,  0);
		gcEnd.set(GregorianCalendar.MINUTE, 0);
		gcEnd.set(GregorianCalendar.SECOND, 1);
		gcEnd.set(GregorianCalendar.MILLISECOND, 1);
		monthsAgo.setTime(gcEnd.getTimeInMillis());		
		return monthsAgo;
	}

	public static Timestamp getDaysAgoEnd(int days){
		Timestamp monthsAgo = new Timestamp(System.currentTimeMillis());
		GregorianCalendar gcEnd = new GregorianCalendar();
		gcEnd.add(GregorianCalendar.DATE, -days);
		// The end of day is 23:59:59.000, so the last 999 ms of that day fall after this bound.
		gcEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
		gcEnd.set(GregorianCalendar.MINUTE, 59);
		gcEnd.set(GregorianCalendar.SECOND, 59);
		gcEnd.set(GregorianCalendar.MILLISECOND, 0);
		monthsAgo.setTime(gcEnd.getTimeInMillis());		
		return monthsAgo;
	}

	public static boolean isWeekEndDay(){
		GregorianCalendar gc = new GregorianCalendar();
		// Reads the current date in the default time zone.
		if(gc.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SATURDAY
				|| gc.get(GregorianCalendar.DAY_OF_WEEK) == GregorianCalendar.SUNDAY ){
			return true;
		}
		else{
			return false;
		}
	}







	public static void main(String[] args) throws Exception {
		System.out.println("Days ago start : "+getDaysAgoStart(10));
		System.out.println("Days ago end   : "+getDaysAgoEnd(1));
		System.out.println("Months ago     : "+getMonthsAgo(6));
		System.out.println("is week end    : "+isWeekEndDay());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy HH':'mm" );
		String date = dateFormat.format( new Date() );	
		System.out.println( "date           : "+date );
	
		System.out.println();
		Timestamp startdate = getStartOfToday();
		System.out.println("getStartOfToday: "+startdate);
		// Subtracts 2*60*1000 = 120000 ms, so the second print shows 23:58:01.001 of the previous
		// day.
		startdate=new Timestamp(startdate.getTime()-2*60*1000);
		System.out.println("getStartOfToday: "+startdate);
	}
}
