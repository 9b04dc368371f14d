// Stand-in for background_downloader's Updates enum (obfuscated Q3.c2_2): which updates a task sends.
package Q3

enum class c2_2 { none, status, progress, statusAndProgress }
