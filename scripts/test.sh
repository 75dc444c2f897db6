#!/usr/bin/env bash
# Builds the app and runs all its tests: starts the app's Parse backend on this machine
# (stubs/parse-server/server.sh), runs `mvn -B test` (extra arguments go to Maven) and stops the
# backend again, whether the tests pass or not.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/parse-server/server.sh start
trap 'stubs/parse-server/server.sh stop' EXIT
mvn -B test "$@"
