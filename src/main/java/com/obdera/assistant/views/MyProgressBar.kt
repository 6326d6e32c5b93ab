/*
 * Inflates the work-progress layout into itself. setProgress sets the bar, moves a guideline and
 * sets the label.
 */
package com.obdera.assistant.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.obdera.assistant.R

class MyProgressBar @JvmOverloads constructor(ctx:Context,attrs:AttributeSet?=null,def:Int=0)
    :ConstraintLayout(ctx,attrs,def){
    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_work_progress,this,true)
    }
    fun setProgress(progress:Int, text:String?=null){
        findViewById<ProgressBar>(R.id.progressBar).progress = progress
        // 0 puts the guideline at 1.0 and 1 to 9 at 0.1; otherwise it is progress/100, so 45 gives
        // 0.45.
        findViewById<Guideline>(R.id.guide_now).setGuidelinePercent(if(progress==0) 1f else if(progress<10) 0.1f else progress.toFloat()/ 100)
        // Null or empty text shows the number, e.g. "45%".
        if(text.isNullOrEmpty()) findViewById<TextView>(R.id.tv_progress).text = "$progress%"
        else findViewById<TextView>(R.id.tv_progress).text = text
    }
}
