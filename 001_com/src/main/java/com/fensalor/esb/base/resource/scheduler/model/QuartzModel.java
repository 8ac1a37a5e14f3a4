/*
 * Converts between a Quartz cron string and form-style fields in three modes chosen by ExprType.
 * TIMING runs daily or on listed weekdays at a fixed hour, minute and second. REALTIME repeats
 * every N seconds, minutes, hours or days. CUSTOM keeps the raw string. The parsing constructor
 * checks validity with CronExpression, splits the string on spaces and fills the fields.
 * getCronExpression rebuilds a string from whatever the fields currently hold, and fields that are
 * not plain digits stay at 0.
 */
package com.fensalor.esb.base.resource.scheduler.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.quartz.CronExpression;

/**
 * QuartzModel的构造方法应该为检查输入的crom表达式合法性方法。
 */
public class QuartzModel{
	private JobInfo.ExprType exprType;
	/**
	 * Both flags start false and only their setters keep them opposite. A model from the no-arg
	 * constructor therefore has neither set, and in TIMING mode getCronExpression returns an empty
	 * string.
	 */
	private boolean isEveryDay=false;
	private boolean isEveryWeek = false;

	public static final int DEFINE_TIME_EVERYDAY = 1;
	public static final int DEFINE_TIME_EVERYWEEK = 2;

	/**
	 * Day-of-week tokens such as the constants below; in weekly mode getCronExpression joins them
	 * with commas.
	 */
	private List<String> weekDays = new ArrayList<String>();

	public static final String DEFAULT_CRON_EXPRESSION = "0 0 0 * * ?";
	public static final String SUN = "SUN";
	public static final String MON = "MON";
	public static final String TUE = "TUE";
	public static final String WED = "WED";
	public static final String THU = "THU";
	public static final String FRI = "FRI";
	public static final String SAT = "SAT";

	/**
	 * Index 0 is SUN and 6 is SAT. getDayOfWeek indexes this array directly, so any index outside
	 * 0..6 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] DAY_OF_WEEK = { SUN, MON, TUE, WED, THU, FRI, SAT };

	/**
	 * Matches only unsigned digit strings, so tokens like "*", "?" or "0-5" fail and their fields
	 * are left unset.
	 */
	private static Pattern numPattern = Pattern.compile("^\\d+$");

	private int intervalValue;
	/**
	 * Holds one of the INTERVAL_UNIT_* constants and defaults to 0, which is seconds.
	 */
	private int intervalUnit;
	public static final int INTERVAL_UNIT_SECOND = 0;
	public static final int INTERVAL_UNIT_MINUTE = 1;
	public static final int INTERVAL_UNIT_HOUR = 2;
	public static final int INTERVAL_UNIT_DAY = 3;

	private int defineStartHour;
	private int defineStartMinute;
	private int defineStartSecond;

	private int intervalStartYear;
	private int intervalStartMonth;
	private int intervalStartDay;
	private int intervalStartHour;
	private int intervalStartMinute;
	private int intervalStartSecond;

	private String customCronExpression;

	public QuartzModel(){
		exprType = JobInfo.ExprType.TIMING;
	}

