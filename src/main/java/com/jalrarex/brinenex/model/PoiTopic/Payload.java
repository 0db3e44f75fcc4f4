/*
 * Holds a feed entry's topic fields (name, url, image, desc) and its Publisher. Jackson fills it
 * from JSON through the setters, and the class annotation drops unknown keys. Android components
 * pass it along as a Parcelable. The Parcel constructor reads the values back in the same order
 * that writeToParcel writes them, and the Publisher is nested as its own Parcelable. CREATOR is
 * the hook Android calls to rebuild an instance, or an array of them, from a Parcel.
 */
package com.jalrarex.brinenex.model.PoiTopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The topic of a feed entry and who published it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payload implements Parcelable {

    private String name;
    private String url;
    private String image;
    private String desc;
    private Publisher publisher;

    public Payload() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Reads the four strings and then the publisher in exactly the order writeToParcel writes
     * them; swapping two reads would silently put, say, the url into name.
     */
    protected Payload(Parcel in) {
        name = in.readString();
        url = in.readString();
        image = in.readString();
        desc = in.readString();
        // Passing Publisher's class loader lets Android find Publisher.CREATOR; a null publisher
        // written by writeParcelable comes back as null.
        publisher = in.readParcelable(Publisher.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(desc);
        dest.writeParcelable(publisher, flags);
    }

    public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        @Override
        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
}
