/*
 * Runs the theme-selection step of a custom trip request, filling the DestinationBean it receives
 * with the theme, head counts, budget, start city, note and booking options before handing it to
 * CustomizeRequirementSubmitActivity. initData reads the bean from the intent, builds the four
 * fixed themes and requests the booking options; initActivity then wires the grids and the next
 * button from that state. Adult and child counts change through plus/minus buttons (choosePeople)
 * or typing (checkEditNumber), and both paths keep each minus button enabled only while its count
 * is above zero. Keyboard visibility, tracked in keyBorderIsShown, drives the next bar, the scroll
 * view padding, and clearFocus when the scroll area is touched. The start city comes back from
 * ChooseLocateCityActivity through onActivityResult.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jalrarex.brinenex.R
import com.jalrarex.brinenex.common.view.CustomScrollView
import com.jalrarex.brinenex.moudles.custom.adapter.BaseCommonAdapter
import com.jalrarex.brinenex.moudles.custom.adapter.BaseViewHolder
import com.jalrarex.brinenex.moudles.custom.model.CustomizeTitleBean
import com.jalrarex.brinenex.moudles.custom.model.DestinationBean
import com.jalrarex.brinenex.moudles.custom.model.OptionsDemandBean
import com.jalrarex.brinenex.moudles.custom.model.RequirementDataAdapter
import com.jalrarex.brinenex.moudles.custom.protocol.BaseHttpQuery
import com.jalrarex.brinenex.moudles.custom.protocol.ServerConfig
import com.jalrarex.brinenex.moudles.custom.protocol.ZnmHttpQuery
import com.jalrarex.brinenex.moudles.custom.utils.KeyboardChangeListener
import com.jalrarex.brinenex.moudles.custom.utils.VerificationUtil
import com.jalrarex.brinenex.moudles.custom.view.ChooseCustomizeTitleLayout
import com.jalrarex.brinenex.moudles.custom.view.GridViewForScrollview
import com.jalrarex.brinenex.moudles.custom.view.SingleChooseDialog
import com.jalrarex.brinenex.util.Toast
import com.jalrarex.common.utils.AndroidPlatformUtil
import com.jalrarex.common.utils.ConvertUtils
import com.jalrarex.common.utils.ListUtils

import java.io.Serializable

import kotlin.properties.Delegates

/**
 * 定制——选主题
 */


