/*
 * Holds one content item's display fields and moves them between components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and both readFromParcel and CREATOR read them
 * back in that same order. The two booleans travel as the ints 1 and 0. Adding or reordering a
 * field means changing all three places in step, or every later field is read from the wrong slot.
 */
package com.galdador.newone.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentObject implements Parcelable
{

  public int Id = 0;

  public String ContentId = "";

  public String Title = "";

  public String Abstract = "";

  public String SourceName = "";

  public String SourceIcon = "";

  public String ContentTime = "";

  public boolean isPdf = false;

  public String Pdf = "";

  public String Photo = "";

  public String Video = "";

  public int BlockId = 0;

  public boolean isShow = false;

  /**
   * Returns 0 because only ints and strings are written, with no file descriptors.
   */
  public int describeContents()
  {
    return 0;
  }

  public void readFromParcel(Parcel in)
  {
    Id = in.readInt();
    ContentId = in.readString();
    Title = in.readString();
    Abstract = in.readString();
    SourceName = in.readString();
    SourceIcon = in.readString();
    ContentTime = in.readString();
    // Only 1 reads back as true; any other int gives false.
    isPdf = in.readInt() == 1 ? true : false;
    Pdf = in.readString();
    Photo = in.readString();
    Video = in.readString();
    BlockId = in.readInt();
    isShow = in.readInt() == 1? true:false;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(Id);
    dest.writeString(ContentId);
    dest.writeString(Title);
    dest.writeString(Abstract);
    dest.writeString(SourceName);
    dest.writeString(SourceIcon);
    dest.writeString(ContentTime);
    dest.writeInt(isPdf ? 1 : 0);
    dest.writeString(Pdf);
    dest.writeString(Photo);
    dest.writeString(Video);
    dest.writeInt(BlockId);
    dest.writeInt(isShow?1:0);
  }

  /**
   * Repeats the reads of readFromParcel on a fresh object instead of calling it, so both must be
   * kept in the same order as writeToParcel.
   */
  public static final Creator<ContentObject> CREATOR = new Creator<ContentObject>() {

    public ContentObject createFromParcel(Parcel in)
    {
      ContentObject co = new ContentObject();
      co.Id = in.readInt();
      co.ContentId = in.readString();
      co.Title = in.readString();
      co.Abstract = in.readString();
      co.SourceName = in.readString();
      co.SourceIcon = in.readString();
      co.ContentTime = in.readString();
      co.isPdf = in.readInt() == 1 ? true : false;
      co.Pdf = in.readString();
      co.Photo = in.readString();
      co.Video = in.readString();
      co.BlockId = in.readInt();
      co.isShow = in.readInt()==1?true:false;
      return co;
    }

    // Lets the platform allocate a typed array when it unpacks arrays of this class.
    public ContentObject[] newArray(int size)
    {
      return new ContentObject[size];
    }

  };

}