	public QuartzModel(String cronExpression,JobInfo.ExprType exprType) {
		this.exprType=exprType;

		// The split uses single spaces, so consecutive spaces produce empty entries and shift the
		// positions read below.
		String[] array = cronExpression.split("\\ ");

		if(!CronExpression.isValidExpression(cronExpression)){
			throw new IllegalStateException("cron expression is illegal, expression: "+cronExpression);
		}

		// CUSTOM only stores the string. Neither parsing branch below matches it.
		if(this.exprType==JobInfo.ExprType.CUSTOM){
			setCustomCronExpression(cronExpression);
		}

		// Each of the seconds, minutes, hours and day-of-month fields that contains "/" sets the
		// unit and value, so the last such field wins. For "0 0/15 * * * ?": second 0, then "0/15"
		// sets unit MINUTE, start minute 0 and value 15. "*" in hours is neither slashed nor
		// numeric, so it changes nothing.
		if(this.exprType==JobInfo.ExprType.REALTIME){
			// seconds
			String strPartition = array[0];
		    int slashIndex = strPartition.indexOf('/');
		    if (slashIndex > 0) {
		    	setIntervalUnit(INTERVAL_UNIT_SECOND);
			    String strBeforeSlash = strPartition.substring(0, slashIndex);

			    if(isInteger(strBeforeSlash)){
			    	setIntervalStartSecond(Integer.parseInt(strBeforeSlash));
			    }

			    String strAfterSlash = strPartition.substring(slashIndex + 1);
			    if (isInteger(strAfterSlash)){
			    	setIntervalValue(Integer.parseInt(strAfterSlash));
			    }
		    } else {
		    	if(isInteger(strPartition)){
		    		setIntervalStartSecond(Integer.parseInt(strPartition));
		    	}
		    }
            // minutes
		    strPartition = array[1];
		    slashIndex = strPartition.indexOf('/');
		    if( slashIndex > 0) {
		    	setIntervalUnit(INTERVAL_UNIT_MINUTE);
			    String mi = strPartition.substring(0, slashIndex);
			     if (isInteger(mi)){
			    	   setIntervalStartMinute(Integer.parseInt(mi));
			     }
			     String iv = strPartition.substring(slashIndex + 1);
			     if (isInteger(iv)){
			    	   setIntervalValue(Integer.parseInt(iv));
			     }
		    } else {
		    	 if(isInteger(strPartition)){
			    	   setIntervalStartMinute(Integer.parseInt(strPartition));
			     }
		    }

		    // hours
		    strPartition = array[2];
		    slashIndex = strPartition.indexOf('/');
		    if( slashIndex > 0) {
		    	setIntervalUnit(INTERVAL_UNIT_HOUR);
			    String ho = strPartition.substring(0, slashIndex);
			     if (isInteger(ho)){
			    	 setIntervalStartHour(Integer.parseInt(ho));
			     }
			     String iv = strPartition.substring(slashIndex + 1);
			     if (isInteger(iv)){
			    	 setIntervalValue(Integer.parseInt(iv));
			     }
		    } else {
		    	 if(isInteger(strPartition)){
		    		 setIntervalStartHour(Integer.parseInt(strPartition));
			     }
		    }
		    // days
		    strPartition = array[3];
		    slashIndex = strPartition.indexOf('/');
		    if( slashIndex > 0) {
		    	setIntervalUnit(INTERVAL_UNIT_DAY);
			    String day = strPartition.substring(0, slashIndex);
			    if (isInteger(day)){
			    	setIntervalStartDay(Integer.parseInt(day));
			    }
			    String iv = strPartition.substring(slashIndex + 1);
			    if (isInteger(iv)){
			    	setIntervalValue(Integer.parseInt(iv));
			    }
		    } else {
		    	if(isInteger(strPartition)){
		    		setIntervalStartDay(Integer.parseInt(strPartition));
		    	}
		    }
		    // month
		    strPartition = array[4];
		    // Month is read only as a plain integer; a slash here never sets the unit.
		    if(isInteger(strPartition)){
		    	setIntervalStartMonth(Integer.parseInt(strPartition));
		    }

		    // year
		    if(array.length>6){
			    strPartition = array[6];
			    if(isInteger(strPartition)){
			    	setIntervalStartYear(Integer.parseInt(strPartition));
			    }
		    }

		} else if(JobInfo.ExprType.TIMING == this.exprType){

			// Any day-of-week other than "?" means weekly. "0 30 8 ? * MON,FRI" gives hour 8,
			// minute 30, second 0 and weekDays [MON, FRI]. "0 0 0 ? * *" also takes this path,
			// with weekDays ["*"].
			if (!"?".equals(array[5])){
				setEveryWeek(true);
				if(isInteger(array[0])){
					setDefineStartSecond(Integer.parseInt(array[0]));
				}
				if(isInteger(array[1])){
					setDefineStartMinute(Integer.parseInt(array[1]));
				}
				if(isInteger(array[2])){
					setDefineStartHour(Integer.parseInt(array[2]));
				}
				// Only commas separate entries, so a range like "MON-FRI" stays one entry.
				String[] weekDaysArray = array[5].split("\\,");

				// The array is copied into an ArrayList because Arrays.asList is fixed-size and
				// addWeekDay must be able to append.
				setWeekDays(new ArrayList<String>(Arrays.asList(weekDaysArray)));

			} else {

				setEveryDay(true);
				if(isInteger(array[0])){
					setDefineStartSecond(Integer.parseInt(array[0]));
				}
				if(isInteger(array[1])){
					setDefineStartMinute(Integer.parseInt(array[1]));
				}
				if(isInteger(array[2])){
					setDefineStartHour(Integer.parseInt(array[2]));
				}
			}

		}
	}

	//TODO where to validate the customCronExpression value is right or not
	public JobInfo.ExprType getExprType() {
		return exprType;
	}

	public void setExprType(JobInfo.ExprType exprType) {
		this.exprType = exprType;
	}

	public boolean isEveryDay() {
		return isEveryDay;
	}

	/**
	 * setEveryDay(false) switches the model to weekly mode.
	 */
	public void setEveryDay(boolean isEveryDay) {
		this.isEveryDay = isEveryDay;
		this.isEveryWeek = !isEveryDay;
	}

	public boolean isEveryWeek() {
		return isEveryWeek;
	}

	public void setEveryWeek(boolean isEveryWeek) {
		this.isEveryWeek = isEveryWeek;
		this.isEveryDay = !isEveryWeek;
	}

