/*
 * Shows a titled year-choice screen and turns a tapped TextView's text into a year passed to
 * another screen. The "type" extra chooses the target screen. The year is passed as raw text in
 * one case and as a parsed integer in the other.
 */
package com.obdera.assistant.ui.mine

import android.view.View
import android.widget.TextView
import cn.sinata.xldutils.activity.TransparentStatusBarActivity
import com.obdera.assistant.R
import org.jetbrains.anko.startActivity

class ScoreListActivity : TransparentStatusBarActivity(),View.OnClickListener {



    /**
     * Four of these constants share the value 1, so "type" can only be told apart as 0 or 1.
     */
    companion object {

         const val TYPE_SIMULATED = 1
         //招生人数
         const val TYPE_GRADUATION = 1

         const val TYPE_COUNTRY = 0
         const val TYPE_SECTION = 1
         const val TYPE_HOSPITAL = 1
    }


    /**
     * A missing extra gives 0, which matches TYPE_COUNTRY.
     */
    private val type by lazy { intent.getIntExtra("type",0) }
    private val titleName by lazy { intent.getStringExtra("title")  }


    override fun setContentView(): Int = R.layout.activity_choose_year
    override fun initView() {
        setTitle(titleName)

    }

    override fun initClick() {

    }

    /**
     * The view is cast to TextView, so this listener expects text views. In the TYPE_GRADUATION
     * branch, text such as "2020" parses to 2020, while non-numeric text throws
     * NumberFormatException.
     */
    override fun onClick(v: View) {
        with(v as TextView){
            when (type){
                TYPE_COUNTRY ->{
                    startActivity<YearScoreActivity>("year" to v.text.toString())
                }
                TYPE_GRADUATION ->{
                    startActivity<LineChartActivity>("year" to v.text.toString().toInt(),"title" to "年度招生人数")
                }
            }
        }
    }

}
