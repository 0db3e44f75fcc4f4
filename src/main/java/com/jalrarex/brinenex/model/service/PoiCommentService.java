/*
 * Keeps point-of-interest comments in the local database and, for each local create, update or
 * delete, writes a matching ChangeLog through ChangeLogService so the change can be synced.
 * Incoming data arrives two ways: applyChangeLog replays one remote change record, and
 * decodeForSync replaces all of a user's rows from a JSON array; encode and encodeForSync go the
 * other way. Every read and write goes through the inner PoiCommentDbHelperProxy, which sends a
 * delayed local broadcast after each successful write except its two "Normal" methods. Local
 * writers touch the database first and log the change second, while the remote-apply paths write
 * no change log at all.
 */
package com.jalrarex.brinenex.model.service;

import android.text.TextUtils;
import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.CustomPoi;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PoiComment;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from its two helpers, so each caller can build its own instance, as this class
 * does with PlanService and SyncTaskService.
 */
public class PoiCommentService {

    /**
     * Shared by every method here; writes through it notify views unless they go through
     * createOrUpdateNormal or updateNormal.
     */
    private PoiCommentDbHelperProxy mDbHelper;
    /**
     * Receives the CREATE, UPDATE and DELETE records and is also read by setPoiCommentVoViewStatus
     * to decide the view status.
     */
    private ChangeLogService mChangeLogService;

    public PoiCommentService() {
        mChangeLogService = new ChangeLogService();
        mDbHelper = new PoiCommentDbHelperProxy();
    }

    /**
     * An empty uuid returns null, not an empty list. This query passes true as the final argument
     * where every other list query below passes false.
     */
    public List<PoiComment> getPoiCommentListByPlanUUID(String planUUID) {
        if (!StrUtils.isEmpty(planUUID)) {
            return mDbHelper.queryForAllOrderby(PoiComment.class, "plan_uuid", planUUID, "created_at", true);
        }
        return null;

    }

    /**
     * Builds view objects for the signed-in user's comments. It returns null when no user is
     * signed in or the user has no comments. Otherwise the result has exactly one entry per stored
     * row, in the order the query returned them.
     */
    public List<PoiCommentVO> getPoiCommentVOListOfCurrentUser() {
        if (BrinenexApplication.getUser_2() == null) {
            return null;
        }
        // The account's main_account value is used as the user_id key for the query.
        List<PoiComment> comments = getPoiCommentList(BrinenexApplication.getUser_2().main_account);
        Log.w("comments.size >", (comments == null ? 0 : comments.size()) + " 条");
        if (Utils.emptyCollection(comments)) {
            return null;
        }
        PlanService planService = new PlanService();
        Map<String, Plan> planMap = new HashMap<>();
        List<PoiCommentVO> vos = new ArrayList<>(comments.size());
        PoiCommentVO vo;
        for (PoiComment comment : comments) {
            // A null row becomes a null entry, so positions in the result still line up with the
            // query result.
            if (comment == null) {
                vos.add(null);
                continue;
            } else {
                vo = comment.toPoiCommentVO(BrinenexApplication.getUser_2());
            }
            setPoiCommentVoViewStatus(vo);
            // The VO's created_at is overwritten with the formatted date string, so the VO always
            // carries the pattern used everywhere in this class.
            vo.created_at = Utils.getDateStr(comment.created_at, "yyyy-MM-dd HH:mm:ss");
            if (comment.plan_uuid != null) {
                // containsKey rather than a null check means a plan that getPlan cannot find is
                // cached as null too. Example: five comments sharing one plan_uuid cause one
                // getPlan call, whether or not the plan exists.
                if (!planMap.containsKey(comment.plan_uuid)) {
                    planMap.put(comment.plan_uuid, planService.getPlan(comment.plan_uuid));
                }
                Plan plan = planMap.get(comment.plan_uuid);
                // When the plan is missing, plan_name and plan_id stay as toPoiCommentVO left
                // them.
                if (plan != null) {
                    vo.plan_name = plan.title;
                    vo.plan_id = plan.id;
                }
            }
            vos.add(vo);
        }
        return vos;

    }

