/*
 * Stores plan itinerary entries as Location rows, including transport and memo nodes, which differ
 * only by node_type, and records local create, update and delete calls as ChangeLog entries for
 * sync. Server changes come back through applyChangeLog and applyCreateLoc, which write rows
 * directly and record no ChangeLog. Entries are matched across sides by uuid, while the local plan
 * id is resolved from a plan's id, uuid or server_id. Alarms are kept in step with alarm_time:
 * deletes cancel them and applied server changes set or cancel them. Two helpers link user-added
 * entries to the user's custom POIs by exact name match.
 */
package com.jalrarex.brinenex.model.service;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.model.impl.LocationMemo;
import com.jalrarex.brinenex.model.impl.LocationTransport;
import com.jalrarex.brinenex.model.util.LocationUtil;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.util.JsonUtil;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.VoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService {

    /**
     * Receives one ChangeLog per local create, per update that changed a compared field, and per
     * delete. Each is written after the matching database write.
     */
    private ChangeLogService mChangeLogService;

    private DBHelper<Location> mDbHelper;

    /**
     * Used only to resolve Plan rows by primary key, uuid or server_id.
     */
    private DBHelper<Plan> mPlanDbHelper;

    /**
     * Each instance builds its own helpers, so two services share nothing except the static
     * application state they read.
     */
    public LocationService() {
        mChangeLogService = new ChangeLogService();
        mDbHelper = new DBHelper<Location>();
        mPlanDbHelper = new DBHelper<Plan>();
    }

    public Location getLocation(String uuid) {
        return mDbHelper.query(Location.class, "uuid", uuid);
    }

    /**
     * Sorted by whichday and then seqofday, so entries come back day by day and in visiting order
     * within a day.
     */
    public List<Location> queryAll(int planId) {
        return mDbHelper.queryForAllOrderby(Location.class,
                "plan_id", planId, "whichday", "seqofday");
    }

    /**
     * Picks the key for the update: a positive id first, then a non-empty uuid. Only when neither
     * is usable is the item inserted instead, against the cached current plan. In that branch the
     * hashMap is not used: the item's own fields are converted, given a fresh uuid and logged as a
     * CREATE. Both update branches write no ChangeLog. Example: id 0 and empty uuid leads to
     * create; id -3 with uuid "a1" updates by uuid.
     */
    public void updateDB(HashMap<String, Object> hashMap, IPlanDetailItem item) {
        if (item != null) {
            if (item.getId() != 0 && item.getId() > 0) {
                mDbHelper.update(Location.class, hashMap, "id", item.getId());
            } else if (!StrUtils.isEmpty(item.getUUID())) {
                mDbHelper.update(Location.class, hashMap, "uuid", item.getUUID());
            } else {
                // A null cached plan makes create do nothing, so the item is silently dropped.
                create(item, BrinenexApplication.mPlanCache.getPlan());
            }
        }
    }

    /**
     * 将没有customPoi uuid的自定义地点按名称匹配并更新
     *
     * @param location
     */
    public void checkLocationCustomPoiUUID(Location location) {
        // Acts only on user-added entries with no POI id, a non-empty name and no custom POI uuid
        // yet. Any other entry is left untouched.
        if (location != null) {
            if (location.poi_id == 0) {
                if (location.useradd > 0 && !StrUtils.isEmpty(location.getName()) && StrUtils.isEmpty(location.custom_poi_uuid)) {
                    // Loads the current user's custom POIs on every call, so calling this in a
                    // loop repeats the query each time.
                    List<CustomPoi> customPois = new CustomPoiService().findUserAdded(BrinenexApplication.getUser_2());
                    if (customPois != null && customPois.size() > 0) {
                        // 匹配名称是否相同, 相同就更新
                        for (CustomPoi customPoi : customPois) {
                            // Uses an exact, case-sensitive name match, and the first matching POI
                            // wins. Because custom_poi_uuid goes from empty to a value, update
                            // records an UPDATE change log.
                            if (location.getName().equals(customPoi.name)) {
                                location.custom_poi_uuid = customPoi.uuid;
                                update(location);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除相关计划的相关景点
     *
     * @param planId
     */
    public void deleteLocations(int planId) {
        if (planId > 0) {
            // Loads only rows whose alarm_time is not null, just to cancel their alarms. The
            // removal below still covers every row of the plan.
            List<Location> locations = mDbHelper.queryNotNullField(Location.class, "alarm_time", "plan_id", planId);
            if (locations != null && locations.size() > 0) {
                for (Location location : locations) {
                    // Rows with an empty, non-null alarm_time come back from the query but have no
                    // alarm to cancel.
                    if (!StrUtils.isEmpty(location.alarm_time)) {
                        AlarmTimeTask.cancelAlarmOfLocation(location);
                    }
                }
            }
            // Bulk removal writes no ChangeLog, unlike delete(Location). A planId of zero or less
            // does nothing at all.
            mDbHelper.removeAll(Location.class, "plan_id", planId);
        }
    }

    /**
     * 将location table中没有customPoi uuid的地点按名称匹配并更新
     */
    public void checkAllLocationCustomPoiUUID() {
        // Unlike checkLocationCustomPoiUUID, this does not require useradd or an empty
        // custom_poi_uuid. Any row with poi_id 0 whose name matches gets its value overwritten.
        List<Location> locations = mDbHelper.queryForAll(Location.class, "poi_id", 0);
        List<CustomPoi> customPois = new CustomPoiService().findUserAdded(BrinenexApplication.getUser_2());
        if (locations != null && locations.size() > 0 && customPois != null && customPois.size() > 0) {
            // Name-to-uuid map. When two custom POIs share a name, the later one in the list wins.
            Map<String, String> customPoiMap = new HashMap<String, String>();
            for (CustomPoi customPoi : customPois) {
                customPoiMap.put(customPoi.name, customPoi.uuid);
            }

            for (Location location : locations) {
                if (customPoiMap.containsKey(location.getName())) {
                    location.custom_poi_uuid = customPoiMap.get(location.getName());
                    // update only logs a change when the new uuid differs from the stored one, so
                    // re-running this on already matched rows records nothing.
                    update(location);
                }
            }
        }
    }

    public void createLocationsOfSubscribedPlan(List<IPlanDetailItem> planItems, int planServerId) {
        // Items are re-pointed at the local plan id. Rows are written directly, so no uuid is
        // generated and no change log is recorded.
        Plan plan = mPlanDbHelper.query(Plan.class, "server_id", planServerId);
        // If no local plan has this server id, nothing is written.
        if (plan != null && planItems != null) {
            for (IPlanDetailItem item : planItems) {
                if (item == null) {
                    continue;
                }
                // Mutates the caller's items in place before converting them.
                item.setPlanId(plan.id);
                mDbHelper.create(LocationUtil.toLocation(item));
            }
        }
    }

    /**
     * Resolves the plan by primary key. If it is not found, the plan is null and the final create
     * does nothing.
     */
    public void create(Location loc, int planId) {

        create(loc, mPlanDbHelper.query (Plan.class, planId));
    }

    /**
     * Same as above, but the plan is found by its uuid.
     */
    public void create(Location location, String planUuid) {
        create(location, mPlanDbHelper.query (Plan.class, "uuid", planUuid));
    }

    public void create(Location location, Plan plan) {

        create(location, plan, null);
    }

    public void create(IPlanDetailItem item, Plan plan) {

        create(item, plan, null);
    }

    /**
     * A null item is ignored. Otherwise it is converted to a Location and the given uuid, which
     * may be null, is passed on.
     */
    public void create(IPlanDetailItem item, Plan plan, String uuid) {

        if (item != null) {

            create(LocationUtil.toLocation(item), plan, uuid);
        }
    }

    /**
     * Central insert that every create overload ends in. With a null plan, nothing is written and
     * no ChangeLog is made.
     */
    public void create(Location loc, Plan plan, String uuid) {

        if (plan != null) {

            // A supplied uuid keeps an identity assigned elsewhere. An empty or null one gets a
            // random UUID, which becomes the ChangeLog's uniqueId.
            if (!StrUtils.isEmpty (uuid))
                loc.uuid = uuid;
            else
                loc.uuid = UUID.randomUUID ().toString ();
            // An existing non-zero plan_id is kept even if it differs from the plan passed in. The
            // change log still records plan.uuid.
            if (loc.plan_id == 0)
                loc.plan_id = plan.id;
            loc.revision = BrinenexApplication.getCurrentRevision();
            mDbHelper.create(loc);
            // If the insert did not fill the generated id, it is read back through the row's uuid.
            // This relies on uuid being unique among rows.
            if (loc.id == null || loc.id == 0)
                loc.id = getLocation (loc.uuid).id;
            // change log
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("plan_uuid", plan.uuid);
                jsonObject.put("whichday", loc.whichday);
                jsonObject.put("node_type", loc.node_type);
                jsonObject.put("seqofday", loc.seqofday);
                if (!StrUtils.isEmpty(loc.visit_begin))
                    jsonObject.put("visitBegin", loc.visit_begin);
                if (!StrUtils.isEmpty(loc.alarm_time))
                    jsonObject.put("alarmTime", loc.alarm_time);
                if (!StrUtils.isEmpty(loc.detail))
                    jsonObject.put("detail", loc.detail);
                if (!StrUtils.isEmpty(loc.custom_poi_uuid))
                    jsonObject.put("custom_poi_uuid", loc.custom_poi_uuid);
                if (loc.useradd == 0)
                    jsonObject.put("useradd", false);
                else
                    jsonObject.put("useradd", true);
                if (loc.useradd > 0) {
                    if (!StrUtils.isEmpty(loc.name))
                        jsonObject.put("name", loc.name);
                    if (!StrUtils.isEmpty(loc.name_en))
                        jsonObject.put("name_en", loc.name_en);
                    if (!StrUtils.isEmpty(loc.city))
                        jsonObject.put("city", loc.city);
                    if (!StrUtils.isEmpty(loc.province))
                        jsonObject.put("province", loc.province);
                    if (!StrUtils.isEmpty(loc.country))
                        jsonObject.put("country", loc.country);
                    // A coordinate of exactly 0, infinity or NaN is left out, so a real 0.0
                    // latitude is not sent.
                    if (loc.latitude != 0 && !Double.isInfinite(loc.latitude) && !Double.isNaN(loc.latitude))
                        jsonObject.put("latitude", loc.latitude);
                    if (loc.longitude != 0 && !Double.isInfinite(loc.longitude) && !Double.isNaN(loc.longitude))
                        jsonObject.put("longitude", loc.longitude);
                } else if (loc.poi_id != 0) {
                    jsonObject.put ("poi_id", loc.poi_id);
                }
            } catch (JSONException e) {
                // On a JSON error, the keys already put are kept and the ChangeLog below is still
                // written.
                e.printStackTrace();
            }

            ChangeLog cl = new ChangeLog();
            cl.changeType = ChangedType.CREATE.value();
            cl.attributes = jsonObject.toString();
            cl.uniqueId = loc.uuid;
            // The entity kind follows node_type: transport, memo, or LOC for any other value.
            if (loc.node_type == LocationNodeType.TRANSPORT.value())
                cl.entity = ChangedEntity.TRANSPORT.value ();
            else if (loc.node_type == LocationNodeType.MEMO.value())
                cl.entity = ChangedEntity.MEMO.value ();
            else
            cl.entity = ChangedEntity.LOC.value();
            cl.revision = BrinenexApplication.getCurrentRevision();
            mChangeLogService.create(cl);
        }
    }

    public void update(IPlanDetailItem item) {
        if (item != null) {
            update(LocationUtil.toLocation(item));
        }
    }

    /**
     * Diffs the incoming entry against the stored row with the same uuid and logs only the changed
     * fields. If no stored row is found, the row update still runs but no ChangeLog is written.
     */
    public void update(Location loc) {

        if (loc != null) {

            final Location oldLoc = mDbHelper.query(Location.class, "uuid", loc.uuid);
            JSONObject jsonObject = new JSONObject();
            if (oldLoc != null) {
                // Revision never moves backward: the larger of stored and incoming is kept.
                // Example: stored 7, incoming 5 stores and logs 7; stored 3, incoming 5 keeps 5.
                if (oldLoc.revision > loc.revision) {
                    loc.revision = oldLoc.revision;
                }
                try {
                    // The same pattern holds for each optional string. Old set and new empty logs
                    // "" to clear it. Both set but different logs the new value. Old empty and new
                    // set logs the new value. Both empty logs nothing.
                    if (!StrUtils.isEmpty(oldLoc.visit_begin)) {
                        if (StrUtils.isEmpty(loc.visit_begin)) {
                            jsonObject.put("visitBegin", "");
                        } else if (!loc.visit_begin.equals(oldLoc.visit_begin)) {
                            jsonObject.put("visitBegin", loc.visit_begin);
                        }
                    } else if (!StrUtils.isEmpty(loc.visit_begin)) {
                        jsonObject.put("visitBegin", loc.visit_begin);
                    }

                    if (!StrUtils.isEmpty(oldLoc.alarm_time)) {
                        if (StrUtils.isEmpty(loc.alarm_time)) {
                            jsonObject.put("alarmTime", "");
                        } else if (!loc.alarm_time.equals(oldLoc.alarm_time)) {
                            jsonObject.put("alarmTime", loc.alarm_time);
                        }
                    } else if (!StrUtils.isEmpty(loc.alarm_time)) {
                        jsonObject.put("alarmTime", loc.alarm_time);
                    }
                    if (!StrUtils.isEmpty(oldLoc.detail)) {
                        if (StrUtils.isEmpty(loc.detail)) {
                            jsonObject.put("detail", "");
                        } else if (!loc.detail.equals(oldLoc.detail)) {
                            jsonObject.put("detail", loc.detail);
                        }
                    } else if (!StrUtils.isEmpty(loc.detail)) {
                        jsonObject.put("detail", loc.detail);
                    }
                    // 自定义景点主键
                    if (!StrUtils.isEmpty(oldLoc.custom_poi_uuid)) {
                        if (StrUtils.isEmpty(loc.custom_poi_uuid)) {
                            jsonObject.put("custom_poi_uuid", "");
                        } else if (!loc.custom_poi_uuid.equals(oldLoc.custom_poi_uuid)) {
                            jsonObject.put("custom_poi_uuid", loc.custom_poi_uuid);
                        }
                    } else if (!StrUtils.isEmpty(loc.custom_poi_uuid)) {
                        jsonObject.put("custom_poi_uuid", loc.custom_poi_uuid);
                    }
                    // 位置信息
                    if (oldLoc.latitude != loc.latitude) {
                        jsonObject.put("latitude", loc.latitude);
                    }
                    // 位置信息
                    if (oldLoc.longitude != loc.longitude) {
                        jsonObject.put("longitude", loc.longitude);
                    } // 地点位置类型
                    if (oldLoc.node_type != loc.node_type) {
                        jsonObject.put("node_type", loc.node_type);
                    }
                    // A name is logged only for user-added entries, and clearing a name to empty
                    // is never logged.
                    if (loc.useradd > 0 && !StrUtils.isEmpty(loc.name) && !loc.name.equals(oldLoc.name)) {
                        jsonObject.put("name", loc.name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The row is written even when nothing differs. Only the ChangeLog depends on the
            // diff.
            mDbHelper.update(loc);
            // No ChangeLog is written when no compared field changed.
            if (jsonObject.keys().hasNext()) {
                ChangeLog cl = new ChangeLog();
                cl.changeType = ChangedType.UPDATE.value();
                cl.attributes = jsonObject.toString();
                if (loc.node_type == LocationNodeType.TRANSPORT.value())
                    cl.entity = ChangedEntity.TRANSPORT.value ();
                else if (loc.node_type == LocationNodeType.MEMO.value())
                    cl.entity = ChangedEntity.MEMO.value ();
                else
                    cl.entity = ChangedEntity.LOC.value();
                cl.revision = loc.revision;
                cl.uniqueId = loc.uuid;
                mChangeLogService.create(cl);
            }
        }
    }

    /**
     * Cancels the alarm before removing the row, then logs a DELETE whose attributes are an empty
     * JSON object.
     */
    public void delete (Location loc) {

        if (!StrUtils.isEmpty (loc.alarm_time))
            AlarmTimeTask.cancelAlarmOfLocation (loc);

        mDbHelper.remove (loc);
        ChangeLog cl = new ChangeLog ();
        cl.changeType = ChangedType.DELETE.value ();
        cl.attributes = new JSONObject().toString();
        if (loc.node_type == LocationNodeType.TRANSPORT.value())
            cl.entity = ChangedEntity.TRANSPORT.value ();
        else if (loc.node_type == LocationNodeType.MEMO.value())
            cl.entity = ChangedEntity.MEMO.value ();
        else
            cl.entity = ChangedEntity.LOC.value ();
        cl.uniqueId = loc.uuid;
        cl.revision = loc.revision;
        mChangeLogService.create (cl);
    }

    public void delete (LocationTransport transport) {

        if (!StrUtils.isEmpty (transport.alarmTime))
            AlarmTimeTask.cancelAlarmOfLocation (transport);

        // A transport is not a Location instance, so its rows are removed by uuid. The entity is
        // always TRANSPORT, whatever node_type it holds.
        mDbHelper.removeAll(Location.class, "uuid", transport.getUUID());
        ChangeLog cl = new ChangeLog ();
        cl.changeType = ChangedType.DELETE.value ();
        cl.attributes = new JSONObject().toString();
        cl.entity = ChangedEntity.TRANSPORT.value ();
        cl.uniqueId = transport.uuid;
        cl.revision = transport.revision;
        mChangeLogService.create (cl);
    }

    public void delete(LocationMemo memo) {

        if (!StrUtils.isEmpty (memo.alarmTime))
            AlarmTimeTask.cancelAlarmOfLocation (memo);

        // Same as the transport case, with a MEMO entity.
        mDbHelper.removeAll(Location.class, "uuid", memo.getUUID());
        ChangeLog cl = new ChangeLog ();
        cl.changeType = ChangedType.DELETE.value ();
        cl.attributes = new JSONObject().toString();
        cl.entity = ChangedEntity.MEMO.value ();
        cl.uniqueId = memo.uuid;
        cl.revision = memo.revision;
        mChangeLogService.create (cl);
    }

    /**
     * Dispatches on the runtime type. Null items, empty uuids and any other IPlanDetailItem
     * implementation are ignored without error.
     */
    public void delete (IPlanDetailItem item) {

        if (item != null && !StrUtils.isEmpty (item.getUUID ())) {

            if (item instanceof Location) {

                delete((Location) item);
            } else if (item instanceof LocationTransport) {

                delete((LocationTransport) item);
            } else if (item instanceof LocationMemo) {

                delete ((LocationMemo) item);
            }
        }
    }

    // ====================================服务器更改apply方法=========================================
    public void applyChangeLog(JSONObject jsonObject) {
        // change_type defaults to 0 when missing, and only the CREATE, UPDATE and DELETE values
        // below take effect.
        final int changeType = jsonObject.optInt("change_type");
        final String uuid = jsonObject.optString("unique_id");

        JSONObject changeContent = jsonObject.optJSONObject("entity_attributes");
        // The stored row is looked up once, before branching, and shared by all three change
        // types.
        Location oldLoc = mDbHelper.query(Location.class, "uuid", uuid);

        // CREATE is an upsert: an existing row with the same uuid is reused and overwritten.
        // Applying the same change twice therefore leaves one row.
        if (ChangedType.CREATE.value() == changeType) {
            Location loc = oldLoc;
            if (loc == null) {
                loc = new Location();
                loc.uuid = uuid;
            }
            if (changeContent.has("whichday"))
                loc.whichday = changeContent.optInt("whichday");
            if (changeContent.has("node_type"))
                loc.node_type = changeContent.optInt("node_type");
            if (changeContent.has("seqofday"))
                loc.seqofday = changeContent.optInt("seqofday");
            if (changeContent.has("visitBegin"))
                loc.visit_begin = changeContent.optString("visitBegin");
            if (changeContent.has("alarmTime"))
                loc.alarm_time = changeContent.optString("alarmTime");
            if (changeContent.has("detail"))
                loc.detail = changeContent.optString("detail");
            if (changeContent.has("useradd"))
                loc.useradd = changeContent.optBoolean("useradd") ? 1 : 0;
            if (changeContent.has("poi_id"))
                loc.poi_id = changeContent.optInt("poi_id");
            // Revision comes from the top-level change_set, not from the entity attributes.
            if (jsonObject.has("change_set"))
                loc.revision = jsonObject.optInt("change_set");
            // When no plan matches plan_uuid, plan_id keeps its previous value.
            String planUuid = changeContent.optString("plan_uuid");
            Plan plan = mPlanDbHelper.query(Plan.class, "uuid", planUuid);
            if (plan != null)
                loc.plan_id = plan.id;
            // 用户自定义或没有poi_id的地点按自定义字段处理
            boolean hasEsData = changeContent.optBoolean("useradd");
            if (!hasEsData)
                hasEsData = loc.poi_id == 0;
            if (hasEsData) {
                // 自定义景点主键
                if (changeContent.has("custom_poi_uuid"))
                    loc.custom_poi_uuid = changeContent.optString("custom_poi_uuid");
                if (changeContent.has("name"))
                    loc.name = changeContent.optString("name");
                if (changeContent.has("city"))
                    loc.city = changeContent.optString("city");
                if (changeContent.has("province"))
                    loc.province = changeContent.optString("province");
                if (changeContent.has("country"))
                    loc.country = changeContent.optString("country");
                if (changeContent.has("latitude"))
                    loc.latitude = changeContent.optDouble("latitude", 0);
                if (changeContent.has("longitude"))
                    loc.longitude = changeContent.optDouble("longitude", 0);
                if (changeContent.has("category"))
                    loc.category = changeContent.optString("category");
            } else {
                if (changeContent.has("es_source")) {
                    JSONObject esSourceJson = changeContent.optJSONObject("es_source");
                    // Place data is filled from the embedded POI document only when es_source is
                    // present.
                    VoUtils.fillLocationByPoi(loc, JsonUtil.getPoiByJson(esSourceJson));
                }
                // 如果服务器推送的景点是es更新的景点，记录新数据里面的开始游历时间
                if (changeContent.has("visitBegin"))
                    loc.visit_begin = changeContent.optString("visitBegin");
            }

            // Server changes are stored directly: no ChangeLog is written here, unlike create and
            // update.
            mDbHelper.createOrUpdate(loc);

            // A present, non-empty alarmTime sets the alarm by uuid after the row is stored, and
            // an empty one cancels it. A missing key leaves alarms untouched.
            if (changeContent.has("alarmTime")) {
                if (!StrUtils.isEmpty(changeContent.optString("alarmTime")))
                    AlarmTimeTask.setAlarmOfLocation(loc.uuid);
                else
                    AlarmTimeTask.cancelAlarmOfLocation(loc);
            }
        } else if (ChangedType.UPDATE.value() == changeType) {
            // UPDATE for a uuid with no local row is ignored. It does not create one.
            Location loc = oldLoc;
            if (loc != null) {
                if (changeContent.has("whichday"))
                    loc.whichday = changeContent.optInt("whichday");
                if (changeContent.has("seqofday"))
                    loc.seqofday = changeContent.optInt("seqofday");
                if (changeContent.has("node_type"))
                    loc.node_type = changeContent.optInt("node_type");
                if (changeContent.has("visitBegin"))
                    loc.visit_begin = changeContent.optString("visitBegin");
                if (changeContent.has("alarmTime"))
                    loc.alarm_time = changeContent.optString("alarmTime");
                if (changeContent.has("detail"))
                    loc.detail = changeContent.optString("detail");
                if (changeContent.has("useradd"))
                    loc.useradd = changeContent.optBoolean("useradd") ? 1 : 0;
                if (changeContent.has("poi_id"))
                    loc.poi_id = changeContent.optInt("poi_id");
                if (jsonObject.has("change_set"))
                    loc.revision = jsonObject.optInt("change_set");
                String planUuid = changeContent.optString("plan_uuid");
                Plan plan = mPlanDbHelper.query(Plan.class, "uuid", planUuid);
                if (plan != null)
                    loc.plan_id = plan.id;
                // 用户自定义或没有poi_id的地点按自定义字段处理
                boolean hasEsData = changeContent.optBoolean("useradd");
                if (!hasEsData)
                    hasEsData = loc.poi_id == 0;
                if (hasEsData) {
                    // 自定义景点主键
                    if (changeContent.has("custom_poi_uuid"))
                        loc.custom_poi_uuid = changeContent.optString("custom_poi_uuid");
                    if (changeContent.has("name"))
                        loc.name = changeContent.optString("name");
                    if (changeContent.has("city"))
                        loc.city = changeContent.optString("city");
                    if (changeContent.has("province"))
                        loc.province = changeContent.optString("province");
                    if (changeContent.has("country"))
                        loc.country = changeContent.optString("country");
                    if (changeContent.has("latitude"))
                        loc.latitude = changeContent.optDouble("latitude", 0);
                    if (changeContent.has("longitude"))
                        loc.longitude = changeContent.optDouble("longitude", 0);
                    if (changeContent.has("category"))
                        loc.category = changeContent.optString("category");
                } else {
                    if (changeContent.has("es_source")) {
                        JSONObject esSourceJson = changeContent.optJSONObject("es_source");
                        VoUtils.fillLocationByPoi(loc, JsonUtil.getPoiByJson(esSourceJson));
                    }
                    // 如果服务器推送的景点是es更新的景点，记录新数据里面的开始游历时间
                    if (changeContent.has("visitBegin"))
                        loc.visit_begin = changeContent.optString("visitBegin");
                }

                // A plain update, since the row is known to exist. No ChangeLog is written.
                mDbHelper.update(loc);

                // Same alarm rule as CREATE, applied after the row is written.
                if (changeContent.has("alarmTime")) {
                    if (!StrUtils.isEmpty(changeContent.optString("alarmTime")))
                        AlarmTimeTask.setAlarmOfLocation(loc.uuid);
                    else
                        AlarmTimeTask.cancelAlarmOfLocation(loc);
                }
            }
        } else if (ChangedType.DELETE.value() == changeType) {
            // 取消alarm任务并删除
            if (oldLoc != null) {
                // Delete of an unknown uuid does nothing. A known row has its alarm cancelled
                // before it is removed.
                if (!StrUtils.isEmpty(oldLoc.alarm_time))
                    AlarmTimeTask.cancelAlarmOfLocation(oldLoc);
                mDbHelper.remove(oldLoc);
            }
        }
    }

    /**
     * Applies one entry from a full plan payload, keyed by its uuid. A payload without a uuid key
     * is ignored. The plan must be non-null whenever plan.id is read below.
     */
    public void applyCreateLoc(JSONObject jsonObject, Plan plan) {
        if (jsonObject.has("uuid")) {
            String uuid = jsonObject.optString("uuid");
            Location loc = mDbHelper.query(Location.class, "uuid", uuid);
            if (loc == null) {
                loc = new Location();
                loc.uuid = uuid;
            }

            if (jsonObject.has("whichday"))
                loc.whichday = jsonObject.optInt("whichday");
            if (jsonObject.has("node_type"))
                loc.node_type = jsonObject.optInt("node_type");

            // 用户自定义或没有有效poi_id的地点按自定义字段处理
            boolean hasEsData = jsonObject.optBoolean("useradd");
            if (!hasEsData)
                hasEsData = jsonObject.optInt("poi_id") <= 0;

            if (jsonObject.has("seqofday"))
                loc.seqofday = jsonObject.optInt("seqofday");

            if (hasEsData) {
                if (jsonObject.has("poi_id"))
                    loc.poi_id = jsonObject.optInt("poi_id");
                loc.plan_id = plan.id;
                if (jsonObject.has("revision"))
                    loc.revision = jsonObject.optInt("revision");
                if (jsonObject.has("useradd"))
                    loc.useradd = jsonObject.optBoolean("useradd") ? 1 : 0;
                // Strings overwrite only when non-empty, so unlike applyChangeLog this path cannot
                // clear a stored field.
                if (!StrUtils.isEmpty(jsonObject.optString("name")))
                    loc.name = jsonObject.optString("name");
                if (!StrUtils.isEmpty(jsonObject.optString("detail")))
                    loc.detail = jsonObject.optString("detail");
                if (!StrUtils.isEmpty(jsonObject.optString("city")))
                    loc.city = jsonObject.optString("city");
                if (!StrUtils.isEmpty(jsonObject.optString("province")))
                    loc.province = jsonObject.optString("province");
                if (!StrUtils.isEmpty(jsonObject.optString("country")))
                    loc.country = jsonObject.optString("country");
                if (!StrUtils.isEmpty(jsonObject.optString("visitBegin")))
                    loc.visit_begin = jsonObject.optString("visitBegin");
                if (!StrUtils.isEmpty(jsonObject.optString("alarmTime")))
                    loc.alarm_time = jsonObject.optString("alarmTime");
                if (!StrUtils.isEmpty(jsonObject.optString("detail")))
                    loc.detail = jsonObject.optString("detail");
                if (jsonObject.has("latitude"))
                    loc.latitude = jsonObject.optDouble("latitude", 0);
                if (jsonObject.has("longitude"))
                    loc.longitude = jsonObject.optDouble("longitude", 0);
                if (!StrUtils.isEmpty(jsonObject.optString("custom_poi_uuid")))
                    loc.custom_poi_uuid = jsonObject.optString("custom_poi_uuid");
            } else {
                // poi data
                JSONObject poiJsonObject = jsonObject.optJSONObject("es_source");
                // Without es_source, only whichday, node_type and seqofday are applied. plan_id,
                // revision and the other fields keep their previous values.
                if (poiJsonObject != null) {
                    VoUtils.fillLocationByPoi(loc, JsonUtil.getPoiByJson(poiJsonObject));
                    // 景点poi_id
                    if (jsonObject.has("poi_id"))
                        loc.poi_id = jsonObject.optInt("poi_id");
                    loc.plan_id = plan.id;
                    if (jsonObject.has("revision"))
                        loc.revision = jsonObject.optInt("revision");
                    if (jsonObject.has("useradd"))
                        loc.useradd = jsonObject.optInt("useradd");

                    // 用户自定义景点名字, 景点备注
                    if (!StrUtils.isEmpty(jsonObject.optString("name")))
                        loc.name = jsonObject.optString("name");
                    if (!StrUtils.isEmpty(jsonObject.optString("city")))
                        loc.city = jsonObject.optString("city");
                    if (!StrUtils.isEmpty(jsonObject.optString("visitBegin")))
                        loc.visit_begin = jsonObject.optString("visitBegin");
                    if (!StrUtils.isEmpty(jsonObject.optString("alarmTime")))
                        loc.alarm_time = jsonObject.optString("alarmTime");
                    if (!StrUtils.isEmpty(jsonObject.optString("detail")))
                        loc.detail = jsonObject.optString("detail");
                }
            }

            // Upsert, so a new or existing uuid both end with one row, and no ChangeLog is
            // written.
            mDbHelper.createOrUpdate(loc);

            // The alarm is only ever set here, never cancelled, even when the stored entry had
            // one.
            if (!StrUtils.isEmpty(jsonObject.optString("alarmTime")))
                AlarmTimeTask.setAlarmOfLocation(loc.uuid);

        }
    }

    /**
     * Builds the outgoing form of one entry: the same keys as create's ChangeLog attributes, with
     * uuid in place of plan_uuid. A null location gives null. On a JSON error, the keys built so
     * far are returned.
     */
    public JSONObject encode(Location loc) {
        if (loc == null) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("whichday", loc.whichday);
            jsonObject.put("seqofday", loc.seqofday);
            jsonObject.put("uuid", loc.uuid);
            jsonObject.put("node_type", loc.node_type);
            if (loc.useradd == 0)
                jsonObject.put("useradd", false);
            else
                jsonObject.put("useradd", true);
            if (!StrUtils.isEmpty(loc.visit_begin))
                jsonObject.put("visitBegin", loc.visit_begin);
            if (!StrUtils.isEmpty(loc.alarm_time))
                jsonObject.put("alarmTime", loc.alarm_time);
            if (!StrUtils.isEmpty(loc.detail))
                jsonObject.put("detail", loc.detail);
            if (loc.useradd != 0) {
                if (!StrUtils.isEmpty (loc.name))
                    jsonObject.put ("name", loc.name);
                if (!StrUtils.isEmpty(loc.city))
                    jsonObject.put("city", loc.city);
                if (!StrUtils.isEmpty(loc.province))
                    jsonObject.put("province", loc.province);
                if (!StrUtils.isEmpty(loc.country))
                    jsonObject.put("country", loc.country);
                // Coordinates that are exactly 0, infinite or NaN are left out, matching create.
                if (loc.latitude != 0 && !Double.isInfinite(loc.latitude) && !Double.isNaN(loc.latitude))
                    jsonObject.put("latitude", loc.latitude);
                if (loc.longitude != 0 && !Double.isInfinite(loc.longitude) && !Double.isNaN(loc.longitude))
                    jsonObject.put("longitude", loc.longitude);
                // custom_poi_uuid is sent only for user-added entries, while create logs it for
                // any entry.
                if (!StrUtils.isEmpty(loc.custom_poi_uuid))
                    jsonObject.put("custom_poi_uuid", loc.custom_poi_uuid);
            } else {
                if (loc.poi_id != 0)
                    jsonObject.put ("poi_id", loc.poi_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Gives every Location row a new random uuid through a plain update, with no ChangeLog.
     * Records keyed by a row's previous uuid no longer match that row.
     */
    public void generateUUID() {
        List<Location> locs = mDbHelper.queryForAll(Location.class);
        for (Location loc : locs) {
            loc.uuid = UUID.randomUUID().toString();
            mDbHelper.update(loc);
        }
    }

}
