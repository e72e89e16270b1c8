package com.galdador.newone.android;

import android.os.Handler;

import java.util.List;

import org.pribeno.rodata.ROSection;

public class SectionHandler {

	private List<ROSection> sectionList;
	private int runningCount = 0;
	private Handler handler = new Handler();
	
	public SectionHandler(List<ROSection> p_sectionList){
		sectionList = p_sectionList;
		handler.post(processTask);
	}
	
	private Runnable processTask = new Runnable() {

		@Override
		public void run() {
			process();
			// Re-posts itself every 500 ms on the shared handler, from which it can be removed
			// with removeCallbacks.
			handler.postDelayed(this, 500);
		}
		
	};
	
	public void process(){
		
	}
}
