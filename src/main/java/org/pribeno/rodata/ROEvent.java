/*
 * Represents a logged event and keeps a static queue of pending events, loaded lazily from
 * preferences. addLog appends to the queue, dropping its oldest entry once it holds more than 50.
 * The ROEvents list merges an event into a queued one with the same type and key by summing their
 * values, and persists itself through save. sendLogBackToServer posts each queued event to
 * Reports/Add and removes those the server accepts, so unsent events stay for a later call.
 */
package org.pribeno.rodata;

import android.text.TextUtils;

import com.galdador.logger.Utils.BaseObject;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

import java.io.Serializable;
import java.util.Date;

public class ROEvent extends BaseObject implements Serializable {
	private static final long serialVersionUID = 7034508590571476634L;

	private String attribute1;
	private String attribute2;
	private String attribute3;
	private String attribute4;
	private String attribute5;
	private String cust;
	private Date date;
	private String eventtype;
	private String keywords;
	private String keyy;
	private String name;
	private String sources;
	private String userinfo;
	private String value;
	
	/**
	 * Lazily filled queue; read it through getPendingEvents, as it may still be null.
	 */
	static ROEvents pendingEvents;

	public static void addLog(ROEvent event){
		// The check runs before adding, so a queue of 51 loses its first entry and returns to 51;
		// merged adds do not grow it.
		if(getPendingEvents().size()>50){
			getPendingEvents().remove(0);
		}
		
		getPendingEvents().add(event);
	}
	public String getAttribute1() {
		return attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public String getCust() {
		return cust;
	}

	
	public static ROEvents getPendingEvents() {
		// When preferences hold no saved list, a new empty ROEvents is returned but not stored, so
		// the next call loads again.
		if(pendingEvents==null){
			pendingEvents = MyArrayList.getFromPref(ROEvents.class);
			if(pendingEvents==null){
				return new ROEvents();
			}
		}
		return pendingEvents;
	}
	
	public Date getDate() {
		return date;
	}

	public String getEventtype() {
		return eventtype;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getKeyy() {
		return keyy;
	}

	public String getName() {
		return name;
	}

	public String getSources() {
		return sources;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public String getValue() {
		return value;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public void setCust(String cust) {
		this.cust = cust;
	}

	public static void setPendingEvents(ROEvents pendingEvents) {
		ROEvent.pendingEvents = pendingEvents;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setKeyy(String keyy) {
		this.keyy = keyy;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSources(String sources) {
		this.sources = sources;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public static void sendLogBackToServer(ImplemetationHolder holder){
		if (getPendingEvents().size()>0 && Utils.hasNetwork()) {

			// Iterates over an array snapshot so removing sent events does not disturb the loop;
			// network is rechecked before each send and the whole pass stops once it is lost.
			for (Object event : getPendingEvents().toArray()) {
				try {
					if (!Utils.hasNetwork()) {
						return;
					}

					ROEvent log = (ROEvent) event;
					Net net = Net.getInstance(holder);
					net.setUrl(holder.getROConfig().getHost()+"Reports/Add");
					
					net.setData("cust", Utils.getAppContext().getPackageName());
					net.setData("Eventtype", log.getEventtype());
					net.setData("Keyy", log.getKeyy());
					net.setData("Value", log.getValue());
					net.setData("Sources","android");
					net.setData("IssuedID",holder.getOneConfig().getMemberToken());
					net.setData("MemberToken",holder.getOneConfig().getMemberToken());
					// An undated event is stamped with the current time here, and the stamp stays
					// on the queued event if sending fails.
					if(log.getDate()==null){
						log.setDate(new Date());
					}
					net.setData("Date",Utils.getBaseDatetimeString(log.getDate()));
					String resultJsonStr = net.getDataWithAuth();

					ROJson result = new ROJson(resultJsonStr);

					// Only a success flag removes the event; a failed reply or any exception,
					// which is swallowed, leaves it queued and moves on to the next.
					if (result.getSuccess()) {
						getPendingEvents().remove(event);
						if (log.getEventtype().equals("ClickContent")) {
							String msg = "ClickContent " + log.getKeyy();
						}
					}

				} catch (Exception e) {

				}
			}
		}
	}
	
	/**
	 * Pending event list that save() writes to preferences.
	 */
	public static class ROEvents extends MyArrayList<ROEvent>{

		private static final long serialVersionUID = 1765979074184859861L;

		@Override
		protected void save() {
			// Writes the whole list to preferences; the merge path in addBasic calls it after
			// changing a value in place.
			MyArrayList.saveToPref(this);
		}
		
		/**
		 * Under a lock on ROEvent.class, drops queued entries lacking type or key and remembers
		 * the last entry matching the new event on both. A match gains the new value, or 1 when
		 * that is null: "3" plus null gives "4", "3" plus "2" gives "5". Without a match the value
		 * is forced to "1" before adding. An event lacking type or key is refused only when the
		 * queue is non-empty, as that check sits inside the loop; values must be numeric strings
		 * or Integer.valueOf throws.
		 */
		@Override
		public synchronized boolean addBasic(int index, ROEvent object) {
			
			ROEvent exitst = null;
			synchronized (ROEvent.class) {
				for(Object item : this.toArray()){
					ROEvent eve = (ROEvent) item;
					if(TextUtils.isEmpty(object.getEventtype()) || TextUtils.isEmpty(object.getKeyy()))
						return false;
					if(TextUtils.isEmpty(eve.getEventtype()) || TextUtils.isEmpty(eve.getKeyy())){
						this.remove(eve);
						continue;
					}
					if(eve.getEventtype().equals(object.getEventtype()) && eve.getKeyy().equals(object.getKeyy())){
						exitst = eve;
					}
				}
			}
			
			if(exitst!=null){
				
				Integer value = object.getValue()==null?1:Integer.valueOf(object.getValue());
				int newValue = Integer.valueOf(exitst.getValue())+value;
				
				exitst.setValue(String.valueOf(newValue));
				save();
                return true;
			}
			
			object.setValue("1");
			return super.addBasic(index, object);
		}
		
	}
}
