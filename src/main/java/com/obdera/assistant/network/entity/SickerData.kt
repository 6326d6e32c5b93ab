/*
 * Pairs an Admissions record with its Patients record, plus a mutable checked flag.
 */
package com.obdera.assistant.network.entity

data class SickerData(
    val admissions: Admissions=Admissions(),
    val patients: Patients=Patients(),
    var checked:Boolean=false
)
