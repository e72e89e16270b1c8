/*
 * Channel record passed between Android components as a Parcelable. Integer ids default to -1 and
 * strings to empty. writeToParcel, readFromParcel and CREATOR must use the same field order and
 * types, or the values read back shift into the wrong fields.
 */
package com.galdador.newone.android;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelObject implements Parcelable{

    public int channelId = -1;
    public int channelType = -1;
    public int ownerId = -1;
    public String channelName = "";
    public int showOrder = -1;
    public int ownerUserId = -1;
    public boolean isDefault = false;
    public String defaultCoverImage = "";
    public String coverImage = "";
    public String url = "";
    public int rec_cnt = 0;
    
    /**
     * Refills an existing instance in the same order writeToParcel writes.
     */
    public void readFromParcel(Parcel in) {
        channelId = in.readInt();
        channelType = in.readInt();
        ownerId = in.readInt();
        channelName = in.readString();
        showOrder = in.readInt();
        ownerUserId = in.readInt();
        // The boolean travels as an int, where 1 means true and any other value means false.
        isDefault = in.readInt() == 1 ? true : false;
        defaultCoverImage = in.readString();
        coverImage = in.readString();
        url = in.readString();
        rec_cnt = in.readInt();

    }
    
    /**
     * Order: channelId, channelType, ownerId, channelName, showOrder, ownerUserId, isDefault as 1
     * or 0, defaultCoverImage, coverImage, url, rec_cnt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(channelType);
        dest.writeInt(ownerId);
        dest.writeString(channelName);        
        dest.writeInt(showOrder);
        dest.writeInt(ownerUserId);
        dest.writeInt(isDefault == true ? 1 : 0);
        dest.writeString(defaultCoverImage);
        dest.writeString(coverImage);
        dest.writeString(url);
        dest.writeInt(rec_cnt);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances; it repeats
     * readFromParcel's reads, so both must change together.
     */
    public static final Parcelable.Creator<ChannelObject> CREATOR = new Parcelable.Creator<ChannelObject>() {
        public ChannelObject createFromParcel(Parcel params) {             
             
            ChannelObject object = new ChannelObject();
            object.channelId = params.readInt();
            object.channelType = params.readInt();
            object.ownerId = params.readInt();
            object.channelName = params.readString();
            object.showOrder = params.readInt();
            object.ownerUserId = params.readInt(); 
            object.isDefault = params.readInt() == 1 ? true :false;        
            object.defaultCoverImage = params.readString();
            object.coverImage = params.readString();
            object.url = params.readString();
            object.rec_cnt = params.readInt();

          return object;
        }

        // Gives Parcelable arrays their element type.
        public ChannelObject[] newArray(int size) {
          return new ChannelObject[size];
        }
      };

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    
   
}
