/*
 * Carries a page's file path, title, thumbnail path and pixel size across a Parcel, with CREATOR
 * rebuilding it on the receiving side.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePage implements Parcelable {

    private String filePath;
    private String title;
    private String thumbnailPath;
    private int width, height;

    public ParcelablePage() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other misaligns every later field.
     */
    public ParcelablePage(Parcel in) {
        filePath = in.readString();
        title = in.readString();
        thumbnailPath = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.title);
        dest.writeString(this.thumbnailPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * Required by Parcelable: createFromParcel uses the Parcel constructor, newArray makes typed
     * arrays.
     */
    public static final Creator<ParcelablePage> CREATOR = new Creator<ParcelablePage>() {
        @Override
        public ParcelablePage createFromParcel(Parcel source) {
            return new ParcelablePage(source);
        }

        @Override
        public ParcelablePage[] newArray(int size) {
            return new ParcelablePage[size];
        }
    };
}
