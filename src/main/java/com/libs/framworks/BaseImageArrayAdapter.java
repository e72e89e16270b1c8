/*
 * An ArrayAdapter base for image items that keeps its own list rather than ArrayAdapter's storage,
 * and count and item lookups read that list. getView creates a cell through createItemView only
 * when no recycled one is given, then binds it with getItemView. Drop-down rows go through the
 * same path.
 */
package com.libs.framworks;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galdador.logger.Utils.MyArrayList;
import com.libs.dataBase.ImageObject;

public abstract class BaseImageArrayAdapter<T extends ImageObject> extends ArrayAdapter<T> {
	
	/**
	 * The list is kept by reference and may be null.
	 */
	public BaseImageArrayAdapter(Activity activity, Context context, int resource, MyArrayList<T> data) {
		super(context, resource);
		this.sourceDataSet = data;
	}
	
	/**
	 * Holder fields for subclasses to pair a cell's image view with its item.
	 */
	public static class ViewHolder<T extends ImageObject> {
		public ManagedImageView imageIcon;
		public T			   					target;
	}
	
	private MyArrayList<T> sourceDataSet = null;
	public MyArrayList<T> getSourceDataSet(){
				
		// A null list is replaced on first access, so an adapter built with null counts 0.
		if(sourceDataSet==null)
		{
			sourceDataSet = new  MyArrayList<T>();
		}
				
		return sourceDataSet;
	}
		
	@Override
	public int getCount() {
		return getSourceDataSet().size();
	}
	
	@Override
	public T getItem(int position) {		
		return getSourceDataSet().get(position);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	public T getImageByIndex( Integer index )
	{
		// Returns null instead of throwing when out of range: with 3 images, index 2 gives the
		// last one, and 3 or -1 give null.
		if( index >= 0 && index + 1 <= getSourceDataSet().size() )
			return getSourceDataSet().get(index);
		else
			return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		
		if( convertView == null ) {
			convertView = createItemView(position, parent);
		}
		
		return getItemView(position, convertView, parent);
	}

	protected abstract View getItemView( int position, View conView, ViewGroup parent );

	protected abstract View createItemView( int position, ViewGroup parent );

}
