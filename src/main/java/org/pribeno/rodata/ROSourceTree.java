/*
 * Holds sources grouped by parent ID in a two-level map and returns the children of a given
 * parent, or of the root parent "0", as arrays.
 */
package org.pribeno.rodata;

import java.io.Serializable;
import java.util.HashMap;

public class ROSourceTree implements Serializable {
	
	/**
	 * The outer key is a parent ID; each inner map holds that parent's child sources.
	 */
	private HashMap<String, HashMap<String, ROSource>> treesource = new HashMap<String, HashMap<String, ROSource>>();

	
	
	/**
	 * Copies the inner map's values in keySet order, which HashMap leaves unspecified. An unknown
	 * parent gives an empty array.
	 */
	public ROSource[] getChildSourceAt(String parentID){
		if(treesource != null){
		if(treesource.containsKey(parentID)){
			HashMap<String, ROSource> keyMap = treesource.get(parentID);
			Object[] keys = keyMap.keySet().toArray();
			ROSource[] rosources = new ROSource[keyMap.size()];
			for (int i = 0; i < rosources.length; i++)
				rosources[i] = keyMap.get(keys[i].toString());
			return rosources;
		}else{
			return new ROSource[0];
		}
        }else{
        	return new ROSource[0];
        }
	}
	
	public ROSource[] getFromRoot(){
		ROSource[] rosources = new ROSource[0];
		if(treesource != null){
			if(treesource.containsKey("0")){
				HashMap<String, ROSource> keyMap = treesource.get("0");
				Object[] keys = keyMap.keySet().toArray();
				rosources = new ROSource[keyMap.size()];
				for (int i = 0; i < rosources.length; i++)
					rosources[i] = keyMap.get(keys[i].toString());
			}
		}
		return rosources;
	}

	/**
	 * True as soon as the parent has an entry, even if its inner map is empty.
	 */
	public boolean hasChild(String parentID) {
		if(treesource != null){
			return treesource.containsKey(parentID);
		}else{
			return false;
		}
	}
}
