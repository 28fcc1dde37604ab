#!/bin/bash
# Builds the app and opens it under Robolectric (its host here); commands come one a line on standard input.
# Usage: ./start.sh [ActivityName] [--camera newapp|old] [--sd DIR]
set -e
cd "$(dirname "$0")"
ACT=""; CAM=""; SD="$PWD/target/camera-sd"
while [ $# -gt 0 ]; do
  case $1 in --camera) CAM=$2; shift 2;; --sd) SD=$2; shift 2;; *) ACT=$1; shift;; esac
done
mvn -q -B test-compile >&2
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dactivity="$ACT" -Dcamera="$CAM" -Dsd="$SD" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" org.junit.runner.JUnitCore com.selnelor.harness.StartHarness
