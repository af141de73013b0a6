#!/usr/bin/env bash
# run.sh test  - installs what is missing, builds, starts the stand-in server and runs the tests
# run.sh start - the same build, then starts the app from the manifest's launcher in Robolectric (stubs/host/Launch.java),
#                writing a PNG of each screen it shows under target/screens/
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
mvn -B -q process-resources
bash stubs/server/start.sh
trap 'kill "$(cat target/server.pid)" 2>/dev/null || true' EXIT
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: run.sh test|start" >&2; exit 2 ;;
esac
