/*
 * Holds one person's English first name and surname plus a specification id, specification name
 * and unit price, mapped to snake_case JSON keys by Jackson and passed between Android components
 * as a Parcelable. Jackson reads and writes the five named properties through the annotated
 * accessors and sends any other JSON key into the additionalProperties map, whose entries it
 * writes back out flattened into the same object. The parcel constructor and writeToParcel must
 * handle the same fields in the same order, and the extra map is not parceled. equals, hashCode
 * and toString are all computed by reflection over the instance fields.
 */
package com.jalrarex.brinenex.model.people;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Null fields are dropped from the JSON output, and the listed keys are written in this fixed
 * order ahead of any extra keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"en_firstname", "en_surname", "specification_id", "specification_name", "unit_price"})
public class People implements Parcelable {
    // JsonIgnore keeps the map from being written under its own key; the any-getter and any-setter
    // below expose its entries instead. The map is not parceled, so it is empty after a round trip
    // through a Parcel.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonProperty("en_firstname")
    private String enFirstname;
    @JsonProperty("en_surname")
    private String enSurname;
    @JsonProperty("specification_id")
    private String specificationId;
    @JsonProperty("specification_name")
    private String specificationName;
    @JsonProperty("unit_price")
    private Double unitPrice;

    public People() {
    }

    // Reads must follow writeToParcel exactly, in the order firstname, surname, specification id,
    // specification name, price; changing the order on one side only shifts values into the wrong
    // fields.
    protected People(Parcel in) {
        enFirstname = in.readString();
        enSurname = in.readString();
        specificationId = in.readString();
        specificationName = in.readString();
        // readValue returns null when writeValue wrote null, so an absent price stays null rather
        // than becoming 0.0.
        unitPrice = (Double) in.readValue(Double.class.getClassLoader());
    }

    @JsonProperty("unit_price")
    public Double getUnitPrice() {
        return unitPrice;
    }

    @JsonProperty("unit_price")
    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    @JsonProperty("en_firstname")
    public String getEnFirstname() {
        return enFirstname;
    }

    @JsonProperty("en_firstname")
    public void setEnFirstname(String enFirstname) {
        this.enFirstname = enFirstname;
    }

    @JsonProperty("en_surname")
    public String getEnSurname() {
        return enSurname;
    }

    @JsonProperty("en_surname")
    public void setEnSurname(String enSurname) {
        this.enSurname = enSurname;
    }

    @JsonProperty("specification_id")
    public String getSpecificationId() {
        return specificationId;
    }

    @JsonProperty("specification_id")
    public void setSpecificationId(String specificationId) {
        this.specificationId = specificationId;
    }

    @JsonProperty("specification_name")
    public String getSpecificationName() {
        return specificationName;
    }

    @JsonProperty("specification_name")
    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    @Override
    public String toString() {
        // Reflection also covers additionalProperties, so any extra JSON keys appear in the string
        // output.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals because both reflect over the same non-static fields,
        // including the extra-properties map.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public boolean equals(Object other) {
        // Two instances with identical named fields but different extra JSON keys compare unequal,
        // because the map is one of the reflected fields.
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made by a caller alter this object and what Jackson
        // later serializes.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value, since the map is a plain HashMap.
        this.additionalProperties.put(name, value);
    }

    // Android finds the static CREATOR field by name to rebuild People objects and arrays from a
    // Parcel.
    public static final Parcelable.Creator<People> CREATOR = new Parcelable.Creator<People>() {

        @Override
        public People createFromParcel(Parcel in) {
            return new People(in);
        }

        @Override
        public People[] newArray(int size) {
            return new People[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(enFirstname);
        parcel.writeString(enSurname);
        parcel.writeString(specificationId);
        parcel.writeString(specificationName);
        // writeValue is used instead of writeDouble so a null price can be written.
        parcel.writeValue(unitPrice);
    }
}
