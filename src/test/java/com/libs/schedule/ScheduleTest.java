package com.libs.schedule;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import java.util.Date;

/** Schedule runs a job once its next time has passed, and not again before the interval. */
public class ScheduleTest {
	int runs;

	@Before
	public void clearJobs() {
		Schedule.Jobs.clear();
	}

	@Test
	public void jobRunsWhenDueAndWaitsForItsNextTime() {
		Schedule schedule = new Schedule();
		schedule.setSec(() -> runs++, 60, Schedule.spd.format(new Date(System.currentTimeMillis() - 120000)));
		schedule.run();
		assertEquals(1, runs);
		schedule.run();
		assertEquals(1, runs);
	}

	@Test
	public void jobStartingLaterDoesNotRunYet() {
		Schedule schedule = new Schedule();
		schedule.setSec(() -> runs++, 1, Schedule.spd.format(new Date(System.currentTimeMillis() + 60000)));
		schedule.run();
		assertEquals(0, runs);
	}
}
