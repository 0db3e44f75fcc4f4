/*
 * Lets the user pick one service package for a travel requirement and then submit that
 * requirement, or just browse packages. initData requests the pricing list and keeps only the
 * visible packages in packageList. It also fills the shared requirementInfo from a designer or
 * studio lookup. initActivity builds two ViewPagers from packageList: one of header cards and one
 * of fragments, each wired to the other with a LinkagePagerChangeListener. Checking a card writes
 * the package into packageId and requirementInfo. The submit button then either posts a reset
 * event or hands off to CommitOrderPresenter, and a later phone-number event triggers
 * preCommitOrder.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.app.BrinenexApplication
import com.jalrarex.brinenex.model.EventBusModel
import com.jalrarex.brinenex.moudles.custom.dialog.RequirementConfirmIdentifyingCodeDialog
import com.jalrarex.brinenex.moudles.custom.dialog.SubmitRequirementDialog
import com.jalrarex.brinenex.moudles.custom.fragment.ChoosePackageFragment
import com.jalrarex.brinenex.moudles.custom.model.Constants
import com.jalrarex.brinenex.moudles.custom.model.CustomDesignerBaseInfoBean
import com.jalrarex.brinenex.moudles.custom.model.DesignerHomeBean
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.model.PackageBean
import com.jalrarex.brinenex.moudles.custom.model.SubmitSummaryBean
import com.jalrarex.brinenex.moudles.custom.presenter.CommitOrderPresenter
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery
import com.jalrarex.brinenex.moudles.custom.utils.LinkagePagerChangeListener
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils
import com.jalrarex.brinenex.moudles.custom.utils.UserManager
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable
import com.jalrarex.brinenex.moudles.setting.WebViewActivity
import com.jalrarex.brinenex.util.Toast
import com.jalrarex.common.utils.AndroidPlatformUtil
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.FormatterUtils
import com.jalrarex.common.utils.ListUtils
import com.jalrarex.common.utils.SpannableStringUtils
import com.jalrarex.common.wiget.FixedViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * initData starts the network loads and reports their outcome through notifyLoadFinish.
 * initActivity builds the screen from whatever packageList holds when it runs.
 */
class ChoosePackageActivity : BaseProgressActivity() {

    /**
     * Each enter overload starts this activity with a different set of extras. DestinationBean has
     * to be Serializable, because initData reads it back with getSerializableExtra.
     */
    companion object {

        /**
         * Without a destination, requirementInfo stays null and initActivity hides the bottom bar,
         * so packages can be browsed but not submitted.
         */
        fun enter(context: Context, destinationInfo: DestinationBean?) {
            context.startActivity(Intent(context, ChoosePackageActivity::class.java).apply {
                putExtra("destinationInfo", destinationInfo)
            })
        }

        /**
         * With only a packageId, getCurrentIndex opens the pagers on that package and sets
         * viewPackage, so the cards get no selection listener.
         */
        fun enter(context: Context, packageId: String?) {
            context.startActivity(Intent(context, ChoosePackageActivity::class.java).apply {
                putExtra("packageId", packageId)
            })
        }

        fun enter(context: Context, destinationInfo: DestinationBean?, orderId: String?) {
            context.startActivity(Intent(context, ChoosePackageActivity::class.java).apply {
                putExtra("destinationInfo", destinationInfo)
                putExtra("orderId", orderId)
            })
        }
    }

    /**
     * Starts empty and is overwritten by each SubmitOrderPhoneNum event before preCommitOrder is
     * scheduled.
     */
    var telNumber: String = ""
    /**
     * Set whenever a card becomes checked and left as is when it is unchecked. Submit is still
     * blocked then, because selectedCheckIcon is null.
     */
    var packageId: String = ""
    /**
     * Shared requirement model: the designer and studio lookups and card selection all write into
     * it. Null means browse-only mode.
     */
    var requirementInfo: DestinationBean? = null
    /**
     * Filled in initActivity from requirementInfo.data. Entries whose is_subject is "1" go to the
     * uncertain list and every other entry goes here, including a null place_id from a null entry.
     */
    private val destinationIds = arrayListOf<String?>()
    private val uncertainDestinationIds = arrayListOf<String?>()
    /**
     * Check icon of the single selected card. Tapping another card clears the previous icon first.
     * A null value means nothing is selected and submit only shows a toast.
     */
    var selectedCheckIcon: ImageView? = null
    var titlePagerListener: ViewPager.OnPageChangeListener? = null
    var orderPresenter: CommitOrderPresenter? = null
    var confirmDialog: SubmitRequirementDialog? = null
    var codeDialog: RequirementConfirmIdentifyingCodeDialog? = null
    /**
     * Becomes true only when getCurrentIndex finds the intent's packageId in packageList. From
     * then on, setItemData gives cards neither the check selector nor a click listener.
     */
    var viewPackage: Boolean = false

