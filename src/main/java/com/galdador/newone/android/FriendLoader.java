/*
 * Reads the friend list from the holder's friend manager, touching each friend's user ID, name and
 * Facebook ID, then posts its one Message to the handler. The message's what is 512 when the loop
 * completes and stays 0 if anything throws.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galdador.util.ImplemetationHolder;

import org.pribeno.rodata.ROSkip;

public class FriendLoader implements Runnable {
    private final String TAG = FriendLoader.class.getSimpleName();
    ImplemetationHolder implementationHolder;
    private Context    m_ctx;
    private Handler 	m_handler;
    private Message     m_msg;
    public volatile boolean isStop = false;
    public boolean isSuccess = true;
    
    public FriendLoader( Context ctx, Handler handler,ImplemetationHolder imp) {

    	this.implementationHolder = imp;
    	m_ctx = ctx;
        m_handler = handler;
        m_msg = new Message();
        
    }
    
    @Override
    public void run() {
    	try {
    		for (ROSkip friend : implementationHolder.getROFriendManager().getFriends()){
    		    
    			friend.getUserID();
    			friend.getName();
    			friend.getFacebookID();
    		}
    		
    		m_msg.what = 512;
    	} catch (Exception e) {
            e.printStackTrace();
        }
        	// This is sent on success and failure alike, so the handler must check what.
        	m_handler.sendMessage(m_msg);
    }
    
}
