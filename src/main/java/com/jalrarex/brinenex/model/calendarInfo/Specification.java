/*
 * A Jackson-bound record of one specification entry: an id, minimum and maximum numbers and a
 * price, all kept as strings. JSON keys map to fields through @JsonProperty, any other key is kept
 * in additionalProperties, and null fields are left out when writing. The object is also a
 * Parcelable, but the parcel carries only the four named fields, so extra JSON keys do not survive
 * a parcel round trip.
 */
package com.jalrarex.brinenex.model.calendarInfo;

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

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "specification_id",
    "min_num",
    "max_num",
    "price"
})
public class Specification implements Parcelable {

    @JsonProperty("specification_id")
    private String specificationId;
    @JsonProperty("min_num")
    private String minNum;
    @JsonProperty("max_num")
    private String maxNum;
    @JsonProperty("price")
    private String price;
    // setAdditionalProperty fills this map with every JSON key that has no matching property, and
    // getAdditionalProperties writes those keys back out; @JsonIgnore keeps the map itself from
    // becoming a property named additionalProperties.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The specificationId
     */
    @JsonProperty("specification_id")
    public String getSpecificationId() {
        return specificationId;
    }

    /**
     * 
     * @param specificationId
     *     The specification_id
     */
    @JsonProperty("specification_id")
    public void setSpecificationId(String specificationId) {
        this.specificationId = specificationId;
    }

    /**
     * 
     * @return
     *     The minNum
     */
    @JsonProperty("min_num")
    public String getMinNum() {
        return minNum;
    }

    /**
     * 
     * @param minNum
     *     The min_num
     */
    @JsonProperty("min_num")
    public void setMinNum(String minNum) {
        this.minNum = minNum;
    }

    /**
     * 
     * @return
     *     The maxNum
     */
    @JsonProperty("max_num")
    public String getMaxNum() {
        return maxNum;
    }

    /**
     * 
     * @param maxNum
     *     The max_num
     */
    @JsonProperty("max_num")
    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * 
     * @return
     *     The price
     */
    @JsonProperty("price")
    public String getPrice() {
        return price;
    }

    /**
     * 
     * @param price
     *     The price
     */
    @JsonProperty("price")
    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        // Reflection lists every field name and value, the extras map included.
        return ToStringBuilder.reflectionToString(this);
    }

    // Built by reflection over the instance fields, which include the extras map, so it stays
    // consistent with equals below.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Compares every non-static field by reflection, the extras map included; a copy made through
    // the parcel drops the extras, so it equals its source only when that map was empty.
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated key replaces the earlier value, since this is a plain HashMap put.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Specification() {
    }

    // Reads the four strings in the order writeToParcel writes them: id, min, max, price.
    protected Specification(Parcel in) {
        this.specificationId = in.readString();
        this.minNum = in.readString();
        this.maxNum = in.readString();
        this.price = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.specificationId);
        dest.writeString(this.minNum);
        dest.writeString(this.maxNum);
        dest.writeString(this.price);
    }

    public static final Parcelable.Creator<Specification> CREATOR = new Parcelable.Creator<Specification>() {
        @Override
        public Specification createFromParcel(Parcel source) {
            return new Specification(source);
        }

        @Override
        public Specification[] newArray(int size) {
            return new Specification[size];
        }
    };
}
