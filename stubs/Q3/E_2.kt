// Stand-in for background_downloader's BaseDirectory enum (obfuscated Q3.E_2): the directory a task's file
// path is relative to. SelectorFunction 2/3 turn it into its ordinal and back.
package Q3

enum class E_2 { applicationDocuments, temporary, applicationSupport, applicationLibrary, root }