    override fun getLayoutResId() = R.layout.activity_choose_package_layout

    override fun initData() {
        super.initData()
        setNavigationTitle("选择服务套餐")
        // Results are added to packageList, which initActivity and both adapters read. Pager
        // positions therefore follow the server order after filtering.
        val pricingQuery = ZnmHttpQuery<PackageBean>(this, PackageBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<PackageBean> {
            override fun onFinish(bean: PackageBean?) {
                // Success needs a non-null bean, code 1 and a non-empty data list. Anything else
                // takes the MSG_LOAD_EMPTY path, and a transport error takes MSG_LOAD_FAILURE.
                if (bean != null && bean.code == 1 && !ListUtils.isEmpty(bean.data)) {
                    // Hidden packages are dropped here, so an index in packageList never refers to
                    // an invisible package.
                    packageList.addAll(bean.data.filter { it.visible })
                    notifyLoadFinish(MSG_LOAD_FINISH)
                } else {
                    notifyLoadFinish(MSG_LOAD_EMPTY)
                }
            }

            override fun onError(errCode: Int, errMsg: String?) {
                notifyLoadFinish(MSG_LOAD_FAILURE)
            }
        })
        // Null when the activity was started with only a packageId or with a null destination.
        requirementInfo = intent.getSerializableExtra("destinationInfo") as? DestinationBean

        // An id is kept only if it converts to a number above zero. For example, "25" gives "25",
        // while "0" gives an empty string and the pricing query is sent with an empty designer_id.
        val designerId = if (ConvertUtils.stringToInt(requirementInfo?.designer_id) > 0)
            requirementInfo?.designer_id else ""
        // Sent before the null check below, so packages load even in browse-only mode.
        pricingQuery.doGetQuery(ServerConfig.urlWithSuffix("/triporder/pricing?designer_id=$designerId"))

        // With no requirement there is nothing to enrich, so neither the designer nor the studio
        // lookup runs.
        val itemInfo = requirementInfo ?: return
        // Brand pack-bus requirements with route info take their summary from the studio. Every
        // other requirement falls back to the designer lookup, using the filtered designerId.
        if (itemInfo.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS && itemInfo.customizeType == DestinationBean.CUSTOMIZE_BRAND && requirementInfo?.routeInfoBean != null) {
            requestStudioInfo(requirementInfo?.routeInfoBean?.studio_id)
        } else {
            requestDesignerInfo(designerId)
        }
    }

