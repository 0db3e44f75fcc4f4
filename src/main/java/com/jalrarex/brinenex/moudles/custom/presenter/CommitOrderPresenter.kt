/*
 * Builds a trip order from a DestinationBean (dates or a day count, certain and uncertain
 * destinations, route, designer and studio ids, and a package id) and posts it to the server after
 * the user confirms a phone number. The flow runs like this: startCommitOrder shows the confirm
 * dialog and, if the trip has days, fetches the best voucher. The dialog's submit button calls
 * preCommitOrder, which opens SetMobileActivity. That activity's callback stores the phone in
 * telNumber and calls realCommitOrder, which builds the parameters and posts saveorder. On
 * success, realCommitOrder dismisses the dialogs, refreshes the new-user flag (finishing the
 * activity), logs analytics, opens HomeActivity and posts SubmitOrderEvent. The companion
 * functions are standalone queries that write their results into preferences or into the
 * DestinationBean they are given.
 */
package com.jalrarex.brinenex.moudles.custom.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.jalrarex.brinenex.app.BrinenexApplication
import com.jalrarex.brinenex.model.EventBusModel
import com.jalrarex.brinenex.moudles.custom.activity.SetMobileActivity
import com.jalrarex.brinenex.moudles.custom.dialog.RequirementConfirmIdentifyingCodeDialog
import com.jalrarex.brinenex.moudles.custom.dialog.SubmitRequirementDialog
import com.jalrarex.brinenex.moudles.custom.model.CustomDesignerBaseInfoBean
import com.jalrarex.brinenex.moudles.custom.model.CustomRequirementBean
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.model.LoginRegBean
import com.jalrarex.brinenex.moudles.custom.model.NewUserBean
import com.jalrarex.brinenex.moudles.custom.model.VipDetailBean
import com.jalrarex.brinenex.moudles.custom.model.VouchersMaxBean
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery
import com.jalrarex.brinenex.moudles.custom.protocol.BaseProtocolBean
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery
import com.jalrarex.brinenex.moudles.custom.utils.DateUtilsl
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils
import com.jalrarex.brinenex.moudles.custom.utils.UserManager
import com.jalrarex.brinenex.moudles.home.HomeActivity
import com.jalrarex.brinenex.util.Toast
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.ListUtils
import com.umeng.analytics.MobclickAgent
import java.util.Hashtable
import org.greenrobot.eventbus.EventBus

class CommitOrderPresenter {
    /**
     * Set from a non-null constructor argument, so the `!!` dereferences in the query methods do
     * not fail after construction.
     */
    private var context: Context? = null
    /**
     * The same object is handed to SubmitRequirementDialog and later receives vouchersMax from
     * requestVouchers, so writes made here are visible to whoever else holds it.
     */
    private var requirementInfo: DestinationBean? = null
    /**
     * 目的地
     */
    private val destinationIds = ArrayList<String?>()
    /**
     * 不确定的目的地
     */
    private val uncertainDestinationIds = ArrayList<String?>()
    /**
     * Null when the presenter is built by the two-argument constructor; sent as pricing_id and
     * placed into the changedesigner URL.
     */
    private var packageId: String? = null
    private var confirmDialog: SubmitRequirementDialog? = null
    private var codeDialog: RequirementConfirmIdentifyingCodeDialog? = null
    /**
     * Written by the SetMobileActivity callback and by the code dialog's resultPhone; read as
     * order_phone when parameters are built, and saved to preferences after a successful order.
     */
    private var telNumber: String? = null
    /**
     * Becomes true only in the voucher query's onFinish, so a failed request leaves it false.
     */
    private var vouchersLoad: Boolean = false
    private var isTargetUser: Boolean = false

    /**
     * 切换套餐或者提交需求
     *
     * @param packageId        切换的包车，提交需求是空
     * @param requirementInfo  可以无限传入空值
     */
    constructor(context: Context, packageId: String?, requirementInfo: DestinationBean?) {
        this.context = context
        this.packageId = packageId
        this.requirementInfo = requirementInfo
        // Sorts each destination by is_subject: "1" goes to the uncertain list and anything else
        // to the certain list. A null entry also lands in the certain list as a null place id. For
        // example, [A with "1", B with "0"] gives uncertain [A] and certain [B].
        if (requirementInfo?.data != null) {
            for (i in requirementInfo.data!!.indices) {
                val destination = requirementInfo.data!![i]
                if ("1" == destination?.is_subject) {
                    uncertainDestinationIds.add(destination?.place_id)
                } else {
                    destinationIds.add(destination?.place_id)
                }
            }
        }
    }

