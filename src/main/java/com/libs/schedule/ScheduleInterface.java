package com.libs.schedule;

/**
 * The work a scheduled job does, called on the Timer's thread whenever the job is due.
 */
public interface ScheduleInterface {

	// 執行該方法
	public void Scheduleinterface();

}
