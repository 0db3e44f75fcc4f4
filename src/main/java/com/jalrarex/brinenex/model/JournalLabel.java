/*
 * Gathers the text labels shown for a journal: time, degree, common, spending and a general label.
 * The Context constructor cleans each value through getLabelString, turning null or the app's
 * default-setting text into an empty string. getLabelSize then counts how many of the first four
 * hold real content. Instances rebuilt from a Parcel skip that cleaning and carry no Context.
 */
package com.jalrarex.brinenex.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.R;

public class JournalLabel implements Parcelable {

    /**
     * Used only by getLabelString during the Context constructor; it is not written to the parcel.
     */
    private Context mContext;

    private String time;

    private String degree;

    private String common;

    private String spending;

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public String getSpending() {
        return spending;
    }

    public void setSpending(String spending) {
        this.spending = spending;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeString(this.degree);
        dest.writeString(this.common);
        dest.writeString(this.spending);
        dest.writeString(this.label);
    }

    public JournalLabel() {
    }

    public JournalLabel(Context context, String time, String degree,
            String common, String spending, String label) {
        this.mContext = context;
        // mContext must be assigned before these calls because getLabelString reads resources
        // through it.
        this.time = getLabelString(time);
        this.degree = getLabelString(degree);
        this.common = getLabelString(common);
        this.spending = getLabelString(spending);
        this.label = getLabelString(label);
    }

    /**
     * Example: null gives "", a string equal to the journal_preview_default_setting resource gives
     * "", and any other text is returned unchanged.
     */
    private String getLabelString(String string) {
        String resultStr = "";
        if (string != null) {
            resultStr = string;
            if (resultStr.equals(mContext.getResources().getString(
                    R.string.journal_preview_default_setting))) {
                resultStr = "";
            }
        }
        return resultStr;
    }

    /**
     * 统计time、degree、common、spending中不为空的个数
     */
    public int getLabelSize() {
        // label is not counted. A field counts only if it is non-empty and not the literal text
        // "null", so time "3 days", degree "", common "null", spending "500" gives 2.
        int size = 0;
        if (this.time.length() > 0 && !this.time.equals("null"))
            size++;
        if (this.degree.length() > 0 && !this.degree.equals("null"))
            size++;
        if (this.common.length() > 0 && !this.common.equals("null"))
            size++;
        if (this.spending.length() > 0 && !this.spending.equals("null"))
            size++;
        return size;
    }
    
    /**
     * Reads in the same order writeToParcel writes; values arrive as stored, without the
     * default-text cleaning.
     */
    protected JournalLabel(Parcel in) {
        this.time = in.readString();
        this.degree = in.readString();
        this.common = in.readString();
        this.spending = in.readString();
        this.label = in.readString();
    }

    public static final Creator<JournalLabel> CREATOR = new Creator<JournalLabel>() {
        public JournalLabel createFromParcel(Parcel source) {
            return new JournalLabel(source);
        }

        public JournalLabel[] newArray(int size) {
            return new JournalLabel[size];
        }
    };
}
