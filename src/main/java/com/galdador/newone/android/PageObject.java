/*
 * Holds a page's layout id, offset and status, and carries the layout id and offset through a
 * Parcel as two ints, in that order.
 */
package com.galdador.newone.android;

import android.os.Parcel;
import android.os.Parcelable;

public class PageObject implements Parcelable
{
    public int layoutId = 0;
    public int offset = 0;
    /**
     * Status is neither written nor read, so a copy rebuilt from a Parcel has status 0.
     */
    public int status = 0;

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Must read the ints in the same order that writeToParcel writes them.
     */
    public void readFromParcel(Parcel in)
    {
        layoutId = in.readInt();
        offset = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel desc, int i)
    {
        desc.writeInt(layoutId);
        desc.writeInt(offset);
    }

    public static final Parcelable.Creator<PageObject> CREATOR = new Parcelable.Creator<PageObject>()
    {
        @Override
        public PageObject createFromParcel(Parcel in)
        {
            PageObject obj = new PageObject();
            // Reads the same two ints in the same order as readFromParcel, into a new object.
            obj.layoutId = in.readInt();
            obj.offset = in.readInt();
            return obj;
        }

        @Override
        public PageObject[] newArray(int i)
        {
            return new PageObject[i];
        }
    };
}
