#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric, with the Dart-side console (stubs/console) reading
# calls from standard input, one per line, and printing replies and events on standard output.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" console.DartConsole
