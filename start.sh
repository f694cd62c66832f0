#!/usr/bin/env bash
# Starts the app in Robolectric, its host, and passes commands typed on standard input to it.
# "./start.sh server [PORT]" starts the server stand-in instead.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP=target/test-classes:target/classes:$(cat target/cp.txt)
if [ "${1:-}" = server ]; then
  exec java -cp "$CP" standin.server.StandInServer "${2:-8080}"
fi
exec java -Dwmtlive.apiUrl="${1:-http://127.0.0.1:8080/Api/}" -Drobolectric.usePreinstrumentedJars=false \
  -cp "$CP" org.junit.runner.JUnitCore nl.valraro.wmtlive.StartApp
