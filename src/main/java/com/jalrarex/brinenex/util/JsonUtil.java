/*
 * Converts server JSON (org.json objects and arrays) into the app's view objects, and builds one
 * search request body as a JSON string. Most methods read keys with the opt* getters, so an absent
 * key yields 0, false, an empty string, or NaN for optDouble without a fallback, instead of an
 * exception. List parsers walk a JSONArray and hand each element to a single-object parser such as
 * getPoiByJson, getDiscoveryByJson or getPoiCommentVOByJson. Composite parsers (home search,
 * discovery index, server plan, journal, event, feed) pick those helpers by section key or by a
 * res_type, type or banner_type code. A few nested payloads are bound with Jackson's ObjectMapper.
 * There are no fields, so calls share no state and each one returns newly built objects.
 */
package com.jalrarex.brinenex.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrarex.brinenex.common.logic.ListItem;
import com.jalrarex.brinenex.model.Destination.Guide;
import com.jalrarex.brinenex.model.Favourite;
import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.NormalProductV0;
import com.jalrarex.brinenex.model.Plan;
import com.jalrarex.brinenex.model.PlanDestination;
import com.jalrarex.brinenex.model.PoiEvent.PoiEvent;
import com.jalrarex.brinenex.model.PoiJournal.PoiJournal;
import com.jalrarex.brinenex.model.PoiTopic.PoiTopic;
import com.jalrarex.brinenex.model.SearchDestination.SerchProduct;
import com.jalrarex.brinenex.model.VO.AlbumVO;
import com.jalrarex.brinenex.model.VO.CommentVO;
import com.jalrarex.brinenex.model.VO.DailyPoiCommentsListItemVO;
import com.jalrarex.brinenex.model.VO.DestinationVO;
import com.jalrarex.brinenex.model.VO.EventVO;
import com.jalrarex.brinenex.model.VO.FindLikeAndCommentVO;
import com.jalrarex.brinenex.model.VO.HomeSearchResultVO;
import com.jalrarex.brinenex.model.VO.IFavouriteVO;
import com.jalrarex.brinenex.model.VO.JournalItemHeaderVO;
import com.jalrarex.brinenex.model.VO.JournalItemVO;
import com.jalrarex.brinenex.model.VO.JournalRecommendVO;
import com.jalrarex.brinenex.model.VO.JournalVO;
import com.jalrarex.brinenex.model.VO.PoiCommentVO;
import com.jalrarex.brinenex.model.VO.PoiVO;
import com.jalrarex.brinenex.model.VO.PositionVO;
import com.jalrarex.brinenex.model.VO.RouteVO;
import com.jalrarex.brinenex.model.VO.ServerPlanVO;
import com.jalrarex.brinenex.model.VO.SimpleAvatarVO;
import com.jalrarex.brinenex.model.VO.TagCategoryVO;
import com.jalrarex.brinenex.model.VO.TagTotalVO;
import com.jalrarex.brinenex.model.VO.TagVO;
import com.jalrarex.brinenex.model.VO.ThemeVO;
import com.jalrarex.brinenex.model.VO.UserVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryAlbumVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryCollectionsVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVO;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryIndexVOV2;
import com.jalrarex.brinenex.model.VO.discovery.DiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedDiscoveryItemVO;
import com.jalrarex.brinenex.model.VO.feedFlow.FeedItemVO;
import com.jalrarex.brinenex.model.VO.location.TrainRouteVO;
import com.jalrarex.brinenex.model.VO.location.TrainStationVO;
import com.jalrarex.brinenex.model.VO.plan.PlanCityVO;
import com.jalrarex.brinenex.model.VO.topic.TopicDetailListVO;
import com.jalrarex.brinenex.model.VO.topic.TopicVO;
import com.jalrarex.brinenex.model.allProduct.Product;
import com.jalrarex.brinenex.model.enumType.FeedSubType;
import com.jalrarex.brinenex.model.enumType.ResourceType;
import com.jalrarex.brinenex.model.enumType.TransportType;
import com.jalrarex.brinenex.model.impl.LocationTransport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and has no fields, so callers can use it from any thread without setup
 * or call ordering.
 */
public class JsonUtil {

