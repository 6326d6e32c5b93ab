package com.obdera.assistant.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.obdera.assistant.HuachuangApp
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit of the app, on the current server (HuachuangApp.baseUrl). It is built again
 * when the user picks another hospital and the base URL changes.
 */
object RRetrofit {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    private val gson = Gson()
    private var retrofit: Retrofit? = null
    private var url = ""

    @Synchronized
    fun instance(): Retrofit {
        val baseUrl = HuachuangApp.baseUrl
        if (retrofit == null || url != baseUrl) {
            url = baseUrl
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JsonStringConverterFactory)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit!!
    }

    /**
     * ApiService takes its bodies as ready-made JSON strings: they are sent as the JSON they hold
     * (through Gson's own body converter), not as a quoted JSON string.
     */
    private object JsonStringConverterFactory : Converter.Factory() {
        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody>? {
            if (type != String::class.java) return null
            val json = retrofit.nextRequestBodyConverter<JsonElement>(
                this, JsonElement::class.java, parameterAnnotations, methodAnnotations
            )
            return Converter<String, RequestBody> { json.convert(JsonParser.parseString(it)) }
        }
    }
}