class SelectCustomizeTitleActivity : BaseProgressActivity(), View.OnClickListener, View.OnTouchListener, KeyboardChangeListener.KeyBoardListener {

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_customize_title
    }


    /**
     * Set only in initData from the "destinationBean" extra, so the screen must be opened through
     * enter; reading it while the extra is absent throws IllegalStateException from the notNull
     * delegate.
     */
    var destinationBean : DestinationBean by Delegates.notNull()

    /**
     * Theme list in grid order; each entry's first value equals its position plus one, which is
     * what the next button writes as custom_type.
     */
    var titls = mutableListOf<CustomizeTitleBean>()

    /**
     * Grid position of the chosen theme; -1 means none chosen, and the next button refuses to
     * continue while it stays -1.
     */
    var currentIndex : Int = -1

    /**
     * Last touch point seen on the note field, reset on ACTION_DOWN and moved forward on each
     * ACTION_MOVE.
     */
    var Downx : Float = 0f

    var DownY : Float = 0f

    /**
     * Total finger travel since ACTION_DOWN, summed as absolute deltas, so movement back and forth
     * still counts.
     */
    var moveX : Float = 0f

    var moveY : Float = 0f

    var mKeyboardChangeListener: KeyboardChangeListener? = null
    /**
     * Updated only by onKeyboardChange; the scroll view's down-event paths clear focus only while
     * this is true.
     */
    var keyBorderIsShown: Boolean = false    //键盘是否展示

    /**
     * 当前人均预算
     */
    var currentBudget : String = "0"

    /**
     * Lets the note field's tap-to-scroll animation run once per keyboard session: the first
     * animation frame sets it false and a keyboard hide sets it back to true.
     */
    var isClickDemand : Boolean = true

    /**
     * Threshold for the note counter label. A note of 499 characters shows the "不超过" text in
     * colour x2, and 500 or more shows the "超过" text in colour t2. The length itself is not capped
     * here.
     */
    val MAX_NOTE_LEN : Int = 500

    override fun initData() {
        // The extra is read twice, once to test it and once to cast it. A missing requirementBean
        // is replaced with an empty one, because the next button writes into it without null
        // checks.
        if(intent.getSerializableExtra("destinationBean") != null){
            destinationBean = intent.getSerializableExtra("destinationBean") as DestinationBean
            if(destinationBean.requirementBean == null){
                destinationBean.requirementBean = DestinationBean.RequirementBean()
            }
        }

        navigationBar.setTitle("选择定制主题")
        // The ids 1 to 4 match the list positions 0 to 3, so custom_type = currentIndex + 1 yields
        // the same id.
        titls.add(CustomizeTitleBean(1, R.drawable.custom_title_one, "家庭出游"))
        titls.add(CustomizeTitleBean(2, R.drawable.custom_title_two, "朋友约伴"))
        titls.add(CustomizeTitleBean(3, R.drawable.custom_title_three, "班级游学"))
        titls.add(CustomizeTitleBean(4, R.drawable.custom_title_four, "公司团建"))


        // The response fills optionDemandBean, which initActivity reads to decide whether the
        // booking section is shown.
        ZnmHttpQuery(this, OptionsDemandBean::class.java, object : BaseHttpQuery.OnQueryFinishListener<OptionsDemandBean> {
            override fun onFinish(bean: OptionsDemandBean?) {
                if (bean?.data != null) {
                    optionDemandBean = bean.data
                }
                // Both success and error call notifyLoadFinish(MSG_LOAD_FINISH), so loading finishes
                // even when the request fails. A failed or empty response leaves optionDemandBean
                // null, and initActivity then hides the booking section.
                notifyLoadFinish(MSG_LOAD_FINISH)
            }

            override fun onError(errCode: Int, errMsg: String?) {
                notifyLoadFinish(MSG_LOAD_FINISH)
            }
        }).doGetQuery(ServerConfig.urlWithSuffix("tripapi/optionsDemand"))
    }

    /**
     * 获取到的预定资源
     */
    var optionDemandBean : OptionsDemandBean.OptionsDemandInfoBean? = null

    companion object {
        /**
         * The bean travels as a Serializable extra, so this activity edits its own deserialized
         * copy, not the caller's object.
         */
        fun enter(context: Context, destinationBean: DestinationBean) {
            val intent = Intent(context, SelectCustomizeTitleActivity::class.java)
            intent.putExtra("destinationBean", destinationBean as Serializable)
            context.startActivity(intent)
        }
    }

    override fun getViews() {
        // Created here and released in onDestroy; its callbacks arrive in onKeyboardChange.
        mKeyboardChangeListener = KeyboardChangeListener(this)
        mKeyboardChangeListener?.setKeyBoardListener(this)
        findViewById<ImageView>(R.id.select_customize_title_adult_decrease_iv).setOnClickListener(this)   //成人减
        findViewById<ImageView>(R.id.select_customize_title_child_decrease_iv).setOnClickListener(this)   //儿童减

        // Initial enablement: adult minus on, child minus off, which matches starting counts above
        // zero for adults and zero for children.
        findViewById<ImageView>(R.id.select_customize_title_adult_decrease_iv).isEnabled = true
        findViewById<ImageView>(R.id.select_customize_title_child_decrease_iv).isEnabled = false

        findViewById<ImageView>(R.id.select_customize_title_adult_increase_iv).setOnClickListener(this)   //成人加
        findViewById<ImageView>(R.id.select_customize_title_child_increase_iv).setOnClickListener(this)   //儿童加
        findViewById<TextView>(R.id.select_customize_title_start_city_tv).setOnClickListener(this)   //出发城市

        // The note field and the scroll view share the same onTouch handler, which branches on the
        // view id.
        findViewById<EditText>(R.id.select_customize_title_edit_text).setOnTouchListener(this)

        findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).setOnTouchListener(this)    //解决scrollview冲突

        findViewById<EditText>(R.id.select_customize_title_adult_count_tv).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Re-reads the field rather than using s. checkEditNumber may call setText, which
                // fires this watcher again with the normalised text.
                val content = findViewById<EditText>(R.id.select_customize_title_adult_count_tv).text.toString().trim()
                checkEditNumber(content, findViewById<ImageView>(R.id.select_customize_title_adult_decrease_iv), findViewById<EditText>(R.id.select_customize_title_adult_count_tv))

            }
        })

        findViewById<EditText>(R.id.select_customize_title_child_count_tv).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val content = findViewById<EditText>(R.id.select_customize_title_child_count_tv).text.toString().trim()
                checkEditNumber(content, findViewById<ImageView>(R.id.select_customize_title_child_decrease_iv), findViewById<EditText>(R.id.select_customize_title_child_count_tv))

            }
        })

        findViewById<EditText>(R.id.select_customize_title_edit_text).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // s is the note field's Editable and is not null when afterTextChanged fires; the
                // label switches at exactly MAX_NOTE_LEN characters.
                if(s!!.length >= MAX_NOTE_LEN){
                    findViewById<TextView>(R.id.select_customize_title_edit_size).text = "超过 $MAX_NOTE_LEN 字"
                    findViewById<TextView>(R.id.select_customize_title_edit_size).setTextColor(resources.getColor(R.color.t2))
                }else{
                    findViewById<TextView>(R.id.select_customize_title_edit_size).text = "不超过 $MAX_NOTE_LEN 字"
                    findViewById<TextView>(R.id.select_customize_title_edit_size).setTextColor(resources.getColor(R.color.x2))
                }

            }
        })

        // Down events inside the scroll view pass the touch point, so clearFocus keeps focus when
        // the finger lands on the focused field or either count field.
        findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).setOnDownEventListener(object :CustomScrollView.OnDownEventListener{
            override fun onDown(x: Int, y: Int) {
                if(keyBorderIsShown){
                    clearFocus(Point(x,y), true)
                }

            }
        })
    }

    /**
     * Normalises a typed count. Empty text or a leading zero followed by more digits ("007") is
     * rewritten through stringToInt ("7") with the cursor at 1. Other text keeps its value and the
     * cursor moves to the end. In both cases the minus button is enabled only for a value above 0.
     */
    fun checkEditNumber(content: String, img: ImageView, edit: EditText) {
        if (TextUtils.isEmpty(content) || (content.startsWith("0") && content.length > 1)) {
            img.isEnabled = ConvertUtils.stringToInt(content) > 0
            // This setText re-enters the TextWatcher. The new text has no leading zero, so the
            // second pass takes the else branch and the loop stops.
            edit.setText(ConvertUtils.stringToInt(content).toString())
            edit.setSelection(1)
        } else {
            img.isEnabled = ConvertUtils.stringToInt(content) > 0
            edit.setSelection(content.length)
        }
    }



    override fun initActivity() {
        val baseAdapter = object : BaseCommonAdapter<CustomizeTitleBean>(this, titls, R.layout.item_select_customize_title_grid){
            override fun convert(viewholder: BaseViewHolder, bean: CustomizeTitleBean) {
                viewholder.setText(R.id.item_select_customize_title_tv, bean.title)
                viewholder.setImageResource(R.id.item_select_customize_title_iv, bean.icon)
                //适配
                val rootWidth = (AndroidPlatformUtil.getDeviceScreenWidth() / 2 - 20 * 3).toFloat()
                val rootHeight = (rootWidth*3/4)
                viewholder.setLayoutParams(R.id.item_select_customize_title_root_rv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rootHeight.toInt()))

                // When the chosen cell is bound, convert also updates the next bar with the chosen
                // title and enables it. The next button later reads that title back through
                // getTitleTypeText.
                if(currentIndex == viewholder.position){
                    viewholder.setImageResource(R.id.item_select_customize_title_check_iv, R.drawable.require_submit_selected)

                    findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).setTitleTextAndColor("已选择 ", resources.getColor(R.color.b1))
                    findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).setTitleTypeText(bean.title)
                    findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).setNextClickAble(true)
                    findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).setNextColorAndImage(resources.getColor(R.color.z1), R.drawable.common_right_blue_arrow)

                }else{
                    viewholder.setImageResource(R.id.item_select_customize_title_check_iv, R.drawable.require_submit_unselected)

                }

            }
        }

        findViewById<GridViewForScrollview>(R.id.select_customize_title_grid_view).adapter = baseAdapter
        findViewById<GridViewForScrollview>(R.id.select_customize_title_grid_view).onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Selection is kept only in currentIndex; notifyDataSetChanged rebinds every cell
                // so the check icons and the next bar follow it.
                currentIndex = position
                baseAdapter.notifyDataSetChanged()
            }
        }


        //人均预算弹框
        findViewById<TextView>(R.id.select_customize_title_avg_price_tv).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                chooseRequirement(findViewById<TextView>(R.id.select_customize_title_avg_price_tv))
            }
        })

        // Without loaded options, or with an empty booking list, the booking section is hidden and
        // the next button skips the booking step.
        if(optionDemandBean != null){
            optionDemandBean?.let {
                if(!ListUtils.isEmpty(it.booking)){
                    (findViewById<LinearLayout>(R.id.select_customize_title_booking_ll)).visibility = View.VISIBLE

                    val  bookingBaseAdapter = object : BaseCommonAdapter<OptionsDemandBean.OptionsDemandInfoBean.BookingBean>(this, it.booking,
                            R.layout.item_select_customize_title_booking){
                        override fun convert(holder: BaseViewHolder?, item: OptionsDemandBean.OptionsDemandInfoBean.BookingBean?) {
                            holder?.setText(R.id.item_select_customize_title_booking_title_tv, item?.name)
                            holder?.convertView?.setOnClickListener(object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    // Toggles the bean's own selected flag, which the next button
                                    // later scans. The icon is changed in place without rebinding
                                    // the adapter.
                                    item?.selected = !(item?.selected)!!
                                    if(item!!.selected){
                                        holder.setImageResource(R.id.item_select_customize_title_booking_icon_iv, R.drawable.require_submit_selected)
                                    }else{
                                        holder.setImageResource(R.id.item_select_customize_title_booking_icon_iv, R.drawable.require_submit_unselected)
                                    }
                                }
                            })
                        }
                    }
                    findViewById<GridViewForScrollview>(R.id.select_customize_title_booking_grid_view).adapter = bookingBaseAdapter

                }else{
                    (findViewById<LinearLayout>(R.id.select_customize_title_booking_ll)).visibility = View.GONE
                }
            }
        }else{
            (findViewById<LinearLayout>(R.id.select_customize_title_booking_ll)).visibility = View.GONE
        }


        findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).setOnNextListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Checks run in order: a theme must be chosen, then both count strings must pass
                // VerificationUtil.isValidNumber. Only after both checks pass is any field of
                // requirementBean written.
                if(currentIndex > -1){
                    val adultsCount = findViewById<EditText>(R.id.select_customize_title_adult_count_tv).text.toString().trim()
                    val childrenCount = findViewById<EditText>(R.id.select_customize_title_child_count_tv).text.toString().trim()
                    if(!VerificationUtil.isValidNumber(adultsCount) || !VerificationUtil.isValidNumber(childrenCount)){
                        Toast.show("人数格式不对，请重新填写")
                        return
                    }
                    // For example, picking the third cell (position 2) stores "3", matching the
                    // 班级游学 entry.
                    destinationBean.requirementBean.custom_type = "${currentIndex + 1}"
                    destinationBean.requirementBean.custom_title = findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).getTitleTypeText()
                    destinationBean.requirementBean.adult_num = adultsCount
                    destinationBean.requirementBean.children_num = childrenCount
                    // currentBudget stays "0" until the budget dialog is confirmed; in that case
                    // per_budget is "0" and per_budget_text is left as it was.
                    destinationBean.requirementBean.per_budget = currentBudget
                    if("0" != currentBudget){
                        destinationBean.requirementBean.per_budget_text = findViewById<TextView>(R.id.select_customize_title_avg_price_tv).text.toString()
                    }
                    // These two values are fixed defaults for every submission from this screen.
                    destinationBean.requirementBean.custom_service_provider = "包车游服务商"    //默认包车游服务商
                    destinationBean.itemCustomizeType = DestinationBean.ITEM_CUSTOMIZE_PACK_BUS   //默认主题定制
                    destinationBean.requirementBean.destine_mark = findViewById<EditText>(R.id.select_customize_title_edit_text).text.toString()

                    // The booking list is cleared before the currently selected values are added,
                    // so repeated visits to this step do not pile up duplicates.
                    if(optionDemandBean != null && !ListUtils.isEmpty(optionDemandBean?.booking)){
                        destinationBean.requirementBean.booking.clear()
                        for(bean in optionDemandBean!!.booking){
                            if(bean.selected){
                                destinationBean.requirementBean.booking.add(bean.value)
                            }
                        }
                    }
                    CustomizeRequirementSubmitActivity.enter(this@SelectCustomizeTitleActivity, destinationBean)
                }else{
                    Toast.show("请选择定制主题")
                }
            }
        })
    }


    /**
     * 人均预算
     */
    private fun chooseRequirement(valueText : TextView) {
        // currentBudget "0" means no budget has been chosen yet, so the dialog opens preselected
        // on key "1"; currentBudget changes only when the choice is confirmed.
        val shownBudget = if(ConvertUtils.stringToInt(currentBudget) <= 0) "1" else currentBudget
        // groupBudgetMap must contain shownBudget, because `!!` throws on a missing key.
        val item = RequirementDataAdapter.ItemBean(RequirementDataAdapter.KEY_GROUP_BUDGET, "人均预算", arrayOf(RequirementDataAdapter.groupBudgetMap[shownBudget]!!))
        // The dialog is built and shown only when the budget menu is single-choice; otherwise the
        // click does nothing.
        val menuData = RequirementDataAdapter.getMenuData(item.key, true)
        if (menuData.isSingle) {
            // The preselected label is the budget text for shownBudget. All menu labels are passed
            // as varargs in the map's value order.
            val singleChooseDialog = SingleChooseDialog(this,
                    if (item.value != null && item.value.size > 0) item.value[0] else null, *(menuData.menus.values.toTypedArray()))
            singleChooseDialog.show()
            singleChooseDialog.setOkButtonClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The dialog's index becomes the new budget key. For example, choosing index 3
                    // makes currentBudget "3", and the field shows groupBudgetMap["3"] in colour
                    // b1.
                    currentBudget = singleChooseDialog.getCurrentIndex().toString().trim()
                    item.value[0] = RequirementDataAdapter.groupBudgetMap[currentBudget]
                    valueText.text = item.value[0]
                    findViewById<TextView>(R.id.select_customize_title_avg_price_tv).setTextColor(resources.getColor(R.color.b1))
                    findViewById<TextView>(R.id.select_customize_title_avg_price_tv).text = RequirementDataAdapter.groupBudgetMap[currentBudget]
                }
            })
        }
    }


    /**
     * countType 0 decrements and any other value increments. The new count is written only when it
     * is 0 or within 1 to 999. For example, 1 minus 1 gives 0 and disables minus; 999 plus 1 shows
     * the toast and keeps 999; 0 minus 1 also only shows the toast.
     */
    private fun choosePeople(countType: Int, img: ImageView, numberTv: TextView) {
        var count = ConvertUtils.stringToInt(numberTv.text.toString())
        if (countType == 0) {
            count--
        } else {
            count++
        }
        when {
            count == 0 -> {
                img.isEnabled = false
                numberTv.text = count.toString()
            }
            1 > count || 999 < count -> Toast.show("不能再加了~")
            else -> {
                img.isEnabled = true
                numberTv.text = count.toString()
            }
        }

    }

    /**
     * Each count button passes its own row's minus button, which choosePeople enables or disables.
     * The cursor is then moved to the end of the count text.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.select_customize_title_adult_decrease_iv -> {  //成人减法
                choosePeople(0, findViewById<ImageView>(R.id.select_customize_title_adult_decrease_iv), findViewById<EditText>(R.id.select_customize_title_adult_count_tv))
                findViewById<EditText>(R.id.select_customize_title_adult_count_tv).setSelection(findViewById<EditText>(R.id.select_customize_title_adult_count_tv).text.toString().trim().length)
            }
            R.id.select_customize_title_adult_increase_iv -> {  //成人加法
                choosePeople(1, findViewById<ImageView>(R.id.select_customize_title_adult_decrease_iv), findViewById<EditText>(R.id.select_customize_title_adult_count_tv))
                findViewById<EditText>(R.id.select_customize_title_adult_count_tv).setSelection(findViewById<EditText>(R.id.select_customize_title_adult_count_tv).text.toString().trim().length)
            }
            R.id.select_customize_title_child_decrease_iv -> {  //儿童减法
                choosePeople(0, findViewById<ImageView>(R.id.select_customize_title_child_decrease_iv), findViewById<EditText>(R.id.select_customize_title_child_count_tv))
                findViewById<EditText>(R.id.select_customize_title_child_count_tv).setSelection(findViewById<EditText>(R.id.select_customize_title_child_count_tv).text.toString().trim().length)
            }
            R.id.select_customize_title_child_increase_iv -> {  //儿童加法
                choosePeople(1, findViewById<ImageView>(R.id.select_customize_title_child_decrease_iv), findViewById<EditText>(R.id.select_customize_title_child_count_tv))
                findViewById<EditText>(R.id.select_customize_title_child_count_tv).setSelection(findViewById<EditText>(R.id.select_customize_title_child_count_tv).text.toString().trim().length)
            }
            R.id.select_customize_title_start_city_tv -> {  //出发城市
                val intent = Intent(this, ChooseLocateCityActivity::class.java)
                intent.putExtra("title", "出发城市")
                intent.putExtra("countryId", "8")
                intent.putExtra("countryName", "中国")
                // The city result comes back in onActivityResult under request code 1.
                startActivityForResult(intent, 1)
            }
        }

    }


    /**
     * While the keyboard is up, the next bar is hidden and the bottom padding shrinks to 24 dp. On
     * hide, after 200 ms the bar is shown again and the padding grows to 88 dp to leave room for
     * it.
     */
    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
        keyBorderIsShown = isShow
        if(isShow){
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).visibility = View.GONE
            findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).setPadding(0, AndroidPlatformUtil.dpToPx(24), 0, AndroidPlatformUtil.dpToPx(24))

        }else{
            isClickDemand = true
            findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).postDelayed({
                findViewById<ChooseCustomizeTitleLayout>(R.id.select_customize_grade_title_next).visibility = View.VISIBLE
                findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).setPadding(0, AndroidPlatformUtil.dpToPx(24), 0, AndroidPlatformUtil.dpToPx(88))
            }, 200)
        }

    }


    /**
     * Always returns false, so the scroll view and the note field still get their normal touch
     * handling after this code runs.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (v?.id) {
            //滚动区域：按下时收起输入焦点
            R.id.select_customize_title_scroll_view -> {
                // This path passes no point, so clearFocus drops focus from whichever EditText has
                // it.
                if(event?.action == MotionEvent.ACTION_DOWN && keyBorderIsShown){
                    clearFocus(null, true)
                }
            }

            //备注
            R.id.select_customize_title_edit_text -> {
                // Stops the scroll view from taking the gesture while the finger is on the note
                // field, so the field can scroll its own text. The flag is released on ACTION_UP.
                v!!.parent.requestDisallowInterceptTouchEvent(true)
                if(event != null && event.action == MotionEvent.ACTION_DOWN){
                    Downx = event.x
                    DownY = event.y
                    moveX = 0F
                    moveY = 0F
                }else if(event != null && event.action == MotionEvent.ACTION_MOVE){
                    moveX += Math.abs(event.x - Downx)
                    moveY += Math.abs(event.y - DownY)
                    Downx = event.x
                    DownY = event.y
                }else if(event != null && event.action == MotionEvent.ACTION_UP){
                    v.parent.requestDisallowInterceptTouchEvent(false)
                    // The scroll animation runs only for a tap with no vertical travel, and only
                    // once per keyboard session because of isClickDemand.
                    if(moveY <= 0 && isClickDemand){
                        findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).postDelayed(Runnable {
                            val position = IntArray(2)
                            findViewById<EditText>(R.id.select_customize_title_edit_text).getLocationOnScreen(position)

                            val from = position[1]

                            // Animates the scroll position from the note field's current screen Y
                            // up to the screen height over 200 ms, after a 200 ms delay.
                            val animator = ValueAnimator.ofInt(from, AndroidPlatformUtil.getDeviceScreenHeight())
                            animator.addUpdateListener { animation ->
                                val value = animation.animatedValue as Int
                                findViewById<CustomScrollView>(R.id.select_customize_title_scroll_view).scrollTo(0, value)
                                isClickDemand = false
                            }
                            animator.duration = 200
                            animator.start()
                        },200)
                    }
                }
            }
        }
        return false
    }

    /**
     * EditText竖直方向是否可以滚动
     * @param editText  需要判断的EditText
     * @return  true：可以滚动   false：不可以滚动
     */
    fun canVerticalScroll(editText: EditText): Boolean {
        //滚动的距离
        val scrollY = editText.scrollY
        //控件内容的总高度
        val scrollRange = editText.layout.height
        //控件实际显示的高度
        val scrollExtent = editText.height -
                editText.compoundPaddingTop - editText.compoundPaddingBottom

        //控件内容总高度与实际显示高度的差值
        val scrollDifference = scrollRange - scrollExtent

        // When the content height equals the visible height, there is nothing hidden to scroll to.
        if (scrollDifference == 0) {
            return false;
        }
        // For example, with a difference of 100 px, scrollY 0 gives 0 < 99, which is true, and
        // scrollY 99 gives 99 > 0, which is also true.
        return scrollY > 0 || scrollY < scrollDifference - 1;
    }

    /**
     * 清除输入框的焦点
     */
    private fun clearFocus(point: Point?, needHideKeyBoard: Boolean) {
        val currentFocusView = currentFocus
        // Only an EditText holding focus is affected; focus on any other view leaves the method
        // without any change.
        if (currentFocusView != null && currentFocusView is EditText) {
            //如果触点位于可点击的空间内，则不视为关闭行为
            if (point != null && touchPointInView(currentFocusView, point.x, point.y)) {
                return
            }
            currentFocusView.clearFocus()
            // Focus moves to the field's parent so the field does not regain focus right away; the
            // parent is made focusable first so requestFocus can succeed.
            val focusableLayout = currentFocusView.parent as View
            //移动焦点到可获取焦点的控件
            focusableLayout.isFocusable = true
            focusableLayout.isFocusableInTouchMode = true
            focusableLayout.requestFocus()
        }
    }

    /**
     * 判断触点是否在可点击的空间内
     * @param currentFocusView 当前拥有焦点的空间
     * @param x 触点x坐标
     * @param y 触点y坐标
     * @return
     */
    private fun touchPointInView(currentFocusView: View, x: Int, y: Int): Boolean {
        if (pointInView(currentFocusView, x, y)) {
            return true
        }
        return pointInView(findViewById<EditText>(R.id.select_customize_title_adult_count_tv), x, y) || pointInView(findViewById<EditText>(R.id.select_customize_title_child_count_tv), x, y)
    }

    /**
     * 判断触点是否在指定空间内
     * @param view 指定的空间
     * @param x 触点x坐标
     * @param y 触点y坐标
     * @return
     */
    private fun pointInView(view: View, x: Int, y: Int): Boolean {
        // The bounds are inclusive and use measured size. For example, a view at (100, 200)
        // measuring 50×40 contains x from 100 to 150 and y from 200 to 240.
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return x >= left && x <= right && y >= top && y <= bottom
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code and result code are not checked, so any returned intent with a
        // non-empty "cityName" sets the start city.
        data ?: return
        data.getStringExtra("cityId")
        val cityName = data.getStringExtra("cityName")
        if (!TextUtils.isEmpty(cityName)) {
            // The city is stored in requirementBean right away, apart from the next button's
            // writes, so it is kept even if the user goes back and comes here again.
            destinationBean.requirementBean.start_city = cityName
            findViewById<TextView>(R.id.select_customize_title_start_city_tv).text = cityName
            findViewById<TextView>(R.id.select_customize_title_start_city_tv).setTextColor(resources.getColor(R.color.b1))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the keyboard listener created in getViews.
        mKeyboardChangeListener?.destroy()
    }

}
