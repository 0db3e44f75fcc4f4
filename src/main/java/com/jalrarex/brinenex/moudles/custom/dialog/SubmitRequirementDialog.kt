/*
 * Shows a confirmation dialog that summarizes a travel customization request, held in one
 * DestinationBean, before it is submitted. onCreate inflates the layout and styles it according to
 * whether the current user is the request's designer and to the customize type. It then fills each
 * section through the private set*Data helpers, and each helper reveals its row only when its data
 * exists. Submission is delegated: the submit and error-tip clicks hide their control, show
 * progress and call the listener given to setSubmitTextListener. The caller then reports back
 * through setErrorTips on failure, or through startAnimation on success, which shrinks the card
 * into a check mark and dismisses the dialog.
 */
package com.jalrarex.brinenex.moudles.custom.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.handmark.pulltorefresh.library.internal.ViewCompat
import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.app.BrinenexApplication
import com.jalrarex.brinenex.moudles.custom.model.Constants
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.utils.DateUtilsl
import com.jalrarex.brinenex.moudles.custom.utils.PreferencesUtils
import com.jalrarex.brinenex.moudles.custom.utils.UserManager
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView
import com.jalrarex.brinenex.moudles.custom.view.RoundedDrawable
import com.jalrarex.brinenex.moudles.custom.view.ShadowDrawable
import com.jalrarex.common.utils.AndroidPlatformUtil
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.FormatterUtils
import com.jalrarex.common.utils.ListUtils
import com.jalrarex.common.utils.SpannableStringUtils

/**
 * 提交需求对话框
 */
class SubmitRequirementDialog(context: Context?, private var requirementInfo: DestinationBean?) : AlertDialog(context, R.style.NewCommonDialog) {

    //动画时长
    private val ANIMATOR_DURATION = 300

    /**
     * Set to true in onCreate when the logged-in user's id equals the request's designer_id; it
     * stays false otherwise, including when requirementInfo is null.
     */
    private var customizeForOwner = false

