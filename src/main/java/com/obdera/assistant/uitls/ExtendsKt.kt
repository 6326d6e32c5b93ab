@file:JvmName("ExtendsKt")

package com.obdera.assistant.uitls

import com.obdera.assistant.HuachuangApp

fun String.resUrl():String = if(!this.startsWith("http")) HuachuangApp.path+this else this
