/*
 * Supplies the fixed choices for requirement questions as ordered maps, from option number to
 * label. `getMenuData` turns a question key into a fresh menu holding those choices. At present it
 * fills entries only for the per-person budget.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 定制需求各项的可选值. 键为选项序号 (从 1 开始), 与单选框的 getCurrentIndex 对应.
 */
public class RequirementDataAdapter {

    /**
     * The only key that `getMenuData` fills with entries.
     */
    public static final int KEY_GROUP_BUDGET = 1;

    /**
     * 人均预算.
     */
    public static final Map<String, String> groupBudgetMap = new LinkedHashMap<>();

    static {
        // A `LinkedHashMap` keeps these in insertion order, so menus list budgets from lowest to
        // highest.
        groupBudgetMap.put("1", "2000元以下");
        groupBudgetMap.put("2", "2000-5000元");
        groupBudgetMap.put("3", "5000-10000元");
        groupBudgetMap.put("4", "10000-20000元");
        groupBudgetMap.put("5", "20000元以上");
    }

    /**
     * 某一项的菜单; 未知的项返回空的多选菜单.
     */
    public static MenuData getMenuData(int key, boolean isSingle) {
        // A new `MenuData` on every call, so callers can change it freely.
        MenuData menuData = new MenuData();
        menuData.isSingle = isSingle;
        if (key == KEY_GROUP_BUDGET) {
            // Copies the entries, so editing a menu never changes `groupBudgetMap`.
            menuData.menus.putAll(groupBudgetMap);
        }
        return menuData;
    }

    public static class MenuData {
        public boolean isSingle;
        /**
         * Option number to label. It is empty for any key other than `KEY_GROUP_BUDGET`.
         */
        public Map<String, String> menus = new LinkedHashMap<>();
    }

    /**
     * 一项需求: 键、标题和当前值.
     */
    public static class ItemBean {
        public int key;
        public String title;
        public String[] value;

        public ItemBean(int key, String title, String[] value) {
            this.key = key;
            this.title = title;
            this.value = value;
        }
    }
}
