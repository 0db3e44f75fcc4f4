/*
 * Shared constants for designers and service packages, with helpers that turn type codes into
 * flags, drawable ids, labels and text colors. The codes arrive as strings and are parsed with
 * ConvertUtils.stringToInt. Classes nested in an interface are implicitly public and static, so
 * callers use Constants.DesignerConstants and Constants.PackageConstants directly.
 */
package com.jalrarex.brinenex.moudles.custom.model;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrarex.brinenex.R;
import com.jalrarex.common.utils.ConvertUtils;

public interface Constants {
    enum EnterForm {
        STUDIO, //从工作室入口进
        DESIGNER, //从设计师入口进
        ALL, //都可以
        NOMAL //入口不可见
    }

    class DesignerConstants {
        public static final int DESIGNER_TYPE_NONE = 0; //未认证设计师
        public static final int DESIGNER_TYPE_AUTH = 1; //认证设计师
        public static final int DESIGNER_TYPE_AWESOME = 2; //超赞设计师
        public static final int SERVICE_TYPE_FREE = 1; //可接受自由行定制服务
        public static final int SERVICE_TYPE_GROUP = 2; //可接团队定制服务
        /**
         * SERVICE_TYPE_ALL equals SERVICE_TYPE_FREE | SERVICE_TYPE_GROUP, since 1 | 2 = 3.
         */
        public static final int SERVICE_TYPE_ALL = 3; //可接受自由行和团队定制服务

        public final static String DESIGNER_NAME_STUDIO = "品牌设计师";
        public final static String DESIGNER_NAME_AUTH = "认证设计师";
        public final static String DESIGNER_NAME_AWESOME = "超赞设计师";

        /**
         * Only the low two bits of the code are checked. "1" and "5" give 1 and return true, while
         * "3" gives 3 and returns false.
         */
        public static boolean isZnmDesigner(String desginerType) {
            int type = ConvertUtils.stringToInt(desginerType) & 0x03;
            return type == DESIGNER_TYPE_AUTH;
        }

        /**
         * Masks the same way and tests for DESIGNER_TYPE_AWESOME, so "2" and "6" (6 & 3 = 2) both
         * return true.
         */
        public static boolean isBrandDesigner(String desginerType) {
            int type = ConvertUtils.stringToInt(desginerType) & 0x03;
            return type == DESIGNER_TYPE_AWESOME;
        }

        /**
         * Compares the whole parsed value without masking, so "5" gets no icon here even though
         * isZnmDesigner accepts it. A result of 0 means no drawable.
         */
        public static int getDesignerIcon(String designerType) {
            int type = ConvertUtils.stringToInt(designerType);
            if (DESIGNER_TYPE_AUTH == type) {
                return R.drawable.designer_authed_icon;//认证设计师
            } else if (DESIGNER_TYPE_AWESOME == type) {
                return R.drawable.designer_awesome_icon;//超赞设计师
            }
            return 0;
        }

        /**
         * Grey counterpart of getDesignerIcon, also returning 0 for any other code.
         */
        public static int getInvalidDesignerIcon(String designerType) {
            int type = ConvertUtils.stringToInt(designerType);
            if (DESIGNER_TYPE_AUTH == type) {
                return R.drawable.designer_authed_grey_icon;//认证设计师
            } else if (DESIGNER_TYPE_AWESOME == type) {
                return R.drawable.designer_awesome_grey_icon;//超赞设计师
            }
            return 0;
        }

        /**
         * Falls back to the grey no-level icon only when the plain lookup gave 0 and showGrayLevel
         * is true. Otherwise it returns the lookup's result, 0 included.
         */
        public static int getDesignerIcon(String designerType, boolean showGrayLevel) {
            int icon = getDesignerIcon(designerType);
            if (icon == 0 && showGrayLevel) {
                return R.drawable.designer_level_gray_icon;//暂无等级
            }
            return icon;
        }


        /**
         * Returns null, not an empty string, for codes other than 1 and 2.
         */
        public static String getDesignerType(String designerType) {
            String designer = null;

            int type = ConvertUtils.stringToInt(designerType);
            if (DESIGNER_TYPE_AUTH == type) {
                designer = DESIGNER_NAME_AUTH;//认证设计师
            } else if (DESIGNER_TYPE_AWESOME == type) {
                designer = DESIGNER_NAME_AWESOME;//超赞设计师
            }
            return designer;
        }


        /**
         * When isShow is true, a null label becomes DESIGNER_NAME_STUDIO, so the result is never
         * null. When isShow is false, it can still be null.
         */
        public static String getDesignerType(String designerType, boolean isShow) {
            String designer = getDesignerType(designerType);
            if (designer == null && isShow) {
                designer = DESIGNER_NAME_STUDIO;//品牌设计师
            }
            return designer;
        }

        /**
         * For codes other than 2 and 1, the TextView keeps its current color.
         */
        public static void setTypeTextColor(TextView textView, String designerType) {
            if (ConvertUtils.stringToInt(designerType) == Constants.DesignerConstants.DESIGNER_TYPE_AWESOME) {
                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.t1));
            } else if (ConvertUtils.stringToInt(designerType) == Constants.DesignerConstants.DESIGNER_TYPE_AUTH) {

                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.z1));
            }
        }
    }

    class PackageConstants {
        /**
         * Package codes run from 6 to 9. The package designer levels 1 to 4 are a separate scale
         * from DesignerConstants' 0 to 2.
         */
        public static final int PACKAGE_TYPE_FIND = 6; //探路版
        public static final int PACKAGE_TYPE_BASE = 7; //基础版
        public static final int PACKAGE_TYPE_STANDARD = 8; //标准版
        public static final int PACKAGE_TYPE_AWESOME = 9; //臻享版
        public static final int PACKAGE_DESIGNER_TYPE_1 = 1; //初级设计师
        public static final int PACKAGE_DESIGNER_TYPE_2 = 2; //中级设计师
        public static final int PACKAGE_DESIGNER_TYPE_3 = 3; //高级设计师
        public static final int PACKAGE_DESIGNER_TYPE_4 = 4; //特级设计师

        public static final int SERVICE_TYPE_STATUS = 1;
        public static final int SERVICE_TYPE_DIGIT = 2;
        public static final int SERVICE_TYPE_TEXT = 3;
        public static final int SERVICE_TYPE_VOUCHER = 4;
        public static final int SERVICE_TYPE_BOOK = 5;
        public static final int SERVICE_TYPE_MODIFY = 6;

        /**
         * Unknown codes return an empty string, and getDesignerType below does the same.
         */
        public static String getPackageType(String packageType) {
            String type = "";
            switch (ConvertUtils.stringToInt(packageType)) {
                case PACKAGE_TYPE_BASE:
                    type = "基础版";
                    break;
                case PACKAGE_TYPE_STANDARD:
                    type = "标准版";
                    break;
                case PACKAGE_TYPE_FIND:
                    type = "探路版";
                    break;
                case PACKAGE_TYPE_AWESOME:
                    type = "臻享版";
                    break;
            }
            return type;
        }

        public static String getDesignerType(String designerType) {
            String type = "";
            switch (ConvertUtils.stringToInt(designerType)) {
                case PACKAGE_DESIGNER_TYPE_1:
                    type = "初级设计师";
                    break;
                case PACKAGE_DESIGNER_TYPE_2:
                    type = "中级设计师";
                    break;
                case PACKAGE_DESIGNER_TYPE_3:
                    type = "高级设计师";
                    break;
                case PACKAGE_DESIGNER_TYPE_4:
                    type = "特级设计师";
                    break;
            }
            return type;
        }
    }
}