	public List<String> getWeekDays() {
		return weekDays;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show up in the
	 * generated expression.
	 */
	public void setWeekDays(List<String> weekDays) {
		this.weekDays = weekDays;
	}

	/**
	 * Uses equals, so the duplicate check is case-sensitive.
	 */
	public void addWeekDay(String day) {
		if (!weekDays.contains(day)) {
			weekDays.add(day);
		}
	}

	public int getIntervalValue() {
		return intervalValue;
	}

	public void setIntervalValue(int intervalValue) {
		this.intervalValue = intervalValue;
	}

	public int getIntervalUnit() {
		return intervalUnit;
	}

	public void setIntervalUnit(int intervalUnit) {
		this.intervalUnit = intervalUnit;
	}

	public int getDefineStartHour() {
		return defineStartHour;
	}

	public void setDefineStartHour(int defineStartHour) {
		this.defineStartHour = defineStartHour;
	}

	public int getDefineStartMinute() {
		return defineStartMinute;
	}

	public void setDefineStartMinute(int defineStartMinute) {
		this.defineStartMinute = defineStartMinute;
	}

	public int getDefineStartSecond() {
		return defineStartSecond;
	}

	public void setDefineStartSecond(int defineStartSecond) {
		this.defineStartSecond = defineStartSecond;
	}

	public int getIntervalStartYear() {
		return intervalStartYear;
	}

	public void setIntervalStartYear(int intervalStartYear) {
		this.intervalStartYear = intervalStartYear;
	}

	public int getIntervalStartMonth() {
		return intervalStartMonth;
	}

	public void setIntervalStartMonth(int intervalStartMonth) {
		this.intervalStartMonth = intervalStartMonth;
	}

	public int getIntervalStartDay() {
		return intervalStartDay;
	}

	public void setIntervalStartDay(int intervalStartDay) {
		this.intervalStartDay = intervalStartDay;
	}

	public int getIntervalStartHour() {
		return intervalStartHour;
	}

	public void setIntervalStartHour(int intervalStartHour) {
		this.intervalStartHour = intervalStartHour;
	}

	public int getIntervalStartMinute() {
		return intervalStartMinute;
	}

	public void setIntervalStartMinute(int intervalStartMinute) {
		this.intervalStartMinute = intervalStartMinute;
	}

	public int getIntervalStartSecond() {
		return intervalStartSecond;
	}

	public void setIntervalStartSecond(int intervalStartSecond) {
		this.intervalStartSecond = intervalStartSecond;
	}

	/**
	 * Built from the fields, not from the parsed string, except in CUSTOM mode. Daily at 8:30:00
	 * gives "0 30 8 * * ?". Weekly with [MON, FRI] gives "0 30 8 ? * MON,FRI". Weekly with no days
	 * ends in "? * ".
	 */
	public String getCronExpression() {
		StringBuffer sb = new StringBuffer();

		if(JobInfo.ExprType.TIMING == exprType){
			if(isEveryDay){
				sb.append(getDefineStartSecond()).append(" ");
				sb.append(getDefineStartMinute()).append(" ");
				sb.append(getDefineStartHour()).append(" ");
				sb.append("*").append(" ");
				sb.append("*").append(" ");
				sb.append("?");
			}else if(isEveryWeek){
				sb.append(getDefineStartSecond()).append(" ");
				sb.append(getDefineStartMinute()).append(" ");
				sb.append(getDefineStartHour()).append(" ");
				sb.append("?").append(" ");
				sb.append("*").append(" ");
				int size = weekDays.size();
				for(int i=0;i<size;i++){
					sb.append(weekDays.get(i));
					if(i<size-1){
						sb.append(",");
					}
				}
			}

		}
		else if(JobInfo.ExprType.REALTIME == exprType){
			int unit = getIntervalUnit();
			if(INTERVAL_UNIT_SECOND==unit){
				sb.append("*").append("/").append(getIntervalValue()).append(" ");
				sb.append("*").append(" ");
				sb.append("*").append(" ");
				sb.append("*").append(" ");
			} else if(INTERVAL_UNIT_MINUTE==unit){
				sb.append("0").append(" ");
				sb.append("*").append("/").append(getIntervalValue()).append(" ");
				sb.append("*").append(" ");
				sb.append("*").append(" ");
			} else if(INTERVAL_UNIT_HOUR==unit){
				sb.append("0").append(" ");
				sb.append("0").append(" ");
				sb.append("*").append("/").append(getIntervalValue()).append(" ");
				sb.append("*").append(" ");
			} else if(INTERVAL_UNIT_DAY==unit){
				sb.append("0").append(" ");
				sb.append("0").append(" ");
				sb.append("0").append(" ");
				sb.append("*").append("/").append(getIntervalValue()).append(" ");
			}
			sb.append("*").append(" ");
			sb.append("?").append("");
		}
		else if(JobInfo.ExprType.CUSTOM == exprType){
			// A null customCronExpression appends the text "null".
			sb.append(customCronExpression);
		}

		return sb.toString();
	}

	public static String getDayOfWeek(int index){
		return DAY_OF_WEEK[index];
	}

	public static boolean isCronExpressLegal(String cronStr) {
		// not implemented: always reports the expression as illegal
		return false;
	}

	private boolean isInteger( String src ){
		boolean ret;
		// A null input counts as not an integer instead of throwing.
		if(src==null){
			ret = false;
		}else{
			ret = numPattern.matcher( src ).matches();
		}
		return ret;
	}

	public String getCustomCronExpression() {
		return customCronExpression;
	}

	public void setCustomCronExpression(String customCronExpression) {
		this.customCronExpression = customCronExpression;
	}

}