    /**
     * Returns at once for an empty id, which covers the empty string produced by initData for ids
     * not above zero. Unlike the studio path, no outcome here calls notifyLoadFinish. Every
     * outcome clears vouchersLoad.
     */
    private fun requestDesignerInfo(designerId: String?) {
        if (TextUtils.isEmpty(designerId)) {
            return
        }
        val designerInfoQuery = ZnmHttpQuery<CustomDesignerBaseInfoBean>(this, CustomDesignerBaseInfoBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<CustomDesignerBaseInfoBean> {
            override fun onFinish(bean: CustomDesignerBaseInfoBean) {
                if (bean.data != null && bean.code == 1) {
                    val infoBean = bean.data
                    // The bean is created first so the safe-call assignments below are not
                    // silently skipped when no designer bean came with the requirement.
                    if (requirementInfo?.designerBean == null) {
                        requirementInfo?.designerBean = DesignerHomeBean.DesignerHomeItemBean()
                    }
                    requirementInfo?.designerBean?.name = infoBean.realname
                    requirementInfo?.designerBean?.image = infoBean.designer_icon
                    requirementInfo?.designerBean?.service_price = infoBean.designer_type?.service_price
                    requirementInfo?.designerBean?.level = infoBean.designer_type?.designer_type
                    requirementInfo?.designerBean?.level_name = infoBean.designer_type?.designer_title
                    requirementInfo?.designerBean?.level_icon = infoBean.grade_icon
                    // Only pack-bus requirements take their summary from the designer's
                    // studio_summary, and it replaces any existing summary.
                    if (requirementInfo?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
                        requirementInfo?.summary = infoBean.studio_summary
                    }

                    vouchersLoad = false
                } else {
                    vouchersLoad = false
                }
            }

            override fun onError(errCode: Int, errMsg: String?) {
                vouchersLoad = false
            }
        })
        val queryUrl = String.format("designerapi/baseInfo?user_id=%s", designerId)
        designerInfoQuery.doGetQuery(ServerConfig.urlWithSuffix(queryUrl))
    }

    /**
     * Repeats the pack-bus check and skips an empty studio id. On success with code 1 it stores
     * the summary and reports MSG_LOAD_FINISH, and on error it reports MSG_LOAD_FAILURE. Any other
     * response only clears vouchersLoad.
     */
    private fun requestStudioInfo(studio_id: String?) {
        val itemInfo = requirementInfo ?: return
        if (itemInfo.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS && !TextUtils.isEmpty(studio_id)) {
            val query = ZnmHttpQuery<SubmitSummaryBean>(this, SubmitSummaryBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<SubmitSummaryBean> {
                override fun onFinish(bean: SubmitSummaryBean) {
                    vouchersLoad = false
                    if (bean.data != null && bean.code == 1) {
                        requirementInfo?.summary = bean.data
                        notifyLoadFinish(MSG_LOAD_FINISH)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    vouchersLoad = false
                    notifyLoadFinish(MSG_LOAD_FAILURE)
                }
            })
            val requestUrl = String.format("designerStudio/homeData?id=%s", studio_id)
            query.doGetQuery(ServerConfig.urlWithSuffix(requestUrl))
        }
    }

    override fun initActivity() {
        // In browse-only mode the bottom bar is hidden and the submit button never gets a click
        // listener.
        if (requirementInfo == null) {
            findViewById<View>(R.id.bottom_line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        } else {
            // Destinations are split each time initActivity runs, appending to the existing lists.
            requirementInfo?.data?.forEach {
                if (it?.is_subject == "1") {
                    uncertainDestinationIds.add(it.place_id)
                } else {
                    destinationIds.add(it?.place_id)
                }
            }

            // With a selection, the resetPackage extra decides the outcome. If it is true, the
            // chosen id is posted back as a ResetPackageEvent and the screen closes. Otherwise the
            // requirement goes to CommitOrderPresenter.
            findViewById<TextView>(R.id.submit_text).setOnClickListener {
                if (selectedCheckIcon == null) {
                    Toast.show("请先选择套餐~")
                } else {
                    if (intent?.getBooleanExtra("resetPackage", false) == true) {
                        EventBus.getDefault().post(EventBusModel.ResetPackageEvent(packageId))
                        finish()
                    } else {
                        // The presenter is created on the first submit tap and reused afterwards.
                        // onEvent relies on it, so phone events before that tap do nothing.
                        if (orderPresenter == null) {
                            orderPresenter = CommitOrderPresenter(this, packageId, requirementInfo)
                        }
                        orderPresenter?.startCommitOrder()
                    }
                }
            }
        }

        // The shadow styling runs in both modes, even when the bottom bar holding the button is
        // hidden.
        findViewById<TextView>(R.id.submit_text).apply {
            ShadowDrawable.setShadowDrawable(this, ContextCompat.getColor(this@ChoosePackageActivity, R.color.z1), AndroidPlatformUtil.dpToPx(24), ContextCompat.getColor(this@ChoosePackageActivity, R.color.z1_40), AndroidPlatformUtil.dpToPx(3), 0, AndroidPlatformUtil.dpToPx(3))
        }

        // Used as offscreenPageLimit so every package page stays attached. ViewPager treats a
        // limit below 1 as 1, which covers an empty list.
        val packageCount = packageList.size
        // Called before either adapter is attached, so viewPackage is already decided when
        // TitleAdapter binds the first card.
        val currentIndex = getCurrentIndex()

        val pageMargin = AndroidPlatformUtil.dpToPx(12)
        // Both pagers get the same margin and starting index. Each then registers a
        // LinkagePagerChangeListener built from itself and the other pager, so the two are wired
        // to each other.
        findViewById<FixedViewPager>(R.id.title_pager).pageMargin = pageMargin
        findViewById<FixedViewPager>(R.id.title_pager).adapter = TitleAdapter()
        findViewById<FixedViewPager>(R.id.title_pager).offscreenPageLimit = packageCount
        findViewById<FixedViewPager>(R.id.title_pager).currentItem = currentIndex
        findViewById<FixedViewPager>(R.id.title_pager).addOnPageChangeListener(LinkagePagerChangeListener(findViewById<FixedViewPager>(R.id.title_pager), findViewById(R.id.fragment_pager)))

        findViewById<FixedViewPager>(R.id.fragment_pager).pageMargin = pageMargin
        findViewById<FixedViewPager>(R.id.fragment_pager).adapter = FragmentAdapter(supportFragmentManager)
        findViewById<FixedViewPager>(R.id.fragment_pager).offscreenPageLimit = packageCount
        findViewById<FixedViewPager>(R.id.fragment_pager).currentItem = currentIndex
        findViewById<FixedViewPager>(R.id.fragment_pager).addOnPageChangeListener(LinkagePagerChangeListener(findViewById<FixedViewPager>(R.id.fragment_pager), findViewById(R.id.title_pager)))
    }

    /**
     * Returns the position of the first package whose id equals the packageId extra. For ids
     * ["1","2","3"] and an extra of "3" it returns 2 and sets viewPackage. With no match or no
     * extra it returns 0 and leaves viewPackage false.
     */
    private fun getCurrentIndex(): Int {
        val packageId = intent?.getStringExtra("packageId")
        packageList.forEach {
            if (packageId != null && packageId == it.id) {
                viewPackage = true
                return packageList.indexOf(it)
            }
        }
        return 0
    }

    override fun getViews() {
    }

    /**
     * Filled only by the pricing response. Its order defines the positions in both adapters and in
     * getCurrentIndex.
     */
    val packageList = ArrayList<PackageBean.DataBean>()
    /**
     * Cleared by every outcome of the designer and studio lookups.
     */
    var vouchersLoad = false

    /**
     * Builds one ChoosePackageFragment per package, in the same order as TitleAdapter, so position
     * N in both pagers is the same package.
     */
    inner class FragmentAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return ChoosePackageFragment.newInstance(packageList[position])
        }

        override fun getCount(): Int {
            return packageList.size
        }

    }

