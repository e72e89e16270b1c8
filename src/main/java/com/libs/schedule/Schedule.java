package com.libs.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Timer task that checks every registered job on each run. Jobs is static, so all instances share
 * one list, and a job registered through one Schedule is run by another.
 */
public class Schedule extends TimerTask {

	static SimpleDateFormat spd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	static List<ScheduleList> Jobs = new CopyOnWriteArrayList<ScheduleList>();

	/**
	 * A job runs only once the current time is past NextTime. NextTime 0 means no time could be
	 * computed, and the job is skipped.
	 */
	public static void RunNextTime(long NextTime, ScheduleList obj) {
		Date now = new Date();
		if (NextTime != 0) {
			if (now.getTime() > NextTime) {
				try {
					obj.getJob().Scheduleinterface();
					// The start time is rewritten only after the job returns. If the job throws,
					// the start time stays the same and the job is retried on the next tick.
					obj.setStartTime(spd.format(now));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (NextTime == 0) {
			System.out.println("\ufffd\ufffdJ\ufffd\ufffd~");
		}
	}

	public static void RunSchedule(List<ScheduleList> obj) {

		try {
			// An exception escaping this loop ends the tick for the jobs after it.
			for (ScheduleList scheduleList : obj) {
				RunNextTime(
						getNextTime(scheduleList, getStandardTime(scheduleList)),
						scheduleList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Steps from the base time by whole intervals until it is strictly after the start time. With
	 * base 10:00, interval 1h and start 11:30, the steps are 10:00, 11:00, 12:00.
	 */
	public static long getNextTime(ScheduleList obj, long StandardTime) {
		// 一天 1000*60*60*24 = 86400000 毫秒
		long NextTime = 0;
		long Interval = 0;
		try {
			// An unparseable start string throws before NextTime is set, so this returns 0.
			Date StartTime = new Date(obj.getStartTime());
			if (StandardTime != 0) {
				NextTime = StandardTime;
			} else {
				// 沒時間可以執行
				return NextTime;
			}
			while (StartTime.getTime() >= NextTime) {
				if (obj.getScheduleType() == "daily") {
					// 一天
					Interval = 86400000;
				} else if (obj.getScheduleType() == "weekly") {
					// 一周
					Interval = 86400000 * 7;
				} else if (obj.getScheduleType() == "sec"
						|| obj.getScheduleType() == "min"
						|| obj.getScheduleType() == "hour"
						|| obj.getScheduleType() == "hourminsec") {
					Interval = obj.getInterval();
				}

				NextTime += Interval;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return NextTime;
	}

	/**
	 * Daily jobs use today's midnight plus the offset. Weekly jobs use midnight on the week's
	 * first day plus the offset. Interval types use the stored base plus one interval. Other types
	 * and errors give 0.
	 */
	public static long getStandardTime(ScheduleList obj) {
		try {
			Calendar time = Calendar.getInstance();
			Date StartTime = new Date(obj.getStartTime());
			if (obj.getScheduleType() == "daily") {
				// 一天
				// 時
				time.set(Calendar.HOUR_OF_DAY, 0);
				// 分
				time.clear(Calendar.MINUTE);
				// 秒
				time.clear(Calendar.SECOND);
				// 毫秒
				time.clear(Calendar.MILLISECOND);
				return (time.getTime().getTime() + obj.getInterval());
			} else if (obj.getScheduleType() == "weekly") {
				time.set(Calendar.HOUR_OF_DAY, 0);
				time.clear(Calendar.MINUTE);
				// 秒
				time.clear(Calendar.SECOND);
				// 毫秒
				time.clear(Calendar.MILLISECOND);
				// The time fields are cleared first, so this lands on midnight of the locale's
				// first day of the current week.
				time.set(Calendar.DAY_OF_WEEK, time.getFirstDayOfWeek());
				return (time.getTime().getTime() + obj.getInterval());
			} else if (obj.getScheduleType() == "sec"
					|| obj.getScheduleType() == "min"
					|| obj.getScheduleType() == "hour"
					|| obj.getScheduleType() == "hourminsec") {
				long ST = obj.getStandardTime();// 時間基準點
				long StT = StartTime.getTime();// 起始
				// Only the stored base is renewed. The value returned below still uses the base
				// read before renewal.
				renewStandardTime(ST, StT, obj);
				return (ST + obj.getInterval());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Moves the base forward in whole days until it is no earlier than one day before the start. A
	 * base exactly five days before the start advances four days.
	 */
	public static void renewStandardTime(long ST, long StT, ScheduleList obj) {
		StT = StT - 86400000;
		if (ST < StT) {
			while (ST < StT) {
				ST += 86400000;
			}
			obj.setStandardTime(ST);
		}
	}

	@Override
	public void run() {
		RunSchedule(Jobs);
	}

	/**
	 * 每天
	 * 
	 * @param obj
	 *            interface對象
	 * @param setHour
	 *            執行時
	 * @param setMinute
	 *            執行分
	 * @param setSecond
	 *            執行秒
	 * @param StartTime
	 *            起始時間
	 * */
	public void setDaily(ScheduleInterface obj, int setHour, int setMinute,
			int setSecond, String StartTime) {
		try {
			ScheduleList temp = new ScheduleList();
			temp.setJob(obj);
			temp.setScheduleType("daily");
			// The offset from midnight in milliseconds. For 10:22:00 this is 36,000,000 +
			// 1,320,000 = 37,320,000.
			temp.setInterval(setHour * 1000 * 60 * 60 + setMinute * 1000 * 60
					+ setSecond * 1000);
			temp.setStartTime(StartTime);
			Jobs.add(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 每小時
	 * 
	 * @param obj
	 *            interface對象
	 * @param Inter
	 *            設定間隔時間
	 * @param StartTime
	 *            起始時間
	 * */
	public void setHour(ScheduleInterface obj, int Inter, String StartTime) {

		try {
			setfun1(2, obj, Inter, StartTime);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setHourMinSec(ScheduleInterface obj, int setHour,
			int setMinute, int setSecond, String StartTime) {

		try {
			ScheduleList temp = new ScheduleList();
			temp.setJob(obj);
			temp.setScheduleType("hourminsec");
			long Inter = setHour * 1000 * 60 * 60 + setMinute * 1000 * 60
					+ setSecond * 1000;
			temp.setInterval(Inter);
			temp.setStartTime(StartTime);
			long count = 0;
			Date Sttime = new Date(StartTime);
			Date now = new Date();
			count = Sttime.getTime() - now.getTime();
			// The base is start minus one interval, so getStandardTime adds the interval back and
			// yields the start time.
			temp.setStandardTime(now.getTime() + count - Inter);
			Jobs.add(temp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 每分鐘
	 * 
	 * @param obj
	 *            interface對象
	 * @param Inter
	 *            設定間隔時間
	 * @param StartTime
	 *            起始時間
	 * */
	public void setMin(ScheduleInterface obj, int Inter, String StartTime) {

		try {
			setfun1(1, obj, Inter, StartTime);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 每秒
	 * 
	 * @param obj
	 *            interface對象
	 * @param Inter
	 *            設定間隔時間
	 * @param StartTime
	 *            起始時間
	 * */
	public void setSec(ScheduleInterface obj, int Inter, String StartTime) {

		try {
			setfun1(0, obj, Inter, StartTime);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 每周
	 * 
	 * @param obj
	 *            interface對象
	 * @param setDay
	 *            執行日
	 * @param setHour
	 *            執行時
	 * @param setMinute
	 *            執行分
	 * @param setSecond
	 *            執行秒
	 * @param StartTime
	 *            起始時間
	 * */
	public void setWeekly(ScheduleInterface obj, int setDay, int setHour,
			int setMinute, int setSecond, String StartTime) {
		try {
			ScheduleList temp = new ScheduleList();
			temp.setJob(obj);
			temp.setScheduleType("weekly");
			// The offset from the start of the week. For 3 days and 10:22:00 this is 259,200,000 +
			// 37,320,000 = 296,520,000.
			temp.setInterval(setDay * 1000 * 60 * 60 * 24 + setHour * 1000 * 60
					* 60 + setMinute * 1000 * 60 + setSecond * 1000);
			temp.setStartTime(StartTime);
			Jobs.add(temp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 功能組合 模式
	 * 
	 * @param obj
	 *            interface對象
	 * @param Inter
	 *            設定間隔時間
	 * @param StartTime
	 *            起始時間
	 * */
	public void setfun1(int mode, ScheduleInterface obj, int Inter,
			String StartTime) {
		try {
			ScheduleList temp = new ScheduleList();
			temp.setJob(obj);
			temp.setStartTime(StartTime);

			long count = 0;
			Date Sttime = new Date(StartTime);
			Date now = new Date();
			// count is start minus now, so now + count equals the start time in milliseconds.
			count = Sttime.getTime() - now.getTime();

			switch (mode) {
			case 0:
				temp.setScheduleType("sec");
				temp.setInterval(Inter * 1000);
				temp.setStandardTime(now.getTime() + count - Inter * 1000);
				break;
			case 1:
				temp.setScheduleType("min");
				temp.setInterval(Inter * 1000 * 60);
				temp.setStandardTime(now.getTime() + count - Inter * 1000 * 60);
				break;
			case 2:
				temp.setScheduleType("hour");
				temp.setInterval(Inter * 1000 * 60 * 60);
				temp.setStandardTime(now.getTime() + count
						- Inter * 1000 * 60 * 60);
				break;
			default:
				break;
			}
			Jobs.add(temp);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
