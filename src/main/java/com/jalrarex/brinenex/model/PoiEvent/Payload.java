/*
 * Carries an event's name, intro, image, link and publisher, filled by Jackson through the setters
 * and passed as a Parcelable. writeToParcel and the Parcel constructor move the four strings first
 * and then the Publisher, in the same order on both sides. The publisher is nested with
 * writeParcelable, so Publisher's own CREATOR rebuilds it.
 */
package com.jalrarex.brinenex.model.PoiEvent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The event of a feed entry and who published it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payload implements Parcelable {

    private String name;
    private String intro;
    private String image1;
    private String eventUrl;
    private Publisher publisher;

    public Payload() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    protected Payload(Parcel in) {
        name = in.readString();
        intro = in.readString();
        image1 = in.readString();
        eventUrl = in.readString();
        // readParcelable needs Publisher's class loader to find its CREATOR, and a null publisher
        // written by writeParcelable reads back as null.
        publisher = in.readParcelable(Publisher.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(intro);
        dest.writeString(image1);
        dest.writeString(eventUrl);
        // The flags are passed on so the nested publisher is written under the same conditions as
        // this payload.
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
