/*
 * Shows a rule title and its text, both taken from intent extras, in a screen that zooms in on
 * open and zooms out on close. Tapping the root layout closes it.
 */
package com.jalrarex.brinenex.moudles.custom.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalrarex.brinenex.R

class RuleDetailActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
            // The enter animation is set as a side effect of supplying the layout id.
            overridePendingTransition(R.anim.zoomin, R.anim.anmi_hold)
            return R.layout.activity_rule_detail_layout
        }

    override fun getViews() {

    }

    override fun initActivity() {
        findViewById<TextView>(R.id.rule_title_text).text = intent?.getStringExtra("title")
        findViewById<TextView>(R.id.rule_content_text).text = intent?.getStringExtra("content")
        // A tap anywhere on the root layout dismisses the screen.
        findViewById<RelativeLayout>(R.id.root_layout).setOnClickListener { finish() }
    }

    /**
     * Every call to finish, including the root-layout tap, plays the zoom-out exit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anmi_hold, R.anim.zoomout)
    }

    companion object {

        /**
         * Null title or content is passed on unchanged and ends up as the TextView text.
         */
        fun enter(context: Context, title: String?, content: String?) {
            val intent = Intent(context, RuleDetailActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }
}
