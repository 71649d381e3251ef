#!/bin/sh
# Start command: builds the app, then runs it under Robolectric (the stand-in for an Android
# phone here) from its launcher, with the stand-ins, playing the steps of the given file
# ("-" or nothing: standard input). Usage: stubs/start.sh [steps-file]
cd "$(dirname "$0")/.." || exit 1
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile=target/start-classpath.txt >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
    -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" stubs.Start "${1:--}"
