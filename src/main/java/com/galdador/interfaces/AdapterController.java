/*
 * Contract for a paged adapter over T items: view types and per-position views, creating or
 * updating a recycled convert view for one item, loading pages by index and size locally or over
 * REST, fetching updates, and adding pages for a widget and channel.
 */
package com.galdador.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.galdador.logger.Utils.BaseDao;
import com.galdador.logger.Utils.MyArrayList;

public interface AdapterController<T extends BaseDao> {
	public int getItemViewType(int position);
	public int getViewTypeCount();
	public View getViewController(final int position	,View convertView,final ViewGroup parent);
	public int getViewControllerCount();
	public MyArrayList<T> getContentsFromLocal(Integer PageIndex,Integer PageSize);
	public MyArrayList<T> getUpdatedContentsFromRest();
	public MyArrayList<T> getContentsFromRest(Integer PageIndex,Integer PageSize);
	public boolean isFocused();
	public View createConvertView(int ViewType,ViewGroup parent,T content);
	public View updateConvertView(int ViewType,ViewGroup parent,View convertView,T content,boolean isFocused);
 
	
	public T getContentByIndex(Integer index);
	public void addPages( MyArrayList<T> updatedContents,String widgetID,String channelId);

	
	
}
