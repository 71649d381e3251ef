#!/bin/sh
# Start command: builds the app, then runs it under Robolectric (the stand-in for an Android
# phone here) from its launcher, with the stand-ins, playing the steps of the given file
# ("-" or nothing: standard input). Usage: stubs/start.sh [steps-file]
# BUILD_DIR (default target) names the build folder.
cd "$(dirname "$0")/.." || exit 1
out=${BUILD_DIR:-target}
mvn -B -q -DskipTests -Dbuild.dir="$out" test-compile dependency:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile="$out/start-classpath.txt" >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
    --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "$out/test-classes:$out/classes:$(cat "$out/start-classpath.txt")" stubs.Start "${1:--}"
