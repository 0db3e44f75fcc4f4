/*
 * Lets the user choose free-walker or chartered-bus customisation for a DestinationBean received
 * through intent extras, then opens the next step. initData reads the bean. onClick marks one of
 * the two option cards, enables the next bar and records the choice in customizeType and on the
 * bean. The next listener then branches on customizeType: it opens ChoosePackageActivity or
 * SelectCustomizeTitleActivity, or shows a toast while nothing is chosen.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.moudles.custom.model.Constants
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.view.ChooseCustomizeTitleLayout
import com.jalrarex.brinenex.moudles.custom.view.CommonNavigationBar
import com.jalrarex.brinenex.util.Toast

/**
 * 选择定制方式
 */
class SelectCustomizeModeActivity : BaseActivity(), View.OnClickListener {

    internal lateinit var from: Constants.EnterForm

    /**
     * 0 means nothing is chosen yet, 1 means free walker and 2 means chartered bus; only onClick
     * changes it.
     */
    var customizeType = 0
    /**
     * Both click handlers write to it, so initData must assign it before they run, or the lateinit
     * access throws.
     */
    lateinit var destinationBean: DestinationBean

    override fun getLayoutResId(): Int =
        R.layout.activity_select_customize_mode

    override fun getViews() {

    }

    override fun initData() {
        (findViewById<CommonNavigationBar>(R.id.navigationBar)).setTitle("选择定制方式")
        // The cast throws if the extra is missing or of another type; enter always supplies it.
        destinationBean = intent.getSerializableExtra("destinationBean") as DestinationBean
    }

    override fun initActivity() {
        findViewById<RelativeLayout>(R.id.select_customize_mode_free_rl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.select_customize_mode_pack_rl).setOnClickListener(this)
        findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setOnNextListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The bean's type is set again before navigating, so the bean passed on matches
                // the chosen route.
                when (customizeType) {
                    1 -> {
                        destinationBean.itemCustomizeType = DestinationBean.ITEM_CUSTOMIZE_FREE_WALKER
                        ChoosePackageActivity.enter(this@SelectCustomizeModeActivity, destinationBean)
                    }
                    2 -> {
                        destinationBean.itemCustomizeType = DestinationBean.ITEM_CUSTOMIZE_PACK_BUS
                        SelectCustomizeTitleActivity.enter(this@SelectCustomizeModeActivity, this@SelectCustomizeModeActivity.destinationBean)
                    }
                    else -> Toast.show("请选择定制类型")
                }
            }

        })
    }

    override fun onClick(v: View) {
        // Only the two option cards use this listener, so every view other than the free card is
        // treated as the chartered-bus card.
        if (v.id == R.id.select_customize_mode_free_rl) {
            // Switches the next bar to its selected look and makes it clickable; the two check
            // icons swap so only one card shows as selected.
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setTitleTextAndColor("已选择 ", resources.getColor(R.color.b1))
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setTitleTypeText("自由行定制")
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setNextClickAble(true)
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setNextColorAndImage(resources.getColor(R.color.z1), R.drawable.common_right_blue_arrow)
            findViewById<ImageView>(R.id.select_customize_mode_check_icon_iv).setImageResource(R.drawable.require_submit_selected)
            findViewById<ImageView>(R.id.select_customize_mode_pack_check_icon_iv).setImageResource(R.drawable.require_submit_unselected)

            // Tapping the other card later overwrites both values, so the last tap wins.
            customizeType = 1
            destinationBean.itemCustomizeType = DestinationBean.ITEM_CUSTOMIZE_FREE_WALKER
        } else {
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setTitleTextAndColor("已选择 ", resources.getColor(R.color.b1))
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setTitleTypeText("包车游定制")
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setNextClickAble(true)
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_mode_next).setNextColorAndImage(resources.getColor(R.color.z1), R.drawable.common_right_blue_arrow)
            findViewById<ImageView>(R.id.select_customize_mode_pack_check_icon_iv).setImageResource(R.drawable.require_submit_selected)
            findViewById<ImageView>(R.id.select_customize_mode_check_icon_iv).setImageResource(R.drawable.require_submit_unselected)

            customizeType = 2
            destinationBean.itemCustomizeType = DestinationBean.ITEM_CUSTOMIZE_PACK_BUS
        }
    }

    companion object {

        /**
         * The bean travels as a Serializable extra and is read back in initData.
         */
        fun enter(context: Context, destinationBean: DestinationBean) {
            val intent = Intent(context, SelectCustomizeModeActivity::class.java)
            intent.putExtra("destinationBean", destinationBean)
            context.startActivity(intent)
        }
    }
}