    /**
     * Supplied through setSubmitTextListener and called by both the submit click and the error-tip
     * retry click; while it is null, those clicks only toggle the views.
     */
    private var listener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_submit_requirement_layout)
        // With no request data the dialog shows the bare layout: no section is filled and no click
        // handler is attached, so even close_icon stays unwired.
        if (requirementInfo == null) {
            return
        }
        //圆角
        val cornerRadius = AndroidPlatformUtil.dpToPx(16).toFloat()
        // The decoded bitmap is wrapped so that only the last two corner arguments get the 16dp
        // radius and the first two stay square.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.order_process_image)
        val drawable = RoundedDrawable.fromBitmap(bitmap).apply {
            setCornerRadius(0f, 0f, cornerRadius, cornerRadius)
        }
        ViewCompat.setBackground(findViewById<ImageView>(R.id.order_process_image), drawable)

        var drawableColor = ContextCompat.getColor(context, R.color.z1)
        var shadowColor = ContextCompat.getColor(context, R.color.z4_30)
        //当前用户即需求的设计师本人
        if (requirementInfo?.designer_id == UserManager.getInstance(BrinenexApplication.getContext()).userId) {
            customizeForOwner = true
            drawableColor = ContextCompat.getColor(context, R.color.b4)
            shadowColor = ContextCompat.getColor(context, R.color.x1)
        }
        //圆角背景、提交按钮阴影
        ViewBgUtils.setShapeBg(findViewById<LinearLayout>(R.id.content_layout),
                Color.TRANSPARENT, Color.WHITE, AndroidPlatformUtil.dpToPx(16))

        ShadowDrawable.setShadowDrawable(findViewById<TextView>(R.id.submit_text), drawableColor,
                AndroidPlatformUtil.dpToPx(48), shadowColor, AndroidPlatformUtil.dpToPx(6), 0, AndroidPlatformUtil.dpToPx(3))

        // The pack-bus type shows mark_icon and no slide-in animation. Every other type hides
        // mark_icon, prepares the bold-styled notice in desc_text, and slides content_layout up
        // from the bottom.
        if (requirementInfo?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS) {
            //包车游
            findViewById<ImageView>(R.id.mark_icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.desc_text).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.mark_icon).visibility = View.GONE
            findViewById<TextView>(R.id.desc_text).visibility = View.GONE
            val desc = StringBuilder("* 提交后设计师会与您联系并沟通需求，确认后再支付设计费，不满意可全额退款。")
            // The two numeric arguments select the span range that receives the bold typeface
            // within the notice string.
            SpannableStringUtils.setText(findViewById<TextView>(R.id.desc_text), desc, SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 29, 9)

            //定制游 = 动画
            findViewById<LinearLayout>(R.id.content_layout).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.sliding_from_bottom_anim))
        }

        // Each setter below checks its own data and leaves its section in the layout's default
        // state when the data is absent, so their order only follows the visual order of rows.
        setScheduleData()
        //目的地
        setDestinationData()
        //天数
        setTravelDate()
        //需求
        setGroupRequirementData()
        //品牌包
        setPackageData()
        //供应商/设计师
        setProviderData()
        //预估设计费
        setEstmatePrice()

        //提交
        findViewById<TextView>(R.id.submit_text).setOnClickListener {
            // Swapping the button for progress_layout on the first tap keeps the user from
            // submitting twice while the caller's request is in flight.
            findViewById<TextView>(R.id.submit_text).visibility = View.GONE
            findViewById<FrameLayout>(R.id.progress_layout).visibility = View.VISIBLE
            listener?.onClick(findViewById<TextView>(R.id.submit_text))
        }

        // Retry path: after setErrorTips has shown the tip, tapping it restores the spinner and
        // calls the same listener with submit_text as the view argument, so the listener cannot
        // tell a retry from a first submit.
        findViewById<TextView>(R.id.error_tip_text).setOnClickListener {
            findViewById<TextView>(R.id.error_tip_text).visibility = View.GONE
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            listener?.onClick(findViewById<TextView>(R.id.submit_text))
        }

        //关闭
        findViewById<ImageView>(R.id.close_icon).setOnClickListener { dismiss() }
    }

    /**
     * Joins every destination's Chinese place name, or its English name when the Chinese one is
     * null, with "、". For example, [东京, 大阪] becomes "东京、大阪、" and then "东京、大阪" once the trailing
     * separator is deleted.
     */
    private fun setDestinationData() {
        if (ListUtils.isEmpty(requirementInfo?.data)) {
            return
        }
        val des = StringBuilder()
        requirementInfo?.data?.let {
            it.forEach {
                var name = it.place_name_cn
                if (name == null) {
                    name = it?.place_name_en
                }
                des.append(name).append("、")
            }
        }
        // Only a non-empty result reveals destination_layout, which also guarantees that
        // deleteCharAt has a character to remove.
        if (des.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.destination_layout).visibility = View.VISIBLE
            //删除最后一个分隔符
            des.deleteCharAt(des.length - 1)
            findViewById<TextView>(R.id.destination_text).text = des.toString()
        }
    }

    /**
     * Concrete dates take priority over dayCount. With a date list, day shows dateBean.daysBetween
     * plus "天", and the description is the range from the first to the last date. Without one,
     * dayCount plus "天" is shown with the "no travel time yet" note.
     */
    private fun setTravelDate() {
        if (ListUtils.isEmpty(requirementInfo?.dateBean?.date)
                && TextUtils.isEmpty(requirementInfo?.dayCount)) {
            return
        }

        val day = StringBuilder()
        val date = StringBuilder()
        if (!ListUtils.isEmpty(requirementInfo?.dateBean?.date)) {
            day.append((requirementInfo?.dateBean?.daysBetween)).append("天")
            date.append(" (")
            val start = requirementInfo?.dateBean?.date?.first()
            val end = requirementInfo?.dateBean?.date?.last()
            date.append(DateUtilsl.dateToTime(start, end)).append(")")
        } else {
            day.append(requirementInfo?.dayCount).append("天")
            date.append(" (暂未确定出行时间)")
        }

        findViewById<TextView>(R.id.date_text).text = day.toString()
        findViewById<TextView>(R.id.date_desc_text).text = date.toString()
    }

    /**
     * The schedule row appears only when the route exists and has a name. A missing route_icon
     * hides only the icon, and the name is still shown.
     */
    private fun setScheduleData() {
        if (requirementInfo?.routeInfoBean == null || TextUtils.isEmpty(requirementInfo?.routeInfoBean?.route_name)) {
            return
        }
        findViewById<LinearLayout>(R.id.schedule_layout).visibility = View.VISIBLE
        if (!TextUtils.isEmpty(requirementInfo?.routeInfoBean?.route_icon)) {
            findViewById<NetworkImageView>(R.id.schedule_icon).displayImage(requirementInfo?.routeInfoBean?.route_icon)
        } else {
            findViewById<NetworkImageView>(R.id.schedule_icon).visibility = View.GONE
        }
        findViewById<TextView>(R.id.schedule_text).text = requirementInfo?.routeInfoBean?.route_name
    }

    /**
     * The people text combines only positive counts. For example, adult_num "2" and children_num
     * "1" give "2 成人，1 儿童", while children alone give "1 儿童". When both counts are non-positive,
     * people_layout stays hidden.
     */
    private fun setGroupRequirementData() {
        if (requirementInfo?.requirementBean == null) {
            return
        }

        findViewById<LinearLayout>(R.id.brand_requirement_layout).visibility = View.VISIBLE
        //主题
        findViewById<TextView>(R.id.theme_text).text = requirementInfo?.requirementBean?.custom_title
        //人数
        val numBuilder = StringBuilder()
        if (ConvertUtils.stringToInt(requirementInfo?.requirementBean?.adult_num) > 0) {
            numBuilder.append(requirementInfo?.requirementBean?.adult_num).append(" 成人")
        }

        if (ConvertUtils.stringToInt(requirementInfo?.requirementBean?.children_num) > 0) {
            if (numBuilder.isNotEmpty()) {
                numBuilder.append("，")
            }
            numBuilder.append(requirementInfo?.requirementBean?.children_num).append(" 儿童")
        }

        if (numBuilder.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.people_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.people_count_text).text = numBuilder.toString()
        }
        //预算
        if (!TextUtils.isEmpty(requirementInfo?.requirementBean?.per_budget_text)) {
            findViewById<LinearLayout>(R.id.budget_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.reserve_price_text).text = requirementInfo?.requirementBean?.per_budget_text
        }

    }

    /**
     * The package label comes from mapping packageId through PackageConstants, and the daily price
     * is formatted and wrapped, for example as "  (<price>/天)".
     */
    private fun setPackageData() {
        if (TextUtils.isEmpty(requirementInfo?.packageId)) {
            return
        }
        findViewById<LinearLayout>(R.id.package_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.package_text).text = Constants.PackageConstants.getPackageType(requirementInfo?.packageId)
        findViewById<TextView>(R.id.package_desc_text).text = "  ("+ FormatterUtils.formatPrice(requirementInfo?.packagePrice).plus("/天)")
    }

    /**
     * The when picks the first match only: a designer wins over a supplier summary, which wins
     * over the generic pack-bus provider label. When none match, provider_layout keeps its layout
     * default.
     */
    private fun setProviderData() {

        val size = AndroidPlatformUtil.dpToPx(16)
        when {
        //设计师
            requirementInfo?.designerBean != null -> {
                requirementInfo?.let {
                    findViewById<LinearLayout>(R.id.provider_layout).visibility = View.VISIBLE
                    if(!TextUtils.isEmpty(it.designerBean?.image)) {
                        findViewById<NetworkImageView>(R.id.provider_icon).displayImage(it.designerBean?.image, size, size, true)
                    } else {
                        findViewById<NetworkImageView>(R.id.provider_icon).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.provider_text).text = it.designerBean?.name
                    // The designer's auth_type is mapped to a label, which is appended in
                    // full-width parentheses only when the label is non-empty.
                    var text = Constants.DesignerConstants.getDesignerType(it.designerBean?.auth_type)
                    if(!TextUtils.isEmpty(text)) {
                        findViewById<TextView>(R.id.provider_desc_text).text = "（$text）"
                    }
                }
            }
        //供应商
            requirementInfo?.summary != null -> {
                requirementInfo?.let {
                    findViewById<LinearLayout>(R.id.provider_layout).visibility = View.VISIBLE
                    if(!TextUtils.isEmpty(it.summary?.brand_icon)) {
                        findViewById<NetworkImageView>(R.id.provider_icon).displayImage(it.summary?.brand_icon, size, size, true)
                    } else {
                        findViewById<NetworkImageView>(R.id.provider_icon).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.provider_text).text = it.summary?.brand_name
                }
            }
            requirementInfo?.itemCustomizeType == DestinationBean.ITEM_CUSTOMIZE_PACK_BUS -> {
                //包车游服务商
                findViewById<LinearLayout>(R.id.provider_layout).visibility = View.VISIBLE
                findViewById<NetworkImageView>(R.id.provider_icon).visibility = View.GONE
                findViewById<TextView>(R.id.provider_text).text = "包车游服务商"
            }
        }
    }

    /**
     * 预估设计费
     */
    fun setEstmatePrice() {
        // The price row is always shown, even when the computed total is zero.
        findViewById<LinearLayout>(R.id.price_layout).visibility = View.VISIBLE
        var day = ConvertUtils.stringToInt(requirementInfo?.dayCount)
        if(day == 0) {
            // When dayCount is missing, unparseable or "0", dateBean.daysBetween is used,
            // or 0 when that is missing too.
            day = requirementInfo?.dateBean?.daysBetween ?: 0
        }
        // Total equals the integer daily package price times the day count, computed as a Float.
        // For example, "300" per day over 5 days gives 1500.0.
        var total = ConvertUtils.stringToInt(requirementInfo?.packagePrice) * day.toFloat()
        var packageCount = 0
        // The VIP discount is read as the percentage still paid, and only when the stored VIP flag
        // is true. With 90, a 1500.0 total shows "会员折扣已减 150.0 元" and becomes 1350.0.
        var vipDiscount = if (PreferencesUtils.getBoolean("key_is_vip")) ConvertUtils.stringToInt(PreferencesUtils.getString("key_vip_discount")) else 0
        if(vipDiscount > 0) {
            val subtractValue = total * (100 - vipDiscount) / 100
            total = total * vipDiscount / 100
            findViewById<TextView>(R.id.vip_discount_text).text = "  (会员折扣已减 $subtractValue 元)"
            findViewById<TextView>(R.id.vip_discount_text).visibility = View.VISIBLE
            packageCount++
        }
        // The 12dp vertical padding is applied when at most one discount line was counted.
        if(packageCount <= 1) {
            val padding = AndroidPlatformUtil.dpToPx(12)
            findViewById<LinearLayout>(R.id.price_layout).setPadding(0, padding, 0, padding)
        }
        findViewById<TextView>(R.id.price_text).text = FormatterUtils.getFormatPrice(total.toString())
    }

    /**
     * Has no effect once the dialog is no longer showing. Otherwise it swaps the progress bar for
     * the tappable error tip, which then drives the retry path set up in onCreate.
     */
    fun setErrorTips(errorTips: String) {
        if (!isShowing) {
            return
        }
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        findViewById<TextView>(R.id.error_tip_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.error_tip_text)?.apply {
            text = errorTips
        }
    }

    fun setSubmitTextListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    /**
     * Success animation. animator_layout first takes content_layout's layout size and then covers
     * the now-invisible card. Over 300ms it shrinks from the card's measured pixel size to
     * 100dp×100dp while fading in. In the same period its corner radius grows from 16dp to 50dp,
     * half of 100dp, which turns the square into a circle.
     */
    fun startAnimation() {
        //计算要变化的大小
        val contentParams = findViewById<LinearLayout>(R.id.content_layout).layoutParams as RelativeLayout.LayoutParams
        val animatorParams = findViewById<LinearLayout>(R.id.animator_layout).layoutParams as RelativeLayout.LayoutParams

        animatorParams.width = contentParams.width
        animatorParams.height = contentParams.height
        findViewById<LinearLayout>(R.id.animator_layout).layoutParams = animatorParams

        findViewById<ImageView>(R.id.close_icon).visibility = View.INVISIBLE
        //覆盖
        findViewById<LinearLayout>(R.id.content_layout).visibility = View.INVISIBLE
        // These are the measured on-screen sizes, which can differ from the layout-param values
        // copied above, so they serve as the animation's real start size.
        val mWidth = findViewById<LinearLayout>(R.id.content_layout).width
        val mHeight = findViewById<LinearLayout>(R.id.content_layout).height

        //终点大小
        val endWidth = AndroidPlatformUtil.dpToPx(100)
        val endHeight = AndroidPlatformUtil.dpToPx(100)
        val endRadius = AndroidPlatformUtil.dpToPx(16)
        //终点圆角、对号大小
        val okWidth = endHeight / 2
        val okHeight = AndroidPlatformUtil.dpToPx(60)

        val drawable = ViewBgUtils.getDrawable(Color.TRANSPARENT, Color.WHITE, endRadius)
        ViewCompat.setBackground(findViewById<LinearLayout>(R.id.animator_layout), drawable)

        val set = AnimatorSet()
        val widthValueAnim = ValueAnimator.ofInt(mWidth, endWidth)
        val heightValueAnim = ValueAnimator.ofInt(mHeight, endHeight)
        // okWidth is endHeight / 2, the 50dp radius that makes the 100dp box fully round.
        val radiusAnim = ValueAnimator.ofInt(endRadius, okWidth)
        // Starts at 1 because Bitmap.createBitmap rejects a zero width.
        val okAnim = ValueAnimator.ofInt(1, okHeight)
        val alphaAnim = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.animator_layout), "alpha", 0f, 1f)

        widthValueAnim.duration = ANIMATOR_DURATION.toLong()
        heightValueAnim.duration = ANIMATOR_DURATION.toLong()
        radiusAnim.duration = ANIMATOR_DURATION.toLong()
        alphaAnim.duration = ANIMATOR_DURATION.toLong()
        // The check-mark reveal runs only 100ms and starts after the 300ms group finishes, per the
        // before() ordering below.
        okAnim.duration = 100

        widthValueAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                animatorParams.width = animation.animatedValue as Int
                findViewById<LinearLayout>(R.id.animator_layout).layoutParams = animatorParams
            }
        })
        heightValueAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                animatorParams.height = animation.animatedValue as Int
                findViewById<LinearLayout>(R.id.animator_layout).layoutParams = animatorParams
            }
        })

        radiusAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val radius = animation.animatedValue as Int
                // The background is set again after each radius change so the view redraws with
                // the new corner.
                drawable.cornerRadius = radius.toFloat()
                ViewCompat.setBackground(findViewById<LinearLayout>(R.id.animator_layout), drawable)
            }
        })

        val okDraw = ContextCompat.getDrawable(context, R.drawable.custom_submit_ok) as BitmapDrawable
        val okBitmap = okDraw.bitmap
        okAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val width = animation.animatedValue as Int
                // Cropping from the left with a growing width reveals the check image left to
                // right, up to a 60dp square. The source bitmap must be at least okHeight pixels
                // wide and tall, or createBitmap throws.
                val bitmap = Bitmap.createBitmap(okBitmap, 0, 0, width, okHeight)
                findViewById<ImageView>(R.id.ok_icon).setImageBitmap(bitmap)
                // A ValueAnimator built with ofInt reports its end value on its final frame, so
                // this branch fires once and schedules dismissal 1 second after the check mark is
                // complete.
                if (width == okHeight) {
                    //完成
                    val runnable = Runnable { dismiss() }
                    findViewById<LinearLayout>(R.id.animator_layout).postDelayed(runnable, 1000)
                }
            }
        })

        set.play(widthValueAnim).with(heightValueAnim).with(radiusAnim).with(alphaAnim).before(okAnim)
        // The interpolator set on the AnimatorSet is passed to every child animator, including the
        // check-mark reveal.
        set.interpolator = DecelerateInterpolator()
        set.start()
    }

    override fun dismiss() {
        // The slide-out on root_layout is skipped only when itemCustomizeType is exactly 2. It
        // also runs when requirementInfo is null.
        if (requirementInfo == null || requirementInfo?.itemCustomizeType != 2) {
            findViewById<RelativeLayout>(R.id.root_layout).startAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.slide_to_bottom_out))
        }
        super.dismiss()
    }

    override fun show() {
        super.show()
        // Window animations are applied after super.show, and only when itemCustomizeType is not
        // 2. The window!! throws if the dialog has no window.
        if (requirementInfo == null || requirementInfo?.itemCustomizeType != 2) {
            window!!.setWindowAnimations(R.style.NewUserDialogAnimation)
        }
    }
}
