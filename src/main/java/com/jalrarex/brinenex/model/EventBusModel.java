/*
 * Groups small message classes, one nested static class per kind of event, so a sender and a
 * receiver can agree on a type and read its public fields. Classes with no fields carry meaning by
 * their type alone, while the rest get their values in the constructor and are then read directly.
 * Several events hand over destination data built from DestinationBean.
 */
package com.jalrarex.brinenex.model;

import com.jalrarex.brinenex.moudles.custom.model.DestinationBean;

import java.util.ArrayList;

public class EventBusModel {
    public static class VoucherResponseEvent {
        public String voucherValue;

        public VoucherResponseEvent(String voucherValue) {
            this.voucherValue = voucherValue;
        }
    }

    public static class RefreshAdvisoryEvent {
    }

    public static class SwitchAdvisoryTabEvent {
    }

    public static class ChooseContactTimeEvent {
        public String contactTime;

        public ChooseContactTimeEvent(String contactTime) {
            this.contactTime = contactTime;
        }
    }

    public static class AdvisoryItemEvent {
        /**
         * Values stored in eventIndex to tell the receiver which advisory item the value string
         * belongs to: 1 for travel date, 2 for day count, 3 for budget.
         */
        public static final int EVENT_INDEX_TRAVEL_DATE = 1;
        public static final int EVENT_INDEX_DAY_COUNT = 2;
        public static final int EVENT_INDEX_BUDGET = 3;
        public String value;
        public int eventIndex;

        public AdvisoryItemEvent(int index, String value) {
            eventIndex = index;
            this.value = value;
        }
    }

    public static class ShowAdvisoryGuideEvent {
    }

    public static class ClearNewReplyIconEvent {

    }

    public static class SubmitAdvisoryEvent {

    }

    public static class SubmitReplyEvent {

    }

    public static class ReplyPhoneEvent {
        public String answerId;

        public ReplyPhoneEvent(String answerId) {
            this.answerId = answerId;
        }
    }

    public static class UpdateDestinationEvent {
        public String fragmentName;
        public DestinationBean.DestinationItemBean destinationInfo;

        public UpdateDestinationEvent(String fragmentName, DestinationBean.DestinationItemBean item) {
            this.fragmentName = fragmentName;
            destinationInfo = item;
        }
    }

    public static class WarningCountryClickEvent {
        public static final String KEY_WARNING_PREFIX = "key_warning_country_";
        public String key;

        /**
         * The key is the fixed prefix followed by the name exactly as passed, so "Japan" gives
         * "key_warning_country_Japan". A null name yields the text "null" after the prefix.
         */
        public WarningCountryClickEvent(String countryEnName) {
            key = KEY_WARNING_PREFIX + countryEnName;
        }
    }

    public static class ChooseDateEvent {
        public DestinationBean destinationInfo;

        public ChooseDateEvent(DestinationBean destinationInfo) {
            this.destinationInfo = destinationInfo;
        }
    }

    public static class ChooseDestinationEvent {
        public ArrayList<DestinationBean.DestinationItemBean> destinationList;

        /**
         * Stores the caller's list reference, not a copy, so later changes the sender makes to
         * that list are visible to whoever reads destinationList.
         */
        public ChooseDestinationEvent(ArrayList<DestinationBean.DestinationItemBean> destinations) {
            destinationList = destinations;
        }
    }

    public static class CreateScheduleEvent {
    }

    public static class SwitchProfileTabEvent {
        /**
         * Tab position chosen by the sender; this class places no range check on it.
         */
        public int index;

        public SwitchProfileTabEvent(int tabIndex) {
            index = tabIndex;
        }
    }

    public static class UpdateWeatherInfoEvent {

    }

    public static class RefreshConversationListEvent {

    }

    // 登陆成功标志
    public static class LoginEvent {
        public LoginEvent() {

        }
    }

    public static class TargetUserEvent {
        public boolean isTargetUser;

        public TargetUserEvent(boolean isTargetUser) {
            this.isTargetUser = isTargetUser;
        }
    }

    public static class NewUserEvent {
        public NewUserEvent() {

        }
    }

    public static class ResetPackageEvent {
        public String packageId;

        public ResetPackageEvent(String packageId) {
            this.packageId = packageId;
        }
    }

    public static class SubmitOrderPhoneNum {
        public String phone;

        public SubmitOrderPhoneNum(String phone) {
            this.phone = phone;
        }
    }

    public static class PayEvent {
        /**
         * Result code passed through as given; this class attaches no meaning to it and checks no
         * range.
         */
        public int code;

        public PayEvent(int value) {
            code = value;
        }
    }

    public static class SubmitOrderEvent {

    }

    /**
     * 选取目的地事件
     */
    public static class UpdateSelectedDestination {
        public ArrayList<DestinationBean.DestinationItemBean> selectedDestination;

        /**
         * Like ChooseDestinationEvent, keeps the passed list itself rather than copying it.
         */
        public UpdateSelectedDestination(ArrayList<DestinationBean.DestinationItemBean> selected) {
            selectedDestination = selected;
        }
    }
}
