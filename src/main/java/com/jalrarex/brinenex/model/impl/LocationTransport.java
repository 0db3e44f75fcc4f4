/*
 * A travel leg of some TransportType within a plan, with its departure and arrival kept as strings
 * laid out as "yyyy.MM.dd HH:mm". The date and time getters and setters read and rewrite fixed
 * character ranges of fromTime and toTime, using dash placeholders for missing parts. setStopTime,
 * toTimeAddDay and getDaySpan parse those same strings to compute gaps and shift dates. Equality
 * rests on uuid or a positive id, and the parcel holds this class's fields first, then the
 * inherited ones, then the station nodes list.
 */
package com.jalrarex.brinenex.model.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarex.brinenex.model.base.impl.BaseTransport;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LocationTransport extends BaseTransport implements Parcelable {

    // 交通号(车次号) G7439
    public String transportNumber;
    // 交通公司
    public String company;
    // 始发地
    public String fromStop;
    public String fromSubStop;
    public String fromTime;
    // 目的地
    public String toStop;
    public String toSubStop;
    public String toTime;
    // 备注
    public String note;
    public TransportType transportType;
    public String stopTime;

    /**
     * The placeholders have the same widths as a real date (10 characters) and time (5
     * characters), so a string built from them still splits correctly by position.
     */
    public static String DATE_EMPTY_HINT = "---- -- --";
    public static String TIME_EMPTY_HINT = "-- --";

    public LocationTransport() {

    }

    /**
     * For a flight, the company name and two spaces go before the number; any other type, or a
     * null type, shows the number alone.
     */
    public String getTitle() {
        String tmpTitle = transportNumber;
        if (transportType == TransportType.FLIGHT) {
            tmpTitle = company + "  " + transportNumber;
        }
        return tmpTitle;
    }

    public String getFromDate() {
        // The value needs more than the 10 date characters; a bare date of exactly 10 characters
        // is treated as missing.
        if (StrUtils.isEmpty(fromTime) || fromTime.length() <= 10) {
            return DATE_EMPTY_HINT;
        }
        return fromTime.substring(0, 10);
    }

    public void setFromDate(String dateStr) {
        // With no value yet, the result is the date, a space and the time placeholder, 16
        // characters in all, so getFromTime then returns "-- --".
        if (StrUtils.isEmpty(fromTime)) {
            fromTime = dateStr + " " + TIME_EMPTY_HINT;
        } else {
            if (fromTime.length() >= 10) {
                String subStr = fromTime.substring(0, 10);
                // Swaps the leading 10 characters by text replacement and keeps the time part
                // after them.
                fromTime = fromTime.replace(subStr, dateStr);
            }
        }
    }

    public void setFromTime(String timeStr) {
        // With no value yet, the date placeholder goes first, so getFromDate later returns
        // DATE_EMPTY_HINT rather than a real date.
        if (StrUtils.isEmpty(fromTime)) {
            fromTime = DATE_EMPTY_HINT + " " + timeStr;
        } else {
            // A non-empty value shorter than 16 characters is left unchanged; otherwise everything
            // from index 11 is replaced, which keeps the date and its trailing space.
            if (fromTime.length() >= 16) {
                fromTime = fromTime.substring(0, 11) + timeStr;
            }
        }
    }

    public String getFromTime() {
        if (StrUtils.isEmpty(fromTime) || fromTime.length() < 16) {
            return TIME_EMPTY_HINT;
        }
        // Characters 11 to 15 are the HH:mm part after the date and the space.
        return fromTime.substring(11, 16);
    }

    public String getToDate() {
        if (StrUtils.isEmpty(toTime) || toTime.length() <= 10) {
            return DATE_EMPTY_HINT;
        }
        return toTime.substring(0, 10);
    }

    public void setToDate(String dateStr) {
        if (StrUtils.isEmpty(toTime)) {
            toTime = dateStr + " " + TIME_EMPTY_HINT;
        } else {
            if (toTime.length() >= 10) {
                String subStr = toTime.substring(0, 10);
                toTime = toTime.replace(subStr, dateStr);
            }
        }
    }

    public String getToTime() {
        if (StrUtils.isEmpty(toTime) || toTime.length() < 16) {
            return TIME_EMPTY_HINT;
        }
        return toTime.substring(11, 16);
    }

    public void setToTime(String timeStr) {
        if (StrUtils.isEmpty(toTime)) {
            toTime = DATE_EMPTY_HINT + " " + timeStr;
        } else {
            if (toTime.length() >= 16) {
                toTime = toTime.substring(0, 11) + timeStr;
            }
        }
    }

    /**
     * Parses both arguments as "yyyy.MM.dd HH:mm" and stores the gap as hours and minutes; for
     * example 135 minutes gives 2小时15分钟, 120 gives 2小时 and 45 gives 45分钟.
     */
    public void setStopTime(String fromDateTime, String toDateTime) {
        if (!StrUtils.isEmpty(fromDateTime) && !StrUtils.isEmpty(toDateTime)) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                Date fromTime = formatter.parse(fromDateTime);
                Date endTime = formatter.parse(toDateTime);
                long interval = endTime.getTime() - fromTime.getTime();
                // Integer division drops leftover seconds, and Math.abs makes the order of the two
                // arguments irrelevant.
                int minutes = Math.abs((int) (interval / (1000 * 60)));
                if (minutes >= 60) {
                    if (minutes % 60 == 0) {
                        stopTime = minutes / 60 + "小时";
                    } else {
                        stopTime = minutes / 60 + "小时" + minutes % 60 + "分钟";
                    }
                } else {
                    stopTime = minutes + "分钟";
                }
            } catch (ParseException e) {
                // An unparsable string leaves stopTime as it was.
                e.printStackTrace();
            }
        } else {
            stopTime = TIME_EMPTY_HINT;
        }
    }

    public String getStopTime() {
        return stopTime;
    }

    /**
     * Overwrites the route and the scheduled times from the flight data and sets the type to
     * FLIGHT; the note, ids and nodes are left as they were.
     */
    public void updateData(FlightBean flightBean) {
        this.transportNumber = flightBean.flightNo;
        this.company = flightBean.AirLine;
        this.fromStop = flightBean.depCity;
        this.fromSubStop = flightBean.depPort;
        this.fromTime = flightBean.depScheduled;
        this.toStop = flightBean.arrCity;
        this.toSubStop = flightBean.arrPort;
        this.toTime = flightBean.arrScheduled;
        this.transportType = TransportType.FLIGHT;
    }

    /**
     * Moves only the arrival date forward by night days through Utils and keeps the HH:mm part.
     * Nothing changes for zero or negative nights, an empty arrival or a placeholder date.
     */
    public void toTimeAddDay(int night) {
        if (night <= 0 || StrUtils.isEmpty(toTime)) {
            return;
        }
        String toDate = getToDate();
        if (DATE_EMPTY_HINT.equals(toDate)) {
            return;
        }
        Date date = Utils.getDate(toDate, "yyyy.MM.dd");
        if (date != null) {
            date = Utils.addDay(date, night);
            setToDate(Utils.getDateStr(date, "yyyy.MM.dd"));
        }
    }

    /**
     * Returns 0 when either date is missing, is a placeholder or fails to parse; otherwise it
     * returns whatever Utils.getDateDiff gives for arrival, then departure.
     */
    public int getDaySpan() {
        String toDate = getToDate();
        String fromDate = getFromDate();
        if (StrUtils.isEmpty(fromDate) || StrUtils.isEmpty(toDate) ||
                fromDate.equals(DATE_EMPTY_HINT) || toDate.equals(DATE_EMPTY_HINT)) {
            return 0;
        }
        Date arrivalDay = Utils.getDate(toDate, "yyyy.MM.dd");
        Date departureDay = Utils.getDate(fromDate, "yyyy.MM.dd");
        if (arrivalDay != null && departureDay != null) {
            return Utils.getDateDiff(arrivalDay, departureDay);
        }
        return 0;
    }

    private LocationTransport(Parcel in) {
        transportNumber = in.readString();
        company = in.readString();
        fromStop = in.readString();
        fromSubStop = in.readString();
        fromTime = in.readString();
        toStop = in.readString();
        toSubStop = in.readString();
        toTime = in.readString();
        note = in.readString();
        int tmpTransportType = in.readInt();
        // -1 stands for a null type; any other value is an enum ordinal, so writer and reader must
        // share the same TransportType constant order.
        transportType = tmpTransportType == -1 ? null : TransportType.values()[tmpTransportType];
        isReadOnly = in.readByte() != 0;
        whichday = in.readInt();
        seqofday = in.readInt();
        uuid = in.readString();
        alarmTime = in.readString();
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        detail = in.readString();
        revision = in.readInt();
        planId = in.readInt();
        // Read last, matching writeTypedList at the end of writeToParcel.
        nodes = in.createTypedArrayList(StationNodes.CREATOR);
    }

    /**
     * The detail of a transport is its note; the inherited detail field is still parceled
     * separately.
     */
    @Override
    public String getDetail() {
        return note;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transportNumber);
        dest.writeString(company);
        dest.writeString(fromStop);
        dest.writeString(fromSubStop);
        dest.writeString(fromTime);
        dest.writeString(toStop);
        dest.writeString(toSubStop);
        dest.writeString(toTime);
        dest.writeString(note);
        dest.writeInt(transportType == null ? -1 : transportType.ordinal());
        dest.writeByte((byte) (isReadOnly ? 1 : 0));
        dest.writeInt(whichday);
        dest.writeInt(seqofday);
        dest.writeString(uuid);
        dest.writeString(alarmTime);
        dest.writeValue(id);
        dest.writeString(detail);
        dest.writeInt(revision);
        dest.writeInt(planId);
        dest.writeTypedList(nodes);
    }

    public static final Creator<LocationTransport> CREATOR = new Creator<LocationTransport>() {
        @Override
        public LocationTransport createFromParcel(Parcel in) {
            return new LocationTransport(in);
        }

        @Override
        public LocationTransport[] newArray(int size) {
            return new LocationTransport[size];
        }
    };

    /**
     * Two transports match on the same non-empty uuid, or else on the same positive id; anything
     * else falls back to the superclass equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationTransport) {
            LocationTransport other = (LocationTransport) o;
            if (!StrUtils.isEmpty(uuid) && uuid.equals(other.getUUID())) {
                return true;
            } else if (id != null && id > 0 && other.id != null && id.equals(other.id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // equals matches on uuid or on id, so no one of them alone gives equal transports equal hashes
        return 0;
    }

    /**
     * The intermediate stops of the route; nothing here sets a value, so it stays null until
     * assigned.
     */
    public List<StationNodes> nodes;

    /**
     * One stop along the route, with city, station name and arrival and departure time strings,
     * parceled in that field order.
     */
    public static class StationNodes implements Parcelable {

        public String city;
        public String station;
        public String arrival_time;
        public String departure_time;

        public StationNodes() {
        }

        protected StationNodes(Parcel in) {
            this.city = in.readString();
            this.station = in.readString();
            this.arrival_time = in.readString();
            this.departure_time = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.city);
            dest.writeString(this.station);
            dest.writeString(this.arrival_time);
            dest.writeString(this.departure_time);
        }

        public static final Creator<StationNodes> CREATOR = new Creator<StationNodes>() {
            @Override
            public StationNodes createFromParcel(Parcel source) {
                return new StationNodes(source);
            }

            @Override
            public StationNodes[] newArray(int size) {
                return new StationNodes[size];
            }
        };
    }
}