    /**
     * Returns one JSON object with "sort" and "query" members. The sort array's order depends on
     * withDistance, and a geo-distance clause appears only when vo is non-null. The query requires
     * category == source and city == dest.name. dest must be non-null because dest.name is read
     * unconditionally. Each block catches its own JSONException and only prints it, so a failure
     * in the sort block still lets the query block run, and the string is returned either way.
     */
    public static String getJsonString(String source, PlanDestination dest, PositionVO vo, boolean withDistance) {
        JSONObject sort = new JSONObject();
        try {
            JSONArray arrays = new JSONArray();
            // Without distance, relevance comes first: rank descending, then score, then distance
            // ascending as a tiebreak. For example, withDistance=false and a non-null vo give
            // [{"rank":"desc"},"_score",{"_geo_distance":{...}}].
            if (!withDistance) {
                arrays.put(new JSONObject().put("rank", "desc"));
                arrays.put("_score");
                if (vo != null) {
                    // Distance is measured in metres from the caller's position, nearest first.
                    // lat and lon are copied straight from the PositionVO.
                    JSONObject positionObj = new JSONObject();
                    positionObj.put("order", "asc");
                    positionObj.put("unit", "m");
                    JSONObject location = new JSONObject();
                    location.put("lat", vo.latitude);
                    location.put("lon", vo.longitude);
                    positionObj.put("location", location);
                    arrays.put(new JSONObject().put("_geo_distance", positionObj));
                }
            } else {
                // With distance, nearest-first is the primary key, and rank and score only break
                // ties. If vo is null the array starts directly with rank, so both branches then
                // sort the same way apart from the missing distance clause.
                if (vo != null) {
                    JSONObject positionObj = new JSONObject();
                    positionObj.put("order", "asc");
                    positionObj.put("unit", "m");
                    JSONObject location = new JSONObject();
                    location.put("lat", vo.latitude);
                    location.put("lon", vo.longitude);
                    positionObj.put("location", location);
                    arrays.put(new JSONObject().put("_geo_distance", positionObj));
                }
                arrays.put(new JSONObject().put("rank", "desc"));
                arrays.put("_score");
            }
            sort.put("sort", arrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //build query
        JSONObject query = new JSONObject();
        try {
            // The bool query has one must clause (category term) and one should clause wrapping a
            // nested bool on the city term.
            JSONObject bool = new JSONObject();
            JSONArray mustArrays = new JSONArray();
            mustArrays.put(new JSONObject().put("term", new JSONObject().put("category", source)));
            bool.put("must", mustArrays);
            JSONArray shouldArrays = new JSONArray();
            JSONObject cityBool = new JSONObject();
            JSONArray cityMustArrays = new JSONArray();
            cityMustArrays.put(new JSONObject().put("term", new JSONObject().put("city", dest.name)));
            // result is not used
            StrUtils.isEmpty(dest.destinations);
            cityBool.put("must", cityMustArrays);
            shouldArrays.put(new JSONObject().put("bool", cityBool));
            bool.put("should", shouldArrays);
            // There is only one should clause, so a minimum_should_match of 1 makes the city term
            // required in practice, not just a scoring boost.
            bool.put("minimum_should_match", 1);
            query.put("bool", bool);
            sort.put("query", query);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sort.toString();
    }

    /**
     * Builds an object keyed by destination name. Each value is the destinations string parsed as
     * a JSON array, for example name "A" with destinations "[\"x\",\"y\"]" becomes
     * {"A":["x","y"]}. A repeated name overwrites the earlier entry because JSONObject.put
     * replaces values. A destinations string that does not parse as an array throws JSONException,
     * which is caught, so only that entry is left out.
     */
    public static String getPlanDestJsonString(List<PlanDestination> dests) {
        JSONObject obj = new JSONObject();
        for (PlanDestination dest : dests) {
            try {
                obj.put(dest.name, new JSONArray(dest.destinations));
            } catch (JSONException e) {
                e.printStackTrace();
            }
       }
        return obj.toString();
    }

    /**
     * Returns an empty list, never null, for a null array. Otherwise it produces one RouteVO per
     * element in array order, with each element passed through getRouteByJson.
     */
    public static List<RouteVO> getRoutesByJson(JSONArray jsonArray) {
        List<RouteVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                list.add(getRouteByJson(obj));
            }
        }
        return list;
    }

    /**
     * Same walk as the one-argument overload, but each parsed route is stamped with headerId and
     * headerTitle so a sectioned list can group them under one header.
     */
    public static List<RouteVO> getRoutesByJson(JSONArray jsonArray, int headerId, String headerTitle) {
        List<RouteVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                RouteVO routeVO = getRouteByJson(obj);
                if (routeVO != null) {
                    routeVO.setHeaderId(headerId);
                    routeVO.setHeaderText(headerTitle);
                    list.add(routeVO);
                }
            }
        }
        return list;
    }

    /**
     * Passes 0 as discoverType, which means the type parsed from each element is kept as is.
     */
    public static List<DiscoveryItemVO> getDiscoveryItemByJson(JSONArray jsonArray, int headerId, String headerTitle) {
        return getDiscoveryItemByJson(jsonArray, headerId, headerTitle, 0);
    }

    /**
     * Elements that are not JSON objects make getDiscoveryByJson return null, and that null is
     * still added. The result therefore always has exactly jsonArray.length() entries, and callers
     * must tolerate null items.
     */
    public static List<DiscoveryItemVO> getDiscoveryItemByJson(JSONArray jsonArray, int headerId, String headerTitle, int discoverType) {
        List<DiscoveryItemVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                DiscoveryItemVO discoveryItemVO = getDiscoveryByJson(obj);
                // A positive discoverType forces every item to that type, overriding both "type"
                // and "res_type" from the JSON. For example, discoverType 3 turns a parsed type 1
                // into 3, while 0 leaves the parsed type unchanged.
                if (discoverType > 0 && discoveryItemVO != null) {
                    discoveryItemVO.type = discoverType;
                }
                if (discoveryItemVO != null) {
                    discoveryItemVO.setHeaderId(headerId);
                    discoveryItemVO.setHeaderText(headerTitle);
                }
                list.add(discoveryItemVO);
            }
        }
        return list;
    }

    /**
     * Builds a mixed list of favourites. Each element's "type" decides the parser: POI or USER_POI
     * resource types become full PoiVO objects, and every other type becomes a lighter Favourite.
     * Both kinds get the same header id and text, and null results are skipped.
     */
    public static List<IFavouriteVO> getFavoriteItemByJson(JSONArray jsonArray, int headerId, String headerTitle) {
        List<IFavouriteVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // optInt("type") returns 0 when the key is absent, so an untyped element falls
                // into the Favourite branch unless POI or USER_POI happens to equal 0.
                if (obj.optInt("type") == ResourceType.POI.value() || obj.optInt("type") == ResourceType.USER_POI.value()) {
                    PoiVO poiVO = getPoiByJson(obj);
                    if (poiVO != null) {
                        poiVO.setHeaderId(headerId);
                        poiVO.setHeaderText(headerTitle);
                        list.add(poiVO);
                    }
                } else {
                    Favourite favouriteVO = getFavourite(obj);
                    if (favouriteVO != null) {
                        favouriteVO.setHeaderId(headerId);
                        favouriteVO.setHeaderText(headerTitle);
                        list.add(favouriteVO);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null only for null input. Otherwise it returns a result whose sections stay at their
     * defaults when the matching key is missing. Sections are keyed by the strings "1" to "6", and
     * each carries a "total" count and an "items" array. The count is stored even when items is
     * absent, so a count can be non-zero while its list stays empty.
     */
    public static HomeSearchResultVO parseHomeSearchResult(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        HomeSearchResultVO homeSearchResultVO = new HomeSearchResultVO();
        // Section "1" items are copied field by field into DiscoveryItemVO, reading the image from
        // "background_image". Items that are not objects are skipped.
        JSONObject discover = jsonObject.optJSONObject("1");
        if (discover != null) {
            homeSearchResultVO.journalCount = discover.optInt("total");
            JSONArray journals = discover.optJSONArray("items");
            if (journals != null) {
                int length = journals.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = journals.optJSONObject(i);
                    if (obj != null) {
                        DiscoveryItemVO discoveryItemVO = new DiscoveryItemVO();
                        discoveryItemVO.id = obj.optInt("id");
                        discoveryItemVO.background_image = obj.optString("background_image");
                        discoveryItemVO.title = obj.optString("title");
                        discoveryItemVO.type = obj.optInt("type");
                        discoveryItemVO.url = obj.optString("url");
                        discoveryItemVO.highlights = obj.optString("highlights");
                        homeSearchResultVO.journalList.add(discoveryItemVO);
                    }
                }
            }
        }
        // Section "2" uses the same DiscoveryItemVO shape, but reads the image from "image" and
        // never sets type, so theme items keep the DiscoveryItemVO default type.
        JSONObject theme = jsonObject.optJSONObject("2");
        if (theme != null) {
            homeSearchResultVO.themeCount = theme.optInt("total");
            JSONArray themes = theme.optJSONArray("items");
            if (themes != null) {
                int length = themes.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = themes.optJSONObject(i);
                    if (obj != null) {
                        DiscoveryItemVO discoveryItemVO = new DiscoveryItemVO();
                        discoveryItemVO.id = obj.optInt("id");
                        discoveryItemVO.background_image = obj.optString("image");
                        discoveryItemVO.title = obj.optString("title");
                        discoveryItemVO.url = obj.optString("url");
                        discoveryItemVO.highlights = obj.optString("highlights");
                        homeSearchResultVO.themeList.add(discoveryItemVO);
                    }
                }
            }
        }
        // Section "3" users go through getUserVOByJson. An empty object there yields null, and
        // that null is still appended to userList.
        JSONObject user = jsonObject.optJSONObject("3");
        if (user != null) {
            homeSearchResultVO.userCount = user.optInt("total");
            JSONArray users = user.optJSONArray("items");
            if (users != null) {
                int length = users.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = users.optJSONObject(i);
                    if (obj != null) {
                        homeSearchResultVO.userList.add(getUserVOByJson(obj));
                    }
                }
            }
        }
        // Section "4" items are parsed as Location. poiImage and poiList are appended together, so
        // index i of poiImage always belongs to index i of poiList.
        JSONObject poi = jsonObject.optJSONObject("4");
        if (poi != null) {
            homeSearchResultVO.poiCount = poi.optInt("total");
            JSONArray pois = poi.optJSONArray("items");
            if (pois != null) {
                int length = pois.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = pois.optJSONObject(i);
                    Location location = parseToLocation(obj);
                    String path = null;
                    if (location != null) {
                        try {
                            // images is stored on Location as a JSON array string. Its first
                            // element becomes the thumbnail path: "[\"a.jpg\",\"b.jpg\"]" gives
                            // "a.jpg". An empty array, or text that fails to parse, leaves path
                            // null, and null is still added to keep the two lists aligned.
                            JSONArray images = new JSONArray(location.images);
                            if (images.length() > 0) {
                                path = images.optString(0);
                            }
                        } catch (JSONException e) {
                        }
                        homeSearchResultVO.poiImage.add(path);
                        homeSearchResultVO.poiList.add(location);
                    }
                }
            }
        }
        JSONObject article = jsonObject.optJSONObject("5");
        if (article != null) {
            // Section "5" builds Guide objects. name_en, theme_count and route_count map to the
            // camelCase setters.
            homeSearchResultVO.strategyCount = article.optInt("total");
            JSONArray articles = article.optJSONArray("items");
            if (articles != null) {
                int length = articles.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = articles.optJSONObject(i);
                    if (obj != null) {
                        Guide guide = new Guide();
                        guide.setId(obj.optInt("id"));
                        guide.setCountry(obj.optString("country"));
                        guide.setImg(obj.optString("img"));
                        guide.setName(obj.optString("name"));
                        guide.setNameEn(obj.optString("name_en"));
                        guide.setThemeCount(obj.optInt("theme_count"));
                        guide.setRouteCount(obj.optInt("route_count"));
                        homeSearchResultVO.guideList.add(guide);
                    }
                }
            }
        }
        JSONObject order = jsonObject.optJSONObject("6");
        if (order != null) {
            // Section "6" is bound as a whole by Jackson rather than by hand. A mapping
            // IOException is printed and leaves serchProducts at its default, while the rest of
            // the result is still returned.
            ObjectMapper mapper = new ObjectMapper();
            try {
                homeSearchResultVO.serchProducts = mapper.readValue(order.toString(), SerchProduct.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return homeSearchResultVO;
    }

    /**
     * Returns null, not an empty list, for a null array. Elements that are not objects are
     * skipped, so the result can be shorter than the array.
     */
    public static List<Location> parseToLocationList(JSONArray destsEconomy) {
        if (destsEconomy == null) {
            return null;
        }
        int length = destsEconomy.length();
        List<Location> locationList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject object = destsEconomy.optJSONObject(i);
            Location location = parseToLocation(object);
            if (location != null) {
                locationList.add(location);
            }
        }
        return locationList;
    }

    /**
     * Expects {"pois":[{"_source":{...}}, ...]}. Each hit's "_source" is parsed, and a missing
     * "pois" array gives an empty list. A hit without a "_source" object adds a null entry,
     * because parseToLocation returns null and nothing filters it.
     */
    public static List<Location> parseToHotelLocation(JSONObject jsonObject) {
        List<Location> locationList = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("pois");
        int length = array == null ? 0 : array.length();
        for (int i = 0; i < length; i++) {
            Location location = parseToLocation(array.optJSONObject(i).optJSONObject("_source"));
            locationList.add(location);
        }
        return locationList;
    }

    /**
     * Shared by the home search and hotel parsers. JSON key "transport" maps to transportation and
     * "vendor" to hotel_vendor. min_price uses optDouble without a fallback, so a missing price
     * becomes NaN rather than 0.
     */
    private static Location parseToLocation(JSONObject object) {
        if (object == null) {
            return null;
        }
        Location location = new Location();
        location.poi_id = object.optInt("id");
        location.name = object.optString("name");
        location.name_en = object.optString("name_en");
        location.country = object.optString("country");
        location.province = object.optString("province");
        location.city = object.optString("city");
        location.category = object.optString("category");
        location.address = object.optString("address");
        location.transportation = object.optString("transport");
        location.opening = object.optString("opening");
        location.fee = object.optString("fee");
        location.website = object.optString("website");
        location.baike = object.optString("baike");
        location.duration = object.optString("duration");
        location.dianping = object.optString("dianping");
        location.tips = object.optString("tips");
        location.intro = object.optString("intro");
        location.images = object.optString("images");
        location.hotel_class = object.optInt("hotel_class");
        location.min_price = object.optDouble("min_price");
        location.review_score = object.optString("review_score");
        location.hotel_vendor = object.optString("vendor");
        // Coordinates are written only when a "location" object exists. Inside it, missing lat or
        // lon fall back to 0; otherwise the Location defaults remain.
        JSONObject postion = object.optJSONObject("location");
        if (postion != null) {
            location.latitude = postion.optDouble("lat", 0);
            location.longitude =postion.optDouble("lon", 0);
        }
        return location;
    }

    /**
     * Returns null for a null or empty array, so callers such as parseFeedItemVOWithCheck test
     * with Utils.emptyCollection. Elements that are not objects, or are objects without keys, are
     * dropped because getUserVOByJson returns null for them.
     */
    public static List<UserVO> parseUserVOList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        int length = jsonArray.length();
        List<UserVO> userVOList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            UserVO userVO = getUserVOByJson(jsonArray.optJSONObject(i));
            if (userVO != null) {
                userVOList.add(userVO);
            }
        }
        return userVOList;
    }

    /**
     * Unlike the header-taking overloads, this one drops null items. It also collapses every type
     * of 2 or more to 3, for example types 2, 4 and 7 all become 3 while 0 and 1 pass through.
     * parseEventVO and parseDiscoveryIndexVO apply the same mapping.
     */
    public static List<DiscoveryItemVO> getDiscoveryItemByJson(JSONArray jsonArray) {
        List<DiscoveryItemVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                DiscoveryItemVO discoveryItemVO = getDiscoveryByJson(obj);
                if (discoveryItemVO != null) {
                    if (discoveryItemVO.type >= 2) {
                        discoveryItemVO.type = 3;
                    }
                    list.add(discoveryItemVO);
                }
            }
        }
        return list;
    }

    /**
     * One ThemeVO per element in order, built by getThemeByJson. A null array gives an empty list.
     */
    public static List<ThemeVO> getThemesByJson(JSONArray jsonArray) {
        List<ThemeVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                list.add(getThemeByJson(obj));
            }
        }
        return list;
    }

    /**
     * Produces one ThemeVO per element in array order. The resulting items carry no header id or
     * text.
     */
    public static List<ThemeVO> getThemesByJson(JSONArray jsonArray, int headerId, String headerTitle) {
        List<ThemeVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                ThemeVO themeVO = getThemeByJson(obj);
                list.add(themeVO);
            }
        }
        return list;
    }

    /**
     * Copies four display fields. obj must be non-null because there is no guard. res_type is
     * stored so the item can later be told apart from other discovery entries.
     */
    public static NormalProductV0 getNormalProduct(JSONObject obj) {
        NormalProductV0 normalProduct = new NormalProductV0();
        normalProduct.image = obj.optString("image");
        normalProduct.title = obj.optString("title");
        normalProduct.url = obj.optString("url");
        normalProduct.res_type = obj.optInt("res_type");
        return normalProduct;
    }

    /**
     * Returns null only for null input. The server "id" is copied into both id and server_id. The
     * image comes from "background_image" if that key exists, else from "image", and stays at its
     * default if neither exists.
     */
    public static DiscoveryItemVO getDiscoveryByJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DiscoveryItemVO discoveryItemVO = new DiscoveryItemVO();
        discoveryItemVO.hasMask = obj.optBoolean("has_mask");
        discoveryItemVO.id = obj.optInt("id");
        discoveryItemVO.server_id = obj.optInt("id");
        discoveryItemVO.title = obj.optString("title");
        discoveryItemVO.highlights = obj.optString("highlights");
        if (obj.has("background_image")) {
            discoveryItemVO.background_image = obj.optString("background_image");
        } else if (obj.has("image")) {
            discoveryItemVO.background_image = obj.optString("image");
        }
        discoveryItemVO.url = obj.optString("url");
        discoveryItemVO.event = obj.optString("event");
        discoveryItemVO.destinations = obj.optString("destinations");
        discoveryItemVO.username = obj.optString("username");
        discoveryItemVO.departure_date = obj.optString("departure_date");
        discoveryItemVO.avatar = obj.optString("avatar");
        // When both keys are present, "res_type" wins because it is assigned second:
        // {"type":1,"res_type":5} gives type 5. With neither key, type keeps its default.
        if (obj.has("type")) {
            discoveryItemVO.type = obj.optInt("type");
        }
        if (obj.has("res_type")) {
            discoveryItemVO.type = obj.optInt("res_type");
        }
        discoveryItemVO.duration = obj.optInt("duration");
        discoveryItemVO.locations = obj.optInt("locations");
        discoveryItemVO.user_id = obj.optInt("user_id");
        discoveryItemVO.journalHot = obj.optInt("hot");
        discoveryItemVO.vip = obj.optBoolean("vip");
        return discoveryItemVO;
    }

    /**
     * Returns null for a null array and also for an empty one, so callers never get an empty list
     * from here. Element objects that are missing or empty are skipped by getPoiCommentVOByJson
     * returning null.
     */
    public static List<PoiCommentVO> getPoiCommentListByJsonArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        if (length == 0) {
            return null;
        }
        List<PoiCommentVO> poiCommentVOs = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            PoiCommentVO poiCommentVO = getPoiCommentVOByJson(jsonArray.optJSONObject(i));
            if (poiCommentVO != null) {
                poiCommentVOs.add(poiCommentVO);
            }
        }
        return poiCommentVOs;
    }

    /**
     * Returns null only for null input. price and discount use optDouble without a fallback, so
     * missing values become NaN. Unlike getProduct it also reads has_mask and discount.
     */
    public static Product getDestinationOrderByJson(JSONObject jsonObject) {
        Product product = null;
        if (jsonObject != null) {
            product = new Product();
            product.hasMask = jsonObject.optBoolean("has_mask");
            product.setTitle(jsonObject.optString("title"));
            product.setSubtitle(jsonObject.optString("subtitle"));
            product.setImage(jsonObject.optString("image"));
            product.setPrice(jsonObject.optDouble("price"));
            product.setUrl(jsonObject.optString("url"));
            product.setDiscount(jsonObject.optDouble("discount"));
            product.setUnit(jsonObject.optString("unit"));
            product.setVendor(jsonObject.optString("vendor"));
            product.setProductId(jsonObject.optString("product_id"));
            product.setCity(jsonObject.optString("city"));
            product.setCategory(jsonObject.optString("category"));
        }
        return product;
    }

    /**
     * A key-less object is treated like null, so an empty "comment" or "payload" object produces
     * no comment at all. Several JSON keys map to differently named fields: "vip" to vipUser,
     * "intro" to userIntro and "journal" to journalUrl.
     */
    public static PoiCommentVO getPoiCommentVOByJson(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        PoiCommentVO poiCommentVO = new PoiCommentVO();
        poiCommentVO.id = jsonObject.optInt("id");
        poiCommentVO.desc = jsonObject.optString("desc");
        poiCommentVO.topic = jsonObject.optString("topic");
        poiCommentVO.topics = jsonObject.optString("topics");
        poiCommentVO.images = jsonObject.optString("images");
        poiCommentVO.poi_category = jsonObject.optString("poi_category");
        poiCommentVO.poi_name = jsonObject.optString("poi_name");
        poiCommentVO.username = jsonObject.optString("username");
        poiCommentVO.avatar = jsonObject.optString("avatar");
        poiCommentVO.url = jsonObject.optString("url");
        poiCommentVO.uuid = jsonObject.optString("uuid");
        poiCommentVO.poi_id = jsonObject.optInt("poi_id");
        poiCommentVO.rating = jsonObject.optInt("rating");
        poiCommentVO.likes = jsonObject.optInt("likes");
        poiCommentVO.liked = jsonObject.optBoolean("liked");
        poiCommentVO.followed = jsonObject.optBoolean("followed");
        poiCommentVO.comments = jsonObject.optInt("comments");
        poiCommentVO.user_id = jsonObject.optInt("user_id");
        poiCommentVO.vipUser = jsonObject.optBoolean("vip");
        poiCommentVO.location_uuid = jsonObject.optString("location_uuid");
        poiCommentVO.custom_poi_uuid = jsonObject.optString("custom_poi_uuid");
        poiCommentVO.userIntro = jsonObject.optString("intro");
        poiCommentVO.created_at = jsonObject.optString("created_at");
        poiCommentVO.plan_name = jsonObject.optString("plan_name");
        poiCommentVO.updated_at = jsonObject.optString("updated_at");
        poiCommentVO.journalUrl = jsonObject.optString("journal");
        poiCommentVO.city = jsonObject.optString("city");
        poiCommentVO.country = jsonObject.optString("country");
        // viewStatus is set to 1 for every comment parsed here, whatever the JSON contains.
        poiCommentVO.viewStatus = 1;
        poiCommentVO.hot = jsonObject.optBoolean("hot");
        poiCommentVO.travel_date = jsonObject.optString("travel_date");
        poiCommentVO.pintu = jsonObject.optBoolean("pintu");
        poiCommentVO.extra_info = jsonObject.optString("extra_info");
        return poiCommentVO;
    }

    /**
     * Builds the theme and its "nodes" as PoiVO objects. getJSONObject throws JSONException for a
     * node that is not an object. That exception is caught around the whole body, so the returned
     * ThemeVO keeps the fields set before the failure, and nodes and likeAndCommentVO stay
     * unassigned.
     */
    public static ThemeVO getThemeByJson(JSONObject jsonObject) {
        ThemeVO themeVO = new ThemeVO();
        try {
            themeVO.id = jsonObject.optInt("id");
            themeVO.title = jsonObject.optString("title");
            themeVO.desc = jsonObject.optString("desc");
            themeVO.highlights = jsonObject.optString("highlights");
            themeVO.image = jsonObject.optString("image");
            themeVO.comments = jsonObject.optInt("comments");
            themeVO.favs = jsonObject.optInt("favs");
            themeVO.products = jsonObject.optBoolean("products");
            themeVO.url = jsonObject.optString("url");
            JSONArray jsonArray = jsonObject.optJSONArray("nodes");
            List<PoiVO> poiVOList = new ArrayList<PoiVO>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    poiVOList.add(getPoiByJson(jsonArray.getJSONObject(i)));
                }
            }
            themeVO.nodes = poiVOList;
            // Like and comment data are read from the same top-level object, not from a nested
            // key.
            themeVO.likeAndCommentVO = getLikeAndCommentVOByJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return themeVO;
    }

    /**
     * Same field mapping as getDestinationOrderByJson minus has_mask and discount, and with no
     * null guard. obj must be non-null.
     */
    public static Product getProduct(JSONObject obj) {
        Product product = new Product();
        product.setTitle(obj.optString("title"));
        product.setSubtitle(obj.optString("subtitle"));
        product.setImage(obj.optString("image"));
        product.setUrl(obj.optString("url"));
        product.setPrice(obj.optDouble("price"));
        product.setUnit(obj.optString("unit"));
        product.setVendor(obj.optString("vendor"));
        product.setProductId(obj.optString("product_id"));
        product.setCity(obj.optString("city"));
        product.setCategory(obj.optString("category"));
        return product;
    }

    /**
     * route becomes a list of days, each a list of PoiVO, mirroring the nested "route" array. As
     * in getThemeByJson, a non-object POI makes getJSONObject throw. The catch then returns the
     * partly filled RouteVO without route, dailyHighlights or likeAndCommentVO.
     */
    public static RouteVO getRouteByJson(JSONObject jsonObject) {
        RouteVO routeVO = new RouteVO();
        try {
            routeVO.id = jsonObject.optInt("id");
            routeVO.title = jsonObject.optString("title");
            routeVO.desc = jsonObject.optString("desc");
            routeVO.city = jsonObject.optString("city");
            routeVO.days = jsonObject.optInt("days");
            routeVO.pois = jsonObject.optInt("pois");
            routeVO.summary = jsonObject.optString("summary");
            routeVO.highlights = jsonObject.optString("highlights");
            routeVO.audience = jsonObject.optString("audience");
            routeVO.home_image = jsonObject.optString("home_image");
            routeVO.background_image = jsonObject.optString("background_image");
            routeVO.comments = jsonObject.optInt("comments");
            routeVO.favs = jsonObject.optInt("favs");
            routeVO.products = jsonObject.optBoolean("products");
            routeVO.url = jsonObject.optString("url");
            routeVO.departure_date = jsonObject.optString("departure_date");

            routeVO.compact = jsonObject.optString("compact");
            routeVO.average = jsonObject.optString("average");
            routeVO.gowith = jsonObject.optString("gowith");
            routeVO.label = jsonObject.optString("label");
            JSONArray jsonArray = jsonObject.optJSONArray("route");
            List<List<PoiVO>> route = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray daysArray = jsonArray.optJSONArray(i);
                    List<PoiVO> daysPoiVOList = new ArrayList<>();
                    // A null day gives an empty day.
                    for (int j = 0; daysArray != null && j < daysArray.length(); j++) {
                        daysPoiVOList.add(getPoiByJson(daysArray.getJSONObject(j)));
                    }
                    route.add(daysPoiVOList);
                }
            }
            routeVO.route = route;
            // Empty highlight strings are dropped first. The list is then kept only when its size
            // equals the number of days. For example, 3 days with ["a","","c"] leave 2 highlights,
            // 2 does not equal 3, so dailyHighlights is not set and the UI never gets a mismatched
            // day index.
            JSONArray dailyHighlights = jsonObject.optJSONArray("daily_highlights");
            if (dailyHighlights != null) {
                List<String> highlightsList = new ArrayList<>();
                int length = dailyHighlights.length();
                for (int i = 0; i < length; i++) {
                    String str = dailyHighlights.optString(i);
                    if (!StrUtils.isEmpty(str)) {
                        highlightsList.add(str);
                    }
                }
                if (routeVO.route != null && highlightsList.size() == routeVO.route.size()) {
                    routeVO.dailyHighlights = highlightsList;
                }
            }
            routeVO.likeAndCommentVO = getLikeAndCommentVOByJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeVO;
    }

    /**
     * Copies the four recommendation fields. The caller passes optJSONObject("recommend") after
     * has(), so a non-object "recommend" value reaches here as null.
     */
    public static JournalRecommendVO getJournalRecommend(JSONObject jsonObject) {
        JournalRecommendVO recommendVO = new JournalRecommendVO();
        recommendVO.setTitle(jsonObject.optString("title"));
        recommendVO.setSub_title(jsonObject.optString("sub_title"));
        recommendVO.setDesc(jsonObject.optString("desc"));
        recommendVO.setUrl(jsonObject.optString("url"));
        return recommendVO;
    }

    /**
     * Produces a journal whose listItems is a flat list ready for a sectioned adapter. For each
     * itinerary day it adds one JournalItemHeaderVO, followed by one JournalItemVO per location of
     * that day. Parse failures from getJSONObject are caught around the whole body, leaving the
     * journal partly filled.
     */
    public static JournalVO getJournalByJson(JSONObject jsonObject) {
        JournalVO journal = new JournalVO();
        try {
            journal.id = jsonObject.optInt("id");
            journal.title = jsonObject.optString("title");
            journal.summary = jsonObject.optString("summary");

            // destinations is created only when the key holds an array. Otherwise it keeps its
            // default, which may be null, so callers cannot assume a list.
            if (jsonObject.has("destinations")) {
                JSONArray array = jsonObject.optJSONArray("destinations");
                if (array != null) {
                    journal.destinations = new ArrayList<>();
                    PlanDestination planDestination;
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        planDestination = new PlanDestination();
                        planDestination.destinations = obj.optString("destinations");
                        planDestination.name = obj.optString("name");
                        journal.destinations.add(planDestination);
                    }
                }
            }
            if (jsonObject.has("recommend")) {
                journal.journalRecommendVO = getJournalRecommend(jsonObject.optJSONObject("recommend"));
            }
            journal.isVipUser = jsonObject.optBoolean("vip");
            journal.avatar = jsonObject.optString("avatar");
            journal.type = jsonObject.optInt("type");
            journal.duration = jsonObject.optInt("duration");
            journal.user_id = jsonObject.optInt("user_id");
            journal.locations = jsonObject.optInt("locations");
            journal.comments = jsonObject.optInt("comments");
            journal.favs = jsonObject.optInt("favs");
            journal.products = jsonObject.optBoolean("products");
            journal.title = jsonObject.optString("title");
            journal.username = jsonObject.optString("username");
            journal.background_image = jsonObject.optString("background_image");
            journal.departure_date = jsonObject.optString("departure_date");
            journal.url = jsonObject.optString("url");
            journal.intro = jsonObject.optString("intro");
            journal.hot = jsonObject.optInt("hot");

            journal.compact = jsonObject.optString("compact");
            journal.average = jsonObject.optString("average");
            journal.gowith = jsonObject.optString("gowith");
            journal.label = jsonObject.optString("label");


            JSONArray jsonArray = jsonObject.optJSONArray("itinerary");
            List<ListItem> listItems = new ArrayList<>();
            StringBuilder builder = new StringBuilder(20);
            if (jsonArray != null) {
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    builder.setLength(0);
                    Date departureDate = null;
                    // Each day's date is departure_date, parsed as yyyy/MM/dd, plus the 0-based
                    // day index: the third itinerary entry (i = 2) is two days after departure. An
                    // empty departure_date leaves both date and weekday unset in the header.
                    if (!StrUtils.isEmpty(journal.departure_date)) {
                        departureDate = Utils.addDay(Utils.getDate(journal.departure_date, "yyyy/MM/dd"), i);
                    }
                    JournalItemHeaderVO journalHeader = new JournalItemHeaderVO();
                    // day is 0-based, matching the offset used for the date above.
                    journalHeader.day = i;
                    if (departureDate != null) {
                        builder.append(Utils.getDateStr(departureDate, "yyyy.MM.dd"));
                        builder.append(" , ");
                        builder.append(Utils.getWeekOfDate(departureDate));
                        journalHeader.departureDate = Utils.getDateStr(departureDate, "yyyy.MM.dd");
                        journalHeader.weekDay = Utils.getWeekOfDate(departureDate);
                    }
                    String city = obj.optString("city");
                    if (!StrUtils.isEmpty(city)) {
                        journalHeader.destinations = city;
                    }
                    journalHeader.dailyHighLights = obj.optString("desc");
                    listItems.add(journalHeader);
                    JSONArray array = obj.optJSONArray("locations");
                    int jLen = array == null ? 0 : array.length();
                    for (int j = 0; j < jLen; j++) {
                        JournalItemVO journalItem = getJournalItemByJson(array.getJSONObject(j));
                        // A comment nested in a journal item carries no author fields of its own
                        // in this path. The journal's user, avatar, URL, id and title are copied
                        // into it with status 1, so the comment row can show its author and link
                        // back to this journal.
                        if (journalItem.comment != null  && (journalItem.comment instanceof PoiCommentVO)) {
                            PoiCommentVO commentVO = (PoiCommentVO) journalItem.comment;
                            commentVO.user_id = journal.user_id;
                            commentVO.username = journal.username;
                            commentVO.avatar = journal.avatar;
                            commentVO.status = 1;
                            commentVO.journalUrl = journal.url;
                            commentVO.plan_id = journal.id;
                            commentVO.plan_name = journal.title;
                        }
                        listItems.add(journalItem);
                    }
                }
            }

            journal.listItems = listItems;
            journal.likeAndCommentVO = getLikeAndCommentVOByJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return journal;
    }

    /**
     * Returns null for null input, for an object with no keys, and for status "expired", so
     * callers treat expired plans like missing ones. Booleans are stored as 1/0 ints on Plan.
     * "itinerary" is an array of days, each an array of items, flattened into mPlanDetailItems in
     * day order.
     */
    public static ServerPlanVO parseServerPlanVO(JSONObject jsonObject) {
        if (jsonObject ==null || !jsonObject.keys().hasNext()) {
            return null;
        }
        String status = jsonObject.optString("status");
        if ("expired".equals(status)) {
            return null;
        }
        ServerPlanVO planVO = new ServerPlanVO();
        planVO.subscribed = jsonObject.optInt("subscribed");
        planVO.mPlan = new Plan();
        planVO.mPlan.server_id = jsonObject.optInt("id");
        planVO.mPlan.uuid = jsonObject.optString("uuid");
        planVO.mPlan.uid = jsonObject.optInt("user_id");
        planVO.mPlan.destination = jsonObject.optString("destination");
        planVO.mPlan.title = jsonObject.optString("name");
        planVO.mPlan.departure_date = jsonObject.optString("departure");
        planVO.mPlan.duration = jsonObject.optInt("duration");
        planVO.mPlan.cover_name = jsonObject.optString("cover");
        planVO.mPlan.is_public = jsonObject.optBoolean("is_public") ? 1 : 0;
        planVO.mPlan.is_notes_public = jsonObject.optBoolean("is_notes_public") ? 1 : 0;
        planVO.mPlan.revision = jsonObject.optInt("revision");
        planVO.mPlan.max_revision = jsonObject.optInt("max_revision");
        planVO.mPlan.partner_count = jsonObject.optInt("partner_count");
        planVO.mPlan.owner = jsonObject.optString("owner");
        JSONArray jsonArray = jsonObject.optJSONArray("itinerary");
        if (jsonArray != null  && jsonArray.length() > 0) {
            int dayCount = jsonArray.length();
            for (int i = 0; i < dayCount; i++) {
                JSONArray array = jsonArray.optJSONArray(i);
                if (array != null) {
                    int itemCount = array.length();
                    for (int j = 0; j < itemCount; j++) {
                        JSONObject object = array.optJSONObject(j);
                        // Empty item objects are skipped, so a day array containing {} adds
                        // nothing.
                        if (object != null  && object.keys().hasNext()) {
                            com.jalrarex.brinenex.model.Location planDetailItem = new com.jalrarex.brinenex.model.Location();
                            planDetailItem.plan_id = planVO.mPlan.server_id;
                            planDetailItem.uuid = object.optString("uuid");
                            planDetailItem.alarm_time = object.optString("alarmTime");
                            planDetailItem.city = object.optString("city");
                            planDetailItem.detail = object.optString("detail");
                            planDetailItem.latitude = object.optDouble("latitude");
                            planDetailItem.longitude = object.optDouble("longitude");
                            planDetailItem.name = object.optString("name");
                            planDetailItem.seqofday = object.optInt("seqofday");
                            planDetailItem.whichday = object.optInt("whichday");
                            planDetailItem.node_type = object.optInt("node_type");
                            planDetailItem.visit_begin = object.optString("visitBegin");
                            planDetailItem.revision = object.optInt("revision");
                            planDetailItem.useradd = object.optBoolean("useradd") ? 1 : 0;
                            planDetailItem.poi_id = object.optInt("poi_id");
                            // useradd stays 1 only when the item is user-added and has no poi_id.
                            // For example, useradd true with poi_id 0 keeps 1 and reads
                            // custom_poi_uuid, while useradd true with poi_id 42 becomes 0 and is
                            // filled from "es_source" like a catalogue POI.
                            if (planDetailItem.useradd != 0) {
                                int id = planDetailItem.poi_id;
                                planDetailItem.useradd = (id == 0) ? 1 : 0;
                            }
                            if (planDetailItem.useradd != 0) {
                                planDetailItem.custom_poi_uuid = object.optString("custom_poi_uuid");
                            } else {
                                // The catalogue POI details come from the nested "es_source"
                                // object. getPoiByJson returns null when it is missing, and that
                                // null is passed on to VoUtils.fillLocationByPoi.
                                PoiVO poiVO = JsonUtil.getPoiByJson(object.optJSONObject("es_source"));
                                VoUtils.fillLocationByPoi(planDetailItem, poiVO);
                            }
                            // Each Location is converted with toPlanDetailItem before storing, so
                            // mPlanDetailItems holds the converted items, not the Location
                            // objects.
                            planVO.mPlanDetailItems.add(planDetailItem.toPlanDetailItem());
                        }
                    }
                }
            }
        }
        // The plan's server id is forced onto every destination, overriding any "plan_id" in the
        // destination JSON, as long as that id is positive.
        List<PlanDestination> dests = parsePlanDestinationList(jsonObject.optJSONArray("plan_destinations"), planVO.mPlan.server_id);
        if (!Utils.emptyCollection(dests)) {
            planVO.mDestinations.addAll(dests);
        }
        return planVO;
    }

    /**
     * Returns null for a null or empty array. Empty objects inside are skipped, so a non-null
     * result can still be empty.
     */
    public static List<PlanDestination> parsePlanDestinationList(JSONArray jsonArray, int planId) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        List<PlanDestination> list = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            PlanDestination dest = parsePlanDestination(jsonArray.optJSONObject(i), planId);
            if (dest != null) {
                list.add(dest);
            }
        }
        return list;
    }

    public static PlanDestination parsePlanDestination(JSONObject jsonObject, int planId) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        PlanDestination dest = new PlanDestination();
        // A positive planId from the caller wins. With planId 0 or negative, for example when a
        // destination is parsed on its own, the JSON "plan_id" is used instead.
        if (planId > 0) {
            dest.plan_id = planId;
        } else {
            dest.plan_id = jsonObject.optInt("plan_id");
        }
        dest.name = jsonObject.optString("name");
        dest.destinations = jsonObject.optString("destinations");
        return dest;
    }

    /**
     * Returns null for null input or an object with no keys, which lets parseUserVOList and the
     * feed parser treat an empty user as absent.
     */
    public static UserVO getUserVOByJson(JSONObject jsonObject) {
        UserVO userVO = null;
        if (jsonObject != null && jsonObject.keys().hasNext()) {
            userVO = new UserVO();
            userVO.name = jsonObject.optString("name");
            // Guarantees name is never null, so UI code can use it directly.
            if (TextUtils.isEmpty(userVO.name)) {
                userVO.name = "";
            }
            try {
                // getString throws when "avatar" is absent. The empty catch then leaves avatar at
                // its default instead of the empty string optString would give.
                userVO.avatar = jsonObject.getString("avatar");
            } catch (JSONException e) {
            }
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so in
                // either case intro keeps its default rather than receiving the text of a null
                // value.
                if (!jsonObject.isNull("intro")) {
                    userVO.intro = jsonObject.getString("intro");
                }
            } catch (JSONException e) {
            }
            userVO.id = jsonObject.optInt("id");
            userVO.gender = jsonObject.optInt("gender");
            userVO.vip = jsonObject.optBoolean("vip");
            userVO.vipIntro = jsonObject.optString("vip_intro");
            userVO.following = jsonObject.optInt("following");
            userVO.follower = jsonObject.optInt("follower");
            userVO.followed = jsonObject.optBoolean("followed");
            userVO.journals = jsonObject.optInt("journals");
            userVO.poi_comments = jsonObject.optInt("poi_comments");
            userVO.phone = jsonObject.optString("phone");
            userVO.subscribed =  jsonObject.optInt("subscribed");
        }
        return userVO;
    }

    /**
     * A null array gives an empty list. Elements that are not objects add null entries, because
     * getCommentVOByJson returns null for them.
     */
    public static List<CommentVO> getCommentVOList(JSONArray jsonArray) {
        List<CommentVO> commentVOList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                commentVOList.add(getCommentVOByJson(obj));
            }
        }
        return commentVOList;
    }

    /**
     * Returns null only for null input. likes and newest are assigned only when their keys exist.
     * Because parseSimpleAvatarVOList returns null for an empty array, "likes":[] also leaves
     * likes null.
     */
    public static FindLikeAndCommentVO getLikeAndCommentVOByJson(JSONObject jsonObject) {
        FindLikeAndCommentVO findLikeAndCommentVO = null;
        if (jsonObject != null) {
            findLikeAndCommentVO = new FindLikeAndCommentVO();
            if (jsonObject.has("likes")) {
                findLikeAndCommentVO.likes = parseSimpleAvatarVOList(jsonObject.optJSONArray("likes"));
            }
            findLikeAndCommentVO.liked = jsonObject.optBoolean("liked");
            findLikeAndCommentVO.comments = jsonObject.optInt("comments");
            if (jsonObject.has("newest")) {
                findLikeAndCommentVO.newest = getCommentVOList(jsonObject.optJSONArray("newest"));
            }
        }
        return findLikeAndCommentVO;
    }

    /**
     * Null or key-less objects give null, which the list parser below drops. "vip" maps to
     * vipUser.
     */
    public static SimpleAvatarVO parseSimpleAvatarVO(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        SimpleAvatarVO vo = new SimpleAvatarVO();
        vo.id = jsonObject.optInt("id");
        vo.avatar = jsonObject.optString("avatar");
        vo.vipUser = jsonObject.optBoolean("vip");
        vo.name = jsonObject.optString("name");
        vo.gender = jsonObject.optInt("gender");
        vo.journals = jsonObject.optInt("journals");
        vo.poi_comments = jsonObject.optInt("poi_comments");
        vo.liked_time = jsonObject.optString("liked_time");
        return vo;
    }

    /**
     * Returns null for a null or empty array, and skips elements that parse to null.
     */
    public static List<SimpleAvatarVO> parseSimpleAvatarVOList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        List<SimpleAvatarVO> list = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            SimpleAvatarVO vo = parseSimpleAvatarVO(jsonArray.optJSONObject(i));
            if (vo != null) {
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Returns null only for null input. It maps sender (from_*), receiver (to_*) and the commented
     * POI (poi_comment_*, location_name*) one to one.
     */
    public static CommentVO getCommentVOByJson(JSONObject jsonObject) {
        CommentVO commentVO= null;
        if (jsonObject != null) {
            commentVO = new CommentVO();
            commentVO.id = jsonObject.optInt("id");
            commentVO.from_id = jsonObject.optInt("from_id");
            commentVO.from_name = jsonObject.optString("from_name");
            commentVO.from_avatar = jsonObject.optString("from_avatar");
            commentVO.vipUser = jsonObject.optBoolean("vip");
            commentVO.content = jsonObject.optString("content");
            commentVO.poi_comment_uuid = jsonObject.optString("poi_comment_uuid");
            commentVO.poi_comment_url = jsonObject.optString("poi_comment_url");
            commentVO.location_name = jsonObject.optString("location_name");
            commentVO.location_name_en = jsonObject.optString("location_name_en");
            commentVO.time = jsonObject.optString("time");
            commentVO.to_id = jsonObject.optInt("to_id");
            commentVO.to_name = jsonObject.optString("to_name");
            commentVO.to_avatar = jsonObject.optString("to_avatar");
        }
        return commentVO;
    }

    /**
     * Same base mapping as parseToLocation, but reads rating (0 when missing), custom_poi_uuid,
     * created_at and uuid instead of the hotel fields. Coordinates are read only when "location"
     * exists, with 0 for a missing lat or lon.
     */
    public static Location getLocationByJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        Location location = new Location();
        location.poi_id = jsonObject.optInt("id");
        location.name = jsonObject.optString("name");
        location.name_en = jsonObject.optString("name_en");
        location.country = jsonObject.optString("country");
        location.province = jsonObject.optString("province");
        location.city = jsonObject.optString("city");
        location.category = jsonObject.optString("category");
        location.address= jsonObject.optString("address");
        location.transportation = jsonObject.optString("transport");
        location.opening = jsonObject.optString("opening");
        location.fee = jsonObject.optString("fee");
        location.website = jsonObject.optString("website");
        location.baike = jsonObject.optString("baike");
        location.duration = jsonObject.optString("duration");
        location.dianping = jsonObject.optString("dianping");
        location.tips = jsonObject.optString("tips");
        location.intro= jsonObject.optString("intro");
        location.rating = jsonObject.optDouble("rating", 0);
        location.images = jsonObject.optString("images");
        if (jsonObject.has("location")) {
            JSONObject locationObj = jsonObject.optJSONObject("location");
            location.latitude = locationObj.optDouble("lat", 0);
            location.longitude =locationObj.optDouble("lon", 0);
        }
        location.custom_poi_uuid = jsonObject.optString("custom_poi_uuid");
        location.created_at = jsonObject.optString("created_at");
        location.uuid = jsonObject.optString("uuid");
        return location;
    }

    /**
     * Returns null only for null input. Most fields are assigned only when their key is present,
     * so missing keys keep PoiVO's own defaults rather than becoming "" or 0. images is always
     * replaced with a new list, which is empty unless "images" exists.
     */
    public static PoiVO getPoiByJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PoiVO poiVO = new PoiVO();
        if (jsonObject.has("id")) {
            poiVO.poi_id = jsonObject.optInt("id");
        }
        if (jsonObject.has("name")) {
            poiVO.name = jsonObject.optString("name");
        }
        if (jsonObject.has("name_en")) {
            poiVO.name_en = jsonObject.optString("name_en");
        }
        if (jsonObject.has("name_py")) {
            poiVO.name_py = jsonObject.optString("name_py");
        }
        if (jsonObject.has("country")) {
            poiVO.country = jsonObject.optString("country");
        }
        if (jsonObject.has("country_en")) {
            poiVO.country_en = jsonObject.optString("country_en");
        }
        if (jsonObject.has("country_py")) {
            poiVO.country_py = jsonObject.optString("country_py");
        }
        if (jsonObject.has("province")) {
            poiVO.province = jsonObject.optString("province");
        }
        if (jsonObject.has("province_en")) {
            poiVO.province_en = jsonObject.optString("province_en");
        }
        if (jsonObject.has("custom_poi_uuid")) {
            poiVO.custom_poi_uuid = jsonObject.optString("custom_poi_uuid");
        }
        if (jsonObject.has("uuid")) {
            poiVO.uuid = jsonObject.optString("uuid");
        }
        if (jsonObject.has("province_py")) {
            poiVO.province_py = jsonObject.optString("province_py");
        }
        if (jsonObject.has("city")) {
            poiVO.city = jsonObject.optString("city");
        }
        if (jsonObject.has("city_en")) {
            poiVO.city_en = jsonObject.optString("city_en");
        }
        if (jsonObject.has("city_py")) {
            poiVO.city_py = jsonObject.optString("city_py");
        }
        if (jsonObject.has("query")) {
            poiVO.query = jsonObject.optString("query");
        }
        if (jsonObject.has("query_ws")) {
            poiVO.query_ws = jsonObject.optString("query_ws");
        }
        if (jsonObject.has("category")) {
            poiVO.category = jsonObject.optString("category");
        }
        if (jsonObject.has("address")) {
            poiVO.address = jsonObject.optString("address");
        }
        if (jsonObject.has("transport")) {
            poiVO.transport = jsonObject.optString("transport");
        }
        if (jsonObject.has("opening")) {
            poiVO.opening = jsonObject.optString("opening");
        }
        if (jsonObject.has("fee")) {
            poiVO.fee = jsonObject.optString("fee");
        }
        if (jsonObject.has("duration")) {
            poiVO.duration = jsonObject.optString("duration");
        }
        if (jsonObject.has("website")) {
            poiVO.website = jsonObject.optString("website");
        }
        if (jsonObject.has("baike")) {
            poiVO.baike = jsonObject.optString("baike");
        }
        if (jsonObject.has("dianping")) {
            poiVO.dianping = jsonObject.optString("dianping");
        }
        if (jsonObject.has("rank")) {
            poiVO.rank = jsonObject.optInt("rank");
        }
        if (jsonObject.has("star")) {
            poiVO.star = jsonObject.optInt("star");
        }
        if (jsonObject.has("status")) {
            poiVO.status = jsonObject.optInt("status");
        }
        poiVO.images = new ArrayList<>();
        if (jsonObject.has("images")) {
            JSONArray imgArray = jsonObject.optJSONArray("images");
            for(int i = 0; i < imgArray.length(); i++) {
                poiVO.images.add(imgArray.optString(i));
            }
        }

        if (jsonObject.has("location")) {
            JSONObject jlocation = jsonObject.optJSONObject("location");
            // optDouble without a fallback gives NaN when lat or lon is missing inside "location",
            // unlike the 0 fallback used by the Location parsers.
            poiVO.lat = jlocation.optDouble("lat");
            poiVO.lon = jlocation.optDouble("lon");
        }
        if (jsonObject.has("tips")) {
            poiVO.tips = jsonObject.optString("tips");
        }
        if (jsonObject.has("intro")) {
            poiVO.intro = jsonObject.optString("intro");
        }
        if (jsonObject.has("img")) {
            poiVO.img = jsonObject.optString("img");
        }
        if (jsonObject.has("arrival_time")) {
            poiVO.arrival_time = jsonObject.optString("arrival_time");
        }
        if (jsonObject.has("note")) {
            poiVO.note = jsonObject.optString("note");
        }
        // These guide fields and the fav counters are always assigned, so a missing key sets them
        // to "", 0 or false rather than keeping a previous value.
        poiVO.headline = jsonObject.optString("headline");
        poiVO.cfb_say = jsonObject.optString("cfb_say");
        poiVO.visit_guide = jsonObject.optString("visit_guide");
        poiVO.arrival_guide = jsonObject.optString("arrival_guide");
        if (jsonObject.has("image_index")) {
            poiVO.image_index = jsonObject.optString("image_index");
        }
        poiVO.favs = jsonObject.optInt("favs");
        poiVO.faved = jsonObject.optBoolean("faved");
        poiVO.adds = jsonObject.optInt("adds");
        return poiVO;
    }

    /**
     * The same object supplies both the POI fields and a nested "comment". The comment's poi_name,
     * poi_category, poi_id and custom_poi_uuid are overwritten from the parsed POI, keeping
     * comment and POI consistent even if the comment JSON says otherwise. comment stays unset when
     * "comment" is absent or empty.
     */
    public static JournalItemVO getJournalItemByJson(JSONObject jsonObject) {
        JournalItemVO journalItemVO = new JournalItemVO();
        PoiVO poiVO = getPoiByJson(jsonObject);
        String name = "";
        String category = "";
        if (poiVO != null) {
            journalItemVO.poi = poiVO;
            name = poiVO.getName();
            category = poiVO.getCategory();
        }
        journalItemVO.rating = jsonObject.optInt("rating");
        PoiCommentVO poiCommentVO = null;
        if (jsonObject.has("comment")) {
            poiCommentVO = getPoiCommentVOByJson(jsonObject.optJSONObject("comment"));
        }
        if (poiCommentVO != null) {
            poiCommentVO.poi_name = name;
            poiCommentVO.poi_category = category;
            if (poiVO != null) {
                poiCommentVO.poi_id = poiVO.poi_id;
                poiCommentVO.custom_poi_uuid = poiVO.custom_poi_uuid;
            }
            journalItemVO.comment = poiCommentVO;
        }
        return journalItemVO;
    }

    /**
     * The destinations array is stored as its JSON text: ["a","b"] is kept as the string
     * "[\"a\",\"b\"]", which getPlanDestJsonString-style code can parse back. jsonObject must be
     * non-null.
     */
    public static DestinationVO getDestinationVOByJson(JSONObject jsonObject) {
        DestinationVO destinationVO = new DestinationVO();
        destinationVO.name = jsonObject.optString("name");
        destinationVO.hot = jsonObject.optInt("hot");
        JSONArray array = jsonObject.optJSONArray("destinations");
        destinationVO.destinations = array.toString();
        return destinationVO;
    }

    /**
     * Builds a uuid → created_at lookup. Returns null for a null or empty array. A repeated uuid
     * keeps the last created_at, because HashMap.put replaces the earlier value.
     */
    public static Map<String, String> getFavouriteCreatedTime(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        int len = jsonArray.length();
        Map<String, String> uuidTimeMap = new HashMap<>();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                String uuid = jsonObject.optString("uuid");
                String createdAt = jsonObject.optString("created_at");
                if (uuid == null || createdAt == null) {
                    continue;
                }
                uuidTimeMap.put(uuid, createdAt);
            }
        }
        return uuidTimeMap;
    }

    /**
     * Returns null only for null input. Unlike most keys here, "resourceId" and "backgroundImage"
     * are camelCase in the JSON.
     */
    public static Favourite getFavourite(JSONObject jsonObject) {
        Favourite favouriteVO = null;
        if (jsonObject != null) {
            favouriteVO = new Favourite();
            favouriteVO.type = jsonObject.optInt("type");
            favouriteVO.title = jsonObject.optString("title");
            favouriteVO.subtitle = jsonObject.optString("subtitle");
            favouriteVO.resourceId = jsonObject.optString("resourceId");
            favouriteVO.backgroundImage = jsonObject.optString("backgroundImage");
            favouriteVO.created_at = jsonObject.optString("created_at");
        }
        return favouriteVO;
    }

    /**
     * One item per object element; non-objects are skipped. A null array gives an empty list. Each
     * item's "time" is split into calendar parts, and its "data" images and URLs are placed into
     * the item's fixed-size arrays.
     */
    public static List<DailyPoiCommentsListItemVO> parseDailyPoiCommentsList(JSONArray jsonArray) {
        List<DailyPoiCommentsListItemVO> list = new ArrayList<>(10);
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i ++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    DailyPoiCommentsListItemVO item = new DailyPoiCommentsListItemVO();
                    String dateStr = jsonObject.optString("time");
                    Date date;
                    if (dateStr != null) {
                        // Parsed as yyyy-MM-dd. Calendar.MONTH is 0-based, hence the +1: a January
                        // date gives month 1. A date that fails to parse leaves year, month and
                        // day at their defaults.
                        date = Utils.getDate(dateStr, "yyyy-MM-dd");
                        if (date != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(date.getTime());
                            item.year = calendar.get(Calendar.YEAR);
                            item.month = calendar.get(Calendar.MONTH) + 1;
                            item.day = calendar.get(Calendar.DAY_OF_MONTH);
                        }
                    }
                    JSONArray urlImageArray = jsonObject.optJSONArray("data");
                    int length;
                    if (urlImageArray != null && (length = urlImageArray.length()) >= 1) {
                        JSONObject itemJO;
                        // Entries are right-aligned in the fixed arrays. If images holds 4 slots
                        // and data has 2 entries, offset is 4 − 2 = 2 and they land in slots 2 and
                        // 3. With 6 entries the offset is clamped to 0 and only the first 4 are
                        // copied.
                        int offset = (item.images.length - length) < 0 ? 0 : (item.images.length - length);
                        for (int j = 0; j < length && j < item.images.length; j++) {
                            itemJO = urlImageArray.optJSONObject(j);
                            if (itemJO != null) {
                                item.urls[j + offset] = itemJO.optString("url");
                                item.images[j + offset] = itemJO.optString("image");
                            }
                        }
                    }
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Returns null only for null input. Besides the flat display and share fields, it builds three
     * optional lists: routes and themes as DiscoveryItemVO, and others as AlbumVO. Each list is
     * created only when its key holds an array, and is otherwise left at its default.
     */
    public static EventVO parseEventVO(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        EventVO eventVO = new EventVO();

        eventVO.hasMask = jsonObject.optBoolean("has_mask");
        eventVO.showExtPanel = jsonObject.optBoolean("show_ext_panel");

        eventVO.liked = jsonObject.optBoolean("liked");
        eventVO.likesCount = jsonObject.optInt("likes_count");
        eventVO.commentsCount = jsonObject.optInt("comments_count");

        eventVO.image1 = jsonObject.optString("image1");
        eventVO.image2 = jsonObject.optString("image2");
        eventVO.type = jsonObject.optInt("type");
        eventVO.name = jsonObject.optString("name");
        eventVO.url = jsonObject.optString("url");

        eventVO.commentsAction = jsonObject.optString("comments_action");
        eventVO.comments = jsonObject.optBoolean("comments");
        eventVO.share = jsonObject.optBoolean("share");
        eventVO.action = jsonObject.optBoolean("action");
        eventVO.actionName = jsonObject.optString("action_name");
        eventVO.action = jsonObject.optBoolean("action");
        eventVO.actionUrl = jsonObject.optString("actionUrl");
        eventVO.actionType = jsonObject.optInt("actionType");

        eventVO.shareTitle = jsonObject.optString("share_title");
        eventVO.shareText = jsonObject.optString("share_text");
        eventVO.shareImage = jsonObject.optString("share_image");
        eventVO.eventUrl = jsonObject.optString("event_url");
        eventVO.shareUrl = jsonObject.optString("share_url");

        JSONArray routes = jsonObject.optJSONArray("routes");
        if (routes != null) {
            eventVO.routes = new ArrayList<>();
            for (int i = 0; i < routes.length(); i++) {
                DiscoveryItemVO item = JsonUtil.getDiscoveryByJson(routes.optJSONObject(i));
                if (item != null) {
                    // Route types of 2 and above collapse to 3, as in getDiscoveryItemByJson.
                    // Every route is placed under header id 1 with a fixed header text.
                    if (item.type >= 2) {
                        item.type = 3;
                    }
                    item.setHeaderId(1);
                    item.setHeaderText("行程");
                    eventVO.routes.add(item);
                }
            }
        }
        JSONArray themes = jsonObject.optJSONArray("themes");
        if (themes != null) {
            eventVO.themes = new ArrayList<>();
            for (int i = 0; i < themes.length(); i++) {
                DiscoveryItemVO item = JsonUtil.getDiscoveryByJson(themes.optJSONObject(i));
                if (item != null) {
                    // Themes are forced to type 2 whatever the JSON says, and grouped under header
                    // id 2 with no header text set.
                    item.type = 2;
                    item.setHeaderId(2);
                    eventVO.themes.add(item);
                }
            }
        }
        JSONArray others = jsonObject.optJSONArray("others");
        if (others != null) {
            eventVO.others = getAlbumList(others);
        }
        return eventVO;
    }

    /**
     * Returns null only for null input. It fills the discovery page section by section, and a
     * missing key leaves that section empty or at its default. events ends up mixed: all EventVO
     * entries first, then TopicVO entries from "topics" appended to the same list, so consumers
     * must check each element's type.
     */
    public static DiscoveryIndexVO parseDiscoveryIndexVO(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DiscoveryIndexVO discoveryIndexeVO = new DiscoveryIndexVO();
        discoveryIndexeVO.mNewFeedCount = jsonObject.optInt("new_feed_count");
        JSONArray keywordArray = jsonObject.optJSONArray("keywords");
        if (keywordArray != null) {
            int keywordLen = keywordArray.length();
            for (int i = 0; i < keywordLen; i++){
                String keyword = keywordArray.optString(i);
                // Empty keywords are dropped, so the keyword list never holds blank entries.
                if (!StrUtils.isEmpty(keyword)) {
                    discoveryIndexeVO.keywords.add(keyword);
                }
            }
        }
        JSONArray journalArray = jsonObject.optJSONArray("journals");
        if (journalArray != null && journalArray.length() > 0) {
            int len = journalArray.length();
            for (int i = 0; i < len; i ++) {
                JSONObject obj = journalArray.optJSONObject(i);
                DiscoveryItemVO discoveryItemVO = getDiscoveryByJson(obj);
                if (discoveryItemVO != null) {
                    // Journal items with type 2 or more are shown as type 3, matching the other
                    // journal and route lists.
                    if (discoveryItemVO.type >= 2) {
                        discoveryItemVO.type = 3;
                    }
                    discoveryIndexeVO.journals.add(discoveryItemVO);
                }
            }
        }
        JSONArray eventsArray = jsonObject.optJSONArray("events");
        if (eventsArray != null) {
            int eventsLen = eventsArray.length();
            for (int i = 0; i < eventsLen; i++) {
                EventVO eventVO = parseEventVO(eventsArray.optJSONObject(i));
                if (eventVO != null) {
                    discoveryIndexeVO.events.add(eventVO);
                }
            }
        }


        JSONArray topicArray = jsonObject.optJSONArray("topics");
        if (topicArray != null) {
            int topicArrayLen = topicArray.length();
            for (int i = 0; i < topicArrayLen; i++) {
                TopicVO topicVO = parseTopic(topicArray.optJSONObject(i));
                if (topicVO != null) {
                    discoveryIndexeVO.events.add(topicVO);
                }
            }
        }

        JSONArray tags = jsonObject.optJSONArray("tags");
        TagVO tag;
        if (tags != null) {
            List<TagVO> vos = new ArrayList<>();
            // Each tag needs an object element. Only image and name are copied.
            for (int i = 0; i < tags.length(); i++) {
                JSONObject object = tags.optJSONObject(i);
                tag = new TagVO();
                tag.image = object.optString("image");
                tag.name = object.optString("name");
                vos.add(tag);
            }
            discoveryIndexeVO.tags = vos;
        }

        JSONArray poiCommentsArray = jsonObject.optJSONArray("poi_comments");
        if (poiCommentsArray != null && poiCommentsArray.length() > 0) {
            int len = poiCommentsArray.length();
            for (int i = 0; i < len; i ++) {
                JSONObject obj = poiCommentsArray.optJSONObject(i);
                if (obj != null) {
                    // Discovery comments are a light projection: "image" goes to background rather
                    // than images, "user_name" to username, and ids, ratings and counters are left
                    // at their defaults.
                    PoiCommentVO poiCommentVO = new PoiCommentVO();
                    poiCommentVO.background = obj.optString("image");
                    poiCommentVO.url = obj.optString("url");
                    poiCommentVO.desc = obj.optString("desc");
                    poiCommentVO.topic = obj.optString("topic");
                    poiCommentVO.poi_name = obj.optString("poi_name");
                    poiCommentVO.username= obj.optString("user_name");
                    poiCommentVO.avatar = obj.optString("avatar");
                    discoveryIndexeVO.poiComments.add(poiCommentVO);
                }
            }
        }
        // The collections block keeps its own name and URL. Its "data" entries map "image" to
        // background_image and "dest" to destinations.
        JSONObject discoveryCollectionsJSONObject = jsonObject.optJSONObject("collections");
        if (discoveryCollectionsJSONObject != null) {
            DiscoveryCollectionsVO discoveryCollectionsVO = new DiscoveryCollectionsVO();
            discoveryCollectionsVO.name = discoveryCollectionsJSONObject.optString("name");
            discoveryCollectionsVO.url = discoveryCollectionsJSONObject.optString("url");

            JSONArray discoveryItemArrayJSONArray = discoveryCollectionsJSONObject.optJSONArray("data");
            if (discoveryItemArrayJSONArray != null) {
                int len = discoveryItemArrayJSONArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = discoveryItemArrayJSONArray.optJSONObject(i);
                    if (obj != null) {
                        DiscoveryItemVO vo = new DiscoveryItemVO();
                        vo.id = obj.optInt("id");
                        vo.type = obj.optInt("type");
                        vo.event = obj.optString("event");
                        vo.title = obj.optString("title");
                        vo.background_image = obj.optString("image");
                        vo.url = obj.optString("url");
                        vo.destinations = obj.optString("dest");
                        discoveryCollectionsVO.discoveryCollectionItems.add(vo);
                    }
                }
            }
            discoveryIndexeVO.discoveryCollectionsVO = discoveryCollectionsVO;
        }

        JSONArray themeArray = jsonObject.optJSONArray("themes");
        if (themeArray != null) {
            int len = themeArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = themeArray.optJSONObject(i);
                if (obj != null) {
                    // Each theme entry gets type 2 via getThemeItemVO. Non-object entries are
                    // skipped before the call.
                    DiscoveryItemVO discoveryItemVO = getThemeItemVO(obj);
                    discoveryIndexeVO.themes.add(discoveryItemVO);
                }
            }
        }
        return discoveryIndexeVO;
    }

    /**
     * Returns a list in every case, empty for a null array. Blank strings are skipped.
     */
    public static List<String> parseHotwords(JSONArray hotWordArray) {
        List<String> hotwordList = new ArrayList<>();
        if (hotWordArray != null) {
            int length = hotWordArray.length();
            for (int i = 0; i < length; i++) {
                String str = hotWordArray.optString(i);
                if (!StrUtils.isEmpty(str)) {
                    hotwordList.add(str);
                }
            }
        }
        return hotwordList;
    }

    /**
     * Returns null only for null input. Items are built according to res_type: album, topic,
     * event, order, route/journal/theme as DiscoveryItemVO, or normal product. An element with any
     * other res_type, or none, is silently dropped. Banners follow their own dispatch below.
     */
    public static DiscoveryIndexVOV2 parseDiscoveryIndexVOV2(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        DiscoveryIndexVOV2 discoveryIndexeVO = new DiscoveryIndexVOV2();
        JSONArray itemsArray = jsonObject.optJSONArray("items");
        if (itemsArray != null && itemsArray.length() > 0) {
            int length = itemsArray.length();
            Object item;
            JSONObject itemObj;
            for (int i = 0; i < length; i++) {
                item = null;
                itemObj = itemsArray.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                if (ResourceType.ALBUM.value() == itemObj.optInt("res_type")) {
                    item = getAlbumItemVO(itemObj);
                } else if (ResourceType.TOPIC.value() == itemObj.optInt("res_type")) {
                    item = parseTopic(itemObj);
                } else if (ResourceType.EVENT.value() == itemObj.optInt("res_type")) {
                    item = parseEventVO(itemObj);
                } else if (ResourceType.ORDER.value() == itemObj.optInt("res_type")) {
                    item = getDestinationOrderByJson(itemObj);
                } else if (itemObj.optInt("res_type") == ResourceType.ROUTE.value()
                        || itemObj.optInt("res_type") == ResourceType.JOURNAL.value()
                        || itemObj.optInt("res_type") == ResourceType.THEME.value()) {
                    item = getDiscoveryByJson(itemObj);
                } else if (itemObj.optInt("res_type") == ResourceType.NORMALPRODUCT.value()) {
                    item = getNormalProduct(itemObj);
                }
                // items is declared with a specific generic type but receives several unrelated
                // classes here, so the raw List cast is what lets them share one list.
                if (item != null) {
                    ((List) discoveryIndexeVO.items).add(item);
                }
            }
        }
        JSONArray bannerArray = jsonObject.optJSONArray("banners");
        if (bannerArray != null) {
            int len = bannerArray.length();
            JSONObject itemObj;
            for (int i = 0; i < len; i++) {
                itemObj = bannerArray.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                // banner_type is checked before res_type: 1 is an event, 2 is a topic. Only when
                // it is neither is res_type used, accepting orders and route/journal/theme items.
                // Any other banner is dropped.
                if (1 == itemObj.optInt("banner_type")) {
                    EventVO eventVO = parseEventVO(bannerArray.optJSONObject(i));
                    if (eventVO != null) {
                        discoveryIndexeVO.banners.add(eventVO);
                    }
                } else if (2 == itemObj.optInt("banner_type")) {
                    TopicVO topicVO = parseTopic(bannerArray.optJSONObject(i));
                    if (topicVO != null) {
                        discoveryIndexeVO.banners.add(topicVO);
                    }
                } else if (itemObj.has("res_type")) {
                    Product product = null;
                    if (itemObj.optInt("res_type") == ResourceType.ORDER.value()) {
                        product = getDestinationOrderByJson(itemObj);
                        if (product != null) {
                            discoveryIndexeVO.banners.add(product);
                        }
                    }  else if (itemObj.optInt("res_type") == ResourceType.ROUTE.value()
                            || itemObj.optInt("res_type") == ResourceType.JOURNAL.value()
                            || itemObj.optInt("res_type") == ResourceType.THEME.value()) {
                        DiscoveryItemVO item = getDiscoveryByJson(itemObj);
                        if (item != null) {
                            discoveryIndexeVO.banners.add(item);
                        }
                    }

                }
            }
        }
        return discoveryIndexeVO;
    }

    /**
     * Returns null only for null input; its single caller passes non-null objects. type is fixed
     * at 2, and "image" maps to background_image.
     */
    @NonNull
    private static DiscoveryItemVO getThemeItemVO(JSONObject obj) {
        DiscoveryItemVO discoveryItemVO = null;
        if (obj != null) {
            discoveryItemVO = new DiscoveryItemVO();
            discoveryItemVO.type = 2;
            discoveryItemVO.id = obj.optInt("id");
            discoveryItemVO.title = obj.optString("title");
            discoveryItemVO.highlights = obj.optString("highlights");
            discoveryItemVO.background_image = obj.optString("image");
            discoveryItemVO.url = obj.optString("url");
        }
        return discoveryItemVO;
    }

    /**
     * type is fixed at 9 for album cards whatever the JSON holds. Returns null only for null
     * input.
     */
    private static DiscoveryAlbumVO getAlbumItemVO(JSONObject obj) {
        DiscoveryAlbumVO discoveryAlbumVO = null;
        if (obj != null) {
            discoveryAlbumVO = new DiscoveryAlbumVO();
            discoveryAlbumVO.type = 9;
            discoveryAlbumVO.routesCount = obj.optInt("routes_count");
            discoveryAlbumVO.themesCount = obj.optInt("themes_count");
            discoveryAlbumVO.name = obj.optString("name");
            discoveryAlbumVO.image = obj.optString("image");
            discoveryAlbumVO.url = obj.optString("url");
            discoveryAlbumVO.shareUrl = obj.optString("share_url");
            discoveryAlbumVO.hasMask = obj.optBoolean("has_mask");
        }
        return discoveryAlbumVO;
    }

    /**
     * Each element is a tag category with its display fields plus a "data" array of strings. A
     * missing "data" makes items null, because getListByJsonArr returns null for a null array. A
     * null jsonArray gives an empty list.
     */
    public static List<TagTotalVO> getTagList(JSONArray jsonArray) {
        List<TagTotalVO> list = new ArrayList<>();
        if(jsonArray != null) {
        for(int i = 0 ; i < jsonArray.length(); i++) {
            TagTotalVO tagTotalVO = new TagTotalVO();
            TagCategoryVO tagCategoryVO = new TagCategoryVO();
            JSONObject object = jsonArray.optJSONObject(i);
            tagTotalVO.items = getListByJsonArr(object.optJSONArray("data"));
            tagCategoryVO.image = object.optString("image");
            tagCategoryVO.image1 = object.optString("image1");
            tagCategoryVO.name = object.optString("name");
            tagTotalVO.tagCategoryVO = tagCategoryVO;
            list.add(tagTotalVO);
        }
        }
        return list;
    }

    /**
     * Returns null for a null array but an empty list for an empty one. Every element is converted
     * with optString, so numbers become their text form.
     */
    public static List<String> getListByJsonArr(JSONArray jsonArray) {
        List<String> list = null;
        if(jsonArray!=null){
            list=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    /**
     * The JSON "name" is stored as title. One AlbumVO per element in array order.
     */
    public static List<AlbumVO> getAlbumList(JSONArray jsonArray) {
        List<AlbumVO> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                AlbumVO albumVO = new AlbumVO();
                albumVO.themes_count = obj.optInt("themes_count");
                albumVO.routes_count = obj.optInt("routes_count");
                albumVO.title = obj.optString("name");
                albumVO.url = obj.optString("url");
                albumVO.image = obj.optString("image");
                albumVO.share_url = obj.optString("share_url");
                list.add(albumVO);
            }
        }
        return list;
    }

    /**
     * Returns null for a null or empty array. Elements rejected by parseFeedItemVOWithCheck are
     * dropped, so the result may be shorter or even empty.
     */
    public static List<FeedItemVO> parseFeedList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        int length = jsonArray.length();
        List<FeedItemVO> feedItemVOs = new ArrayList<>(length);
        FeedItemVO feedItemVO;
        for (int i = 0; i < length; i++) {
            feedItemVO = parseFeedItemVOWithCheck(jsonArray.optJSONObject(i));
            if (feedItemVO != null) {
                feedItemVOs.add(feedItemVO);
            }
        }
        return feedItemVOs;
    }

    /**
     * Returns null for a null or empty array, and drops elements that are null or empty objects.
     */
    public static List<FeedDiscoveryItemVO> parseFeedDiscoveryList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        int length = jsonArray.length();
        List<FeedDiscoveryItemVO> feedDiscoveryItemVOs = new ArrayList<>(length);
        FeedDiscoveryItemVO feedDiscoveryItemVO;
        for (int i = 0; i < length; i++) {
            feedDiscoveryItemVO = parseFeedDiscoveryItemVO(jsonArray.optJSONObject(i));
            if (feedDiscoveryItemVO != null) {
                feedDiscoveryItemVOs.add(feedDiscoveryItemVO);
            }
        }
        return feedDiscoveryItemVOs;
    }

    /**
     * Returns null for a null or empty array. Elements that are not objects are skipped.
     */
    public static List<TopicVO> parseTopicList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        List<TopicVO> list = new ArrayList<>();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            TopicVO vo = parseTopic(jsonArray.optJSONObject(i));
            if (vo != null) {
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Each element is read as a plain string and becomes a TopicVO with only a name. Blank strings
     * are skipped.
     */
    public static List<TopicVO> parseTopicString(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        List<TopicVO> list = new ArrayList<>();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            TopicVO vo = parseTopic(jsonArray.optString(i));
            if (vo != null) {
                list.add(vo);
            }
        }
        return list;
    }

    /**
     * Returns null for a blank string, so only topics with a name are created.
     */
    public static TopicVO parseTopic(String str) {
        TopicVO topicVO = null;
        if (!StrUtils.isEmpty(str)) {
            topicVO = new TopicVO();
            topicVO.mName = str;
        }
        return topicVO;
    }

    /**
     * Returns null only for null input. "hasHot" is read with a camelCase key, while "has_mask" is
     * snake_case.
     */
    public static TopicVO parseTopic(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TopicVO vo = new TopicVO();
        vo.mId = jsonObject.optInt("id");
        vo.mName = jsonObject.optString("name");
        vo.mDesc = jsonObject.optString("desc");
        vo.mImage = jsonObject.optString("image");
        vo.mUrl = jsonObject.optString("url");
        vo.hasHot = jsonObject.optBoolean("hasHot");
        vo.hasMask = jsonObject.optBoolean("has_mask");
        return vo;
    }
    /**
     * Builds a feed entry and returns null whenever the entry cannot be shown. That covers a null
     * or empty object, a POI_COMMENT without a parsable payload, a like or repost without a user,
     * a USER entry with no users, and any unrecognised type. A missing "type" defaults to -1 and
     * so falls into the rejecting else branch.
     */
    public static FeedItemVO parseFeedItemVOWithCheck(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        FeedItemVO feedItemVO = new FeedItemVO();
        feedItemVO.id = jsonObject.optInt("id");
        feedItemVO.time = jsonObject.optLong("time", -1);
        feedItemVO.user = JsonUtil.getUserVOByJson(jsonObject.optJSONObject("user"));
        feedItemVO.type = jsonObject.optInt("type", -1);
        if (feedItemVO.type == ResourceType.POI_COMMENT.value()) {
            feedItemVO.poiCommentVO = JsonUtil.getPoiCommentVOByJson(jsonObject.optJSONObject("payload"));
            if (feedItemVO.poiCommentVO == null) {
                return null;
            }
            feedItemVO.subType = jsonObject.optInt("sub_type", -1);
            // Like and repost entries describe something another user did, so they are rejected
            // when "user" is missing or empty. Other sub types keep a null user.
            if ((feedItemVO.subType == FeedSubType.SUB_TYPE_LIKE.value()
                    || feedItemVO.subType == FeedSubType.SUB_TYPE_REPOST.value()) && feedItemVO.user == null) {
                return null;
            }
        } else if (feedItemVO.type == ResourceType.USER.value()) {
            List<UserVO> userVOList = parseUserVOList(jsonObject.optJSONArray("payload"));
            if (Utils.emptyCollection(userVOList)) {
                return null;
            }
            feedItemVO.users.addAll(userVOList);
        } else if (feedItemVO.type == ResourceType.JOURNAL.value()) {
            // Journal, topic and event entries are bound from the whole feed object, not from
            // "payload", by the Jackson helpers below.
            feedItemVO.poiJournal = getPoiJournalByJson(jsonObject);
        } else if (feedItemVO.type == ResourceType.TOPIC.value()) {
            feedItemVO.poiTopic = getPoiTopicVOByJson(jsonObject);
        } else if (feedItemVO.type == ResourceType.EVENT.value()) {
            feedItemVO.poiEvent = getPoiEventVOByJson(jsonObject);
        } else {
            return null;
        }
        return feedItemVO;
    }

    /**
     * A new ObjectMapper is made on every call. On an IOException an empty PoiJournal is returned
     * rather than null, so the feed entry is kept with blank content.
     */
    private static PoiJournal getPoiJournalByJson(JSONObject jsonObject) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(jsonObject.toString(), PoiJournal.class);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("TAG", "error:" + e.getMessage());
            return new PoiJournal();
        }
    }

    /**
     * Same pattern as getPoiJournalByJson: binds the whole object, and falls back to an empty
     * PoiTopic on an IOException.
     */
    private static PoiTopic getPoiTopicVOByJson(JSONObject jsonObject) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(jsonObject.toString(), PoiTopic.class);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("TAG", "error:" + e.getMessage());
            return new PoiTopic();
        }
    }

    /**
     * Same pattern again for events, falling back to an empty PoiEvent.
     */
    private static PoiEvent getPoiEventVOByJson(JSONObject jsonObject) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(jsonObject.toString(), PoiEvent.class);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("TAG", "error:" + e.getMessage());
            return new PoiEvent();
        }
    }

    /**
     * Returns null for a null or empty object. The "pc" comment list is read only for POI_COMMENT
     * entries and may itself be null when empty. The "poi" is parsed for every type and is null
     * when absent.
     */
    public static FeedDiscoveryItemVO parseFeedDiscoveryItemVO(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        FeedDiscoveryItemVO feedDiscoveryItemVO = new FeedDiscoveryItemVO();
        feedDiscoveryItemVO.id = jsonObject.optInt("id");
        feedDiscoveryItemVO.time = jsonObject.optLong("time", -1);
        feedDiscoveryItemVO.type = jsonObject.optInt("type", -1);
        if (feedDiscoveryItemVO.type == ResourceType.POI_COMMENT.value()) {
            feedDiscoveryItemVO.poiCommentList = JsonUtil.getPoiCommentListByJsonArray(jsonObject.optJSONArray("pc"));
        }
        feedDiscoveryItemVO.poi = JsonUtil.getPoiByJson(jsonObject.optJSONObject("poi"));
        return feedDiscoveryItemVO;
    }

    /**
     * Returns null for a null or empty object. The topic is read from the top-level fields of the
     * same object, and "data" supplies its comments as feed items. An absent or empty "data"
     * leaves mFeedList as created by TopicDetailListVO.
     */
    public static TopicDetailListVO parseTopicDetailListVO(JSONObject jsonObject) {
        if (jsonObject == null || !jsonObject.keys().hasNext()) {
            return null;
        }
        TopicDetailListVO vo = new TopicDetailListVO();
        vo.mTopicVO = parseTopic(jsonObject);
        List<FeedItemVO> list = parsePoiCommentList2FeedList(jsonObject.optJSONArray("data"));
        if (!Utils.emptyCollection(list)) {
            vo.mFeedList.addAll(list);
        }
        return vo;
    }

    /**
     * Wraps each parsed comment in a FeedItemVO of type POI_COMMENT, so topic pages can reuse the
     * feed layout. Because the array is non-empty here, getPoiCommentListByJsonArray does not
     * return null, though the list can be empty if every element was empty.
     */
    public static List<FeedItemVO> parsePoiCommentList2FeedList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return null;
        }
        List<PoiCommentVO> commentVOList = getPoiCommentListByJsonArray(jsonArray);
        int length = commentVOList.size();
        List<FeedItemVO> feedVOList = new ArrayList<>(length);
        FeedItemVO feedItemVO = null;
        PoiCommentVO commentVO = null;
        for (int i = 0; i < length; i++) {
            commentVO = commentVOList.get(i);
            if (commentVO != null) {
                feedItemVO = new FeedItemVO();
                feedItemVO.type = ResourceType.POI_COMMENT.value();
                feedItemVO.poiCommentVO = commentVO;
                feedVOList.add(feedItemVO);
            }
        }
        return feedVOList;
    }

    /**
     * Returns null only for null input. Flight stops map from departure/arrival city and station
     * fields. Intermediate stops come from "station_nodes", with an empty list when absent.
     */
    public static LocationTransport parseFlight(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        LocationTransport flight = new LocationTransport();
        flight.transportType = TransportType.FLIGHT;
        flight.fromTime = jsonObject.optString("departure_time");
        flight.toTime = jsonObject.optString("arrival_time");
        flight.fromStop = jsonObject.optString("departure_city");
        flight.fromSubStop = jsonObject.optString("departure_station");
        flight.toStop = jsonObject.optString("arrival_city");
        flight.toSubStop = jsonObject.optString("arrival_station");
        flight.company = jsonObject.optString("company");
        flight.nodes = paresStation(jsonObject.optJSONArray("station_nodes"));
        return flight;
    }

    /**
     * Returns an empty list for a null array. getJSONObject throws for a non-object element, and
     * the per-element catch skips just that stop and keeps the others in order.
     */
    public static List<LocationTransport.StationNodes> paresStation(JSONArray array) {
        List<LocationTransport.StationNodes> stations = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    LocationTransport.StationNodes station = new LocationTransport.StationNodes();
                    JSONObject jsonObject = array.getJSONObject(i);
                    station.city = jsonObject.optString("city");
                    station.station = jsonObject.optString("station");
                    station.arrival_time = jsonObject.optString("arrival_time");
                    station.departure_time = jsonObject.optString("departure_time");
                    stations.add(station);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return stations;
    }

    /**
     * Returns null only for null input. stops is null when the "stops" key is missing, because
     * getTrainStationList returns null for a null array.
     */
    public static TrainRouteVO parseTrainRouteVO(JSONObject jsonObject) {
        TrainRouteVO trainRouteVO = null;
        if (jsonObject != null) {
            trainRouteVO = new TrainRouteVO();
            trainRouteVO.departureCity = jsonObject.optString("departure_city");
            trainRouteVO.departureTime = jsonObject.optString("departure_time");
            trainRouteVO.arrivalCity = jsonObject.optString("arrival_city");
            trainRouteVO.arrivalTime = jsonObject.optString("arrival_time");
            trainRouteVO.day = jsonObject.optInt("day");
            trainRouteVO.stops = getTrainStationList(jsonObject.optJSONArray("stops"));
        }
        return trainRouteVO;
    }

    /**
     * Returns null for a null array but an empty list for an empty one. Non-object elements are
     * skipped.
     */
    public static List<TrainStationVO> getTrainStationList(JSONArray jsonArray) {
        List<TrainStationVO> stations = null;
        if (jsonArray != null) {
            stations = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    TrainStationVO stationVO = new TrainStationVO();
                    stationVO.station = jsonObject.optString("station");
                    stationVO.arrivalTime = jsonObject.optString("arrival_time");
                    stationVO.departureTime = jsonObject.optString("departure_time");
                    stationVO.day = jsonObject.optInt("day");
                    stations.add(stationVO);
                }
            }
        }
        return stations;
    }

    /**
     * Returns null only for null input. Copies the city name and its day count.
     */
    public static PlanCityVO parsePlanCityVO(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PlanCityVO vo = new PlanCityVO();
        vo.city = jsonObject.optString("city");
        vo.days = jsonObject.optInt("days");
        return vo;
    }
}