    /**
     * Each page is the inflated card view itself, which is why isViewFromObject compares the view
     * with the object returned by instantiateItem.
     */
    inner class TitleAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return packageList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val tabView = View.inflate(this@ChoosePackageActivity, R.layout.item_package_header_tab_layout, null)
            packageList[position].let {
                setItemData(tabView, it)
            }
            container.addView(tabView)
            // The container height is reset to 132dp every time a card is created.
            container.layoutParams.height = AndroidPlatformUtil.dpToPx(132)
            return tabView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * Fills one card's texts, then configures it in one of two ways depending on enable. An
         * enabled card gets the price extras and, unless viewPackage is set, selection handling. A
         * disabled card gets the not-supported icon. Both kinds then get the type label and
         * background.
         */
        private fun setItemData(tabView: View, packageInfo: PackageBean.DataBean?) {
            tabView.findViewById<TextView>(R.id.price_text).text = packageInfo?.day_price
            tabView.findViewById<TextView>(R.id.package_type_text).text = packageInfo?.name
            tabView.findViewById<TextView>(R.id.package_desc_text).text = packageInfo?.remark
                    ?: "设计师 + 预定顾问 2v1服务"

            BrinenexApplication.setFontApe(tabView.findViewById(R.id.money_sign_text))
            BrinenexApplication.setFontApe(tabView.findViewById(R.id.price_text))
            if (packageInfo!!.enable) {
                var showActivityIcon = false //显示活动的气泡图标
                // Only the first package reads the target-user preference. When the preference is
                // missing, the default is true for a logged-out user.
                if (packageList.indexOf(packageInfo) == 0) {
                    val userManager = UserManager.getInstance(applicationContext)
                    showActivityIcon = PreferencesUtils.getBoolean("key_is_target_user", !userManager.isLogin)
                }
                showActivityIcon = false
                if (showActivityIcon) {
                    tabView.findViewById<TextView>(R.id.price_text).text = "0"
                    tabView.findViewById<View>(R.id.delete_line).visibility = View.VISIBLE
                    tabView.findViewById<LinearLayout>(R.id.old_price_layout).visibility = View.VISIBLE
                    tabView.findViewById<NetworkImageView>(R.id.free_customize_icon).visibility = View.VISIBLE
                    tabView.findViewById<NetworkImageView>(R.id.free_customize_icon).displayImage(PreferencesUtils.getString("key_package_free_customize_bubble_icon"))
                    tabView.findViewById<NetworkImageView>(R.id.free_customize_icon).setOnClickListener {
                        WebViewActivity.enterFreeCustomize(mContext)
                    }
                } else {
                    tabView.findViewById<View>(R.id.delete_line).visibility = View.GONE
                    tabView.findViewById<LinearLayout>(R.id.old_price_layout).visibility = View.GONE
                    tabView.findViewById<NetworkImageView>(R.id.free_customize_icon).visibility = View.GONE
                }

                tabView.findViewById<ImageView>(R.id.not_support_icon).visibility = View.GONE
                // Selection is wired only outside viewPackage mode. In that mode the cards are
                // display-only.
                if (!viewPackage) {
                    ViewBgUtils.setSelectorBg(mContext, tabView.findViewById(R.id.check_icon),
                            android.R.attr.state_selected, intArrayOf(
                            R.drawable.package_unselected_icon, R.drawable.package_selected_icon
                    ))
                    tabView.findViewById<RelativeLayout>(R.id.base_layout).setOnClickListener {
                        // Clears the previously checked icon when a different card is tapped,
                        // keeping at most one selected. Tapping the same card again toggles it off
                        // through the next line.
                        if (selectedCheckIcon != null && selectedCheckIcon != tabView.findViewById<ImageView>(R.id.check_icon)) {
                            selectedCheckIcon?.isSelected = false
                        }
                        tabView.findViewById<ImageView>(R.id.check_icon).isSelected = !tabView.findViewById<ImageView>(R.id.check_icon).isSelected
                        if (tabView.findViewById<ImageView>(R.id.check_icon).isSelected) {
                            // The chosen package is copied into requirementInfo too, so the
                            // presenter and ResetPackageEvent work from the same choice.
                            packageId = packageInfo.id
                            requirementInfo?.packageId = packageInfo.id
                            requirementInfo?.packageName = packageInfo.name
                            requirementInfo?.packagePrice = packageInfo.day_price
                            selectedCheckIcon = tabView.findViewById(R.id.check_icon)
                            findViewById<TextView>(R.id.hint_text).visibility = View.GONE
                            findViewById<TextView>(R.id.desc_text).visibility = View.VISIBLE
                            val price: String
                            if (showActivityIcon) {
                                price = "0"
                            } else {
                                price = packageInfo.day_price
                            }
                            // The bold-style arguments are derived from the same string (3 and its
                            // length minus 3). Changing the prefix or suffix wording means
                            // revisiting those offsets.
                            SpannableStringUtils.setText(findViewById(R.id.desc_text), "已选择 ${packageInfo.name} (${FormatterUtils.formatPrice(price)}/天)", SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 3, "已选择 ${packageInfo.name} (${FormatterUtils.formatPrice(price)}/天)".length - 3)
                        } else {
                            findViewById<TextView>(R.id.hint_text).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.desc_text).visibility = View.GONE
                            selectedCheckIcon = null
                        }
                    }
                }
            } else {
                tabView.findViewById<ImageView>(R.id.not_support_icon).visibility = View.VISIBLE
                tabView.findViewById<View>(R.id.delete_line).visibility = View.GONE
                tabView.findViewById<LinearLayout>(R.id.old_price_layout).visibility = View.GONE
                tabView.findViewById<NetworkImageView>(R.id.free_customize_icon).visibility = View.GONE
            }

