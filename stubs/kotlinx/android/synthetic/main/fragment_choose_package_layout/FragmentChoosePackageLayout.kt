/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout fragment_choose_package_layout
 * (the Gradle-only plugin that generated them is gone): the views the fragment reads, found by id
 * in the fragment's view.
 */
package kotlinx.android.synthetic.main.fragment_choose_package_layout

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalrarex.brinenex.R

val Fragment.designer_type_icon: ImageView
    get() = view!!.findViewById(R.id.designer_type_icon)

val Fragment.designer_type_text: TextView
    get() = view!!.findViewById(R.id.designer_type_text)

val Fragment.designer_type_desc_text: TextView
    get() = view!!.findViewById(R.id.designer_type_desc_text)

val Fragment.service_container_layout: LinearLayout
    get() = view!!.findViewById(R.id.service_container_layout)