    /**
     * 提交需求
     */
    constructor(context: Context, requirementInfo: DestinationBean?) : this(context, null, requirementInfo)

    /**
     * Entry point. The voucher request runs alongside the already visible dialog and fills
     * vouchersMax asynchronously.
     */
    fun startCommitOrder() {
        confirmDialog = SubmitRequirementDialog(context, requirementInfo)
        confirmDialog?.setSubmitTextListener(View.OnClickListener { preCommitOrder() })
        confirmDialog?.show()
        // 代金券
        val days = getRealDayCount()
        // The voucher price is the package price parsed as an int times the trip days; for
        // example, packagePrice "300" over 4 days sends "1200". No request is made when
        // getRealDayCount returns 0 or less.
        if (days > 0) {
            requestVouchers("${ConvertUtils.stringToInt(requirementInfo?.packagePrice) * days}")
        }
    }

    /**
     * Invoked from the confirm dialog's submit button. The dialog is closed before
     * SetMobileActivity opens, and realCommitOrder later dismisses it again harmlessly.
     */
    fun preCommitOrder() {
        val mobileTemp = UserManager.getInstance(BrinenexApplication.getContext()).mobile ?: ""
        if (null != confirmDialog) {
            if (confirmDialog!!.isShowing) {
                confirmDialog!!.dismiss()
            }
        }
        // 登入
        var mobile: String? = if (TextUtils.isEmpty(mobileTemp)) telNumber else mobileTemp
        SetMobileActivity.enter(context, mobile, object : SetMobileActivity.LoginZnmListener {
            override fun loginZnm(mobileStr: String?, code: String) {
                // telNumber must be set before realCommitOrder runs, because the order_phone
                // parameter is read from it.
                telNumber = mobileStr
                realCommitOrder(null, code)
            }

        })
    }

    /**
     * The dialog is created once and then reused. Its listener keeps the isLogin value from the
     * first call, and later calls only reset the mobile and show it again.
     */
    private fun requestCodeDialog(isLogin: Boolean, mobile: String) {
        // 1.用户注册登录 4.修改手机
        val type = if (isLogin) "4" else "1"
        if (null == codeDialog) {
            codeDialog = RequirementConfirmIdentifyingCodeDialog(context!!, mobile, type,
                    object : RequirementConfirmIdentifyingCodeDialog.EditInputCompleteListener {
                        override fun deleteContent() {
                        }

                        // A user who is not logged in goes through login first, which commits on
                        // success. Otherwise the code is sent directly with the order.
                        override fun inputComplete(code: String, mobile: String) {
                            if (!isLogin) {
                                login(code, mobile)
                            } else {
                                realCommitOrder(null, code)
                            }
                        }

                        override fun resultPhone(mobile: String) {
                            telNumber = mobile
                        }

                    })
        }
        codeDialog?.reset(mobile)
        codeDialog?.show()
    }

    private fun login(code: String, mobile: String) {
        // Logs in with the SMS code using type "3". On success, the order is committed with an
        // empty code, the user info is saved, and LoginEvent is broadcast.
        val query = ZnmHttpQuery(context!!, LoginRegBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<LoginRegBean> {
            override fun onFinish(t: LoginRegBean) {
                // Both non-null data and code 1 are required. Any other reply does nothing and
                // shows no message.
                if (null != t.data) {
                    if (t.code == 1) {
                        realCommitOrder(t.data, "")
                        // 更新用户信息到sp
                        UserManager.getInstance(BrinenexApplication.getContext()).updateLoginUserInfo(t.data)
                        // 登录成功发送消息
                        EventBus.getDefault().post(EventBusModel.LoginEvent())
                    }
                }
            }

            // Errors are shown only inside the code dialog, and only while it is visible.
            override fun onError(errCode: Int, errMsg: String) {
                if (null != codeDialog) {
                    if (codeDialog!!.isShowing) {
                        codeDialog!!.setHideText(errMsg)
                    }
                }
            }
        })

        val parms = Hashtable<String, String>()
        parms["account"] = mobile
        parms["type"] = "3"
        parms["code"] = code
        MobclickAgent.onEvent(context!!, "Login_SMS")
        query.doPostQuery(ServerConfig.urlWithSuffix("userapi/login"), parms)

    }

