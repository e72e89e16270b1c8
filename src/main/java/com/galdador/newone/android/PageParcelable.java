/*
 * Wraps a list of PageObject so the whole list crosses a Parcel as one value. It writes the list
 * with writeTypedList and rebuilds it with PageObject.CREATOR.
 */
package com.galdador.newone.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageParcelable implements Parcelable
{
    /**
     * Null until setItems is called or the list is read from a Parcel. The only constructor takes
     * a Parcel.
     */
    private ArrayList<PageObject> m_items;

//Parcelling

    public PageParcelable(Parcel in)
    {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in)
    {
        // A fresh list is created first because readTypedList fills the list it is given.
        m_items = new ArrayList<PageObject>();
        in.readTypedList(m_items, PageObject.CREATOR);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public ArrayList<PageObject> getItems()
    {
        return m_items;
    }

    public void setItems(ArrayList<PageObject> items)
    {
        this.m_items = items;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Each item is written through its own writeToParcel, so any field PageObject does not
        // write is lost here too.
        out.writeTypedList(m_items);
    }
    public static final Parcelable.Creator<PageParcelable> CREATOR = new Parcelable.Creator<PageParcelable>() {

        @Override
        public PageParcelable createFromParcel(Parcel in) {
            return new PageParcelable(in);
        }

        @Override
        public PageParcelable[] newArray(int i)
        {
            return new PageParcelable[i];
        }
    };
}
