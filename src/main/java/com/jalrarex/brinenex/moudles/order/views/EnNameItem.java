/*
 * Collects an English surname and first name from two text fields into an EnName object that
 * Jackson writes as en_firstname and en_surname. showValue sets the title and a subtitle with its
 * bracketed part removed. getValue trims and checks both fields, and the observer from getObserver
 * ignores every notification.
 */
package com.jalrarex.brinenex.moudles.order.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.orderWriteInfo.Item;
import com.jalrarex.brinenex.util.Toast;

import org.apache.commons.lang3.StringUtils;

public class EnNameItem extends TextItem {


    /**
     * Created once in init and reused, so each successful getValue returns the same object with
     * its fields overwritten.
     */
    private EnNameItem.EnName enName;

    public EnNameItem(Context context) {
        super(context);
    }

    public EnNameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnNameItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        enName = new EnName();
        setContentView(R.layout.order_item_enname);
        initView();
    }

    @Override
    public void setItem(Item item) {
        super.setItem(item);
    }

    @Override
    public void showValue() {
        // Does not call super.showValue(), so only the title and subtitle are set here.
        setTitle(item.getTitle());
        TextView subtitle = (TextView) getViewById(R.id.sub_title);
        // The greedy pattern removes everything from the first ( or （ to the last ) or ）, e.g.
        // "Passport (Pinyin)" becomes "Passport " and is shown as "(Passport )".
        String parentSubString = item.getSubtitle() != null
                ? item.getSubtitle().replaceAll("[\\(（][\\s\\S]*[\\)）]", "") : null;
        subtitle.setText(item.getSubtitle() != null ? "(" + parentSubString + ")" : "");
    }

    @Override
    public Object getValue() {
        EditText surName = (EditText) getViewById(R.id.en_surname);
        EditText firstName = (EditText) getViewById(R.id.en_firstname);
        String surnameValue = surName.getText().toString().trim();
        String firstNameValue = firstName.getText().toString().trim();

        // If either field is empty after trimming, a toast is shown and null is returned, leaving
        // enName with its previous values.
        if (StringUtils.isEmpty(surnameValue)) {
            Toast.show("请填写surname");
            return null;
        }
        if (StringUtils.isEmpty(firstNameValue)) {
            Toast.show("请填写firstname");
            return null;
        }
        enName.setEnSurname(surnameValue);
        enName.setEnFirstname(firstNameValue);
        return enName;
    }


    @Override
    public OptionObserver getObserver(final int positionOfObservable) {
        return new BaseOptionObserver(positionOfObservable) {
            @Override
            public void onValueChange(Object observable) {
            }
        };
    }

    /**
     * Null fields are left out of the JSON, and the first name is written before the surname. As
     * an inner class, each instance belongs to an EnNameItem.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({
            "en_firstname",
            "en_surname"
    })
    public class EnName {

        @JsonProperty("en_firstname")
        private String enFirstname;
        @JsonProperty("en_surname")
        private String enSurname;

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
    }
}