            // The package id doubles as its type. Awesome cards get the best label and their own
            // background, standard cards get the popular label, and all others use the common
            // background. label_icon is only ever made visible here, never hidden.
            val packageType = ConvertUtils.stringToInt(packageInfo?.id)
            if (packageType == Constants.PackageConstants.PACKAGE_TYPE_AWESOME) {
                if (packageInfo.enable) {
                    tabView.findViewById<ImageView>(R.id.label_icon).visibility = View.VISIBLE
                    tabView.findViewById<ImageView>(R.id.label_icon).setImageResource(R.drawable.comment_best_icon)
                }
                tabView.findViewById<ImageView>(R.id.bg_image).setImageResource(R.drawable.package_awesome_bg)
            } else {
                if (packageType == Constants.PackageConstants.PACKAGE_TYPE_STANDARD) {
                    if (packageInfo.enable) {
                        tabView.findViewById<ImageView>(R.id.label_icon).visibility = View.VISIBLE
                        tabView.findViewById<ImageView>(R.id.label_icon).setImageResource(R.drawable.most_popular_icon)
                    }
                }
                tabView.findViewById<ImageView>(R.id.bg_image).setImageResource(R.drawable.package_common_bg)
            }

            setBgColor(packageInfo, tabView.findViewById(R.id.base_layout))
            // A disabled layout stops the card from being selected even where a listener exists.
            tabView.findViewById<RelativeLayout>(R.id.base_layout).isEnabled = packageInfo.enable
        }

        /**
         * A disabled package gets a flat b4 shape. Each known type maps to a two-colour
         * left-to-right gradient. Any other type yields an empty array, and the background is left
         * as inflated.
         */
        private fun setBgColor(packageInfo: PackageBean.DataBean, rootLayout: View) {
            val radius = AndroidPlatformUtil.dpToPx(16)
            if (!packageInfo.enable) {
                ViewBgUtils.setShapeBg(rootLayout, 0, ContextCompat.getColor(mContext, R.color.b4), radius)
                return
            }
            val packageType = ConvertUtils.stringToInt(packageInfo.id)
            val colors = when (packageType) {
                Constants.PackageConstants.PACKAGE_TYPE_FIND -> intArrayOf(Color.parseColor("#c6ccac"), Color.parseColor("#9fb296"))
                Constants.PackageConstants.PACKAGE_TYPE_BASE -> intArrayOf(Color.parseColor("#70e095"), Color.parseColor("#33cc99"))
                Constants.PackageConstants.PACKAGE_TYPE_STANDARD -> intArrayOf(Color.parseColor("#70e1ca"), ContextCompat.getColor(mContext, R.color.z1))
                Constants.PackageConstants.PACKAGE_TYPE_AWESOME -> intArrayOf(Color.parseColor("#f5d431"), ContextCompat.getColor(mContext, R.color.t1))
                else -> intArrayOf()
            }
            if (colors.isNotEmpty()) {
                ViewBgUtils.setShapeBg(rootLayout, 0, GradientDrawable.Orientation.LEFT_RIGHT, colors, radius)
            }
        }

    }

    /**
     * Delivered on the main thread, so the Handler created here posts back to the main looper. The
     * phone number is stored first, then preCommitOrder runs 300 ms later if a presenter already
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(model: EventBusModel.SubmitOrderPhoneNum) {
        telNumber = model.phone
        Handler().postDelayed({
            orderPresenter?.preCommitOrder()
        }, 300L)
    }

    /**
     * Either dialog may be null. Only a dialog that is still showing gets dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (confirmDialog != null) {
            if (confirmDialog?.isShowing == true) {
                confirmDialog?.dismiss()
            }
        }
        if (codeDialog != null) {
            if (codeDialog?.isShowing == true) {
                codeDialog?.dismiss()
            }
        }
    }

}
