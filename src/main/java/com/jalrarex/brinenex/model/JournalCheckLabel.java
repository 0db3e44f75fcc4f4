package com.jalrarex.brinenex.model;

/**
 * A journal label and whether it is checked in the label dialog.
 */
public class JournalCheckLabel {

    public String label;
    public boolean isCheck;

    public JournalCheckLabel(String label, boolean isCheck) {
        this.label = label;
        this.isCheck = isCheck;
    }

    public String getLabel() {
        return label;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
