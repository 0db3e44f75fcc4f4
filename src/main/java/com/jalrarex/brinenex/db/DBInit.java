/*
 * Runs UUID generation for plans, then for locations; DBManager calls it after creating tables.
 */
package com.jalrarex.brinenex.db;

import com.jalrarex.brinenex.model.service.LocationService;
import com.jalrarex.brinenex.model.service.PlanService;

public class DBInit {

    public static void generateUUID() {
        new PlanService().generateUUID();
        new LocationService().generateUUID();
    }

}
