/*
 * Shows one package in a fragment: the provider's type, description and grouped service items. The
 * package bean is written into the arguments by newInstance and read back in initFragment.
 * initFragment then builds a shared color state list and layout params, and calls setBaseInfo and
 * setServiceInfo in that order. setServiceInfo inflates one view per service group. For each item
 * in a group it calls addItemServiceLayout, which picks one of four row layouts from the item's
 * type and enable flag.
 */
package com.jalrarex.brinenex.moudles.custom.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.moudles.custom.model.Constants
import com.jalrarex.brinenex.moudles.custom.model.PackageBean
import com.jalrarex.brinenex.moudles.custom.utils.ViewBgUtils
import com.jalrarex.brinenex.moudles.custom.view.NetworkImageView
import com.jalrarex.common.utils.AndroidPlatformUtil
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.ListUtils
import com.jalrarex.common.utils.SpannableStringUtils

import kotlinx.android.synthetic.main.fragment_choose_package_layout.*

class ChoosePackageFragment : BaseFragment() {
    // Restored once in initFragment; every builder below reads it and relies on it being non-null
    // by then.
    private var packageInfo: PackageBean.DataBean? = null
    // Title color for status rows: color b1 while the view is enabled, x1 when it is disabled.
    private var textColor: ColorStateList? = null
    private var statusDrawable: Drawable? = null
    // Params for each whole service-group view: full width, height from its own content.
    private var itemParams: LinearLayout.LayoutParams? = null
    // One params object reused for every item row, so each row is a fixed 42dp tall and full
    // width.
    private var itemServiceParams: LinearLayout.LayoutParams? = null
    // Held from setOnCheckListener for callers that want check events.
    private var listener: OnCheckListener? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_choose_package_layout
    }

    // Callback taking a check flag and the package it refers to.
    interface OnCheckListener {
        fun onCheck(isCheck: Boolean, packageInfo: PackageBean.DataBean?)
    }

    companion object {
        @JvmStatic
        fun newInstance(packageInfo: PackageBean.DataBean): ChoosePackageFragment = ChoosePackageFragment().apply {
            arguments = Bundle().apply { putSerializable("packageInfo", packageInfo) }
        }
    }

    fun setOnCheckListener(listener: OnCheckListener) {
        this.listener = listener
    }

    override fun getViews() {
    }

    override fun initFragment() {
        // The serialized bean comes back from the same key that newInstance wrote.
        arguments?.let { packageInfo = it.getSerializable("packageInfo") as PackageBean.DataBean }

        // With no package nothing below runs, so the layout keeps its inflated defaults.
        if (packageInfo == null) return

        // The first matching state wins, so an enabled view takes the first color and any other
        // view takes the second.
        textColor = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)
            ),
            intArrayOf(
                ContextCompat.getColor(mContext, R.color.b1),
                ContextCompat.getColor(mContext, R.color.x1)
            )
        )


        statusDrawable = ViewBgUtils.getSelectorBg(
            mContext, android.R.attr.state_selected,
            intArrayOf(R.drawable.package_service_unsupported_icon, R.drawable.package_service_supported_icon)
        )


        /******************************************************************
         * 设置服务内容
         */
        itemParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Built before setServiceInfo runs, because addItemServiceLayout passes it to addView for
        // each row.
        itemServiceParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            AndroidPlatformUtil.dpToPx(42)
        )
        itemServiceParams?.gravity = Gravity.CENTER_VERTICAL

        // setBaseInfo fills the header, then setServiceInfo appends groups into
        // service_container_layout; both depend on the fields set above.
        setBaseInfo()
        setServiceInfo()
    }

    private fun setBaseInfo() {
        designer_type_icon.setImageResource(Constants.DesignerConstants.getDesignerIcon(packageInfo?.provider?.auth_type))
        designer_type_text.text = Constants.DesignerConstants.getDesignerType(packageInfo?.provider?.auth_type)
        designer_type_desc_text.text = packageInfo?.provider?.desc

        // The package id string, parsed to an int, selects the type-specific styling below; other
        // types keep the layout's default colors.
        var packageType = ConvertUtils.stringToInt(packageInfo?.id)
        if (packageType == Constants.PackageConstants.PACKAGE_TYPE_AWESOME) {
            var PackageColor = ContextCompat.getColor(mContext, R.color.t1)
            designer_type_text.setTextColor(PackageColor)
            designer_type_desc_text.setTextColor(PackageColor)
        } else if (packageType == Constants.PackageConstants.PACKAGE_TYPE_FIND) {
            designer_type_desc_text.setTextColor(Color.parseColor("#dd9e88"))
            // Only the first five characters are bolded. A description of "abcdefg" passes 0 and
            // 5, while "abc" keeps lengthB at 0 and passes 0 and 0.
            var lengthB = 0
            if (packageInfo?.provider?.desc!!.length > 5) {
                lengthB = 5
            }
            SpannableStringUtils.setText(
                designer_type_desc_text, StringBuilder(packageInfo?.provider?.desc),
                SpannableStringUtils.STYLE_TYPEFACE, Typeface.BOLD, 0, lengthB
            )
        }


    }


    private fun getBgColor(): Int {
        // A disabled package gets color b4 no matter which type its id names.
        if (!packageInfo?.enable!!) {
            return ContextCompat.getColor(mContext, R.color.b4)
        }
        // An id that matches none of the four package types falls through to 0.
        when (ConvertUtils.stringToInt(packageInfo?.id)) {
            Constants.PackageConstants.PACKAGE_TYPE_FIND -> return Color.parseColor("#939ea3")
            Constants.PackageConstants.PACKAGE_TYPE_BASE -> return Color.parseColor("#99cccc")
            Constants.PackageConstants.PACKAGE_TYPE_STANDARD -> return ContextCompat.getColor(mContext, R.color.z1)
            Constants.PackageConstants.PACKAGE_TYPE_AWESOME -> return ContextCompat.getColor(mContext, R.color.t1)
            else -> return 0
        }
    }


    private fun setServiceInfo() {
        var groupInfo: View?
        var iconImage: NetworkImageView?
        var titleText: TextView?
        var serviceCountLayout: LinearLayout?
        if (ListUtils.isEmpty(packageInfo?.service_groups)) {
            return
        }


        // Each group is inflated without a parent, filled with its icon and name, then attached
        // with itemParams after all its items are added.
        for (item in packageInfo?.service_groups!!) {
            groupInfo = View.inflate(mContext, R.layout.item_package_service_layout, null)
            iconImage = groupInfo.findViewById<NetworkImageView>(R.id.item_service_icon)
            titleText = groupInfo.findViewById<TextView>(R.id.service_title_text)
            iconImage!!.displayImage(item.icon)
            titleText!!.text = item.name

            //将服务项目添加到布局
            for (itemInfo in item.items) {
                // This looks up the same service_layout inside the current group on every pass, so
                // all items of a group stack in one container.
                serviceCountLayout = groupInfo.findViewById<LinearLayout>(R.id.service_layout)
                addItemServiceLayout(serviceCountLayout as ViewGroup, itemInfo)
            }


            service_container_layout.addView(groupInfo, itemParams)
        }


    }

    private fun addItemServiceLayout(containerLayout: ViewGroup, itemInfo: PackageBean.ItemsBean) {
        var itemName: TextView?
        var view: View? = null
        var itemValue: Int

        // Status-type items and any disabled item, whatever its type, fall to the status row in
        // the else branch.
        if (ConvertUtils.stringToInt(itemInfo.type) != Constants.PackageConstants.SERVICE_TYPE_STATUS && itemInfo.enable) {
            when (ConvertUtils.stringToInt(itemInfo.type)) {
                Constants.PackageConstants.SERVICE_TYPE_DIGIT -> {
                    view = View.inflate(mContext, R.layout.item_package_service_digest_layout, null)
                    itemName = view!!.findViewById<TextView>(R.id.digest_title_text)
                    itemName.text = itemInfo.name
                    itemValue = ConvertUtils.stringToInt(itemInfo.value)
                    // The text before the number is five characters long, so index 5 is where the
                    // value's digits begin.
                    val digestValue = StringBuilder("每天最多 $itemValue 家")
                    SpannableStringUtils.setText(
                        view!!.findViewById<TextView>(R.id.digest_desc_text),
                        digestValue,
                        SpannableStringUtils.STYLE_COLOR, Color.parseColor("#00ad00"), 5, itemValue.toString().length
                    )
                }

                Constants.PackageConstants.SERVICE_TYPE_TEXT -> {
                    view = View.inflate(mContext, R.layout.item_package_service_text_layout, null)
                    itemName = view!!.findViewById<TextView>(R.id.text_title_text)
                    itemName.text = itemInfo.name

                    var itemTextDesc = view!!.findViewById<TextView>(R.id.text_desc_text)
                    itemTextDesc.text =itemInfo.value
                }

                else -> {
                    // Voucher, book, modify and any other enabled type share the count layout,
                    // which repeats one icon per unit.
                    view = View.inflate(mContext, R.layout.item_package_service_count_layout, null)
                    itemName = view!!.findViewById<TextView>(R.id.item_service_name_text)
                    itemName.text = itemInfo.name
                    itemValue = ConvertUtils.stringToInt(itemInfo.value)

                    // Types other than voucher, book and modify leave iconId at 0.
                    var iconId = 0
                    when (ConvertUtils.stringToInt(itemInfo.type)) {
                        Constants.PackageConstants.SERVICE_TYPE_VOUCHER -> iconId = R.drawable.package_ticket_icon
                        Constants.PackageConstants.SERVICE_TYPE_BOOK -> iconId = R.drawable.book_icon
                        Constants.PackageConstants.SERVICE_TYPE_MODIFY -> iconId = R.drawable.modify_icon
                    }
                    var iconImage: View
                    // A value of 3 adds three ImageViews; a value of 0 or less gives an empty
                    // range and adds none.
                    for (i in 1..itemValue) {
                        iconImage = ImageView(mContext)
                        iconImage.setImageResource(iconId)
                        view!!.findViewById<LinearLayout>(R.id.item_service_count_layout).addView(iconImage)
                    }
                }
            }
        } else {
            // The title's enabled state picks its color from textColor, and the icon's selected
            // state picks between the unsupported and supported drawables.
            view = View.inflate(mContext, R.layout.item_package_service_status_layout, null)
            itemName = view!!.findViewById<TextView>(R.id.status_title_text)
            itemName.text = itemInfo.name
            view!!.findViewById<TextView>(R.id.status_title_text).setTextColor(textColor)

            ViewBgUtils.setSelectorBg(
                mContext, view!!.findViewById<ImageView>(R.id.item_service_status_icon),
                android.R.attr.state_selected,
                intArrayOf(R.drawable.package_service_unsupported_icon, R.drawable.package_service_supported_icon)
            )
            // A disabled item gets the disabled title color (x1).
            view!!.findViewById<TextView>(R.id.status_title_text).isEnabled = itemInfo.enable
            // An enabled item shows the supported icon; a disabled one shows the unsupported icon.
            view!!.findViewById<ImageView>(R.id.item_service_status_icon).isSelected = itemInfo.enable

        }

        // Whichever branch ran, its inflated view is appended with the shared 42dp params.
        containerLayout.addView(view, itemServiceParams)
    }

    fun setPackageCheck(isCheck: Boolean) {
    }

}
