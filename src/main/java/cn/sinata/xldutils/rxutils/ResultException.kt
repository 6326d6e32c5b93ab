package cn.sinata.xldutils.rxutils

// A response whose envelope says it failed; code -1 unless the server gives one.
class ResultException(val code: Int, message: String?) : Throwable(message)
