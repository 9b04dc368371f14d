// Stand-in for background_downloader's ExceptionType enum (obfuscated Q3.b0_2) and its Dart type names.
package Q3

enum class b0_2(private val typeString: String) {
    general("TaskException"),
    fileSystem("TaskFileSystemException"),
    url("TaskUrlException"),
    connection("TaskConnectionException"),
    resume("TaskResumeException"),
    httpResponse("TaskHttpException");

    fun getTypeString(): String = typeString
}
