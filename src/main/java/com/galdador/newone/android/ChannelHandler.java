/*
 * Throttles channel list downloads for SectionViews through a static queue, a list of started
 * views and a running count that all instances share. Each instance polls every 500 ms on a
 * Handler bound to the constructing thread's looper. A poll starts queued views in mode 0 or 5
 * while fewer than two are running, then removes views in mode 1 and lowers the count. clear
 * cancels views in mode 4 and resets everything.
 */
package com.galdador.newone.android;

import android.os.Handler;

import java.util.Vector;

public class ChannelHandler {

    private static Vector<SectionView> channelVec = new Vector<SectionView>();
    private static int runningCount = 0;
    private static Vector<SectionView> startedVec = new Vector<SectionView>();
    public ChannelHandler(){

    }
    public final Handler handler = new Handler();
    final Runnable pollTask = new Runnable() {
            public void run() {
                
                process(); 
                
                handler.postDelayed(this, 500);
            }
        };
        
        {

            // Runs at construction, and the task reposts itself every 500 ms for as long as the
            // looper runs.
            handler.post(pollTask);

        }
    /**
     * Adding a view already queued moves it to the end and releases its running slot if it had started.
     */
    public static void addChannel(SectionView s) {
        
        int index = channelVec.indexOf(s); 
        
        if(index > -1){
            
            channelVec.remove(index);
            if (startedVec.remove(s)) {
                runningCount -= 1; 
            }
        }
        
        
        channelVec.add(s);
    }
    
    public static void clear() {
        
        if (runningCount >= 0) {
            for (int i = 0; i < channelVec.size(); i++) {
                
                SectionView s = channelVec.elementAt(i);
                
                // Only views in mode 4 get their download cancelled before the queue is emptied.
                if(s.getMode() == 4){
                    s.cancelChandleIdListDownload();
                }
            }
        }
        channelVec.clear();
        startedVec.clear();
        runningCount = 0;
    }
    
    public void process() {

        if (runningCount < 2 && channelVec.size() > 0) {
            
            // A started view stays in the queue, so it starts again on a later pass if its mode is
            // still 0 or 5 then.
            for (int i = 0; i < channelVec.size() && runningCount < 2; i++) {

                SectionView s = channelVec.elementAt(i);

                if (s.getMode() == 0 || s.getMode() == 5) {
                    
                    s.executeChandleIdListDownload();
                    startedVec.add(s);
                    runningCount += 1;
                }
            }
        }
        if (runningCount >= 0) {
            // Removing at i shifts the next view into slot i, which this pass skips; that view is
            // checked on the next poll.
            for (int i = 0; i < channelVec.size() && runningCount >= 0; i++) {
                if (channelVec.elementAt(i).getMode() == 1) {
                    startedVec.remove(channelVec.remove(i));
                    runningCount -= 1;
                }                
            }
        }        
    }


}
