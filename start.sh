#!/bin/bash
# Builds the app and opens it under Robolectric (its host here); commands come one a line on standard input.
# Usage: ./start.sh [ActivityName] [--camera newapp|old] [--sd DIR] [--phone DIR]
set -e
cd "$(dirname "$0")"
ACT=""; CAM=""; SD="$PWD/target/camera-sd"; PHONE="$PWD/target/phone"
while [ $# -gt 0 ]; do
  case $1 in --camera) CAM=$2; shift 2;; --sd) SD=$2; shift 2;; --phone) PHONE=$2; shift 2;; *) ACT=$1; shift;; esac
done
mvn -q -B test-compile </dev/null >&2
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -Dactivity="$ACT" -Dcamera="$CAM" -Dsd="$SD" -Dphone="$PHONE" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.selnelor.harness.StartHarness
