/*
 * Keeps the local plan tables in step with the server and with edits on the device. Plans are
 * built from routes, journals or other plans, their destination rows are kept, and their locations
 * are laid out day by day. Each local create, update, delete or reorder is written as a ChangeLog
 * whose attributes JSON carries only what changed. The apply* methods take server payloads keyed
 * by uuid or server id and write them back without logging, and the encode* methods build the
 * upload JSON. Writes to the plan table go through PlanDbHelperProxy, which broadcasts a
 * plan-changed event after each successful write. addRouteToDay and addJournalToDay also change
 * BrinenexApplication.mPlanCache, so the cache and the database must be updated together.
 */
package com.jalrarex.brinenex.model.service;

import android.util.Log;

import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.db.DBHelper;
import com.jalrarex.brinenex.model.ChangeLog;
import com.jalrarex.brinenex.model.Daily;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.model.base.impl.BaseDayItem;
import com.jalrarex.brinenex.model.enumType.LocationNodeType;
import com.jalrarex.brinenex.moudles.sync.ChangedEntity;
import com.jalrarex.brinenex.moudles.sync.ChangedType;
import com.jalrarex.brinenex.task.AlarmTimeTask;
import com.jalrarex.brinenex.task.ImageUploader;
import com.jalrarex.brinenex.util.Contants;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.Utils;
import com.jalrarex.brinenex.util.VoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanService {

	/**
	 * Used only to look up a user's name by uid when server data sets the plan owner.
	 */
	private UserService mUserService = new UserService();
	/**
	 * Created lazily by getLocationService; several methods build their own LocationService
	 * instead of using this one.
	 */
	private LocationService mLocationService = null;

	private ChangeLogService mChangeLogService = new ChangeLogService();
	private DailyService mDailyService = new DailyService();

	/**
	 * Every create, createOrUpdate, update and remove on plans through this helper also broadcasts
	 * a plan-changed event when it succeeds.
	 */
	private PlanDbHelperProxy mPlanDbHelper = new PlanDbHelperProxy();

	/**
	 * Destination rows are linked to a plan only by their plan_id column, so they must be removed
	 * or rewritten by hand whenever the plan is deleted or replaced.
	 */
	DBHelper<PlanDestination> mPlanDestDbHelper = new DBHelper<PlanDestination>();

	/**
	 * Read only by encodePlan, which finds dailies through the plan's uuid rather than its local
	 * id.
	 */
	DBHelper<Daily> mDailyDbHelper = new DBHelper<Daily>();
	private DBHelper<Location> mLocationDbHelper = new DBHelper<Location>();

	public PlanService() {
	}

	/**
	 * 获得plan
	 *
	 * @param id
	 *            本地数据库id
	 * @return plan对象
	 */
	public Plan getPlan(int id) {
		return mPlanDbHelper.query(Plan.class, id);
	}

	/**
	 * Takes the highest local id as the most recent plan and loads it through getPlan(int).
	 */
	public Plan getLastPlan() {
		int maxId = mPlanDbHelper.queryMaxID(Plan.class);
		Log.i("max(id)", maxId + " ");
		return getPlan(maxId);
	}

	/**
	 * 获得plan
	 *
	 * @param uuid
	 * @return plan对象
	 */
	public Plan getPlan(String uuid) {
		return mPlanDbHelper.query(Plan.class, "uuid", uuid);
	}

	/**
	 * get plan by server id
	 *
	 * @param server_id
	 * @return
	 */
	public Plan getPlanByServerId(int server_id) {
		return mPlanDbHelper.query(Plan.class, "server_id", server_id);
	}

	public Plan getPlanByGroupId(String hxGroupId) {
		return mPlanDbHelper.query(Plan.class, "hx_group_id", hxGroupId);
	}

	/**
	 * 获取plan 列表
	 *
	 * @param uid
	 * @return
	 */
	public List<Plan> getPlans(int uid) {
		// Returns every plan owned by uid, sorted on the local id column.
		return mPlanDbHelper.queryForAllOrderby(Plan.class, "uid", uid, "id", false);
	}

	/**
	 * 获取未同步到服务器的plan
	 *
	 * @param userId
	 * @return
	 */
	public List<Plan> getCreatedPlans(int userId) {
		// A server_id of 0 marks a plan the server has not yet given an id; encodeCreated turns
		// these into upload JSON.
		return mPlanDbHelper.queryForAll(Plan.class, "uid", userId, "server_id", 0);
	}

	/**
	 * 获取更新的plan信息
	 *
	 * @param userId
	 * @return
	 */
	public List<Plan> getUpdatedPlans(int userId) {
		// Selects plans by the helper's greater-than comparison of server_id with 1; encodeUpdated
		// turns these into upload JSON.
		return mPlanDbHelper.queryForAllBigThan(Plan.class, "uid", userId, "server_id", 1);
	}

	public int countOfPlan(int serverId) {
		return mPlanDbHelper.countOfField(Plan.class, "server_id", serverId);
	}

	/**
	 * 更新user下面plan的所有者
	 *
	 * @param user
	 */
	public void updatePlanOwner(User user) {
		// Plans are matched by the user's main_account, not by a per-plan user id.
		if (user == null) {
			return;
		}
		List<Plan> plans = mPlanDbHelper.queryForAll(Plan.class, "uid", user.main_account);
		for (Plan plan : plans) {
			if (plan == null || user.name == null) {
				continue;
			}
			// Only rows whose owner differs are written, so unchanged plans cause no update and no
			// broadcast.
			if (!user.name.equals(plan.owner)) {
				plan.owner = user.name;
				mPlanDbHelper.update(plan);
			}
		}
	}


	/**
	 * 添加新的地点到某个计划后面
	 * @param plan_id 计划id
	 * @param location 地点对象
	 * @param user 当前用户
	 * @return 更新后的plan
	 */
	public Plan addLocationToLastDay(int plan_id,
									 Location location, User user) {
		Plan plan = getPlan(plan_id);

		if (plan != null && location != null) {
			// The largest whichday already stored for this plan is the last day; a negative result
			// (no locations yet) is clamped to day 0 on the next line.
			int lastDay = mLocationDbHelper.queryMaxID(Location.class, "whichday", "plan_id", plan_id);
			location.whichday = lastDay < 0 ? 0 : lastDay;
			// The new location goes after the highest seqofday on that day; for example, if day 2
			// holds seqofday 0 to 4, it gets whichday 2 and seqofday 5.
			location.seqofday = mLocationDbHelper.queryMaxID(Location.class, "seqofday", "plan_id", plan_id, "whichday", lastDay) + 1;
			if (location != null) {
				// A poi_id of 0 means the place is not from the POI catalogue, so a custom POI is
				// created or reused and linked through its uuid, and useradd marks it as
				// user-added.
				if (location.poi_id == 0) {
					location.custom_poi_uuid = new CustomPoiService().createOrGet(location, user).uuid;
					location.useradd = 1 ;
				}
				location.detail = null;
				// Clearing the id makes the helper insert a new row instead of overwriting the
				// location the caller passed in.
				location.id = null ;
				location.plan_id = plan_id;
				addLocation(plan, location);
			}
		}
		return plan;
	}

	/**
	 * Saves the location, then, for LOCATION nodes only, makes sure the plan's destination rows
	 * include the location's city.
	 */
	public void addLocation(Plan plan, Location location, String uuid) {
		if (plan == null || location == null)
			return;
		getLocationService().create(location, plan, uuid);

		if (location.node_type != LocationNodeType.LOCATION.value()) {
			return;
		}

		// A stored destination matches when its city equals the location's city and province and
		// country each either match or are empty on one side; for example, a stored
		// {"city":"Paris"} matches any location in Paris.
		List<PlanDestination> list = mPlanDestDbHelper.queryForAll(PlanDestination.class, "plan_id", plan.id);
		boolean isContain = false;
		// When the plan has no destination rows yet, the whole check and append is skipped.
		if (list != null && list.size() > 0) {
			for (PlanDestination des : list) {
				try {
					JSONArray array = new JSONArray(des.destinations);
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.optJSONObject(i);
						if (o == null) {
							continue;
						}
						String city = o.optString("city");
						String province = o.optString("province");
						String country = o.optString("country");
						if (!StrUtils.isEmpty(city) && city.equals(location.city)
								&& (StrUtils.isEmpty(province) || StrUtils.isEmpty(location.province) || province.equals(location.province))
								&& (StrUtils.isEmpty(country) || StrUtils.isEmpty(location.country) || country.equals(location.country))) {
							isContain = true;
							break;
						}
					}
				} catch (JSONException e) {
					Logger.d("plan service add location", e.toString());
				}
				if (isContain) {
					break;
				}
			}
			// The new destination holds a one-object array with only the non-empty province,
			// country and city fields.
			if (!isContain) {
				PlanDestination destination = new PlanDestination();
				destination.name = location.city;
				JSONObject o = new JSONObject();
				try {
					if (!StrUtils.isEmpty(location.province)) {
						o.put("province", location.province);
					}
					if (!StrUtils.isEmpty(location.country)) {
						o.put("country", location.country);
					}
					if (!StrUtils.isEmpty(location.city)) {
						o.put("city", location.city);
					}
				} catch (JSONException e1) {
					Logger.d("plan service add location", e1.toString());
				}
				// Nothing is added when all three fields are empty; otherwise the extended list
				// replaces every destination row (clear=true) and update logs the change.
				if (o.keys().hasNext()) {
					JSONArray array = new JSONArray();
					array.put(o);
					destination.destinations = array.toString();
					list.add(destination);
					update(plan, list, true);
				}
			}
		}
	}

	public void addLocation(Plan plan, Location location) {
		addLocation(plan, location, "");
	}

	/**
	 * 创建新的plan
	 *
	 * @param route
	 * @return
	 */
	public Plan create(RouteVO route) {
		// Builds a new plan from a route: each name in the comma-separated city string becomes its
		// own destination row holding a one-object JSON array, so "Rome,Florence" gives two rows.
		Plan plan = new Plan();
		plan.title = route.title;
		plan.duration = route.days;
		plan.cover_name = route.background_image;

		List<PlanDestination> list = new ArrayList<PlanDestination>();
		String cities[] = route.city.split(",");
		try {
			for (String city : cities) {
				JSONObject o = new JSONObject();
				o.put("city", city);
				JSONArray array = new JSONArray();
				array.put(o);
				PlanDestination des = new PlanDestination();
				des.destinations = array.toString();
				des.name = city;
				list.add(des);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// create assigns the uuid on this same object, so the locations below can refer to
		// plan.uuid even though its return value is not kept.
		create(plan, list);

		LocationService service = new LocationService();

		// route.route is indexed by day and then by order within the day, and these indexes become
		// whichday and seqofday.
		for (int i = 0; i < route.route.size(); i++) {
			for (int j = 0; j < route.route.get(i).size(); j++) {
				Location location = VoUtils.getLocationByPoi(route.route.get(i).get(j));
				location.whichday = i;
				location.seqofday = j;

				service.create(location, plan.uuid);
			}
		}
		return plan;
	}

	/**
	 * 追加route到已存在的plan
	 *
	 * @param planId
	 * @param route
	 * @return
	 */
	public Plan create(RouteVO route, int planId) {
		// Adds the route's days after the last day that already holds locations in an existing
		// plan.
		Plan plan = getPlan(planId);
		if (plan != null && route != null) {
			DBHelper<Location> dbHelper = new DBHelper<Location>();
			int begin_index = dbHelper.queryMaxID(Location.class, "whichday", "plan_id", planId) ;
			// The new days start one after the highest stored whichday, or at 0 when none exist;
			// for example, a max whichday of 3 gives begin_index 4.
			begin_index = begin_index > -1 ? begin_index + 1 : 0;

			int route_duration = route.route.size() + begin_index ;
			// Duration grows only if needed: a 2-day route added at begin_index 4 needs 6 days, so
			// a plan of 5 days becomes 6 and a plan of 8 days stays 8.
			plan.duration = plan.duration > route_duration ? plan.duration : route_duration;

			List<PlanDestination> list = new PlanDestinationService().getPlanDestinationList(planId);
			if (list == null) {
				list = new ArrayList<PlanDestination>();
			}
			String cities[] = route.city.split(",");
			if (cities != null && cities.length > 0) {
				try {
					for (String city : cities) {
						JSONObject o = new JSONObject();
						o.put("city", city);
						JSONArray array = new JSONArray();
						array.put(o);
						PlanDestination des = new PlanDestination();
						des.destinations = array.toString();
						des.name = city;
						list.add(des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// With clear=false, update writes only entries not already contained in the stored
			// destination rows and logs the merged list.
			update(plan, list, false);

			LocationService service = new LocationService();

			for (int i = 0; i < route.route.size(); i++) {
				for (int j = 0; j < route.route.get(i).size(); j++) {
					Location location = VoUtils.getLocationByPoi(route.route.get(i).get(j));
					location.whichday = begin_index + i;
					location.seqofday = j;

					service.create(location, planId);
				}
			}
		}
		return plan;
	}

	/**
	 * 创建新的plan
	 *
	 * @param journal
	 * @param user
	 * @return
	 */
	public Plan create(JournalVO journal, User user) {
		// Copies a journal into a new plan; the title gets the copy marker and the journal's
		// destinations are stored with it.
		Plan plan = new Plan();
		plan.title = journal.title + "(复制)";
		plan.duration = journal.duration;
		plan.cover_name = journal.background_image;
		plan.departure_date = journal.departure_date;

		Plan result = create(plan, journal.destinations);
		List<ListItem> list = journal.listItems;
		if (list != null) {
			// Each IDaily item starts a new day and resets the sequence; [IDaily, A, B, IDaily, C]
			// gives A(0,0), B(0,1), C(1,0), while items before the first IDaily keep day -1.
			int day = -1;
			int seq = 0;
			LocationService service = new LocationService();
			CustomPoiService customPoiService = new CustomPoiService();

			for (ListItem item : list) {
				if (item instanceof IDaily) {
					if (day >= 0) {
						day++;
					} else {
						day = 0;
					}
					seq = 0;
				} else if (item instanceof JournalItemVO){
					JournalItemVO vo = (JournalItemVO) item;
					Location location = null;
					if (vo.poi instanceof PoiVO) {
						location = VoUtils.getLocationByPoi((PoiVO) vo.poi);
					} else if (vo.poi instanceof Location){
						location = (Location) vo.poi;
					}

					if (location != null) {
						if (location.poi_id == 0) {
							location.custom_poi_uuid = customPoiService.createOrGet(location, user).uuid;
							location.useradd = 1 ;
						}
						location.id = null ;
						// Falls back to plan_id 0 when create could not read the new plan back.
						location.plan_id = result != null ? result.id : 0;
						location.whichday = day;
						location.seqofday = seq++;

						service.create(location, result);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Appends a journal's places after the plan's last day that holds locations, using the same
	 * day and sequence counting as create(JournalVO, User).
	 */
	public Plan append(JournalVO journal,User user, int plan_id) {
		Plan plan = getPlan(plan_id);
		if (plan != null && journal != null) {
			DBHelper<Location> dbHelper = new DBHelper<Location>();
			int begin_index = dbHelper.queryMaxID(Location.class, "whichday", "plan_id", plan_id) ;
			begin_index = begin_index > -1 ? begin_index + 1 : 0;

			int journal_duration = journal.duration + begin_index ;
			plan.duration = plan.duration > journal_duration ? plan.duration : journal_duration;

			update(plan, journal.destinations, false);
			List<ListItem> list = journal.listItems;
			if (list != null) {
				// Starting one below begin_index makes the first IDaily land on begin_index; with
				// begin_index 3, [IDaily, A, IDaily, B] puts A on day 3 and B on day 4.
				int day = begin_index - 1;
				int seq = 0;
				LocationService service = new LocationService();
				CustomPoiService customPoiService = new CustomPoiService();

				for (ListItem item : list) {
					if (item instanceof IDaily) {
						if (day >= begin_index) {
							day++;
						} else {
							day = begin_index;
						}
						seq = 0;
					} else if (item instanceof JournalItemVO) {
						JournalItemVO vo = (JournalItemVO) item;
						Location location = null;
						if (vo.poi instanceof PoiVO) {
							location = VoUtils.getLocationByPoi((PoiVO) vo.poi);
						} else if (vo.poi instanceof Location) {
							location = (Location) vo.poi;
						}
						if (location != null) {
							if (location.poi_id == 0) {
								location.custom_poi_uuid = customPoiService.createOrGet(location, user).uuid;
								location.useradd = 1;
							}
							location.id = null;
							location.plan_id = plan_id;
							location.whichday = day;
							location.seqofday = seq++;

							service.create(location, plan);
						}
					}
				}
			}
		}
		return plan;
	}

	/**
	 * Copies another plan's destinations and locations into plan_id, placing them after its
	 * current days.
	 */
	public Plan append(Plan append, User user, int plan_id) {
		Plan plan = getPlan(plan_id);
		if (plan != null && append != null) {
			DBHelper<Location> dbHelper = new DBHelper<Location>();
			int begin_index = dbHelper.queryMaxID(Location.class, "whichday", "plan_id", plan_id) ;
			begin_index = begin_index > -1 ? begin_index + 1 : 0;

			int route_duration = append.duration + begin_index ;
			plan.duration = plan.duration > route_duration ? plan.duration : route_duration;

			// The source plan's destination rows and locations are read by the source's local id
			// before anything is written to the target.
			List<PlanDestination> desList = mPlanDestDbHelper.queryForAll(PlanDestination.class, "plan_id", append.id);
			List<Location> locList = getLocationService().queryAll(append.id);

			update(plan, desList, false);
			if (locList != null) {
				// Each copied location's whichday is shifted by begin_index - 1; with a target max
				// whichday of 2, source day 0 goes to day 2 and source day 1 to day 3.
				int day = begin_index - 1 ;
				// 笔记不公开且不是自己的计划时，需要调整seq
				boolean intercept = false ;
				// The sequence is adjusted when the source plan's notes are private and the
				// current user is not its owner.
				if (user != null && append.is_notes_public == 0 && user.main_account != append.uid) {
					intercept = true ;
				}
				int lastWhichDay = 0;
				int lastNoDayItemCount = 0;

				CustomPoiService customPoiService = new CustomPoiService();

				for (Location location : locList) {
					if (location == null) {
						continue;
					}

					// Custom POIs are created only for LOCATION nodes without a catalogue poi_id;
					// memos and other node types are copied as they are.
					if (location.poi_id == 0
							&& location.node_type == LocationNodeType.LOCATION.value()) {
						location.custom_poi_uuid = customPoiService.createOrGet(location, user).uuid;
						location.useradd = 1;
					}
					location.id = null;
					location.plan_id = plan_id;

					// Within one day, seqofday drops by the number of MEMO nodes seen so far on
					// that day; items LOC 0, MEMO 1, LOC 2 become 0, 0 and 1.
					if (intercept) {
						if (lastWhichDay != location.getWhichDay()) {
							lastWhichDay = location.getWhichDay();
							lastNoDayItemCount = 0;
						}
						if (location.node_type == LocationNodeType.MEMO.value()) {
							lastNoDayItemCount++;
						}
						location.setSeqOfDay(location.getSeqofDay() - lastNoDayItemCount);
					}

					location.setWhichDay(location.getWhichDay() + day);
					getLocationService().create(location, plan);
				}
			}
		}
		return plan;
	}

	/**
	 * 添加poi 到day
	 *
	 * @param plan_id
	 * @param route
	 * @param day
	 * @return
	 */
	public int addRouteToDay(int plan_id, RouteVO route, int day) {
		// Returns 1 when the route was added and 0 on bad arguments, a missing plan or any
		// exception thrown along the way.
		int result = 0 ;
		if (plan_id > 0 && day > -1 && route != null) {
			try {
				// Works on the application's plan cache, loading it for plan_id first if it holds
				// no plan.
				Plan plan = BrinenexApplication.mPlanCache.getPlan();
				if (plan == null) {
					BrinenexApplication.mPlanCache.init(plan_id);
					plan = BrinenexApplication.mPlanCache.getPlan();
				}
				if (plan != null) {
				/* 更新缓存模型 */
					BrinenexApplication.mPlanCache.resetByAddPoiRoute(day, route.route.size());

				/* 更新duration */
					plan.duration = BrinenexApplication.mPlanCache.getLocationMap().size();
					List<PlanDestination> list = new ArrayList<PlanDestination>();
					PlanDestination des;
					String cities[] = route.city.split(",");
					if (cities != null && cities.length > 0) {
						try {
							for (String city : cities) {
								JSONObject o = new JSONObject();
								o.put("city", city);
								JSONArray array = new JSONArray();
								array.put(o);
								des = new PlanDestination();
								des.destinations = array.toString();
								des.name = city;
								list.add(des);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					update(plan, list, false);

				/* 更新locations的day */
					mLocationDbHelper.update(Location.class, "whichday", "+" + (route.route.size() - 1), "plan_id", plan.id, "whichday", day);

					/* 更新locations seq */
					updateLocationSequence(plan.id, BrinenexApplication.mPlanCache.getLocationMap());

					// Route day i is written to day + i, after whatever the cache already holds on
					// that day.
					for (int i = 0; i < route.route.size(); i++) {
						addPoiListToDB(plan_id, route.route.get(i), day + i);
					}

				/* 设置修改标示 */
					BrinenexApplication.mPlanCache.dayChanged = true;

					result = 1 ;
				}
			} catch (Exception e) {
				Log.e("PlanService", "addRouteToDay failed", e);
			}
		}

		return result;
	}

	/**
	 * 添加日记到一天
	 *
	 * @param plan_id
	 * @param journal
	 * @param day
	 * @return
	 */
	public int addJournalToDay(int plan_id, JournalVO journal, int day) {
		int result = 0 ;
		if (plan_id > 0 && day > -1 && journal != null) {
			try {
				Plan plan = BrinenexApplication.mPlanCache.getPlan();
				if (plan == null) {
					BrinenexApplication.mPlanCache.init(plan_id);
					plan = BrinenexApplication.mPlanCache.getPlan();
				}
				if (plan != null) {
					// Groups the journal's items into one POI list per section; only JournalItemVO
					// entries whose poi is a PoiVO are kept, and items before the first section
					// are dropped.
					List<List<PoiVO>> list = new ArrayList<List<PoiVO>>();
					List<PoiVO> dayPlaces = null;
					if (journal.listItems != null){
						for (ListItem item : journal.listItems) {
							if (item.isSection()) {
								dayPlaces = new ArrayList<PoiVO>();
								list.add(dayPlaces);
								continue;
							} else if (item instanceof JournalItemVO
									&& ((JournalItemVO) item).poi instanceof PoiVO){
								JournalItemVO vo = (JournalItemVO) item;
								PoiVO poi = (PoiVO) vo.poi;
								if (dayPlaces != null) {
									dayPlaces.add(poi);
								}
							}
						}
						// A journal without any section returns success without touching the cache
						// or the database.
						if (dayPlaces == null || list.size() <= 0) {
							return 1;
						}
						/* 更新缓存模型 */
						BrinenexApplication.mPlanCache.resetByAddPoiRoute(day, list.size());

						/* 更新duration */
						plan.duration = BrinenexApplication.mPlanCache.getLocationMap().size();

						update(plan, journal.destinations, false);

						/* 更新locations的day */
						mLocationDbHelper.update(
								Location.class,
								"whichday",
								"+" + (list.size() - 1),
								"plan_id", plan.id, "whichday", day);

						/* 更新locations seq */
						updateLocationSequence(plan.id,
								BrinenexApplication.mPlanCache.getLocationMap());

						// Each grouped day is inserted at day + i, the same way addRouteToDay
						// inserts route days.
						for (int i = 0; i < list.size(); i++) {
							addPoiListToDB(plan_id, list.get(i), day + i);
						}
						/* 设置修改标示 */
						BrinenexApplication.mPlanCache.dayChanged = true;
					}
					// Also reached when journal.listItems is null, so such a journal counts as
					// added.
					result = 1 ;
				}
			} catch (Exception e) {
				Log.e("PlanService", "addJournalToDay failed", e);
			}
		}

		return result;
	}

	/**
	 * Inserts one day's POIs at the end of that day and then appends the same Location objects to
	 * the cached day list.
	 */
	private void addPoiListToDB(int plan_id, List<PoiVO> pois, int day) {
		if (BrinenexApplication.mPlanCache.getLocationMap() == null) {
			return;
		}

		List<Location> addedLocations = new ArrayList<Location>() ;
		Location location ;

		// New places continue after the items the cache holds for that day; with 3 cached items
		// and 2 POIs, the new seqofday values are 3 and 4, and a day past the end of the map
		// starts at 0.
		int count = BrinenexApplication.mPlanCache.getLocationMap().size() > day ? BrinenexApplication.mPlanCache.getLocationMap().get(day).size() : 0;
		Plan plan = BrinenexApplication.mPlanCache.getPlan();
		if (pois != null) {
			for (int i = 0; i < pois.size(); i++) {
				location = VoUtils.getLocationByPoi(pois.get(i));
				location.seqofday = count + i;
				location.whichday = day;
				location.plan_id = plan_id;
				location.useradd = 0 ;

				addLocation(plan, location);
				addedLocations.add(location) ;
			}

		}
		// The cache is updated only after each addLocation call has written its row.
		BrinenexApplication.mPlanCache.addLocationList(day, addedLocations);
	}

	public String getPlanName(String planUUID) {
		Plan plan = getPlan(planUUID);
		if (plan != null) {
			return plan.title;
		}

		return null;
	}

	/**
	 * 创建新的计划
	 *
	 * @param plan
	 * @return
	 */
	public Plan createSubscribedPlan(Plan plan, List<PlanDestination> list) {
		if (plan == null) {
			return null;
		}

		// The id is cleared so a new row is inserted; the new row is then found by server_id, and
		// no change log is written.
		plan.id = null ;
		mPlanDbHelper.create(plan);
		Plan newPlan = getPlanByServerId(plan.server_id);
		if (newPlan != null && list != null) {
			for (PlanDestination des : list) {
				des.plan_id = newPlan.id;
				mPlanDestDbHelper.create(des);
			}
		}
		return newPlan;
	}

	/**
	 * create plan
	 *
	 * @param plan
	 */
	public Plan create(Plan plan, List<PlanDestination> list) {
		// Each call gives the plan a fresh random uuid and owns it to the current user, or to uid
		// 0 when no user is signed in.
		plan.id = null;
		plan.uuid = UUID.randomUUID().toString();
		if (BrinenexApplication.getUser_2() != null) {
			plan.uid = BrinenexApplication.getUser_2().main_account;
			plan.owner = BrinenexApplication.getUser_2().name;
		} else {
			plan.uid = 0;
		}
		plan.revision = BrinenexApplication.getCurrentRevision();
		mPlanDbHelper.create(plan);
		// The row is read back by uuid so the destinations below get the generated local id.
		Plan result = mPlanDbHelper.query(Plan.class, "uuid", plan.uuid);
		// create change log
		if (result != null) {
			JSONObject attributes = new JSONObject();
			try {
				attributes.put("title", result.title);
				if (!StrUtils.isEmpty(result.cover_name)) {
					attributes.put("cover", result.cover_name);
				} else {
					attributes.put("cover", "");
				}
				attributes.put("duration", result.duration);
				attributes.put("is_notes_public", result.is_notes_public);

				if (!StrUtils.isEmpty(result.departure_date)) {
					attributes.put("departure_date", result.departure_date);
				}

				// list must not be null; every destination gets its id cleared and is inserted
				// under the new plan before being added to the CREATE log.
				if (list.size() > 0) {
					JSONArray destinations = new JSONArray();
					for (PlanDestination destination : list) {
						destination.id = null;
						destination.plan_id = result.id;
						mPlanDestDbHelper.create(destination);

						destinations.put(destination.encodeJson());
					}
					attributes.put("plan_destinations", destinations);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ChangeLog changeLog = new ChangeLog();
			changeLog.changeType = ChangedType.CREATE.value();
			changeLog.uniqueId = result.uuid;
			changeLog.attributes = attributes.toString();
			changeLog.entity = ChangedEntity.PLAN.value();
			changeLog.revision = BrinenexApplication.getCurrentRevision();
			mChangeLogService.create(changeLog);
		}
		return result;
	}

	/**
	 * update plan
	 *
	 * @param plan
	 */
	public void update(Plan plan, List<PlanDestination> list, boolean clear) {
		if (plan == null) {
			return;
		}

		// The stored row with the same uuid is the baseline for comparing fields; a plan with no
		// stored row is ignored.
		Plan oldPlan = mPlanDbHelper.query(Plan.class, "uuid", plan.uuid);
		if (oldPlan == null) {
			return;
		}

		// The revision never moves backwards, and a server_id the caller left at 0 is taken from
		// the stored row.
		if (oldPlan.revision > plan.revision) {
			plan.revision = oldPlan.revision;
		}

		if (plan.server_id == 0 && oldPlan.server_id > 0) {
			plan.server_id = oldPlan.server_id ;
		}

		JSONObject attributes = new JSONObject();
		try {
			// A title change is logged only when the stored title is non-empty.
			if (!StrUtils.isEmpty(oldPlan.title) && !oldPlan.title.equals(plan.title))
				attributes.put("title", plan.title);
			// Departure date is logged only when both values exist, they differ, and the new one
			// is not the literal "0/00/00".
			if (plan.departure_date != null && oldPlan.departure_date != null && !oldPlan.departure_date.equals(plan.departure_date) && !plan.departure_date.equals("0/00/00"))
				attributes.put("departure_date", plan.departure_date);
			if (oldPlan.duration != plan.duration)
				attributes.put("duration", plan.duration);
			if (oldPlan.is_notes_public != plan.is_notes_public)
				attributes.put("is_notes_public", plan.is_notes_public);
			// These optional text fields are sent whenever they are non-empty, even if they did
			// not change.
			if (plan.departure_time != null && plan.departure_time.length() > 0)
				attributes.put("departure_time", plan.departure_time);
			if (plan.compact_degree != null && plan.compact_degree.length() > 0)
				attributes.put("compact", plan.compact_degree);
			if (plan.capita_spending != null && plan.capita_spending.length() > 0)
				attributes.put("average", plan.capita_spending);
			// The enumeration comma "、" in with_whom is sent as "!".
			if (plan.with_whom != null && plan.with_whom.length() > 0)
				attributes.put("gowith", plan.with_whom.replace("、", "!"));
			if (plan.plan_label != null && plan.plan_label.length() > 0)
				attributes.put("label", plan.plan_label);
			// A cover change is logged when it differs or no cover was stored; an empty cover is
			// normalised to "" both in the log and on the plan.
			if (oldPlan.cover_name == null || !oldPlan.cover_name.equals(plan.cover_name)) {
				if (StrUtils.isEmpty(plan.cover_name)) {
					attributes.put("cover", "");
					plan.cover_name = "";
				} else {
					attributes.put("cover", plan.cover_name);
				}
			}

			// A group id that was cleared is sent as "", a changed or newly set one is sent as its
			// value, and an unchanged one is left out.
			if (!StrUtils.isEmpty(oldPlan.hx_group_id)) {
				if (StrUtils.isEmpty(plan.hx_group_id)) {
					attributes.put("hx_group_id", "");
				} else {
					if (!plan.hx_group_id.equals(oldPlan.hx_group_id)) {
						attributes.put("hx_group_id", plan.hx_group_id);
					}
				}
			} else {
				if(!StrUtils.isEmpty(plan.hx_group_id)){
					attributes.put("hx_group_id", plan.hx_group_id);
				}
			}

			if (list != null && list.size() > 0) {
				JSONArray destinations = new JSONArray();
				// clear=true deletes every destination row and reinserts the list; the logged
				// array then holds exactly the new list.
				if (clear) {
					// 移除全部plan_destination
					mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", plan.id);
					for (PlanDestination destination : list) {
						destination.plan_id = plan.id;
						mPlanDestDbHelper.create(destination);

						destinations.put(destination.encodeJson());
					}
				} else {
					// clear=false logs all stored rows plus any list entries not contained in
					// them, and inserts only those entries.
					List<PlanDestination> oldList = mPlanDestDbHelper.queryForAll(PlanDestination.class, "plan_id", plan.id);
					if (oldList != null) {
						for (PlanDestination destination : oldList) {
							destinations.put(destination.encodeJson());
						}
						for (PlanDestination destination : list) {
							destination.id = null;
							destination.plan_id = plan.id;
							if (!oldList.contains(destination)) {
								mPlanDestDbHelper.create(destination);
								destinations.put(destination.encodeJson());
							}
						}
					} else {
						for (PlanDestination destination : list) {
							destination.plan_id = plan.id;
							mPlanDestDbHelper.create(destination);

							destinations.put(destination.encodeJson());
						}
					}
				}
				attributes.put("plan_destinations", destinations);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The plan row is saved and the change log written only when at least one attribute
		// changed, so a call with no differences writes nothing.
		if (attributes.keys().hasNext()) {
			mPlanDbHelper.update(plan);
			ChangeLog changeLog = new ChangeLog();
			changeLog.changeType = ChangedType.UPDATE.value();
			changeLog.attributes = attributes.toString();
			changeLog.revision = plan.revision;
			changeLog.uniqueId = plan.uuid;
			changeLog.entity = ChangedEntity.PLAN.value();
			mChangeLogService.create(changeLog);
		}
	}

	/**
	 * delete plan
	 *
	 * @param plan
	 */
	public void delete(Plan plan) {
		// Child rows (locations, destinations) are removed before the plan row, then the cover
		// image and unread mark, and finally a DELETE log carrying the uuid and revision.
		if (plan != null) {
			getLocationService().deleteLocations(plan.id);
			mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", plan.id);
			mPlanDbHelper.remove(plan);
			ImageUploader.getInstance().deleteUserImage(plan.cover_name);
			BrinenexApplication.deleteUserUnReadPlan(plan.uuid);
			// create change log
			ChangeLog changeLog = new ChangeLog();
			changeLog.changeType = ChangedType.DELETE.value();
			changeLog.attributes = new JSONObject().toString();
			changeLog.entity = ChangedEntity.PLAN.value();
			changeLog.uniqueId = plan.uuid;
			changeLog.revision = plan.revision;
			mChangeLogService.create(changeLog);
		}
	}

	/**
	 * Same cleanup as delete but with no change log; the subscribed-plan sync uses it when the
	 * last partner leaves a plan.
	 */
	public void deletePlanByServerIdWithoutChangeLog(int serverId) {
		Plan plan = getPlanByServerId(serverId);
		if (plan != null) {
			getLocationService().deleteLocations(plan.id);
			mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", plan.id);
			mPlanDbHelper.remove(plan);
			ImageUploader.getInstance().deleteUserImage(plan.cover_name);
			BrinenexApplication.deleteUserUnReadPlan(plan.uuid);
		}
	}

	public void updateLocationSequence(int planId, LinkedHashMap<Integer, List<IPlanDetailItem>> itemMap) {
		updateLocationSequence(planId, itemMap , false);
	}

	/**
	 * Expects map keys 0 to size-1 and writes each item's list position back as whichday and
	 * seqofday, in memory and in the database; no change log is written.
	 */
	public void persitLocalSequenceData(LinkedHashMap<Integer, List<IPlanDetailItem>> itemMap) {
		for (int i = 0; i < itemMap.size(); i++) {
			List<IPlanDetailItem> daily = itemMap.get(i);

			for (int j = 0; j < daily.size(); j++) {
				IPlanDetailItem item = daily.get(j) ;

				item.setWhichDay(i);
				item.setSeqOfDay(j);
				HashMap<String, Object> updateValues = new HashMap<String, Object>() ;
				updateValues.put("whichday", i);
				updateValues.put("seqofday", j) ;

				getLocationService().updateDB(updateValues, item);
			}
		}
	}

	/**
	 * update location sequence when change plan's locations
	 *
	 * @param planId
	 * @param itemMap
	 */
	public void updateLocationSequence(int planId, LinkedHashMap<Integer, List<IPlanDetailItem>> itemMap, boolean journal) {
		// Builds one array of uuids per day, skipping BaseDayItem entries: {0:[Day, A, B], 1:[Day,
		// C]} becomes [[A, B], [C]]; only the log is written, not the location rows.
		Plan oldPlan = mPlanDbHelper.query(Plan.class, planId);
		if (oldPlan == null || itemMap == null) {
			return;
		}

		JSONArray array = new JSONArray();
		for (int i = 0; i < itemMap.size(); i++) {
			JSONArray dayUuids = new JSONArray();
			List<IPlanDetailItem> daily = itemMap.get(i);

			for (int j = 0; j < daily.size(); j++) {
				if (!(daily.get(j) instanceof BaseDayItem)) {
					dayUuids.put(daily.get(j).getUUID());
				}
			}

			array.put(dayUuids);
		}
		JSONObject attributes = new JSONObject();
		try {
			attributes.put("itinerary", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// create change log
		ChangeLog changeLog = new ChangeLog();
		changeLog.changeType = ChangedType.UPDATE.value();
		changeLog.attributes = attributes.toString();
		// The same itinerary payload is tagged ITINEARY for journal reorders and LOC_SEQ
		// otherwise.
		if (journal) {
			changeLog.entity = ChangedEntity.ITINEARY.value();
		} else {
			changeLog.entity = ChangedEntity.LOC_SEQ.value();
		}

		changeLog.uniqueId = oldPlan.uuid;
		changeLog.revision = oldPlan.revision;
		mChangeLogService.create(changeLog);
	}

	/**
	 * 修改提交revision变化作用到数据上
	 *
	 * @param jsonObject
	 *            改动
	 * @param uid
	 *            userId
	 * @return
	 */
	public boolean applyChangeLog(JSONObject jsonObject, int uid, int max_revision) {
		// Applies one server PLAN change; returns true for CREATE and DELETE change types even
		// when nothing was written.
		int changeType = jsonObject.optInt("change_type");
		String uniqueId = jsonObject.optString("unique_id");
		JSONObject attributes = jsonObject.optJSONObject("entity_attributes");
		Plan plan = mPlanDbHelper.query(Plan.class, "uuid", uniqueId);
		if (ChangedType.CREATE.value() == changeType && jsonObject.keys().hasNext()) {
			// A CREATE for an existing uuid overwrites that plan; uid is set only on a newly made
			// plan.
			if (plan == null) {
				plan = new Plan();
				// 设置plan属性
				plan.uid = uid;
			}
			plan.uuid = uniqueId;
			if (attributes.has("title"))
				plan.title = attributes.optString("title");
			if (attributes.has("server_id"))
				plan.server_id = attributes.optInt("server_id");
			if (attributes.has("is_notes_public")) {
				plan.is_notes_public = attributes.optInt("is_notes_public");
			}
			if (attributes.has("departure_date"))
				plan.departure_date = attributes.optString("departure_date");
			if (attributes.has("duration"))
				plan.duration = attributes.optInt("duration");
			if (attributes.has("cover_name")) {
				plan.cover_name = attributes.optString("cover_name");
			}
			// When both cover keys are present, "cover" wins because it is applied after
			// "cover_name".
			if (attributes.has("cover")) {
				plan.cover_name = attributes.optString("cover");
			}
			if (jsonObject.has("change_set")) {
				plan.revision = jsonObject.optInt("change_set");
			}
			if (attributes.has("partner_count")) {
				plan.partner_count = attributes.optInt("partner_count");
			}
			if (attributes.has("max_revision")) {
				plan.max_revision = attributes.optInt("max_revision");
			}
			if (attributes.has("hx_group_id")) {
				plan.hx_group_id = attributes.optString("hx_group_id");
			}
			if (attributes.has("hx_group_avatar")) {
				plan.group_avatar = attributes.optString("hx_group_avatar");
			}

			// A positive max_revision argument overrides the one in the attributes.
			if (max_revision > 0) {
				plan.max_revision = max_revision;
			}

			if (attributes.has("owner")) {
				plan.owner = attributes.optString("owner");
			}

			// With a positive uid, the local user's name replaces the owner sent by the server.
			if (uid > 0) {
				User user = mUserService.getUser(uid);
				if (user != null) {
					plan.owner = user.name;
				}
			}

			JSONArray destinations = attributes.optJSONArray("plan_destinations");
			// The row is read back by uuid so destinations use its local id; a present
			// plan_destinations array replaces all stored rows.
			mPlanDbHelper.createOrUpdate(plan);
			Plan newPlan = getPlan(plan.uuid);
			if (newPlan != null) {
				int id = newPlan.id;
				if (destinations != null) {
					mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", id);
					for (int i = 0; i < destinations.length(); i++) {
						JSONObject jo = destinations.optJSONObject(i);
						PlanDestination destination = new PlanDestination();
						destination.name = jo.optString("name");
						destination.destinations = jo.optString("destinations");
						destination.plan_id = id;
						mPlanDestDbHelper.create(destination);
					}
				}
				// For a plan applied through a revision with private notes, its alarm is
				// cancelled.
				if (max_revision > 0) {
					if (newPlan.is_notes_public == 0) {
						AlarmTimeTask.cancelAlarmOfPlan(newPlan);
					}
				}
			}
		} else if (ChangedType.UPDATE.value() == changeType && plan != null) {
			if (attributes.has("title"))
				plan.title = attributes.optString("title");
			if (attributes.has("server_id"))
				plan.server_id = attributes.optInt("server_id");
			if (attributes.has("is_notes_public")) {
				plan.is_notes_public = attributes.optInt("is_notes_public");
			}
			if (attributes.has("departure_date"))
				plan.departure_date = attributes.optString("departure_date");
			if (attributes.has("duration"))
				plan.duration = attributes.optInt("duration");
			if (attributes.has("cover_name")) {
				plan.cover_name = attributes.optString("cover_name");
			}
			if (attributes.has("cover")) {
				plan.cover_name = attributes.optString("cover");
			}
			if (jsonObject.has("change_set")) {
				plan.revision = jsonObject.optInt("change_set");
			}
			if (attributes.has("partner_count")) {
				plan.partner_count = attributes.optInt("partner_count");
			}
			// An empty or missing hx_group_id leaves the stored one unchanged.
			String groupId = attributes.optString("hx_group_id");
			if (!StrUtils.isEmpty(groupId)) {
				plan.hx_group_id = groupId;
			}
			if (attributes.has("hx_group_avatar")) {
				plan.group_avatar = attributes.optString("hx_group_avatar");
			}
			if (attributes.has("max_revision")) {
				plan.max_revision = attributes.optInt("max_revision");
			}

			if (max_revision > 0) {
				plan.max_revision = max_revision;
			}

			JSONArray destinations = attributes.optJSONArray("plan_destinations");
			mPlanDbHelper.update(plan);

			// Alarms are set or cancelled only when the change carries is_notes_public and came
			// through a revision.
			if (max_revision > 0 && attributes.has("is_notes_public")) {
				if (plan.is_notes_public == 0) {
					AlarmTimeTask.cancelAlarmOfPlan(plan);
				} else {
					AlarmTimeTask.setAlarmOfPlan(plan);
				}
			}

			int id = getPlan(plan.uuid).id;

			if (destinations != null) {
				mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", id);
				for (int i = 0; i < destinations.length(); i++) {
					JSONObject jo = destinations.optJSONObject(i);
					PlanDestination destination = new PlanDestination();
					destination.name = jo.optString("name");
					destination.destinations = jo.optString("destinations");
					destination.plan_id = id;
					mPlanDestDbHelper.create(destination);
				}
			}
		} else if (ChangedType.DELETE.value() == changeType && plan != null) {
			// A DELETE removes the plan and its children locally without writing a change log of
			// its own.
			getLocationService().deleteLocations(plan.id);
			mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", plan.id);
			mPlanDbHelper.remove(plan);
		}
		/* 创建变化action or 删除变化action */
		return ChangedType.CREATE.value() == changeType || ChangedType.DELETE.value() == changeType;
	}

	public int updateMaxRevision(int uid, int max_revision) {
		// Sets max_revision on every plan of uid and returns the helper's result.
		return mPlanDbHelper.update(Plan.class, "max_revision", max_revision, "uid", uid);
	}

	/**
	 * 修改提交revision变化作用到数据上
	 *
	 * @param jsonObject
	 *            改动
	 */
	public void applyItineraryChangeLog(JSONObject jsonObject) {
		// Applies a server itinerary reorder: days is an array of day arrays of location uuids,
		// and each uuid gets its day index as whichday and its position as seqofday.
		int changeType = jsonObject.optInt("change_type");
		String uniqueId = jsonObject.optString("unique_id");

		DBHelper<Location> dbHelper = new DBHelper<Location>() ;
		if (changeType == ChangedType.UPDATE.value()) {
			Plan plan = mPlanDbHelper.query(Plan.class, "uuid", uniqueId);
			if (plan != null) {
				JSONObject entity_attributes = jsonObject.optJSONObject("entity_attributes");
				JSONArray days = entity_attributes.optJSONArray("itinerary");

				if (days != null) {
					for (int i = 0; i < days.length(); i++) {
						JSONArray locations = days.optJSONArray(i);
						for (int j = 0; j < locations.length(); j++) {
							String location_uuid = locations.optString(j);

							HashMap<String, Object> values = new HashMap<String, Object>() ;
							values.put("whichday", i);
							values.put("seqofday", j) ;

							dbHelper.update(Location.class, values, "uuid", location_uuid);
						}
					}
					// The plan's revision becomes change_set (0 if absent) and is saved through
					// the model's own update method rather than the proxy helper.
					plan.revision = jsonObject.optInt("change_set");
					plan.update() ;
				}
			}
		}
	}

	// 订阅计划数据更新
	public void applyUpdatesForSubscribedPlans(JSONObject plans, int uid) {
		// plans maps each plan's server id, as a string, to its data; keys that are empty,
		// non-numeric or not positive are skipped.
		if (plans == null) {
			return;
		}

		Iterator<String> keys = plans.keys();
		if (keys != null && keys.hasNext()) {
			// plans数据存在
			LocationService locationService = new LocationService();
			PartnerService partnerService = new PartnerService();
			while (keys.hasNext()) {
				String key = keys.next();
				if (StrUtils.isEmpty(key)) {
					continue;
				}
				JSONObject planData = plans.optJSONObject(key);
				if (planData == null) {
					continue;
				}
				int planServerId = 0;
				try {
					planServerId = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					// ignore
				}
				if (planServerId <= 0) {
					continue;
				}

				// An entry with a subscribed key only updates partner state and is never applied
				// as revisions.
				if (planData.has("subscribed")) {
					int subscribed = planData.optInt("subscribed");
					if (subscribed == 5) {
						// 退订
						partnerService.removeByPlanAndUserId(planServerId, uid);
						boolean shouldDelete = partnerService.countOfPlanServerId(planServerId) <= 0;
						// 已无参与者，删除计划
						if (shouldDelete) {
							deletePlanByServerIdWithoutChangeLog(planServerId);
						}
						continue;
					}

					if (subscribed == 4) {
						// 设置为已拒绝
						partnerService.markAsRejected(uid, planServerId);
						continue;
					}

					if (subscribed == 6) {
						// 标记计划已删除
						partnerService.markAsPlanDeleted(uid, planServerId);
						continue;
					}
					continue;
				}

				// Revisions from the stored max_revision + 1 up to the payload's max_revision are
				// read by their numeric key; stored 7 and payload 9 read "8" then "9".
				int max_revision = planData.optInt("max_revision");
				Plan plan = getPlanByServerId(planServerId);

				if (plan == null) {
					continue;
				}

				boolean revisionsApplied = false;
				for (int i = plan.max_revision + 1; i <= max_revision; i++) {
					JSONArray changedata = planData.optJSONArray(String.valueOf(i));
					if (changedata != null) {
						JSONObject jsonObject;
						int type;
						for (int j = 0, size = changedata.length(); j < size; j++) {
							jsonObject = changedata.optJSONObject(j);
							if (jsonObject == null) {
								continue;
							}
							type = jsonObject.optInt("entity");
							// PLAN changes go to applyChangeLog with uid 0 and the revision
							// number; location, transport and memo changes go to the location
							// service.
							if (ChangedEntity.PLAN.value() == type) {
								applyChangeLog(jsonObject, 0, i);
							} else if (ChangedEntity.LOC.value() == type) {
								locationService.applyChangeLog(jsonObject);
							} else if (ChangedEntity.TRANSPORT.value() == type) {
								getLocationService().applyChangeLog(jsonObject);
							} else if (ChangedEntity.MEMO.value() == type) {
								getLocationService().applyChangeLog(jsonObject);
							} else if (ChangedEntity.ITINEARY.value() ==  type) {
								applyItineraryChangeLog(jsonObject);
							}
						}
					}

					// Set for each revision in range, even when its key has no data.
					revisionsApplied = true;
				}

				if (revisionsApplied) {
					// The plan is read again because applyChangeLog may have rewritten it;
					// max_revision is raised only if the stored value is still lower.
					plan = getPlanByServerId(planServerId);
					if (plan != null) {
						Log.w("plan >>>", plan.uuid + "   " + plan.server_id + "  " + plan.id);
						if (max_revision > plan.max_revision) {
							plan.max_revision = max_revision;
							mPlanDbHelper.update(plan);
						}
					}
				}
			}
		}
	}

	/**
	 * 创建新的订阅计划
	 *
	 * @param plans
	 * @param uid
	 */
	public void createNewSubscribedPlans(JSONArray plans, int uid) {
		// Each server plan object is applied with uid 0, so its user_id and owner are kept; a
		// partner row then links the plan's server id with uid.
		if (plans == null || plans.length() <= 0) {
			return;
		}
		int len = plans.length();
		JSONObject jsonObject;
		Plan plan;

		PartnerService partnerService = new PartnerService();

		for (int i = 0; i < len; i++) {
			jsonObject = plans.optJSONObject(i);
			if (jsonObject == null) {
				continue;
			}

			plan = applyCreatedPlan(jsonObject, 0);
			if (plan != null) {
				partnerService.createByNewSubscribedPlan(plan.server_id, uid);

				if (plan.is_notes_public == 0) {
					AlarmTimeTask.cancelAlarmOfPlan(plan);
				}
			}
		}
	}

	/**
	 * 配置行程到响应的数据上
	 *
	 * @param plan
	 * @param uid
	 */
	public Plan applyCreatedPlan(JSONObject plan, int uid) {
		// An unknown uuid creates a plan only when the object has "name"; a known uuid is handed
		// to applyUpdatedPlan; otherwise the result is null.
		String uuid = plan.optString("uuid");
		Plan oldPlan = mPlanDbHelper.query(Plan.class, "uuid", uuid);
		if (oldPlan == null && plan != null && plan.keys().hasNext()) {
			Plan newPlan = new Plan();
			if (plan.has("name")) {
				newPlan.title = plan.optString("name");
				newPlan.version = plan.optString("version");
				newPlan.departure_date = plan.optString("departure");
				if (plan.has("id")) {
					// "server_id" is applied after "id", so it wins when both are present.
					newPlan.server_id = plan.optInt("id");
				}
				if (plan.has("server_id")) {
					newPlan.server_id = plan.optInt("server_id");
				}
				newPlan.revision = plan.optInt("revision");
				// A missing is_notes_public or is_public counts as true.
				newPlan.is_notes_public = plan.optBoolean("is_notes_public", true) ? 1
						: 0;
				newPlan.cover_name = plan.optString("cover");
				newPlan.duration = plan.optInt("duration");
				newPlan.is_public = plan.optBoolean("is_public", true) ? 1 : 0;
				newPlan.uuid = plan.optString("uuid");
				newPlan.max_revision = plan.optInt("max_revision");
				newPlan.partner_count = plan.optInt("partner_count");
				newPlan.hx_group_id = plan.optString("hx_group_id");
				newPlan.group_avatar = plan.optString("hx_group_avatar");
				newPlan.uid = plan.optInt("user_id");
				newPlan.owner = plan.optString("owner");

				// A positive uid replaces the server's user_id and owner with the local user.
				if (uid > 0) {
					newPlan.uid = uid;

					User user = mUserService.getUser(uid);
					if (user != null) {
						newPlan.owner = user.name;
					}
				}

				mPlanDbHelper.create(newPlan);
				Plan storedPlan = mPlanDbHelper.query(Plan.class, "uuid", newPlan.uuid);
				// The id is read back by uuid so destinations and locations can refer to the row;
				// it falls back to 0.
				newPlan.id = storedPlan != null ? storedPlan.id : 0;
				JSONArray jsonDest = plan.optJSONArray("plan_destinations");
				if (jsonDest != null) {
					mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", newPlan.id);
					for (int j = 0; j < jsonDest.length(); j++) {
						JSONObject jo = jsonDest.optJSONObject(j);
						PlanDestination destination = new PlanDestination();
						destination.name = jo.optString("name");
						destination.destinations = jo.optString("destinations");
						destination.plan_id = newPlan.id;
						mPlanDestDbHelper.create(destination);
					}
				}
				JSONArray itinerary = plan.optJSONArray("itinerary");

				JSONArray locList;

				LocationService service = new LocationService();
				// itinerary is an array of day arrays; each location object is passed with the new
				// plan to applyCreateLoc.
				for (int i = 0; itinerary != null && i < itinerary.length(); i++) {
					locList = itinerary.optJSONArray(i);
					if (locList != null) {
						for (int j = 0; j < locList.length(); j++) {
							JSONObject locObj = locList.optJSONObject(j);
							service.applyCreateLoc(locObj, newPlan);
						}
					}
				}

				return newPlan;
			}
		} else if (oldPlan != null && plan != null && plan.keys().hasNext()) {
			return applyUpdatedPlan(plan, uid);
		}

		return null;
	}

	/**
	 * 行程响应的数据上（更新）
	 *
	 * @param plan
	 * @param uid
	 * @return
	 */
	public Plan applyUpdatedPlan(JSONObject plan, int uid) {
		// Overwrites only the fields present in the object; an unknown uuid starts a new Plan with
		// that uuid, and createOrUpdate then stores it.
		String uuid = plan.optString("uuid");

		if (!StrUtils.isEmpty(uuid) && plan.keys().hasNext()) {
			Plan oldPlan = mPlanDbHelper.query(Plan.class, "uuid", uuid);
			if (oldPlan == null) {
				oldPlan = new Plan();
				oldPlan.uuid = uuid;
			}

			if (plan.has("version"))
				oldPlan.version = plan.optString("version");

			if (plan.has("departure")) {
				oldPlan.departure_date = plan.optString("departure");
			}

			if (plan.has("id")) {
				oldPlan.server_id = plan.optInt("id");
			}

			if (plan.has("revision"))
				oldPlan.revision = plan.optInt("revision");

			if (plan.has("is_notes_public")) {
				oldPlan.is_notes_public = plan.optBoolean("is_notes_public", true) ? 1 : 0;
			}

			if (plan.has("cover")) {
				oldPlan.cover_name = plan.optString("cover");
			}

			if (plan.has("duration"))
				oldPlan.duration = plan.optInt("duration");

			if (plan.has("is_public")) {
				oldPlan.is_public = plan.optBoolean("is_public", true) ? 1 : 0;
			}

			if (plan.has("name")) {
				oldPlan.title = plan.optString("name");
			}
			// Applied after "id", so "server_id" wins when both are present.
			if (plan.has("server_id")) {
				oldPlan.server_id = plan.optInt("server_id");
			}
			if (plan.has("max_revision")) {
				oldPlan.max_revision = plan.optInt("max_revision");
			}
			if (plan.has("partner_count")) {
				oldPlan.partner_count = plan.optInt("partner_count");
			}
			if (plan.has("hx_group_id")) {
				oldPlan.hx_group_id = plan.optString("hx_group_id");
			}
			if (plan.has("hx_group_avatar")) {
				oldPlan.group_avatar = plan.optString("hx_group_avatar");
			}
			// A positive uid takes ownership; otherwise the stored uid is kept.
			if (uid > 0) {
				oldPlan.uid = uid;
			}
			mPlanDbHelper.createOrUpdate(oldPlan);

			// 目标城市
			JSONArray jsonDest = plan.optJSONArray("plan_destinations");
			if (jsonDest != null) {
				// The row id is looked up by uuid.
				oldPlan.id = mPlanDbHelper.query(Plan.class, "uuid", oldPlan.uuid).id;
				mPlanDestDbHelper.removeAll(PlanDestination.class, "plan_id", oldPlan.id);
				for (int i = 0; i < jsonDest.length(); i++) {
					JSONObject jo = jsonDest.optJSONObject(i);

					PlanDestination destination = new PlanDestination();
					destination.name = jo.optString("name");
					destination.destinations = jo.optString("destinations");
					destination.plan_id = oldPlan.id;
					mPlanDestDbHelper.create(destination);
				}
			}

			// Each location object in the day arrays goes to applyCreateLoc with this plan.
			JSONArray itinerary = plan.optJSONArray("itinerary");
			JSONArray locList;
			LocationService service;
			if (itinerary != null && itinerary.length() > 0) {
				service = new LocationService();
				for (int i = 0; i < itinerary.length(); i++) {
					locList = itinerary.optJSONArray(i);
					if (locList != null) {
						for (int j = 0; j < locList.length(); j++) {
							JSONObject locObj = locList.optJSONObject(j);
							service.applyCreateLoc(locObj, oldPlan);
						}
					}
				}
			}
			return oldPlan;
		}

		return null;
	}

	/**
	 * 修改行程
	 *
	 * @param plan
	 * @param uid
	 */
	public void applyVersionedPlan(JSONObject plan, int uid) {
		// Updates only version, server id and revision of a known plan; an unknown uuid is
		// ignored.
		String uuid = plan.optString("uuid");
		Plan oldPlan = mPlanDbHelper.query(Plan.class, "uuid", uuid);
		if (oldPlan != null) {
			if (plan.has("version"))
				oldPlan.version = plan.optString("version");
			if (plan.has("id"))
				oldPlan.server_id = plan.optInt("id");
			if (plan.has("revision"))
				oldPlan.revision = plan.optInt("revision");
			mPlanDbHelper.update(oldPlan);
		}
	}

	/**
	 * Gives every stored plan a new random uuid, replacing any existing one, without writing
	 * change logs.
	 */
	public void generateUUID() {
		List<Plan> planList = mPlanDbHelper.queryForAll(Plan.class);
		for (Plan plan : planList) {
			plan.uuid = UUID.randomUUID().toString();
			mPlanDbHelper.update(plan);
		}
	}

	/**
	 * 获取用户的所有plan uuid
	 *
	 * @param user
	 * @return
	 */
	public JSONArray getPlanUUIDsFromUser(User user) {
		JSONArray array = new JSONArray();
		// Plans are matched by the user's main_account.
		List<Plan> planList = mPlanDbHelper.queryForAll(Plan.class, "uid", user.main_account);
		for (Plan plan : planList) {
			array.put(plan.uuid);
		}
		return array;
	}

	/**
	 * 封装plan模型
	 *
	 * @param plan
	 * @param userId
	 * @return 符合接口要求的json
	 */
	public JSONObject encodePlan(Plan plan, int userId) {
		// Builds the upload JSON: flags become booleans (0 is false), destinations, dailies and
		// itinerary are added when present, and "id" is sent only once the plan has a server id.
		if (plan == null) {
			return null;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("uuid", plan.uuid);
			jo.put("user_id", userId);
			jo.put("local_id", plan.id);
			if (!StrUtils.isEmpty(plan.title)) {
				jo.put("name", plan.title);
			}

			jo.put("duration", plan.duration);

			if (!StrUtils.isEmpty(plan.departure_date)) {
				jo.put("departure", plan.departure_date);
			}

			if (plan.is_public == 0) {
				jo.put("is_public", false);
			} else {
				jo.put("is_public", true);
			}
			if (plan.is_notes_public == 0) {
				jo.put("is_notes_public", false);
			} else {
				jo.put("is_notes_public", true);
			}

			List<PlanDestination> destList = mPlanDestDbHelper.queryForAll(PlanDestination.class, "plan_id", plan.id);
			if (destList != null && destList.size() > 0) {
				JSONArray destinations = new JSONArray();
				for (PlanDestination des : destList) {
					destinations.put(encodePlanDestination(des));
				}
				jo.put("plan_destinations", destinations);
			}

			List<Daily> dailyList = mDailyDbHelper.queryForAll(Daily.class, "plan_uuid", plan.uuid);
			if (dailyList != null && dailyList.size() > 0) {
				JSONArray dailies = new JSONArray();
				for (Daily daily : dailyList) {
					dailies.put(mDailyService.encode(daily));
				}
				jo.put("dailies", dailies);
			}

			List<Location> locList = new LocationService().queryAll(plan.id);

			if (locList != null) {
				jo.put("itinerary", encodeLocationList(locList, plan.duration));
			}

			if (plan.server_id != 0) {
				jo.put("id", plan.server_id);
			}

			if (!StrUtils.isEmpty(plan.version)) {
				jo.put("version", plan.version);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * 封装去向city
	 *
	 * @param des
	 * @return
	 */
	public JSONObject encodePlanDestination(PlanDestination des) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", des.name);
			jo.put("destinations", des.destinations);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * 封装locatiion 列表
	 *
	 * @param locList
	 * @param duration
	 * @return
	 */
	public JSONArray encodeLocationList(List<Location> locList, int duration) {
		// Expects locList ordered by whichday and walks it with one index, giving exactly duration
		// day arrays; list [0,0,1] with duration 3 gives [[a,b],[c],[]].
		JSONArray array = new JSONArray();
		JSONArray dayArray;
		int locIndex = 0;
		LocationService service = new LocationService();
		for (int i = 0; i < duration; i++) {
			dayArray = new JSONArray();

			// The scan for a day stops at the first location with another whichday, so locations
			// not reached by the last day are left out.
			while (locIndex < locList.size() && locList.get(locIndex).whichday == i) {
				dayArray.put(service.encode(locList.get(locIndex)));
				locIndex++;
			}
			array.put(dayArray);
		}
		return array;
	}

	/**
	 * 获取用户创建的plan
	 *
	 * @param userId
	 * @return json 模型的list
	 */
	public List<String> encodeCreated(int userId) {
		// Each plan not yet known to the server becomes one JSON string.
		List<Plan> plans = getCreatedPlans(userId);
		List<String> list = new ArrayList<String>();
		if (plans != null) {
			for (Plan plan : plans) {
				list.add(encodePlan(plan, userId).toString());
			}
		}
		return list;
	}

	/**
	 * 获取用户更新的plan
	 *
	 * @param userId
	 * @return json 模型的list
	 */
	public List<String> encodeUpdated(int userId) {
		// Each plan selected by getUpdatedPlans becomes one JSON string.
		List<Plan> plans = getUpdatedPlans(userId);
		List<String> list = new ArrayList<String>();
		if (plans != null) {
			for (Plan plan : plans) {
				list.add(encodePlan(plan, userId).toString());
			}
		}
		return list;
	}

	/**
	 * 获取cover 名字
	 *
	 * @param url
	 * @return
	 */
	private String getCoverName(String url) {
		// For http URLs, keeps the last path segment and cuts a trailing '!' suffix that follows
		// the last '.'; segment b.jpg!thumb gives b.jpg, and other input is returned unchanged.
		if (url != null && url.startsWith("http")) {
			StringTokenizer token = new StringTokenizer(url, "/");
			String fileName = null;
			while (token.hasMoreTokens()) {
				fileName = token.nextToken();
			}
			if (fileName != null) {
				int dotIndex = fileName.lastIndexOf('.');
				int bangIndex = fileName.lastIndexOf('!');
				if (bangIndex > 0 && bangIndex > dotIndex) {
					return fileName.substring(0, bangIndex);
				}
				return fileName;
			}
		}
		return url;
	}

	/**
	 * 获取文件uuid
	 *
	 * @param localPath
	 * @return
	 */
	private String getUUidName(String localPath) {
		// Keeps the text after the last '.', cut at any '!', and puts it after a random uuid;
		// photo.png!s gives usercover_<uuid>.png.
		StringTokenizer token = new StringTokenizer(localPath, ".");
		String extension = null;
		while (token.hasMoreTokens()) {
			extension = token.nextToken();
		}
		if (extension != null) {
			int index = extension.indexOf("!");
			if (index >= 0) {
				extension = extension.substring(0, index);
			}
		}
		return "usercover_" + UUID.randomUUID().toString() + "." + extension;
	}

	public LocationService getLocationService() {
		if (mLocationService == null) {
			mLocationService = new LocationService();
		}
		return mLocationService;
	}

	/**
	 * 复制计划
	 *
	 * @param planId
	 * @return
	 */
	public Plan copyPlan(int planId) {
		// Copies a plan and its destinations and locations into a new plan owned by the current
		// user, with the copy marker in the title and private notes.
		Plan plan = getPlan(planId);
		if (plan == null) {
			return null;
		}

		// 原计划笔记是否公开
		int sourceUid = plan.uid;
		boolean isPublic = false ;
		if (plan.is_notes_public != 0) {
			isPublic = true ;
		}

		plan.id = null;
		plan.uuid = null;
		plan.group_avatar = null;
		plan.hx_group_id = null;
		plan.partner_count = 0;
		plan.title = plan.title + "(复制)"; // 增加复制标识
		plan.is_notes_public = 0;

		// The copy gets a fresh uuid and a CREATE log from create, and copies of the source's
		// destination rows.
		Plan newPlan = create(plan, mPlanDestDbHelper.queryForAll(PlanDestination.class, "plan_id", planId));
		if (newPlan == null) {
			return null;
		}

		// 是否需要过滤备忘点
		boolean shouldRemove = false ;
		// Memos are dropped when a signed-in user copies a plan with private notes that belongs to
		// someone else.
		if (BrinenexApplication.getUser_2() != null && !isPublic && BrinenexApplication.getUser_2().main_account != sourceUid) {
			shouldRemove = true ;
		}

		List<Location> locList = getLocationService().queryAll(planId);

		if (!Utils.emptyCollection(locList)) {
			int lastWhichDay = 0;
			int lastNoDayItemCount = 0;
			CustomPoiService customPoiService = new CustomPoiService();
			for (Location location : locList) {
				if (location == null) {
					continue;
				}
				// Ids, uuid and plan link are cleared so each location is inserted as a new row.
				location.id = null;
				location.uuid = null;
				location.plan_id = 0;

				if (shouldRemove) {
					if (lastWhichDay != location.getWhichDay()) {
						lastWhichDay = location.getWhichDay();
						lastNoDayItemCount = 0;
					}
					if (location.node_type == LocationNodeType.MEMO.value()) {
						lastNoDayItemCount++;
					}
					// Later items on a day move up by the number of memos dropped before them; LOC
					// 0, MEMO 1, LOC 2 give 0 and 1.
					location.setSeqOfDay(location.getSeqofDay() - lastNoDayItemCount);
				}

				if (!shouldRemove || location.node_type != LocationNodeType.MEMO.value()) {
					addLocation(newPlan, location);
				}

				// For nodes with node_type 0 and no catalogue poi_id, createOrGet is called with
				// the current user after the location is added.
				if (location.poi_id == 0 && location.node_type == 0) {
					customPoiService.createOrGet(location, BrinenexApplication.getUser_2());
				}
			}
		}
		return newPlan;
	}

	/**
	 * Broadcasts the plan-changed action, with a delay, after each create, createOrUpdate, update
	 * or remove that affects at least one row.
	 */
	private class PlanDbHelperProxy extends DBHelper<Plan> {
		@Override
		public int create(Plan data) {
			int result = super.create(data);
			if (result > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_PLAN_CHANGED);
			}
			return result;
		}

		@Override
		public int createOrUpdate(Plan data) {
			int result = super.createOrUpdate(data);
			if (result > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_PLAN_CHANGED);
			}
			return result;
		}

		@Override
		public int update(Plan data) {
			int result = super.update(data);
			if (result > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_PLAN_CHANGED);
			}
			return result;
		}

		@Override
		public int remove(Plan data) {
			int result = super.remove(data);
			if (result > 0) {
				BrinenexApplication.sendUpdateViewLocalBroadcastDelayed(Contants.INTENT_ACTION_PLAN_CHANGED);
			}
			return result;
		}
	}
}
