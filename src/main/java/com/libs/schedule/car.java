package com.libs.schedule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class car {

	SimpleDateFormat spd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	public car() {
	}

	/**
	 * Demo that registers a 6-second job, a daily job and a weekly job. A second Schedule instance
	 * then checks them every 2 seconds, which works only because the job list is static.
	 */
	public static void main(String[] args) {
		car Demo = new car();
		bigcar0 obj = Demo.new bigcar0();
		bigcar1 obj1 = Demo.new bigcar1();
		bigcar2 obj2 = Demo.new bigcar2();
		bigcar3 obj3 = Demo.new bigcar3();
		bigcar4 obj4 = Demo.new bigcar4();

		Schedule schedule = new Schedule();

		schedule.setSec(obj, 6, "2013/12/23 11:38:33");

		schedule.setDaily(obj3, 10, 22, 00, "2013/12/25 10:00:00");
		schedule.setWeekly(obj4, 3, 10, 22, 00, "2013/12/25 10:00:00");

		Timer timer = new Timer();
		timer.schedule(new Schedule(), 00, 2000);
	}

	public class bigcar0 implements ScheduleInterface {

		public void Scheduleinterface() {
			Date now = new Date();
		}
	}

	public class bigcar1 implements ScheduleInterface {

		public void Scheduleinterface() {
			Date now = new Date();
		}
	}

	public class bigcar2 implements ScheduleInterface {

		public void Scheduleinterface() {
			Date now = new Date();
		}
	}

	public class bigcar3 implements ScheduleInterface {

		public void Scheduleinterface() {
			Date now = new Date();
		}
	}

	public class bigcar4 implements ScheduleInterface {

		public void Scheduleinterface() {
			Date now = new Date();
		}
	}

}