    private fun realCommitOrder(userInfo: LoginRegBean.UserInfoBean?, code: String?) {
        val query = ZnmHttpQuery(context!!, CustomRequirementBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<CustomRequirementBean> {
            override fun onFinish(t: CustomRequirementBean?) {
                // Success needs code 1 and non-null data. Every other reply, including a null
                // body, is reported through a toast of its msg.
                if (t != null && t.code == 1 && t.data != null) {
                    if (null != codeDialog) {
                        codeDialog?.dismiss()
                    }
                    confirmDialog?.dismiss()
                    // 获取是否是新用户
                    isNewUser(context, true)
                    PreferencesUtils.putString("key_znm_tel_number", telNumber)

                    MobclickAgent.onEvent(context!!, "commitOrder")
                    // The stored enter time is in milliseconds, and the difference is compared in
                    // seconds against 86400. For example, entering 10 hours earlier gives 36000,
                    // which logs commitOrderInOneDay. Nothing is logged when no enter time is
                    // stored.
                    val enterTime = PreferencesUtils.getLong("key_user_enter_time")
                    if (enterTime > 0) {
                        val time = System.currentTimeMillis() - enterTime
                        if (time / 1000 < 24 * 3600) {
                            MobclickAgent.onEvent(context!!, "commitOrderInOneDay")
                        }
                    }
                    context?.startActivity(Intent(context, HomeActivity::class.java))
                    EventBus.getDefault().post(EventBusModel.SubmitOrderEvent())
                } else {
                    Toast.show(t?.msg)
                }

            }

            override fun onError(errCode: Int, errMsg: String) {
                Toast.show(errMsg)
            }
        })

        val params = HashMap<String, String?>()
        // A non-empty date list sends its first and last entries as start_date and end_date, so
        // [d1, d2, d3] sends d1 and d3. Without dates, the raw dayCount is sent as day_num
        // instead.
        if (!ListUtils.isEmpty(requirementInfo?.dateBean?.date)) {
            params["start_date"] = DateUtilsl.StrChangTime(requirementInfo?.dateBean?.date?.get(0))
            params["end_date"] = DateUtilsl.StrChangTime(requirementInfo?.dateBean?.date?.get(requirementInfo?.dateBean?.date!!.size - 1))
        } else {
            params["day_num"] = requirementInfo?.dayCount
        }
        // Certain and uncertain destinations travel as two separate comma-joined lists built in
        // the constructor.
        params["destination"] = ListUtils.join(destinationIds, ",")
        params["undestination"] = ListUtils.join(uncertainDestinationIds, ",")
        params["order_phone"] = telNumber
        params["code"] = code
        params["pricing_id"] = packageId
        // When route info exists, only its non-empty ids are sent. Otherwise designer_id is sent
        // only if it parses to a positive int, and studio_id comes from the summary.
        if (requirementInfo?.routeInfoBean != null) {
            if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.route_id)) {
                params["route_id"] = requirementInfo?.routeInfoBean?.route_id
            }
            if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.custom_route_type)) {
                params["custom_route_type"] = requirementInfo?.routeInfoBean?.custom_route_type
            }

            if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.designer_id)) {
                params["designer_id"] = requirementInfo?.routeInfoBean?.designer_id
            }

            if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.studio_id)) {
                params["studio_id"] = requirementInfo?.routeInfoBean?.studio_id
            }

            if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.star_shop_id)) {
                params["star_shop_id"] = requirementInfo?.routeInfoBean?.star_shop_id
            }
        } else {
            if (ConvertUtils.stringToInt(requirementInfo?.designer_id) > 0) {
                params["designer_id"] = requirementInfo?.designer_id
            }
            if (requirementInfo?.summary != null) {
                if (!TextUtils.isEmpty(requirementInfo?.summary?.id)) {
                    params["studio_id"] = requirementInfo?.summary?.id
                }
            }
        }

        // An empty designer_type is sent when no designer level is known.
        params["designer_type"] = if (requirementInfo?.designerBean?.level != null) requirementInfo?.designerBean?.level else ""
        // Package-bus requests are tagged with order_type "8" and carry the requirement serialized
        // as JSON, or an empty string when it is absent.
        if (requirementInfo != null && requirementInfo!!.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
            params["order_type"] = "8"
            params["order_demand"] = if (requirementInfo?.requirementBean != null) requirementInfo?.requirementBean!!.toJson() else ""
        }
        // For new users, a trip of 5 or more days gets the first-day-free activity key. A dayCount
        // that parses to 0 falls back to dateBean.daysBetween. For example, dayCount "6" adds the
        // key, while dayCount "3" does not.
        if (PreferencesUtils.getBoolean("key_is_new_user")) {
            val daysCount = ConvertUtils.stringToInt(requirementInfo?.dayCount)
            if (daysCount == 0) {
                if (requirementInfo?.dateBean != null) {
                    if (requirementInfo?.dateBean?.daysBetween!! >= 5) {
                        params["activity_key"] = "order_first_day_free"
                    }
                }
            } else {
                if (daysCount >= 5) {
                    params["activity_key"] = "order_first_day_free"
                }
            }
        }

        query.doPostQuery(ServerConfig.urlWithSuffix("tripapi/saveorder"), params)
    }


    /**
     * 代金券
     *
     * @param money
     */
    private fun requestVouchers(money: String) {
        // Writes the best voucher_value into requirementInfo.vouchersMax, or an empty string when
        // the reply has no data or the request fails.
        val query = ZnmHttpQuery(context, VouchersMaxBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<VouchersMaxBean> {
            override fun onError(errCode: Int, errMsg: String?) {
                requirementInfo?.vouchersMax = ""
            }

            override fun onFinish(t: VouchersMaxBean?) {
                vouchersLoad = true
                if (t?.data != null) {
                    requirementInfo?.vouchersMax = t?.data?.voucher_value
                } else {
                    requirementInfo?.vouchersMax = ""
                }
            }

        })

        val map = LinkedHashMap<String, String>()
        map["order_type"] = "trip"
        map["price"] = money
        query.doPostQuery(ServerConfig.urlWithSuffix("userapi/voucherBestUseWay"), map)
    }

    /**
     * 代金券是否已加载
     */
    fun vouchersIsLoad(): Boolean {
        return vouchersLoad
    }

    /**
     * GETs changedesigner with the order id and the current packageId. On code 1, both dialogs
     * close. On any other reply, the message is shown in whichever dialog is visible.
     */
    private fun changeOrderPackage(orderId: String) {
        val query = ZnmHttpQuery(context!!, BaseProtocolBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<BaseProtocolBean> {
            // Network errors take the same display path as a non-1 reply code.
            override fun onError(errCode: Int, errMsg: String) {
                if (confirmDialog?.isShowing!!) {
                    confirmDialog?.setErrorTips(errMsg)
                }
                if (null != codeDialog) {
                    if (codeDialog!!.isShowing) {
                        codeDialog!!.setHideText(errMsg)
                    }
                }
            }

            override fun onFinish(t: BaseProtocolBean) {
                if (t.code == 1) {
                    if (null != codeDialog) {
                        codeDialog!!.dismiss()
                    }
                    confirmDialog?.dismiss()
                } else {
                    if (confirmDialog?.isShowing!!) {
                        confirmDialog?.setErrorTips(t.msg)
                    }
                    if (null != codeDialog) {
                        if (codeDialog!!.isShowing) {
                            codeDialog!!.setHideText(t.msg)
                        }
                    }
                }

            }
        })

        query.doGetQuery(ServerConfig.urlWithSuffix(String.format("tripapi/changedesigner?id=%s&pricing_id=%s", orderId, packageId)))
    }

    /**
     * A dateBean takes priority and supplies daysBetween; otherwise dayCount is parsed as an int.
     */
    private fun getRealDayCount(): Int {
        return if (requirementInfo?.dateBean != null) requirementInfo?.dateBean?.daysBetween!! else ConvertUtils.stringToInt(requirementInfo?.dayCount)
    }

    companion object {

        /**
         * 获取是否是vip
         *
         * @param context
         */
        fun requestVipInfo(context: Context) {
            // The VIP flag and discount are stored only when lv_adviser is "1" and lv_info exists.
            // This function never clears the flag, and errors are ignored.
            val query = ZnmHttpQuery(context, VipDetailBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<VipDetailBean> {
                override fun onError(errCode: Int, errMsg: String) {
                }

                override fun onFinish(t: VipDetailBean) {
                    if (t.data != null && "1" == t.data.lv_adviser) {
                        if (t.data.lv_info != null) {
                            PreferencesUtils.putBoolean("key_is_vip", true)
                            PreferencesUtils.putString("key_vip_discount", t.data.lv_info!!.discount)
                        }
                    }

                }

            })
            query.doGetQuery(ServerConfig.urlWithSuffix("userLv/getbyuser"))

        }

        /**
         * 获取设计师信息
         *
         * @param context
         */
        fun requestDesignerInfo(context: Context, designerId: String, requirementInfo: DestinationBean) {
            // Copies the designer's name, icon, price, level and auth type into
            // requirementInfo.designerBean, creating the bean if needed. Because this happens
            // asynchronously, the level only reaches designer_type if the reply arrives before
            // realCommitOrder builds its parameters.
            val query = ZnmHttpQuery(context, CustomDesignerBaseInfoBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<CustomDesignerBaseInfoBean> {
                override fun onFinish(t: CustomDesignerBaseInfoBean) {
                    if (t.data != null && t.code == 1) {
                        val design = t.data
                        if (requirementInfo.designerBean == null) {
                            requirementInfo.designerBean = DesignerHomeBean.DesignerHomeItemBean()
                        }
                        requirementInfo.designerBean?.name = design.realname
                        requirementInfo.designerBean?.image = design.designer_icon
                        requirementInfo.designerBean?.service_price = design.designer_type?.service_price
                        requirementInfo.designerBean?.level = design.designer_type?.designer_type
                        requirementInfo.designerBean?.level_name = design.designer_type?.designer_title
                        requirementInfo.designerBean?.level_icon = design.grade_icon
                        requirementInfo.designerBean?.auth_type = design?.auth_type
                        // Only package-bus requirements take the studio summary, which
                        // realCommitOrder later uses for studio_id.
                        if (requirementInfo.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
                            requirementInfo.summary = design?.studio_summary
                        }
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {
                }

            })
            query.doGetQuery(ServerConfig.urlWithSuffix(String.format("designerapi/baseInfo?user_id=%s", designerId)))

        }

        fun isNewUser(context: Context?, autoFinish: Boolean) {
            if (!UserManager.getInstance(context?.applicationContext).isLogin) {
                return
            }
            val query = ZnmHttpQuery(context!!, NewUserBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<NewUserBean> {
                override fun onFinish(t: NewUserBean) {
                    if (t.code == 1 && t.data != null) {
                        // The flag is true only when both is_active and is_target_user hold. It is
                        // rewritten on every successful reply, so a false result clears an earlier
                        // true. realCommitOrder reads it to decide on activity_key.
                        var isFreeActivity = t.data.is_active && t.data.is_target_user
                        PreferencesUtils.putBoolean("key_is_new_user", isFreeActivity)
                        if (isFreeActivity) {
                            EventBus.getDefault().post(EventBusModel.NewUserEvent())
                        }
                    }
                    // The finish happens whatever the reply code, and on error too, so a caller
                    // passing autoFinish true must pass an Activity.
                    if (autoFinish) {
                        (context as Activity).finish()
                    }
                }

                override fun onError(errCode: Int, errMsg: String) {
                    if (autoFinish) {
                        (context as Activity).finish()
                    }
                }

            })
            query.doGetQuery(ServerConfig.urlWithSuffix("activity/getUserData?activity_key=order_first_day_free"))
        }

    }
}
