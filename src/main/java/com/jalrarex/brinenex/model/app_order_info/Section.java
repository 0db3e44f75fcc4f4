/*
 * Holds one block of an order view: an optional Product and rows grouped into lines, where the
 * outer list is the lines and each inner list is the rows of one line. A Parcel has no writer for
 * a list of lists, so the outer list is stored as a count followed by one typed list per line.
 */
package com.jalrarex.brinenex.model.app_order_info;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of an order view: the ordered product, or lines of text rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Section implements Parcelable {

    private Product product;
    private List<List<Row>> rows;

    public Section() {
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<List<Row>> getRows() {
        return rows;
    }

    public void setRows(List<List<Row>> rows) {
        this.rows = rows;
    }

    protected Section(Parcel in) {
        product = in.readParcelable(Product.class.getClassLoader());
        int rowsCount = in.readInt();
        // Only a count of 0 or more builds a list, so -1 restores rows as null, just as it was
        // written.
        if (rowsCount >= 0) {
            rows = new ArrayList<List<Row>>();
            for (int i = 0; i < rowsCount; i++) {
                rows.add(in.createTypedArrayList(Row.CREATOR));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(product, flags);
        // -1 marks a null outer list so the reader can tell it from an empty one. For rows [[a,
        // b], []] the parcel holds 2, then a list of two rows, then an empty list.
        dest.writeInt(rows == null ? -1 : rows.size());
        if (rows != null) {
            for (List<Row> line : rows) {
                dest.writeTypedList(line);
            }
        }
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
