/*
 * Pairs a Bitmap with a name string and lets both pass through a Parcel, the bitmap first and then
 * the name.
 */
package com.jalrarex.brinenex.model.VO;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageUploaderReturned implements Parcelable {
    public Bitmap bitmap;
    public String uuidName;

    public ImageUploaderReturned() { }

    private ImageUploaderReturned(Parcel in) {
        // Bitmap is itself Parcelable, so it is read with its own class loader; a null bitmap
        // comes back as null.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        uuidName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are fixed at 0 here rather than forwarding the caller's flags.
        dest.writeParcelable(bitmap, 0);
        dest.writeString(uuidName);
    }

    public static final Creator<ImageUploaderReturned> CREATOR = new Creator<ImageUploaderReturned>() {
        @Override
        public ImageUploaderReturned createFromParcel(Parcel in) {
            return new ImageUploaderReturned(in);
        }

        @Override
        public ImageUploaderReturned[] newArray(int size) {
            return new ImageUploaderReturned[size];
        }
    };
}
