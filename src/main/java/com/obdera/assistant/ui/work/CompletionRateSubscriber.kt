package com.obdera.assistant.ui.work

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.entity.ResultData
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultCommonSubscriber
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.obdera.assistant.R
import com.obdera.assistant.ui.FlutterNavActivity
import com.obdera.assistant.views.MyProgressBar
import org.json.JSONObject

/**
 * Reads two pass rates from a loosely typed response and draws them into WorkFragment's two
 * MyProgressBar views. The value must be a ResultData whose data is a Gson JsonObject, and that
 * object's own "data" member must also be a JsonObject holding oncePassRate and allPassRate. Any
 * other shape leaves the views untouched. For each rate, a missing or zero value shows the
 * placeholder text with 11 passed as the progress. A nonzero value sets the integer progress,
 * reveals the matching "more" link and binds it to open FlutterNavActivity on /examAccess. Unlike
 * the other subscribers here, this one neither dismisses a dialog nor overrides onError.
 */
class CompletionRateSubscriber(private val fragment: BaseFragment, helper: RequestHelper, private val workFragment: WorkFragment) : ResultCommonSubscriber<Any?>(helper) {
    override fun onSuccess(data: Any?) {
        // A nullable type check also matches null, which is why data is read with a safe call on
        // the next line.
        if (data is ResultData<*>?) {
            val payload =data?.data
            // The rates are unwrapped twice. For example, ResultData.data =
            // {"data":{"oncePassRate":80}} yields rates with oncePassRate 80, while a non-object
            // "data" member yields null.
            val nested = if (payload is JsonObject)payload.get("data") else null
            val rates = if (nested is JsonObject) nested else null
            if (rates != null) {
                // a rate of 0 shows the "none" placeholder instead of a value
                if(rates.get("oncePassRate") != null){
                    // The zero test is done as a float, but the bar receives asInt, which keeps
                    // only the integer part. For example, 0.4 passes this test and draws progress
                    // 0.
                    if(rates.get("oncePassRate").asFloat == 0f){
                        workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass).setProgress(11,"暂无")
                    }else{
                        workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass).setProgress(rates.get("oncePassRate").asInt)
                        // The link is revealed only on this nonzero path, and this class never
                        // hides it again.
                        workFragment.requireView().findViewById<TextView>(R.id.cl_more_doctor_first).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.cl_more_doctor_first).setOnClickListener {
                            val intent = Intent(workFragment.context, FlutterNavActivity::class.java)
                            intent.putExtra("title", "结业首考通过人员")
                            intent.putExtra("url", "/examAccess")
                            // The first-pass link sends makeUpExamination "0" in its JSON data,
                            // whereas the overall-pass link below sends an empty JSON object.
                            intent.putExtra("data", JSONObject().also { it.put("makeUpExamination", "0") }.toString())
                            workFragment.startActivity(intent)
                        }
                    }
                }else{
                    // A missing key gets the same placeholder as a zero rate.
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass).setProgress(11,"暂无")
                }
                // allPassRate follows the same rules, driving the second bar and the
                // cl_more_doctor link.
                if(rates.get("allPassRate") != null){
                    if(rates.get("allPassRate").asFloat == 0f){
                        workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass1).setProgress(11,"暂无")
                    }else{
                        workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass1).setProgress(rates.get("allPassRate").asInt)
                        workFragment.requireView().findViewById<TextView>(R.id.cl_more_doctor).visible()
                        workFragment.requireView().findViewById<TextView>(R.id.cl_more_doctor).setOnClickListener {
                            val intent = Intent(workFragment.context, FlutterNavActivity::class.java)
                            intent.putExtra("title", "结业通过人员")
                            intent.putExtra("url", "/examAccess")
                            intent.putExtra("data", JSONObject().toString())
                            workFragment.startActivity(intent)
                        }
                    }

                }else{
                    workFragment.requireView().findViewById<MyProgressBar>(R.id.progress_finish_pass1).setProgress(11,"暂无")
                }
            }
        }
    }

}
