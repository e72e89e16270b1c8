package com.galdador.logger.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list that is also keyed by its items' ids (BaseObject.getId()). Every change calls save(),
 * which a subclass overrides to keep itself in preferences through saveToPref; getFromPref reads
 * such a list back. A list is stored as JSON under its class name in the app's preferences.
 */
public class MyArrayList<T extends BaseObject> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;
	/** The app's preference file (com.libs.utils.VariableStore.PREFS_NAME). */
	static final String PREFS_NAME = "CustPrefs";

	/** Called after each change; a subclass that persists itself calls saveToPref here. */
	protected void save() {
	}

	/** Order used by sortArray: by id unless a subclass says otherwise. */
	public int compare(T obj1, T obj2) {
		return obj1.getId().compareTo(obj2.getId());
	}

	public synchronized boolean addBasic(int index, T object) {
		super.add(index, object);
		save();
		return true;
	}

	@Override
	public boolean add(T object) {
		return addBasic(size(), object);
	}

	@Override
	public void add(int index, T object) {
		addBasic(index, object);
	}

	@Override
	public boolean addAll(Collection<? extends T> items) {
		for (T item : items)
			add(item);
		return !items.isEmpty();
	}

	/** Items put in at index (newer ones in front): an id the list holds already moves there, not twice. */
	@Override
	public boolean addAll(int index, Collection<? extends T> items) {
		for (T item : items) {
			int kept = indexOfKey(item.getId());
			if (kept >= 0) {
				remove(kept);
				index = kept < index ? index - 1 : index;
			}
			add(index++, item);
		}
		return !items.isEmpty();
	}

	@Override
	public T set(int index, T object) {
		T old = super.set(index, object);
		save();
		return old;
	}

	@Override
	public T remove(int index) {
		T old = super.remove(index);
		save();
		return old;
	}

	@Override
	public boolean remove(Object object) {
		boolean removed = super.remove(object);
		if (removed)
			save();
		return removed;
	}

	@Override
	public void clear() {
		super.clear();
		save();
	}

	public int indexOfKey(String key) {
		for (int i = 0; i < size(); i++) {
			if (key != null && key.equals(get(i).getId()))
				return i;
		}
		return -1;
	}

	public T get(String key) {
		int i = indexOfKey(key);
		return i < 0 ? null : get(i);
	}

	public boolean containsKey(String key) {
		return indexOfKey(key) >= 0;
	}

	/** Replaces the item kept under key, or adds it when there is none. */
	public void put(String key, T object) {
		int i = indexOfKey(key);
		if (i < 0)
			add(object);
		else
			set(i, object);
	}

	public T remove(String key) {
		int i = indexOfKey(key);
		return i < 0 ? null : remove(i);
	}

	public Collection<T> values() {
		return new ArrayList<T>(this);
	}

	public void sortArray() {
		Collections.sort(this, new Comparator<T>() {
			@Override
			public int compare(T obj1, T obj2) {
				return MyArrayList.this.compare(obj1, obj2);
			}
		});
		save();
	}

	/** Tells the list that one of its items changed, so that it is saved again. */
	public void notifyItemChang() {
		save();
	}

	static SharedPreferences preferences() {
		return Utils.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveToPref(MyArrayList<?> list) {
		preferences().edit().putString(list.getClass().getName(), Utils.toJson(list)).commit();
	}

	public static <L extends MyArrayList<?>> L getFromPref(Class<L> listClass) {
		String json = preferences().getString(listClass.getName(), null);
		return json == null ? null : Utils.fromJson(json, listClass);
	}
}
