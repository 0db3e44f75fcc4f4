/*
 * Describes one field of the order form. Jackson fills it from JSON and skips keys it does not
 * know, and it can travel between Android components as a Parcelable. It nests two Depends objects
 * plus lists of Quan and Specification, and each of these is parcelled by its own code. The Parcel
 * constructor and writeToParcel must list the fields in exactly the same order, because a parcel
 * holds values by position and not by name.
 */
package com.jalrarex.brinenex.model.orderWriteInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.model.calendarInfo.Specification;

import java.util.List;

/**
 * A field of the order form.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Parcelable {

    private String type;
    private String name;
    private String title;
    private String title1;
    private String title2;
    private String subtitle;
    private String placeholder;
    private String keyboard;
    private String image;
    private String unit;
    /**
     * Numbers are boxed so a value missing from the JSON stays null instead of becoming zero. The
     * parcel code keeps that null because it uses readValue and writeValue.
     */
    private Double price;
    private Integer amount;
    private Integer max;
    private Integer multiply;
    private Integer limit;
    private Integer priceLimit;
    /**
     * Typed Object so Jackson keeps whatever JSON type arrives: text, number, boolean, list or
     * map.
     */
    private Object defaultValue;
    private String maxValue;
    private String minValue;
    /**
     * Both this and update may be null. writeParcelable and readParcelable carry a null through
     * the parcel unchanged.
     */
    private Depends depends;
    private Depends update;
    /**
     * These lists may be null. writeStringList and createStringArrayList, and their typed-list
     * counterparts, preserve null as null rather than as an empty list.
     */
    private List<String> options;
    private List<String> values;
    private List<Quan> quans;
    private List<Specification> specifications;

    public Item() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(String keyboard) {
        this.keyboard = keyboard;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getMax() {
        return max;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public Integer getMultiply() {
        return multiply;
    }

    public void setMultiply(Integer multiply) {
        this.multiply = multiply;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(Integer priceLimit) {
        this.priceLimit = priceLimit;
    }

    /**
     * The runtime type depends on the JSON that arrived or on what was parcelled, so callers must
     * check it before casting.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public Depends getDepends() {
        return depends;
    }

    public void setDepends(Depends depends) {
        this.depends = depends;
    }

    public Depends getUpdate() {
        return update;
    }

    public void setUpdate(Depends update) {
        this.update = update;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<Quan> getQuans() {
        return quans;
    }

    public void setQuans(List<Quan> quans) {
        this.quans = quans;
    }

    public List<Specification> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<Specification> specifications) {
        this.specifications = specifications;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. That order is ten strings, six
     * boxed numbers, the default value, two more strings, the two Depends, the two string lists,
     * and then the Quan and Specification lists. A new field must take the same position in both
     * methods, or every later field reads the wrong bytes.
     */
    protected Item(Parcel in) {
        type = in.readString();
        name = in.readString();
        title = in.readString();
        title1 = in.readString();
        title2 = in.readString();
        subtitle = in.readString();
        placeholder = in.readString();
        keyboard = in.readString();
        image = in.readString();
        unit = in.readString();
        // readValue reads the type tag that writeValue stored, so a null price comes back as null
        // and not as 0.0.
        price = (Double) in.readValue(Double.class.getClassLoader());
        amount = (Integer) in.readValue(Integer.class.getClassLoader());
        max = (Integer) in.readValue(Integer.class.getClassLoader());
        multiply = (Integer) in.readValue(Integer.class.getClassLoader());
        limit = (Integer) in.readValue(Integer.class.getClassLoader());
        priceLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        defaultValue = in.readValue(Object.class.getClassLoader());
        maxValue = in.readString();
        minValue = in.readString();
        // readParcelable reads the class name stored by writeParcelable and uses this loader to
        // rebuild the Depends.
        depends = in.readParcelable(Depends.class.getClassLoader());
        update = in.readParcelable(Depends.class.getClassLoader());
        options = in.createStringArrayList();
        values = in.createStringArrayList();
        // The CREATORs of Quan and Specification rebuild each element. These calls must stay
        // paired with the writeTypedList calls at the end of writeToParcel.
        quans = in.createTypedArrayList(Quan.CREATOR);
        specifications = in.createTypedArrayList(Specification.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(title1);
        dest.writeString(title2);
        dest.writeString(subtitle);
        dest.writeString(placeholder);
        dest.writeString(keyboard);
        dest.writeString(image);
        dest.writeString(unit);
        dest.writeValue(price);
        dest.writeValue(amount);
        dest.writeValue(max);
        dest.writeValue(multiply);
        dest.writeValue(limit);
        dest.writeValue(priceLimit);
        // The runtime type of the default value must be one that Parcel.writeValue can write. Any
        // other type makes writeValue throw.
        dest.writeValue(defaultValue);
        dest.writeString(maxValue);
        dest.writeString(minValue);
        // The flags are handed on so that the nested Depends objects are written under the same
        // conditions as this object.
        dest.writeParcelable(depends, flags);
        dest.writeParcelable(update, flags);
        dest.writeStringList(options);
        dest.writeStringList(values);
        dest.writeTypedList(quans);
        dest.writeTypedList(specifications);
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
