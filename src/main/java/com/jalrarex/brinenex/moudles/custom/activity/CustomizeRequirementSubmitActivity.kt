/*
 * Collects and shows what a traveller is about to submit as a customization request, then hands
 * the order off to CommitOrderPresenter. initData reads the DestinationBean extra and builds the
 * service grid list. It then fills in the bean from one network call: the studio summary for
 * pack-bus brand items, or the designer base info for a positive designer_id. If neither applies,
 * it reports the load as finished directly. initActivity turns the bean into visible sections
 * according to itemCustomizeType and customizeType, splits place ids and, for free-walker items
 * with a designer, asks for the best voucher. The vouchersLoad flag, shared by every callback,
 * tells initActivity whether that setup has already been done; onDestroy clears the countdown
 * callback and any showing dialogs.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.app.BrinenexApplication
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder
import com.jalrarex.brinenex.moudles.custom.dialog.RequirementConfirmIdentifyingCodeDialog
import com.jalrarex.brinenex.moudles.custom.dialog.SubmitRequirementDialog
import com.jalrarex.brinenex.moudles.custom.model.Constants
import com.jalrarex.brinenex.moudles.custom.model.CustomDesignerBaseInfoBean
import com.jalrarex.brinenex.moudles.custom.model.CustomizeTitleBean
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.model.StudioDetailBean
import com.jalrarex.brinenex.moudles.custom.model.VouchersMaxBean
import com.jalrarex.brinenex.moudles.custom.presenter.CommitOrderPresenter
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery
import com.jalrarex.brinenex.moudles.custom.utils.CountDownTimerUtils
import com.jalrarex.brinenex.moudles.custom.view.ChooseCustomizeTitleLayout
import com.jalrarex.brinenex.moudles.custom.view.GridViewForScrollview
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView
import com.jalrarex.brinenex.moudles.custom.view.StarRatingBar
import com.jalrarex.common.utils.AndroidPlatformUtil
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.ListUtils

class CustomizeRequirementSubmitActivity : BaseProgressActivity() {
    /**
     * Filled only in initActivity's setup pass from destinationBean.data: places whose is_subject
     * is "1" go to undestinationIDs, and every other place goes here.
     */
    private val destinationIDs = ArrayList<String>()
    private val undestinationIDs = ArrayList<String>()

    /**
     * Assigned in initData from the "destinationBean" extra that enter() puts into the intent.
     */
    lateinit var destinationBean: DestinationBean
    /**
     * Set to true only by a successful requestVouchers response; the designer and studio callbacks
     * reset it to false. While it is true, initActivity skips the place split, all section setup
     * and the grid adapter.
     */
    var vouchersLoad: Boolean = false

    /**
     * Backs the service grid adapter and is filled once by initBaseData: six entries for pack-bus
     * items and four for all others.
     */
    var mServiceList: MutableList<CustomizeTitleBean> = ArrayList()

    /**
     * Created on the first tap of the next button and reused for later taps, so one presenter
     * handles every submit attempt.
     */
    private var orderPresenter: CommitOrderPresenter? = null

    companion object {

        /**
         * Passes the bean as a serializable extra under the key "destinationBean", the same key
         * initData reads back.
         */
        fun enter(context: Context, destinationBean: DestinationBean) {
            val intent = Intent(context, CustomizeRequirementSubmitActivity::class.java)
            intent.putExtra("destinationBean", destinationBean)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_customize_requirement_submit
    }

    override fun getViews() {

    }

    /**
     * Runs the start-up loading. initBaseData has to come after the bean is read, because it
     * branches on itemCustomizeType. Pack-bus brand items that carry a routeInfoBean take the
     * studio path and return early, so the designer request below is never sent for them.
     */
    override fun initData() {
        setNavigationTitle("提交定制需求")
        if (null != intent.getSerializableExtra("destinationBean")) destinationBean = intent.getSerializableExtra("destinationBean") as DestinationBean

        initBaseData()

        if (destinationBean?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
            if (destinationBean?.customizeType == DestinationBean.CUSTOMIZE_BRAND && null != destinationBean?.routeInfoBean) {

                // The studio id comes from the route info, not from the designer fields.
                val studioId: String = destinationBean.routeInfoBean.studio_id
                requestStudioBaseInfo(studioId)
                // Without this return the designer query below could also run and report a second
                // load result.
                return
            }
        }

        // The designer base info is fetched only for a designer_id that converts to a positive
        // int. Any other id goes straight to notifyLoadFinish(MSG_LOAD_FINISH) with the bean left
        // as passed in.
        if (ConvertUtils.stringToInt(destinationBean?.designer_id) > 0) {

            // The listener copies the server's designer fields into destinationBean.designerBean,
            // which initActivity later reads for names, images and prices.
            val designerDetailQuery = ZnmHttpQuery(this,CustomDesignerBaseInfoBean::class.java,object : BaseHttpQuery.OnQueryFinishListener<CustomDesignerBaseInfoBean>{

                override fun onError(errCode: Int, errMsg: String?) {
                    vouchersLoad = false
                    notifyLoadFinish(MSG_LOAD_FAILURE)
                }

                override fun onFinish(bean: CustomDesignerBaseInfoBean) {
                    if (bean.data != null && bean.code == 1) {
                        val item = bean.data
                        // If the caller passed no designer, an empty item is created so the copies
                        // below have a target.
                        if (destinationBean?.designerBean == null) {
                            destinationBean?.designerBean = DesignerHomeBean.DesignerHomeItemBean()
                        }
                        destinationBean?.designerBean!!.name = item.realname
                        destinationBean?.designerBean!!.image = item.designer_icon
                        // The price, level and level name come through designer_type with safe
                        // calls, so they become null when the response has no designer_type.
                        destinationBean?.designerBean!!.service_price = item.designer_type?.service_price
                        destinationBean?.designerBean!!.level = item.designer_type?.designer_type
                        destinationBean?.designerBean!!.level_name = item.designer_type?.designer_title
                        destinationBean?.designerBean!!.level_icon = item.grade_icon
                        // Only pack-bus items take the studio summary from this response; other
                        // item types keep whatever summary they already had.
                        if (destinationBean?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
                            destinationBean!!.summary = item.studio_summary
                        }
                        vouchersLoad = false
                        // Success reports MSG_LOAD_FINISH, a bad code or empty data reports
                        // MSG_LOAD_EMPTY and a network error reports MSG_LOAD_FAILURE. Every path
                        // resets vouchersLoad to false first.
                        notifyLoadFinish(MSG_LOAD_FINISH)
                    } else {
                        vouchersLoad = false
                        notifyLoadFinish(MSG_LOAD_EMPTY)
                    }
                }

            })
            // For example, a designer_id of "42" gives the path "designerapi/baseInfo?user_id=42",
            // which is then passed through ServerConfig.urlWithSuffix.
            designerDetailQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format("designerapi/baseInfo?user_id=%s", destinationBean?.designer_id)))
        } else {
            notifyLoadFinish(MSG_LOAD_FINISH)
        }
    }

    /**
     * Asks for the best voucher for a "trip" order at the given price. On success vouchersLoad
     * becomes true before notifyLoadFinish(MSG_REFRESH_FINISH), so a later initActivity pass skips
     * the view setup block.
     */
    fun requestVouchers(money: String) {
        val params = mutableMapOf<String, String>()
        params["order_type"] = "trip"
        params["price"] = money

        // The voucher result only fills destinationBean.vouchersMax; the section views are not
        // rebuilt here.
        val requestVouchers = ZnmHttpQuery(this, VouchersMaxBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<VouchersMaxBean?> {
            override fun onFinish(bean: VouchersMaxBean?) {
                vouchersLoad = true
                // An empty string stands for "no voucher" both when the response is null and when
                // it has no data.
                destinationBean?.vouchersMax = if (bean != null && bean.data != null) bean.data!!.voucher_value else ""
                notifyLoadFinish(MSG_REFRESH_FINISH)
            }

            // A failure only clears vouchersMax. It neither reports a load result nor changes
            // vouchersLoad.
            override fun onError(errCode: Int, errMsg: String?) {
                destinationBean?.vouchersMax = ""
            }
        })
        // Unlike the two GET lookups, this request is a POST that sends order_type and price as
        // parameters.
        val url = ServerConfig.urlWithSuffix("userapi/voucherBestUseWay")
        requestVouchers.doPostQuery(url, params)
    }

    /**
     * Called only from initData for pack-bus brand items with a routeInfoBean. On success it puts
     * the studio summary into destinationBean.summary, which the brand section of initActivity
     * reads.
     */
    private fun requestStudioBaseInfo(studioId: String) {
        // The request is made only for type-2 items with a non-empty studio id. Otherwise nothing
        // is sent and notifyLoadFinish(MSG_LOAD_FINISH) is called directly with the bean left as
        // passed in.
        if (destinationBean!!.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS
                && !TextUtils.isEmpty(studioId)) {

            val studioDetailQuery = ZnmHttpQuery(this,StudioDetailBean::class.java,object : BaseHttpQuery.OnQueryFinishListener<StudioDetailBean>{

                override fun onError(errCode: Int, errMsg: String?) {
                    vouchersLoad = false
                    notifyLoadFinish(MSG_LOAD_FAILURE)
                }

                override fun onFinish(bean: StudioDetailBean) {
                    vouchersLoad = false
                    // Any response without code 1 and data is reported as MSG_LOAD_FAILURE, the
                    // same as a network error.
                    if (bean.code == 1 && null != bean.data) {
                        // initActivity later reads brand_icon, brand_name, slogan, avg_star_num
                        // and good_appraise_rate from this summary.
                        destinationBean!!.summary = bean.data!!.summary
                        notifyLoadFinish(MSG_LOAD_FINISH)
                    } else {
                        notifyLoadFinish(MSG_LOAD_FAILURE)
                    }
                }

            })
            // For example, studio id "7" gives "designerStudio/homeData?id=7" before the server
            // prefix is applied.
            studioDetailQuery.doGetQuery(ServerConfig.urlWithSuffix(String.format("designerStudio/homeData?id=%s", studioId)))
        } else {
            notifyLoadFinish(MSG_LOAD_FINISH)
        }
    }

    /**
     * Ids 1 to 3 are shared by every item type. Pack-bus items add ids 4 to 6, and other items add
     * one different id 4. Each call appends to the list, so a second call would show duplicate
     * cells.
     */
    fun initBaseData() {
        mServiceList.add(CustomizeTitleBean(1, R.drawable.custom_service_chat, "行前咨询", "出行相关问题咨询"))
        mServiceList.add(CustomizeTitleBean(2, R.drawable.custom_service_designer, "行程设计", "1对1定制行程方案"))
        mServiceList.add(CustomizeTitleBean(3, R.drawable.custom_service_booking, "全程预订", "落实机酒玩乐预订"))
        if (destinationBean?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
            mServiceList.add(CustomizeTitleBean(4, R.drawable.custom_service_pack, "全程包车", "当地包车全程接送"))
            mServiceList.add(CustomizeTitleBean(5, R.drawable.custom_service_guide, "随行导游", "当地导游全程陪同"))
            mServiceList.add(CustomizeTitleBean(6, R.drawable.custom_service_guarantee, "全程保障", "售后权益平台全保障"))
        } else {
            mServiceList.add(CustomizeTitleBean(4, R.drawable.custom_service_support, "行中支持", "行中电子行程支持"))
        }
    }

    /**
     * The title colour is set on every call. The section setup runs only while vouchersLoad is
     * false, and the next-button listener is set again on every pass, replacing the previous one.
     */
    override fun initActivity() {
        findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleColor(resources.getColor(R.color.b1))

        if (destinationBean == null) return

        if (!vouchersLoad) {

            if (!ListUtils.isEmpty(destinationBean?.data)) {
                val size = destinationBean!!.data.size ?: 0
                // Only the index is used. Each place goes to exactly one of the two id lists,
                // depending on its is_subject flag.
                for ((i) in (0 until size).withIndex()) {
                    if ("1" == destinationBean!!.data[i].is_subject) {
                        undestinationIDs.add(destinationBean!!.data[i].place_id)
                    } else {
                        destinationIDs.add(destinationBean!!.data[i].place_id)
                    }
                }
            }

            // Pack-bus items choose between the brand, designer and normal layouts. All of them
            // end with the pack-bus procedure image.
            if (destinationBean?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
                if (destinationBean?.customizeType == DestinationBean.CUSTOMIZE_BRAND) {
                    // A brand item without a summary, for example after its studio id was empty,
                    // falls back to the generic pack-bus provider section.
                    if (null != destinationBean!!.summary) {
                        val item = destinationBean!!.summary!!
                        findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_rv)?.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_brand_layout)?.visibility = View.VISIBLE
                        findViewById<NetworkImageView>(R.id.customize_requirement_submit_pack_brand_icon)?.displayImage(item.brand_icon)
                        findViewById<TextView>(R.id.customize_requirement_submit_pack_brand_title)?.text = item.brand_name
                        findViewById<TextView>(R.id.customize_requirement_submit_pack_brand_desc)?.text = item.slogan
                        findViewById<StarRatingBar>(R.id.comment_rating_bar)?.setRating(ConvertUtils.stringToFloat(item.avg_star_num))
                        // The rate is read as a fraction and shown as a percentage with two
                        // decimals. For example, "0.9876" becomes 98.76 and is shown as "98.76%".
                        findViewById<TextView>(R.id.comment_value_text)?.text = String.format("%.2f", ConvertUtils.stringToFloat(item.good_appraise_rate) * 100) + "%"
                        BrinenexApplication.setFontApe(findViewById<TextView>(R.id.comment_value_text))
                        findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText(item.brand_name)
                    } else {
                        findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_rv)?.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_layout)?.visibility = View.VISIBLE
                        findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText("包车游服务商")
                    }
                } else if (destinationBean?.customizeType == DestinationBean.CUSTOMIZE_DESIGNER) {
                    // With no summary, the designer branch changes none of the section views and
                    // the next title keeps its default type text.
                    if (null != destinationBean!!.summary) {
                        val item = destinationBean!!.summary!!
                        findViewById<TextView>(R.id.customize_requirement_submit_designer_title)?.text = "服务提供方："
                        findViewById<RelativeLayout>(R.id.customize_requirement_submit_invite_rv)?.visibility = View.VISIBLE
                        findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_icon)?.displayImage(destinationBean!!.designerBean!!.image)
                        findViewById<TextView>(R.id.customize_requirement_submit_designer_name)?.text = destinationBean!!.designerBean!!.name

                        // An empty URL with the gray level drawable as both placeholder and error
                        // image always shows the gray badge for this brand designer.
                        findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_grade_iv)?.displayImage("",R.drawable.designer_level_gray_icon,R.drawable.designer_level_gray_icon)
                        findViewById<TextView>(R.id.customize_requirement_submit_designer_grade_tv)?.text = "品牌设计师"
                        findViewById<TextView>(R.id.customize_requirement_submit_designer_grade_tv).setTextColor(resources.getColor(R.color.b6))

                        findViewById<LinearLayout>(R.id.customize_requirement_submit_brand_layout)?.visibility = View.VISIBLE
                        findViewById<NetworkImageView>(R.id.customize_requirement_submit_brand_icon)?.displayImage(destinationBean!!.summary!!.brand_icon)
                        findViewById<TextView>(R.id.customize_requirement_submit_brand_title)?.text = item.brand_name
                        findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText(destinationBean!!.designerBean!!.name)
                    }
                } else if (destinationBean?.customizeType == DestinationBean.CUSTOMIZE_NORMAL) {
                    findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_rv)?.visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.customize_requirement_submit_pack_layout)?.visibility = View.VISIBLE
                    findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText("包车游服务商")
                }

                findViewById<ImageView>(R.id.customize_requirement_submit_service_procedure_iv)?.setImageResource(R.drawable.custom_pack_step)

            } else {
                // Among items that are not pack-bus, only free-walker items with a designerBean
                // get a designer section and a voucher request. Every non-pack-bus item still gets
                // the free-walker procedure image and the grid.
                if (destinationBean?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_FREE_WALKER) {
                    if (null != destinationBean!!.designerBean) {
                        val tempDesignerBean = destinationBean!!.designerBean!!
                        // Normal free-walker items show the compact free section with the grade
                        // and daily price. Other customize types show the invite section with the
                        // designer's photo and name.
                        if (destinationBean?.customizeType == DestinationBean.CUSTOMIZE_NORMAL) {
                            findViewById<RelativeLayout>(R.id.customize_requirement_submit_free_rv)?.visibility = View.VISIBLE
                            // Znm designers get an icon and type derived from auth_type, and brand
                            // designers get the fixed gray badge. If neither check matches, the
                            // grade views keep their layout defaults.
                            if (Constants.DesignerConstants.isZnmDesigner(tempDesignerBean.service_type)) {
                                findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_gradle_icon)?.setImageResource(Constants.DesignerConstants.getDesignerIcon(tempDesignerBean.auth_type))
                                findViewById<TextView>(R.id.customize_requirement_submit_designer_gradle_name)?.text = Constants.DesignerConstants.getDesignerType(tempDesignerBean.auth_type)
                            } else if (Constants.DesignerConstants.isBrandDesigner(tempDesignerBean.service_type)) {
                                findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_gradle_icon)?.setImageResource(R.drawable.designer_level_gray_icon)
                                findViewById<TextView>(R.id.customize_requirement_submit_designer_gradle_name)?.text = "品牌设计师"
                            }
                            // The price text is the raw service_price string with a per-day
                            // suffix, for example "300" becomes "300 /天".
                            findViewById<TextView>(R.id.customize_requirement_submit_designer_gradle_day_total_tv)?.text = tempDesignerBean.service_price + " /天"

                            findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText(tempDesignerBean.level_name)
                        } else {
                            findViewById<RelativeLayout>(R.id.customize_requirement_submit_invite_rv)?.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.customize_requirement_submit_desinger_money_layout)?.visibility = View.VISIBLE
                            findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_icon)?.displayImage(tempDesignerBean.image)
                            if (Constants.DesignerConstants.isZnmDesigner(tempDesignerBean.service_type)) {
                                findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_grade_iv)?.setImageResource(Constants.DesignerConstants.getDesignerIcon(tempDesignerBean.auth_type))
                                findViewById<TextView>(R.id.customize_requirement_submit_designer_grade_tv)?.text = Constants.DesignerConstants.getDesignerType(tempDesignerBean.auth_type)
                            } else if (Constants.DesignerConstants.isBrandDesigner(tempDesignerBean.service_type)) {
                                findViewById<NetworkImageView>(R.id.customize_requirement_submit_designer_grade_iv)?.setImageResource(R.drawable.designer_level_gray_icon)
                                findViewById<TextView>(R.id.customize_requirement_submit_designer_grade_tv)?.text = "品牌设计师"
                            }
                            findViewById<TextView>(R.id.customize_requirement_submit_designer_name)?.text = tempDesignerBean.name
                            findViewById<TextView>(R.id.customize_requirement_submit_day_total_tv)?.text = tempDesignerBean.service_price + " /天"

                            findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setTitleTypeText(tempDesignerBean.name)
                        }
                        // The designer's daily price is the amount sent for the best-voucher
                        // lookup.
                        requestVouchers(tempDesignerBean.service_price)
                    }
                }

                findViewById<ImageView>(R.id.customize_requirement_submit_service_procedure_iv)?.setImageResource(R.drawable.custom_free_step)
            }

            // The adapter is attached only during the setup pass, using the list that initBaseData
            // built.
            findViewById<GridViewForScrollview>(R.id.customize_requirement_submit_service_grid_view)?.adapter = object : BaseCommonAdapter<CustomizeTitleBean>(this, mServiceList, R.layout.item_customize_requirement_submit_service_grid) {

                override fun convert(helper: BaseViewHolder, item: CustomizeTitleBean) {
                    // Each cell is three quarters as tall as half the screen width minus 60 px.
                    // For example, a 1080 px wide screen gives (540 - 60) * 0.75 = 360 px.
                    val height = ((AndroidPlatformUtil.getDeviceScreenWidth() / 2) - 60) * 0.75F;

                    helper.setLayoutParams(R.id.submit_service_title_root_ll, AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toInt()))
                    helper.setText(R.id.submit_service_title_tv, item.title)
                    helper.setText(R.id.submit_service_content_tv, item.content)
                    helper.setImageResource(R.id.submit_service_icon_iv, item.icon)
                }
            }
        }

        // The presenter takes destinationBean as it is at the first tap, so it gets the designer
        // or summary data the loaders have already written into it.
        findViewById<ChooseCustomizeTitleLayout>(R.id.customize_requirement_submit_next)?.setOnNextListener(View.OnClickListener {
            if (orderPresenter == null) {
                orderPresenter = CommitOrderPresenter(this,destinationBean!!)
            }
            orderPresenter?.startCommitOrder()
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // telNumber is the key for a CountDownTimerUtils callback. An empty value means there is
        // no countdown to remove.
        if (!TextUtils.isEmpty(telNumber))
            CountDownTimerUtils.getInstance().removeCallBack(telNumber)
        // Each dialog is dismissed only when it exists and is still showing, so the activity does
        // not leave a window behind as it is destroyed.
        if (null != submitDialog && submitDialog!!.isShowing) {
            submitDialog!!.dismiss()
        }

        if (null != codeDialog && codeDialog!!.isShowing) {
            codeDialog!!.dismiss()
        }
    }

    /**
     * These dialog references are read in onDestroy, which dismisses them if they are still
     * showing.
     */
    var submitDialog: SubmitRequirementDialog? = null
    var codeDialog: RequirementConfirmIdentifyingCodeDialog? = null

    /**
     * The key onDestroy uses to remove the countdown callback. It starts empty, and while it stays
     * empty no removal is attempted.
     */
    var telNumber: String = ""

    interface DialogAnimatorListener {
        fun onAnimationStart()

        fun onAnimationEnd()
    }

}
