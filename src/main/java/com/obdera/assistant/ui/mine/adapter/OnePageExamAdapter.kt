/*
 * Renders one question per row and writes the user's input straight back into the bound Question
 * objects: typed text into answer, and star ratings into each option's score. Text styles reuse
 * the row's EditText and swap its TextWatcher on each bind; vescore inflates one rating row per
 * option into ll_content.
 */
package com.obdera.assistant.ui.mine.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.obdera.assistant.R
import com.obdera.assistant.network.entity.Question
import com.obdera.assistant.views.RatingBar

class OnePageExamAdapter(data:ArrayList<Question>) : HFRecyclerAdapter<Question>(data, R.layout.item_one_page_exam) {
    override fun onBind(holder: ViewHolder, position: Int, data: Question) {
        val layout=holder.bind<LinearLayout>(R.id.ll_content)
        // Walks the children from last to first so removing one does not shift the indexes still
        // to be checked; rating rows are recognised by the tag set when they were added.
        for (i in layout.childCount-1 downTo 0) {
            if (layout.getChildAt(i).getTag(R.id.rating_score)!=null) layout.removeViewAt(i)
        }
        // Text styles reuse one EditText, and vescore adds one rating row per option. Rating rows
        // from an earlier bind are removed first; any other code leaves the row as bound.
        when(data.styleCode){
            "veinput","vetextarea"->{
                val et=holder.bind<EditText>(R.id.et_answer)
                et.visible()
                (et.getTag(R.id.et_answer) as? TextWatcher)?.let { et.removeTextChangedListener(it) }
                et.setText(data.answer)
                // Puts the cursor after the text; a null answer gives position 0.
                et.setSelection(data.answer?.length ?: 0)
                val watcher=object :TextWatcher{
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        data.answer=s?.toString() ?: ""
                    }
                }
                et.addTextChangedListener(watcher)
                et.setTag(R.id.et_answer, watcher)
            }
            "vescore"->{
                data.options?.forEach {
                    val view=LayoutInflater.from(layout.context).inflate(R.layout.item_evaluate_score,layout,false)
                    // Marks the row so the cleanup at the top of the next bind removes it.
                    view.setTag(R.id.rating_score, true)
                    view.findViewById<TextView>(R.id.tv_name).setText("${it.optionText}(满分${it.optionValue})")
                    view.findViewById<RatingBar>(R.id.rating_score).setStar(it.score)
                    view.findViewById<RatingBar>(R.id.rating_score).setOnRatingChangeListener(object :RatingBar.OnRatingChangeListener{
                        override fun onRatingChange(num: Float) {
                            it.score=num
                        }
                    })
                    layout.addView(view)
                }
            }
        }
    }
}
