package com.libs.schedule;

/**
 * One registered job. Interval and StandardTime are in milliseconds. StartTime is a "yyyy/MM/dd
 * HH:mm:ss" string that is rewritten after each run.
 */
public class ScheduleList {
	private ScheduleInterface Job;
	private String ScheduleType;
	private long Interval;// 間隔期
	private long StandardTime;// 時間基準點
	private String StartTime;// 開始時間

	public long getInterval() {
		return Interval;
	}

	public ScheduleInterface getJob() {
		return Job;
	}

	public String getScheduleType() {
		return ScheduleType;
	}

	public long getStandardTime() {
		return StandardTime;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setInterval(long interval) {
		Interval = interval;
	}

	public void setJob(ScheduleInterface job) {
		Job = job;
	}

	public void setScheduleType(String scheduleType) {
		ScheduleType = scheduleType;
	}

	public void setStandardTime(long standardTime) {
		StandardTime = standardTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

}