    /**
     * The comment is reloaded by uuid rather than built from the VO. It is saved only when
     * addTopic reports a change, and update() then diffs it against the stored row. Returns false
     * for a null VO, an empty uuid, an unknown uuid, or an addTopic result of false.
     */
    public boolean setTopicName(PoiCommentVO vo, String topicName) {
        if (vo != null && !StrUtils.isEmpty(vo.uuid)) {
            PoiComment comment = getPoiCommentByUuid(vo.uuid);
            if (comment != null) {
                if (comment.addTopic(topicName)) {
                    update(comment);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns false while SyncTaskService counts any task for this uuid. Otherwise it returns true
     * only when ChangeLogService has no log for the uuid.
     */
    public boolean checkPoiCommentPublishStatus(String uuid) {
        SyncTaskService syncTaskService = new SyncTaskService();
        boolean hasRunningSync = syncTaskService.countOfOwnerUuid(uuid) > 0;
        if (hasRunningSync) {
            return false;
        }
        ChangeLogService changeLogService = new ChangeLogService();
        return changeLogService.getLog(uuid) == null;
    }

    /**
     * Returns true whenever a row with this uuid is found, after passing that row unchanged to
     * update(). Since the object matches the stored row, the diff in update() is empty unless the
     * revision check applies.
     */
    public boolean updateStatusPublished(String uuid) {
        PoiComment comment = getPoiCommentByUuid(uuid);
        if (comment != null) {
            update(comment);
            return true;
        }
        return false;
    }

    /**
     * viewStatus becomes 1 when status is 1 or when no change log exists for the uuid; otherwise
     * it becomes 0. Example: status 0 with a logged change gives 0, and status 0 with no log gives
     * 1.
     */
    public void setPoiCommentVoViewStatus(PoiCommentVO vo) {
        if (vo == null) {
            return;
        }
        Log.i("out", "status====" + vo.status + " log===" + mChangeLogService.getLog(vo.uuid));
        if (vo.status == 1 || mChangeLogService.getLog(vo.uuid) == null) {
            vo.viewStatus = 1;
        } else {
            vo.viewStatus = 0;
        }
    }

    /**
     * A userId of 0 is treated as "no user" and returns null. The same zero or empty guard, also
     * returning null, is used by the poi_id, location and custom POI lookups below.
     */
    public List<PoiComment> getPoiCommentList(int userId) {
        if (userId != 0) {
            return mDbHelper.queryForAllOrderby(PoiComment.class, "user_id", userId, "created_at", false);
        }
        return null;
    }

    public List<PoiComment> getPoiCommentListByPoiId(int poiId) {
        if (poiId != 0) {
            return mDbHelper.queryForAllOrderby(PoiComment.class, "poi_id", poiId, "created_at", false);
        }
        return null;
    }


    public List<PoiComment> getPoiCommentListByLocationUUID(String locationUUID) {
        if (!StrUtils.isEmpty(locationUUID)) {
            return mDbHelper.queryForAllOrderby(PoiComment.class, "location_uuid", locationUUID, "created_at", false);
        }
        return null;
    }


    public List<PoiComment> getPoiCommentListByCustomPoiUUID(String customPoiUUID) {
        if (!StrUtils.isEmpty(customPoiUUID)) {
            return mDbHelper.queryForAllOrderby(PoiComment.class, "custom_poi_uuid", customPoiUUID, "created_at", false);
        }
        return null;
    }

    /**
     * Takes the first match if several rows share the uuid. A null or empty result returns null;
     * the uuid itself is not checked for emptiness.
     */
    public PoiComment getPoiCommentByUuid(String uuid) {
        List<PoiComment> comments = mDbHelper.queryForAll(PoiComment.class, "uuid", uuid);
        if (comments == null || comments.size() < 1) {
            return null;
        }
        return comments.get(0);
    }


    /**
     * Single-item counterpart of getPoiCommentVOListOfCurrentUser. Here only plan_name is filled,
     * through getPlanName, and created_at is left as toPoiCommentVO set it.
     */
    public PoiCommentVO getPoiCommentVoByUuid(String uuid) {
        PoiComment comment = getPoiCommentByUuid(uuid);
        if (comment == null) {
            return null;
        }
        PoiCommentVO vo = comment.toPoiCommentVO(BrinenexApplication.getUser_2());
        setPoiCommentVoViewStatus(vo);
        if (comment.plan_uuid != null) {
            PlanService planService = new PlanService();
            vo.plan_name = planService.getPlanName(comment.plan_uuid);
        }
        return vo;
    }

    /**
     * Order matters here: the uuid and revision are fixed first, the row is stored, and only then
     * is the CREATE log written. This way the log's uniqueId and revision match the stored row.
     */
    public void create(PoiComment comment) {
        if (comment == null) {
            return;
        }
        if (StrUtils.isEmpty(comment.uuid)) {
            // A caller-supplied uuid is kept, so callers that already hand out the uuid elsewhere
            // stay consistent.
            comment.uuid = UUID.randomUUID().toString();
        }

        StrUtils.isEmpty(comment.location_uuid);

        // A comment with neither a POI id nor a custom POI uuid borrows its location uuid.
        // Example: poi_id 0, custom_poi_uuid empty, location_uuid "L" gives custom_poi_uuid "L".
        if (StrUtils.isEmpty(comment.custom_poi_uuid) && comment.poi_id == 0) {
            comment.custom_poi_uuid = comment.location_uuid;
        }

        // Every locally created comment takes the application's current revision, and the change
        // log below copies it.
        comment.revision = BrinenexApplication.getCurrentRevision();
        mDbHelper.create(comment);
        // A full snapshot of the comment, so the CREATE record can rebuild the row on its own.
        // With org.json, putting a null value removes the key, so null fields are simply absent.
        JSONObject attributesJson = new JSONObject();
        try {
            attributesJson.put("user_id", comment.user_id);
            attributesJson.put("plan_uuid", comment.plan_uuid);
            attributesJson.put("location_uuid", comment.location_uuid);
            // custom_poi_uuid is sent only when non-empty; every other field is put
            // unconditionally.
            if (!StrUtils.isEmpty(comment.custom_poi_uuid)) {
                attributesJson.put("custom_poi_uuid", comment.custom_poi_uuid);
            }
            attributesJson.put("status", comment.status);
            attributesJson.put("rating", comment.rating);
            attributesJson.put("desc", comment.desc);
            attributesJson.put("topic", comment.topic);
            attributesJson.put("topics", comment.topics);
            attributesJson.put("images", comment.images);
            attributesJson.put("travel_date", comment.travel_date);
            attributesJson.put("pintu", comment.pintu);
            attributesJson.put("extra_info", comment.extra_info);
            attributesJson.put("city", comment.city);
            attributesJson.put("country", comment.country);
            if (comment.created_at != null) {
                attributesJson.put("created_at", Utils.getDateStr(comment.created_at, "yyyy-MM-dd HH:mm:ss"));
            }
            if (comment.updated_at != null) {
                attributesJson.put("updated_at", Utils.getDateStr(comment.updated_at, "yyyy-MM-dd HH:mm:ss"));
            }
            attributesJson.put("poi_id", comment.poi_id);
            attributesJson.put("poi_name", comment.poi_name);
            attributesJson.put("poi_category", comment.poi_category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The log ties the change to the comment's uuid and entity type. applyChangeLog on the
        // receiving side reads the same uuid back as unique_id.
        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.CREATE.value();
        changeLog.attributes = attributesJson.toString();
        changeLog.uniqueId = comment.uuid;
        changeLog.entity = ChangedEntity.POI_COMMENT.value();
        changeLog.revision = comment.revision;
        mChangeLogService.create(changeLog);
    }

    /**
     * Applies only to comments with no positive poi_id and no custom POI uuid. It then looks up a
     * custom POI the user added with the same poi_name and, if one exists, takes its uuid.
     */
    private void setCustomPoiUuidIfNeeded(PoiComment comment) {
        if (comment.poi_id <= 0 && TextUtils.isEmpty(comment.custom_poi_uuid)) {
            CustomPoiService customPoiService = new CustomPoiService();
            CustomPoi customPoi = customPoiService.findUserAddByName(comment.user_id, comment.poi_name);
            if (customPoi != null) {
                comment.custom_poi_uuid = customPoi.uuid;
            }
        }
    }

    /**
     * Returns 0 for a null comment, an empty uuid or an unknown uuid. Otherwise it diffs the
     * incoming object against the stored row, logs an UPDATE only if some field differs, and
     * returns the database update count. The database is written even when nothing differs.
     */
    public int update(PoiComment poiComment) {
        if (poiComment == null || StrUtils.isEmpty(poiComment.uuid)) {
            return 0;
        }

        PoiComment oldPoiComment = mDbHelper.query(PoiComment.class, "uuid", poiComment.uuid);
        if (oldPoiComment != null) {

            // The revision never goes backwards. Example: stored 7 and incoming 5 makes the
            // incoming object 7; incoming 9 stays 9.
            if (oldPoiComment.revision > poiComment.revision) {
                poiComment.revision = oldPoiComment.revision;
            }

            JSONObject attributesJson = new JSONObject();
            try {
                // For the object fields, a null on the incoming side is never logged and counts as
                // unchanged. A non-null value that differs from the stored one, including a stored
                // null, is logged.
                if (poiComment.desc != null && !poiComment.desc.equals(oldPoiComment.desc)) {
                    attributesJson.put("desc", poiComment.desc);
                }
                if (poiComment.topic != null && !poiComment.topic.equals(oldPoiComment.topic)) {
                    attributesJson.put("topic", poiComment.topic);
                }
                if (poiComment.topics != null && !poiComment.topics.equals(oldPoiComment.topics)) {
                    attributesJson.put("topics", poiComment.topics);
                }
                if (poiComment.images != null && !poiComment.images.equals(oldPoiComment.images)) {
                    attributesJson.put("images", poiComment.images);
                }
                if (poiComment.poi_category != null && !poiComment.poi_category.equals(oldPoiComment.poi_category)) {
                    attributesJson.put("poi_category", poiComment.poi_category);
                }
                // The primitive fields rating, poi_id, status and pintu are compared directly, so
                // any difference is logged. poi_name, plan_uuid, location_uuid, custom_poi_uuid
                // and user_id are not compared, so changes to them are stored but never logged.
                if (poiComment.rating != oldPoiComment.rating) {
                    attributesJson.put("rating", poiComment.rating);
                }
                if (poiComment.poi_id != oldPoiComment.poi_id) {
                    attributesJson.put("poi_id", poiComment.poi_id);
                }
                if (poiComment.status != oldPoiComment.status) {
                    attributesJson.put("status", poiComment.status);
                }
                // updated_at is logged only when both dates exist and differ. created_at, by
                // contrast, is also logged when the stored value was null.
                if (poiComment.updated_at != null && oldPoiComment.updated_at != null && poiComment.updated_at.compareTo(oldPoiComment.updated_at) != 0) {
                    attributesJson.put("updated_at", Utils.getDateStr(poiComment.updated_at, "yyyy-MM-dd HH:mm:ss"));
                }
                if (poiComment.created_at != null && (oldPoiComment.created_at == null || poiComment.created_at.compareTo(oldPoiComment.created_at) != 0)) {
                    attributesJson.put("created_at", Utils.getDateStr(poiComment.created_at, "yyyy-MM-dd HH:mm:ss"));
                }

                if (poiComment.travel_date != null && !poiComment.travel_date.equals(oldPoiComment.travel_date)) {
                    attributesJson.put("travel_date", poiComment.travel_date);
                }
                if (poiComment.pintu != oldPoiComment.pintu) {
                    attributesJson.put("pintu", poiComment.pintu);
                }
                if (poiComment.extra_info != null && !poiComment.extra_info.equals(oldPoiComment.extra_info)) {
                    attributesJson.put("extra_info", poiComment.extra_info);
                }
                if (poiComment.city != null && !poiComment.city.equals(oldPoiComment.city)) {
                    attributesJson.put("city", poiComment.city);
                }
                if (poiComment.country != null && !poiComment.country.equals(oldPoiComment.country)) {
                    attributesJson.put("country", poiComment.country);
                }

                // An empty JSONObject has no keys, which is how "nothing changed" is detected. In
                // that case no UPDATE log is written.
                if (attributesJson.keys().hasNext()) {
                    ChangeLog changeLog = new ChangeLog();
                    changeLog.changeType = ChangedType.UPDATE.value();
                    changeLog.attributes = attributesJson.toString();
                    changeLog.uniqueId = poiComment.uuid;
                    changeLog.entity = ChangedEntity.POI_COMMENT.value();
                    changeLog.revision = poiComment.revision;
                    mChangeLogService.create(changeLog);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the logging step, even when the diff was empty or building it threw, so
            // the stored row always ends up equal to the incoming object.
            return mDbHelper.update(poiComment);
        }
        return 0;
    }

    /**
     * Removes the row and its uploaded images first, then records a DELETE with empty attributes.
     * The log reuses the revision the caller's object carries.
     */
    public void delete(PoiComment comment) {
        if (comment == null) {
            return;
        }
        deleteAllAboutPoiComment(comment);
        ChangeLog changeLog = new ChangeLog();
        changeLog.changeType = ChangedType.DELETE.value();
        changeLog.attributes = new JSONObject().toString();
        changeLog.entity = ChangedEntity.POI_COMMENT.value();
        changeLog.uniqueId = comment.uuid;
        changeLog.revision = comment.revision;
        mChangeLogService.create(changeLog);
    }

    /**
     * Shared with the remote DELETE path in applyChangeLog. Because it writes no change log
     * itself, applying a remote delete is not recorded back as a new local change.
     */
    private void deleteAllAboutPoiComment(PoiComment comment) {
        if (comment == null) {
            return;
        }
        mDbHelper.remove(comment);
        ImageUploader.getInstance().deleteUserImage(comment.getImages());
    }

    /**
     * Replays one remote change record. CREATE works as an upsert, while UPDATE and DELETE act
     * only when a row with that uuid already exists locally; any other combination is ignored.
     * Nothing here writes a change log.
     */
    public void applyChangeLog(JSONObject changeLogJsob, int user_id) {
        int changeType = changeLogJsob.optInt("change_type");
        // optString gives "" for a missing unique_id, so the lookup below then searches for an
        // empty uuid.
        String uniqueId = changeLogJsob.optString("unique_id");
        JSONObject entityAttributes = changeLogJsob.optJSONObject("entity_attributes");
        // A missing or non-object entity_attributes is replaced by an empty object, so the has()
        // checks below are safe and the silent write path is chosen.
        if (entityAttributes == null) {
            entityAttributes = new JSONObject();
        }

        PoiComment poiComment = mDbHelper.query(PoiComment.class, "uuid", uniqueId);


        if (ChangedType.CREATE.value() == changeType) {
            if (poiComment == null) {
                poiComment = new PoiComment();
                poiComment.uuid = uniqueId;
            }
            // The caller's user_id is the default, and a user_id attribute in the record overrides
            // it.
            poiComment.user_id = user_id;
            if (entityAttributes.has("status")) {
                poiComment.status = entityAttributes.optInt("status");
            }
            if (entityAttributes.has("user_id")) {
                poiComment.user_id = entityAttributes.optInt("user_id");
            }
            if (entityAttributes.has("poi_id")) {
                poiComment.poi_id = entityAttributes.optInt("poi_id");
            }
            if (entityAttributes.has("rating")) {
                poiComment.rating = entityAttributes.optInt("rating");
            }
            if (entityAttributes.has("desc")) {
                poiComment.desc = entityAttributes.optString("desc");
            }
            if (entityAttributes.has("topic")) {
                poiComment.topic = entityAttributes.optString("topic");
            }
            if (entityAttributes.has("topics")) {
                poiComment.topics = entityAttributes.optString("topics");
            }
            if (entityAttributes.has("images")) {
                poiComment.images = entityAttributes.optString("images");
            }

            if (entityAttributes.has("poi_name")) {
                poiComment.poi_name = entityAttributes.optString("poi_name");
            }
            if (entityAttributes.has("poi_category")) {
                poiComment.poi_category = entityAttributes.optString("poi_category");
            }

            if (entityAttributes.has("plan_uuid")) {
                poiComment.plan_uuid = entityAttributes.optString("plan_uuid");
            }
            if (entityAttributes.has("location_uuid")) {
                poiComment.location_uuid = entityAttributes.optString("location_uuid");
            }
            if (entityAttributes.has("custom_poi_uuid")) {
                poiComment.custom_poi_uuid = entityAttributes.optString("custom_poi_uuid");
            }

            if (entityAttributes.has("pintu")) {
                // optBoolean, like optInt, falls back to false or 0 when the attribute has an
                // unexpected type.
                poiComment.pintu = entityAttributes.optBoolean("pintu");
            }
            if (entityAttributes.has("travel_date")) {
                poiComment.travel_date = entityAttributes.optString("travel_date");
            }
            if (entityAttributes.has("extra_info")) {
                poiComment.extra_info = entityAttributes.optString("extra_info");
            }
            if (entityAttributes.has("city")) {
                poiComment.city = entityAttributes.optString("city");
            }
            if (entityAttributes.has("country")) {
                poiComment.country = entityAttributes.optString("country");
            }
            if (entityAttributes.has("created_at")) {
                // A date string that Utils.getDate turns into null leaves the field as it was
                // instead of clearing it.
                Date date = Utils.getDate(entityAttributes.optString("created_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.created_at = date;
                }
            }
            if (entityAttributes.has("updated_at")) {
                Date date = Utils.getDate(entityAttributes.optString("updated_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.updated_at = date;
                }
            }
            // The revision comes from the record's change_set, not its attributes; a missing
            // change_set gives 0.
            poiComment.revision = changeLogJsob.optInt("change_set");
            // With attributes present, the broadcasting createOrUpdate notifies views. A record
            // with no attributes is stored silently through createOrUpdateNormal.
            if (entityAttributes != null && entityAttributes.keys().hasNext()) {
                mDbHelper.createOrUpdate(poiComment);
            } else {
                mDbHelper.createOrUpdateNormal(poiComment);
            }
        } else if (ChangedType.UPDATE.value() == changeType && poiComment != null) {
            // Same mapping as the CREATE branch: the caller's user_id first, then each attribute
            // only if present, then change_set as the revision.
            poiComment.user_id = user_id;
            if (entityAttributes.has("status")) {
                poiComment.status = entityAttributes.optInt("status");
            }
            if (entityAttributes.has("user_id")) {
                poiComment.user_id = entityAttributes.optInt("user_id");
            }
            if (entityAttributes.has("poi_id")) {
                poiComment.poi_id = entityAttributes.optInt("poi_id");
            }
            if (entityAttributes.has("rating")) {
                poiComment.rating = entityAttributes.optInt("rating");
            }
            if (entityAttributes.has("desc")) {
                poiComment.desc = entityAttributes.optString("desc");
            }
            if (entityAttributes.has("topic")) {
                poiComment.topic = entityAttributes.optString("topic");
            }
            if (entityAttributes.has("topics")) {
                poiComment.topics = entityAttributes.optString("topics");
            }
            if (entityAttributes.has("images")) {
                poiComment.images = entityAttributes.optString("images");
            }

            if (entityAttributes.has("poi_name")) {
                poiComment.poi_name = entityAttributes.optString("poi_name");
            }
            if (entityAttributes.has("poi_category")) {
                poiComment.poi_category = entityAttributes.optString("poi_category");
            }

            if (entityAttributes.has("plan_uuid")) {
                poiComment.plan_uuid = entityAttributes.optString("plan_uuid");
            }
            if (entityAttributes.has("location_uuid")) {
                poiComment.location_uuid = entityAttributes.optString("location_uuid");
            }
            if (entityAttributes.has("custom_poi_uuid")) {
                poiComment.custom_poi_uuid = entityAttributes.optString("custom_poi_uuid");
            }

            if (entityAttributes.has("pintu")) {
                poiComment.pintu = entityAttributes.optBoolean("pintu");
            }
            if (entityAttributes.has("travel_date")) {
                poiComment.travel_date = entityAttributes.optString("travel_date");
            }
            if (entityAttributes.has("extra_info")) {
                poiComment.extra_info = entityAttributes.optString("extra_info");
            }
            if (entityAttributes.has("city")) {
                poiComment.city = entityAttributes.optString("city");
            }
            if (entityAttributes.has("country")) {
                poiComment.country = entityAttributes.optString("country");
            }

            if (entityAttributes.has("created_at")) {
                Date date = Utils.getDate(entityAttributes.optString("created_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.created_at = date;
                }
            }
            if (entityAttributes.has("updated_at")) {
                Date date = Utils.getDate(entityAttributes.optString("updated_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.updated_at = date;
                }
            }
            poiComment.revision = changeLogJsob.optInt("change_set");
            // Same choice as for CREATE: a non-empty attribute set notifies views through update,
            // and an empty one writes silently through updateNormal.
            if (entityAttributes != null && entityAttributes.keys().hasNext()) {
                mDbHelper.update(poiComment);
            } else {
                mDbHelper.updateNormal(poiComment);
            }
        } else if (ChangedType.DELETE.value() == changeType && poiComment != null) {
            deleteAllAboutPoiComment(poiComment);
        }
    }

    /**
     * Replaces the user's whole set of comments with the array contents. All rows for user_id are
     * removed first, then each element is rebuilt by getPoiCommentByJson and stored. Elements
     * without a uuid yield null and are skipped.
     */
    public void decodeForSync(JSONArray array, int user_id) {
        mDbHelper.removeAll(PoiComment.class, "user_id", user_id);
        for (int i = 0; i < array.length(); i++) {
            PoiComment comment = getPoiCommentByJson(user_id, array.optJSONObject(i));
            if (comment != null) {
                // Each stored element goes through the broadcasting createOrUpdate, so views may
                // be notified once per element.
                mDbHelper.createOrUpdate(comment);
            }
        }
    }

    /**
     * One encode() result per stored row for the user, in the order queryForAll returns them.
     */
    public JSONArray encodeForSync(int user_id) {
        JSONArray array = new JSONArray();
        List<PoiComment> comments = mDbHelper.queryForAll(PoiComment.class, "user_id", user_id);
        for (PoiComment comment : comments) {
            array.put(encode(comment));
        }
        return array;
    }

    /**
     * Returns null for a null comment. Empty strings are left out, while status, rating, poi_id
     * and revision are always written. user_id, custom_poi_uuid, pintu, travel_date, extra_info,
     * city and country are not written at all.
     */
    public JSONObject encode(PoiComment comment) {
        if (comment == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            if (!StrUtils.isEmpty(comment.plan_uuid)) {
                object.put("plan_uuid", comment.plan_uuid);
            }
            if (!StrUtils.isEmpty(comment.uuid)) {
                object.put("uuid", comment.uuid);
            }
            if (!StrUtils.isEmpty(comment.location_uuid)) {
                object.put("location_uuid", comment.location_uuid);
            }
            object.put("status", comment.status);
            object.put("rating", comment.rating);
            if (!StrUtils.isEmpty(comment.desc)) {
                object.put("desc", comment.desc);
            }
            if (!StrUtils.isEmpty(comment.topic)) {
                object.put("topic", comment.topic);
            }
            if (!StrUtils.isEmpty(comment.topics)) {
                object.put("topics", comment.topics);
            }
            if (!StrUtils.isEmpty(comment.images)) {
                object.put("images", comment.images);
            }
            if (comment.created_at != null) {
                object.put("created_at", Utils.getDateStr(comment.created_at, "yyyy-MM-dd HH:mm:ss"));
            }
            if (comment.updated_at != null) {
                object.put("updated_at", Utils.getDateStr(comment.updated_at, "yyyy-MM-dd HH:mm:ss"));
            }
            object.put("poi_id", comment.poi_id);
            if (!StrUtils.isEmpty(comment.poi_name)) {
                object.put("poi_name", comment.poi_name);
            }
            if (!StrUtils.isEmpty(comment.poi_category)) {
                object.put("poi_category", comment.poi_category);
            }
            // The revision goes out under "revision", which is the key getPoiCommentByJson reads
            // back.
            object.put("revision", comment.revision);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * 根据JSONObject中的数据初始化
     *
     * @param user_id
     * @param json
     * @return 若uuid为null，则返回null
     * @see PoiComment
     */
    private PoiComment getPoiCommentByJson(int user_id, JSONObject json) {
        // An existing row with the same uuid is updated in place, and only keys present in the
        // JSON overwrite fields. Example: {"uuid":"u","rating":4} on a stored row changes rating
        // to 4 and the revision to 0, and keeps the other stored fields.
        String uuid = json.optString("uuid");
        if (!StrUtils.isEmpty(uuid)) {
            PoiComment poiComment = mDbHelper.query(PoiComment.class, "uuid", uuid);
            if (poiComment == null) {
                poiComment = new PoiComment();
                poiComment.uuid = uuid;
            }
            if (json.has("status")) {
                poiComment.status = json.optInt("status");
            }
            // With no user_id in the JSON, the row is assigned to the user being synced, so the
            // row stays under that user's key.
            if (json.has("user_id")) {
                poiComment.user_id = json.optInt("user_id");
            } else {
                poiComment.user_id = user_id;
            }
            if (json.has("poi_id")) {
                poiComment.poi_id = json.optInt("poi_id");
            }
            if (json.has("rating")) {
                poiComment.rating = json.optInt("rating");
            }
            if (json.has("desc")) {
                poiComment.desc = json.optString("desc");
            }
            if (json.has("topic")) {
                poiComment.topic = json.optString("topic");
            }
            if (json.has("topics")) {
                poiComment.topics = json.optString("topics");
            }
            if (json.has("images")) {
                poiComment.images = json.optString("images");
            }

            if (json.has("poi_name")) {
                poiComment.poi_name = json.optString("poi_name");
            }
            if (json.has("poi_category")) {
                poiComment.poi_category = json.optString("poi_category");
            }

            if (json.has("plan_uuid")) {
                poiComment.plan_uuid = json.optString("plan_uuid");
            }
            if (json.has("location_uuid")) {
                poiComment.location_uuid = json.optString("location_uuid");
            }
            if (json.has("custom_poi_uuid")) {
                poiComment.custom_poi_uuid = json.optString("custom_poi_uuid");
            }
            if (json.has("created_at")) {
                Date date = Utils.getDate(json.optString("created_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.created_at = date;
                }
            }
            if (json.has("pintu")) {
                poiComment.pintu = json.optBoolean("pintu");
            }
            if (json.has("travel_date")) {
                poiComment.travel_date = json.optString("travel_date");
            }
            if (json.has("extra_info")) {
                poiComment.extra_info = json.optString("extra_info");
            }

            if (json.has("city")) {
                poiComment.city = json.optString("city");
            }
            if (json.has("country")) {
                poiComment.country = json.optString("country");
            }

            if (json.has("updated_at")) {
                Date date = Utils.getDate(json.optString("updated_at"), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    poiComment.updated_at = date;
                }
            }
            // Always overwritten; a JSON without "revision" sets 0.
            poiComment.revision = json.optInt("revision");
            return poiComment;
        }
        return null;
    }

    /**
     * Wraps the base helper so that each successful write, counted as a return value above 0,
     * schedules the POI-comment-changed local broadcast. The "Normal" methods skip that broadcast
     * and are used by applyChangeLog when a record carries no attributes.
     */
    private class PoiCommentDbHelperProxy extends DBHelper<PoiComment> {
        @Override
        public int create(PoiComment data) {
            int ret = super.create(data);
            if (ret > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
            }
            return ret;
        }

        /**
         * Same write as createOrUpdate below, but with no broadcast.
         */
        public int createOrUpdateNormal(PoiComment data) {
            return super.createOrUpdate(data);
        }

        @Override
        public int createOrUpdate(PoiComment data) {
            int ret = super.createOrUpdate(data);
            if (ret > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
            }
            return ret;
        }

        @Override
        public int update(PoiComment data) {
            int ret = super.update(data);
            if (ret > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
            }
            return ret;
        }

        /**
         * Same write as update below, but with no broadcast.
         */
        public int updateNormal(PoiComment data) {
            return super.update(data);
        }

        @Override
        public int remove(PoiComment data) {
            int ret = super.remove(data);
            if (ret > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
            }
            return ret;
        }

        /**
         * Sends one broadcast for the whole batch, not one per removed row, and none when nothing
         * matched.
         */
        @Override
        public int removeAll(Class<PoiComment> clazz, String key, Object value) {
            int ret = super.removeAll(clazz, key, value);
            if (ret > 0) {
                BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_POI_COMMENT_CHANGED);
            }
            return ret;
        }
    }

}
