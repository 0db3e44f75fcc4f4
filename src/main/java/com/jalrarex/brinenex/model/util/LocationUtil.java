/*
 * Converts between the stored Location row and the typed plan detail items LocationTransport and
 * LocationMemo. The row's node_type picks the type. A transport's details travel as a JSON string
 * in the detail column: toLocationTransport parses it and toDetailJson rebuilds it with the same
 * keys, so a row can be read out and written back. Identity and ordering fields (id, uuid,
 * plan_id, whichday, seqofday, revision, alarm time) are copied one to one in both directions.
 */
package com.jalrarex.brinenex.model.util;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

    /**
     * Chooses the item type from node_type: TRANSPORT and MEMO rows are converted, any other node
     * type is returned as the Location itself, and a null argument returns null.
     */
    public static IPlanDetailItem toPlanDetailItem(Location location) {
        if (location != null) {
            if (location.node_type == LocationNodeType.TRANSPORT.value()) {
                return toLocationTransport(location);
            } else if (location.node_type == LocationNodeType.MEMO.value()) {
                return toLocationMemo((location));
            }
        }
        return location;
    }


    /**
     * Copies the row field by field and keeps detail as raw text; the argument must not be null.
     */
    public static LocationMemo toLocationMemo(Location location) {
        LocationMemo memo = new LocationMemo();
        memo.detail = location.detail;
        memo.alarmTime = location.alarm_time;
        memo.id = location.id;
        memo.seqofday = location.seqofday;
        memo.whichday = location.whichday;
        memo.uuid = location.uuid;
        memo.revision = location.revision;
        memo.planId = location.plan_id;
        return memo;
    }

    /**
     * Copies the identity fields first, so they survive even if the detail JSON can't be parsed.
     */
    public static LocationTransport toLocationTransport(Location location) {
        LocationTransport transport = new LocationTransport();

        transport.uuid = location.uuid;
        transport.id = location.id;
        transport.uuid = location.uuid;
        transport.alarmTime = location.alarm_time;
        transport.seqofday = location.seqofday;
        transport.whichday = location.whichday;
        transport.revision = location.revision;
        transport.planId = location.plan_id;

        // With empty detail, the transport-specific fields stay at their defaults.
        if (!StrUtils.isEmpty(location.detail)) {
            try {
                JSONObject result = new JSONObject(location.detail);
                // Any value other than FLIGHT's or TRAIN's value falls to BUS.
                int type = result.optInt("transport_type");
                if (type == TransportType.FLIGHT.value()) {
                    transport.transportType = TransportType.FLIGHT;
                } else if (type == TransportType.TRAIN.value()) {
                    transport.transportType = TransportType.TRAIN;
                } else {
                    transport.transportType = TransportType.BUS;
                }

                transport.transportNumber = result.optString("transport_number");
                transport.company = result.optString("company");
                // optString gives an empty string for missing keys. Cities are always set; station
                // names are copied only when at least one of them is non-empty, matching how
                // toDetailJson writes them.
                if (StrUtils.isEmpty(result.optString("departure_station")) && StrUtils.isEmpty(result.optString("arrival_station"))) {
                    transport.fromStop = result.optString("departure_city");
                    transport.toStop = result.optString("arrival_city");
                } else {
                    transport.fromStop = result.optString("departure_city");
                    transport.toStop = result.optString("arrival_city");
                    transport.fromSubStop = result.optString("departure_station");
                    transport.toSubStop = result.optString("arrival_station");
                }
                transport.nodes = JsonUtil.paresStation(result.optJSONArray("station_nodes"));
                transport.fromTime = result.optString("departure_time");
                transport.toTime = result.optString("arrival_time");
                transport.note = result.optString("note");
            } catch (JSONException e) {
                Logger.e(LocationUtil.class.getName(), e.toString());
            }


        }
        return transport;
    }

    /**
     * Writes the keys that toLocationTransport reads back. A null transport, or a JSONException
     * while building, gives an empty string.
     */
    public static String toDetailJson(LocationTransport transport) {
        if (transport != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("transport_type", transport.transportType.value());
                json.put("transport_number", transport.transportNumber);
                json.put("company", transport.company);
                json.put("departure_time", transport.fromTime);
                json.put("arrival_time", transport.toTime);
                json.put("note", transport.note);

                // station_nodes is written only for a non-empty list; each node becomes an object
                // with city, station, arrival_time and departure_time.
                if (transport.nodes != null && transport.nodes.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < transport.nodes.size(); i++) {
                        JSONObject object = new JSONObject();
                        object.put("city", transport.nodes.get(i).city);
                        object.put("station", transport.nodes.get(i).station);
                        object.put("arrival_time", transport.nodes.get(i).arrival_time);
                        object.put("departure_time", transport.nodes.get(i).departure_time);
                        array.put(object);
                    }
                    json.put("station_nodes", array);
                }
                // Station keys are added only when at least one sub stop is non-empty; city keys
                // are written either way.
                if (StrUtils.isEmpty(transport.fromSubStop) && StrUtils.isEmpty(transport.toSubStop)) {
                    json.put("departure_city", transport.fromStop);
                    json.put("arrival_city", transport.toStop);
                } else {
                    json.put("departure_station", transport.fromSubStop);
                    json.put("arrival_station", transport.toSubStop);
                    json.put("departure_city", transport.fromStop);
                    json.put("arrival_city", transport.toStop);

                }
                return json.toString();
            } catch (JSONException e) {
            }
        }
        return "";
    }


    /**
     * Dispatches on the runtime type; an unrecognised type or a null item returns null, and a
     * plain Location is returned as is.
     */
    public static Location toLocation(IPlanDetailItem item) {
        if (item instanceof LocationTransport) {
            return toLocation((LocationTransport) item);
        } else if (item instanceof LocationMemo) {
            return toLocation((LocationMemo) item);
        } else if (item instanceof Location) {
            return (Location) item;
        } else {
            return null;
        }
    }


    /**
     * plan_id comes from planId, which toLocationTransport fills from the stored row.
     */
    public static Location toLocation(LocationTransport transport) {
        // detail is rebuilt from the typed fields and node_type is set to TRANSPORT, so
        // toPlanDetailItem turns this row back into a LocationTransport.
        Location location = new Location();
        location.alarm_time = transport.alarmTime;
        location.detail = toDetailJson(transport);
        location.node_type = LocationNodeType.TRANSPORT.value();
        location.whichday = transport.whichday;
        location.seqofday = transport.seqofday;
        location.uuid = transport.uuid;
        location.id = transport.id;
        location.plan_id = transport.planId;
        location.revision = transport.revision;

        return location;
    }

    public static Location toLocation(LocationMemo memo) {
        // The memo's detail text is stored unchanged; node_type MEMO routes the row back to
        // toLocationMemo.
        Location location = new Location();
        location.alarm_time = memo.alarmTime;
        location.detail = memo.detail;
        location.node_type = LocationNodeType.MEMO.value();
        location.whichday = memo.whichday;
        location.seqofday = memo.seqofday;
        location.uuid = memo.uuid;
        location.id = memo.id;
        location.plan_id = memo.planId;
        location.revision = memo.revision;

        return location;
    }
}
