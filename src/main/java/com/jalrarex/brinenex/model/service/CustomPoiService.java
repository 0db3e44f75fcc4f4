/*
 * Manages per-user custom POI rows in the local database and keeps them in step with sync through
 * change logs. Local writes (createOrGet, create, update) store or change a row and then record a
 * ChangeLog that holds only the attributes relevant to that kind of POI. applyChangeLog replays a
 * single change received from sync onto the local row, and decodeForSync and encodeForSync replace
 * or export all of one user's rows. Two kinds of row are told apart by poi_id: a positive value
 * adds address, transportation, opening and fee to an existing POI, while zero or less marks a
 * user-added place described by name, destination and coordinates. Rows stored under user_id 0 are
 * the ones the lookups select when the user is null.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.util.StrUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomPoiService {

    private DBHelper<CustomPoi> mDbHelper;

    private ChangeLogService mChangeLogService;

    public CustomPoiService() {
        mChangeLogService = new ChangeLogService();
        mDbHelper = new DBHelper<CustomPoi>();
    }

    /**
     * User-added places are rows with poi_id 0; a null user selects the rows stored under user_id
     * 0.
     */
    public List<CustomPoi> findUserAdded(User user) {
        if (user == null) {
            return mDbHelper.queryForAll(CustomPoi.class, "poi_id", 0, "user_id", 0);
        } else {
            return mDbHelper.queryForAll(CustomPoi.class, "poi_id", 0, "user_id", user.main_account);
        }
    }

    /**
     * Returns only the first match, or null when nothing matches; a null user searches user_id 0.
     */
    public CustomPoi findUserAddByName(User user, String name) {
        List<CustomPoi> found;
        if (user != null) {
            found = mDbHelper.queryForAll(CustomPoi.class, "name", name, "poi_id", 0,
                    "user_id", user.main_account);
        } else {
            found = mDbHelper.queryForAll(CustomPoi.class, "name", name, "poi_id", 0,
                    "user_id", 0);
        }
        if (found != null && found.size() > 0) {
            return found.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * Same lookup as the User overload, but it takes the account id directly.
     */
    public CustomPoi findUserAddByName(int user_id, String name) {
        List<CustomPoi> found = mDbHelper.queryForAll(CustomPoi.class, "name", name, "poi_id", 0,
                "user_id", user_id);
        if (found != null && found.size() > 0) {
            return found.get(0);
        } else {
            return null;
        }
    }



    public CustomPoi findByUUID(String uuid) {
        return mDbHelper.query(CustomPoi.class, "uuid", uuid);
    }

    /**
     * Returns the first row for this POI id and user, or null; a null user searches user_id 0.
     */
    public CustomPoi findByPoiId(User user, String poi_id) {
        List<CustomPoi> found;
        if (user == null) {
            found = mDbHelper.queryForAll(CustomPoi.class, "poi_id", poi_id, "user_id", 0);
        } else {
            found = mDbHelper.queryForAll(CustomPoi.class, "poi_id", poi_id, "user_id", user.main_account);

        }
        if (found != null && found.size() > 0) {
            return found.get(0);
        } else {
            return null;
        }
    }

    /**
     * user must not be null because its main_account is read straight away.
     */
    public CustomPoi createOrGet(Location np, User user) {
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("user_id", user.main_account);
        where.put("name", np.name);

        // Destination narrows the match only when the location has a city; for example, a location
        // named "X" with an empty city matches a row named "X" in any destination.
        if (!StrUtils.isEmpty(np.city)) {
            where.put("destination", np.city);
        }
        List<CustomPoi> found = mDbHelper.queryForAll(CustomPoi.class, where);
        if (found != null && found.size() != 0) {
            return found.get(0);
        }


        // No match was found, so a new row is built with a fresh uuid, the current revision and
        // the location's fields.
        CustomPoi cpoi = new CustomPoi();
        cpoi.uuid = UUID.randomUUID().toString();
        cpoi.user_id = user.main_account;
        cpoi.revision = BrinenexApplication.getCurrentRevision();

        cpoi.category = np.category;

        cpoi.destination = np.city;
        cpoi.fee = np.fee;
        cpoi.name = np.name;
        cpoi.opening = np.opening;
        cpoi.transportation = np.transportation;
        cpoi.latitude = np.latitude;
        cpoi.longitude = np.longitude;


        // The row is stored before the change log is built, so it stays in the database even if
        // building the attributes throws.
        mDbHelper.create(cpoi);


        // Only non-empty strings and non-zero coordinates go into the log, so a latitude of
        // exactly 0 is not sent.
        JSONObject entityAttrs = new JSONObject();
        try {
            if (!StrUtils.isEmpty(cpoi.category)) {
                entityAttrs.put("category", cpoi.category);
            }
            if (!StrUtils.isEmpty(cpoi.name)) {
                entityAttrs.put("name", cpoi.name);
            }
            if (!StrUtils.isEmpty(cpoi.destination)) {
                entityAttrs.put("destination", cpoi.destination);
            }
            if (cpoi.latitude != 0) {
                entityAttrs.put("latitude", cpoi.latitude);
            }
            if (cpoi.longitude != 0) {
                entityAttrs.put("longitude", cpoi.longitude);
            }
            if (!StrUtils.isEmpty(cpoi.address)) {
                entityAttrs.put("address", cpoi.address);
            }
            if (!StrUtils.isEmpty(cpoi.transportation)) {
                entityAttrs.put("transportation", cpoi.transportation);
            }
            if (!StrUtils.isEmpty(cpoi.opening)) {
                entityAttrs.put("opening", cpoi.opening);
            }
            if (!StrUtils.isEmpty(cpoi.fee)) {
                entityAttrs.put("fee", cpoi.fee);
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // uniqueId carries the POI's uuid; it is sent as unique_id, which applyChangeLog uses to
        // find the matching row.
        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.CREATE.value();
        changeLog.attributes = entityAttrs.toString();
        changeLog.uniqueId = cpoi.uuid;
        changeLog.entity = ChangedEntity.CUSTOM_POI.value();
        changeLog.revision = BrinenexApplication.getCurrentRevision();
        mChangeLogService.create(changeLog);

        return cpoi;
    }

    /**
     * A null argument is ignored; otherwise the uuid is always replaced by a fresh one, even if
     * the caller set one.
     */
    public void create(CustomPoi cpoi, int user_id ) {

        if (cpoi == null) {
            return;
        }
        cpoi.uuid = UUID.randomUUID().toString();
        // A non-positive user_id is replaced by the given id, while a positive one is kept; for
        // example, -1 with user_id 5 becomes 5.
        if ( cpoi.user_id == 0 || cpoi.user_id < 0 ){
            cpoi.user_id = user_id;
        }


        cpoi.revision = BrinenexApplication.getCurrentRevision();

        mDbHelper.create(cpoi);

        JSONObject entityAttrs = new JSONObject();
        try {
            // The log carries poi_id and the annotation fields for a row tied to an existing POI,
            // and name, destination and coordinates for a user-added place; category is not sent
            // on this path.
            if (cpoi.poi_id > 0) {
                entityAttrs.put("poi_id", cpoi.poi_id);
                if (!StrUtils.isEmpty(cpoi.address)) {
                    entityAttrs.put("address", cpoi.address);
                }
                if (!StrUtils.isEmpty(cpoi.transportation)) {
                    entityAttrs.put("transportation", cpoi.transportation);
                }
                if (!StrUtils.isEmpty(cpoi.opening)) {
                    entityAttrs.put("opening", cpoi.opening);
                }
                if (!StrUtils.isEmpty(cpoi.fee)) {
                    entityAttrs.put("fee", cpoi.fee);
                }

            } else {
                if (!StrUtils.isEmpty(cpoi.name)) {
                    entityAttrs.put("name", cpoi.name);
                }
                if (!StrUtils.isEmpty(cpoi.destination)) {
                    entityAttrs.put("destination", cpoi.destination);
                }
                if (cpoi.latitude != 0) {
                    entityAttrs.put("latitude", cpoi.latitude);
                }
                if (cpoi.longitude != 0) {
                    entityAttrs.put("longitude", cpoi.longitude);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.CREATE.value();
        changeLog.attributes = entityAttrs.toString();
        changeLog.uniqueId = cpoi.uuid;
        changeLog.entity = ChangedEntity.CUSTOM_POI.value();
        changeLog.revision = BrinenexApplication.getCurrentRevision();
        mChangeLogService.create(changeLog);
    }

    public Location toLocation(CustomPoi cpoi) {
        Location l = new Location();
        // If cpoi is null, the exception is caught and printed and an empty Location is returned.
        try {
            l.name = cpoi.name;
            // useradd is 0 for a row tied to an existing POI and 1 for a user-added place; for
            // example, poi_id 42 gives 0 and poi_id 0 gives 1.
            l.useradd = (cpoi.poi_id > 0 ? 0 : 1);
            l.poi_id = cpoi.poi_id;
            l.address = cpoi.address;
            l.transportation = cpoi.transportation;
            l.opening = cpoi.opening;
            l.fee = cpoi.fee;
            l.category = cpoi.category;
            l.latitude = cpoi.latitude;
            l.longitude = cpoi.longitude;
            l.custom_poi_uuid = cpoi.uuid;
            l.city = cpoi.destination;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Unlike the CustomPoi overload, this one has no catch, so a null argument throws.
     */
    public Location toLocation(PoiCommentVO poiComment) {
        Location l = new Location();
        l.name = poiComment.poi_name;
        l.useradd = (poiComment.poi_id > 0 ? 0 : 1);
        l.poi_id = poiComment.poi_id;
        // Both uuid and custom_poi_uuid are set from the comment's custom POI uuid.
        l.uuid = poiComment.custom_poi_uuid;
        l.rating = poiComment.rating;
        l.custom_poi_uuid = poiComment.custom_poi_uuid;
        l.category = poiComment.poi_category;
        return l;
    }

    /**
     * Does nothing when the uuid is empty or no stored row has it, so neither the database nor the
     * change log is touched in those cases.
     */
    public void update(CustomPoi up) {
        if (StrUtils.isEmpty(up.uuid)) {
            return;
        }
        CustomPoi cup = mDbHelper.query(CustomPoi.class, "uuid", up.uuid);
        if (cup != null) {
            // The revision is never lowered: with 7 stored and 5 incoming, both the row and the
            // log get 7.
            if (cup.revision > up.revision) {
                up.revision = cup.revision;
            }
            JSONObject entityAttrs = new JSONObject();

            try {
                if (up.poi_id > 0) {
                    entityAttrs.put("poi_id", up.poi_id);
                    // Only fields that are non-null and differ from the stored value are logged,
                    // so setting a field to null is never recorded in the log.
                    if (up.address != null && !up.address.equals(cup.address)) {
                        entityAttrs.put("address", up.address);
                    }
                    if (up.transportation != null && !up.transportation.equals(cup.transportation)) {
                        entityAttrs.put("transportation", up.transportation);
                    }
                    if (up.opening != null && !up.opening.equals(cup.opening)) {
                        entityAttrs.put("opening", up.opening);
                    }
                    if (up.fee != null && !up.fee.equals(cup.fee)) {
                        entityAttrs.put("fee", up.fee);
                    }

                } else {
                    if (up.name != null && !up.name.equals(cup.name)) {
                        entityAttrs.put("name", up.name);
                    }
                    if (up.destination != null && !up.destination.equals(cup.destination)) {
                        entityAttrs.put("destination", up.destination);
                    }
                    // Coordinates are compared exactly, so any difference, including a change to
                    // 0, is logged.
                    if (up.latitude != cup.latitude) {
                        entityAttrs.put("latitude", up.latitude);
                    }
                    if (up.longitude != cup.longitude) {
                        entityAttrs.put("longitude", up.longitude);
                    }
                }
                @SuppressWarnings("unchecked")
                Iterator<String> iter = entityAttrs.keys();
                // A log is written only when at least one key was added; rows with a positive
                // poi_id always add poi_id, so they log on every call.
                if (iter.hasNext()) {
                    ChangeLog changeLog = new ChangeLog();
                    changeLog.changeType = ChangedType.UPDATE.value();
                    changeLog.attributes = entityAttrs.toString();
                    changeLog.uniqueId = up.uuid;
                    changeLog.entity = ChangedEntity.CUSTOM_POI.value();
                    changeLog.revision = up.revision;
                    mChangeLogService.create(changeLog);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row is written whether or not a log was created, and also after a JSONException.
            mDbHelper.update(up);
        }
    }


    /**
     * Replays one synced change, keyed by unique_id and chosen by change_type; entity_attributes
     * holds the fields, while revision and category come from the top-level change_set and
     * category keys.
     */
    public void applyChangeLog(JSONObject log, int user_id ) {

        int changeType = log.optInt("change_type");
        String uuid = log.optString("unique_id");
        JSONObject jo = log.optJSONObject("entity_attributes");
        CustomPoi cpoi = mDbHelper.query(CustomPoi.class, "uuid", uuid);

        // CREATE builds a new row when the uuid is unknown and otherwise reuses the stored one,
        // and in both cases assigns it to the given user.
        if (ChangedType.CREATE.value() == changeType) {
            if (cpoi == null) {
                cpoi = new CustomPoi();
                cpoi.uuid = uuid;
            }
            
            cpoi.user_id = user_id;

            // A missing poi_id reads as 0, so the entry is handled as a user-added place.
            int poi_id = jo.optInt("poi_id");
            if (poi_id > 0) {
                cpoi.poi_id = poi_id;
                if (jo.has("address")) {
                    cpoi.address = jo.optString("address");
                }
                if (jo.has("transportation")) {
                    cpoi.transportation = jo.optString("transportation");
                }
                if (jo.has("opening")) {
                    cpoi.opening = jo.optString("opening");
                }
                if (jo.has("fee")) {
                    cpoi.fee = jo.optString("fee");
                }
            } else {
                if (jo.has("name")) {
                    cpoi.name = jo.optString("name");
                }
                if (jo.has("latitude")) {
                    cpoi.latitude = jo.optDouble("latitude");
                }

                if (jo.has("longitude")) {
                    cpoi.longitude = jo.optDouble("longitude");
                }
                if (jo.has("destination")) {
                    cpoi.destination = jo.optString("destination");
                }
                if (jo.has("fee")) {
                    cpoi.fee = jo.optString("fee");
                }
            }
            // Category is read from the outer log, not from entity_attributes; when absent,
            // optString gives an empty string, which overwrites any stored category.
            cpoi.category = log.optString("category");

            // A missing change_set gives revision 0.
            cpoi.revision = log.optInt("change_set");
            // createOrUpdate keeps a repeated CREATE for the same uuid from adding a second row.
            mDbHelper.createOrUpdate(cpoi);
        } else if (ChangedType.UPDATE.value() == changeType) {
            // An UPDATE for a uuid that is not stored is dropped rather than creating a row.
            if (cpoi != null) {
                cpoi.user_id = user_id;
                
                int poi_id = jo.optInt("poi_id");
                if (poi_id > 0) {
                    cpoi.poi_id = poi_id;
                    if (jo.has("address")) {
                        cpoi.address = jo.optString("address");
                    }
                    if (jo.has("transportation")) {
                        cpoi.transportation = jo.optString("transportation");
                    }
                    if (jo.has("opening")) {
                        cpoi.opening = jo.optString("opening");
                    }
                    if (jo.has("fee")) {
                        cpoi.fee = jo.optString("fee");
                    }
                } else {
                    if (jo.has("name")) {
                        cpoi.name = jo.optString("name");
                    }
                    if (jo.has("latitude")) {
                        cpoi.latitude = jo.optDouble("latitude");
                    }

                    if (jo.has("longitude")) {
                        cpoi.longitude = jo.optDouble("longitude");
                    }
                    if (jo.has("destination")) {
                        cpoi.destination = jo.optString("destination");
                    }
                    if (jo.has("fee")) {
                        cpoi.fee = jo.optString("fee");
                    }
                }
                cpoi.category = log.optString("category");
                cpoi.revision = log.optInt("change_set");
                mDbHelper.update(cpoi);

            }
        } else if (ChangedType.DELETE.value() == changeType) {
            // DELETE removes the row if it exists; any other change type does nothing.
            if (cpoi != null) {
                mDbHelper.remove(cpoi);
            }
        }
    }

    /**
     * This is a full replacement: every row of this user is deleted first, and then each array
     * entry that has a uuid is written.
     */
    public void decodeForSync(JSONArray poiJsonArr, int user_id ) {
        mDbHelper.removeAll(CustomPoi.class, "user_id", user_id);
        for (int i = 0; i < poiJsonArr.length(); i++) {
            JSONObject poiJson = poiJsonArr.optJSONObject(i);
            CustomPoi cpoi = getPoiByJson( user_id, poiJson);
            if (cpoi != null) {
                mDbHelper.createOrUpdate(cpoi);
            }
        }

    }
    


    /**
     * Returns null for an entry with a missing or empty uuid. Otherwise every field is overwritten
     * from the JSON: missing strings become empty, and a missing poi_id or revision becomes 0.
     */
    private CustomPoi getPoiByJson(int user_id, JSONObject poiJson) {

        String puuid = poiJson.optString("uuid");

        if (StrUtils.isEmpty(puuid)) {
            return null;
        }

        CustomPoi cpoi = mDbHelper.query(CustomPoi.class, "uuid", puuid);
        if (cpoi == null) {
            cpoi = new CustomPoi();
            cpoi.uuid = puuid;
        }
        JSONObject location = poiJson.optJSONObject("location");
        // Coordinates change only when a location object is present; a missing lat or lon inside
        // it reads as NaN through optDouble.
        if (location != null) {
            cpoi.latitude = location.optDouble("lat");
            cpoi.longitude = location.optDouble("lon");
        }
        
        cpoi.name = poiJson.optString("name");
        cpoi.destination = poiJson.optString("destination");
        cpoi.address = poiJson.optString("address");
        cpoi.poi_id = poiJson.optInt("poi_id");
        cpoi.revision = poiJson.optInt("revision");
        cpoi.transportation = poiJson.optString("transportation");
        cpoi.opening = poiJson.optString("opening");
        cpoi.fee = poiJson.optString("fee");
        cpoi.user_id = user_id;

        return cpoi;
    }

    /**
     * Returns null for null input. Empty strings and a non-positive poi_id are omitted, while
     * revision is always written.
     */
    public JSONObject encode(CustomPoi cpoi) {
        if (cpoi == null) {
            return null;
        }

        JSONObject poiJson = new JSONObject();
        try {

            if (!StrUtils.isEmpty(cpoi.uuid)) {
                poiJson.put("uuid", cpoi.uuid);
            }
            if (!StrUtils.isEmpty(cpoi.name)) {
                poiJson.put("name", cpoi.name);
            }
            // Location is written only when both coordinates are non-zero; for example, lat 0 with
            // lon 10 sends no location at all.
            if (cpoi.latitude != 0 && cpoi.longitude != 0) {
                JSONObject location = new JSONObject();
                location.put("lat", cpoi.latitude);
                location.put("lon", cpoi.longitude);
                poiJson.put("location", location);
            }
            if (!StrUtils.isEmpty(cpoi.destination)) {
                poiJson.put("destination", cpoi.destination);
            }
            if (!StrUtils.isEmpty(cpoi.category)) {
                poiJson.put("category", cpoi.category);
            }
            if (cpoi.poi_id > 0) {
                poiJson.put("poi_id", cpoi.poi_id);
            }
            if (!StrUtils.isEmpty(cpoi.address)) {
                poiJson.put("address", cpoi.address);
            }
            if (!StrUtils.isEmpty(cpoi.transportation)) {
                poiJson.put("transportation", cpoi.transportation);
            }
            if (!StrUtils.isEmpty(cpoi.opening)) {
                poiJson.put("opening", cpoi.opening);
            }
            if (!StrUtils.isEmpty(cpoi.fee)) {
                poiJson.put("fee", cpoi.fee);
            }

            poiJson.put("revision", cpoi.revision);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return poiJson;
    }

    public JSONArray encodeForSync(int user_id) {
        JSONArray poiJsonArr = new JSONArray();

        // This bulk update on user_id runs before the query below, so the export reflects its
        // result.
        mDbHelper.update(CustomPoi.class,"user_id",user_id,"user_id",0);
        
        // Each of the user's rows is encoded in the order the query returns them.
        List<CustomPoi> cPois = mDbHelper.queryForAll(CustomPoi.class, "user_id", user_id);
        for (CustomPoi cpoi : cPois) {
            poiJsonArr.put(encode(cpoi));
        }
        return poiJsonArr;
    }
}
