#!/usr/bin/env bash
# Starts the stand-in server (StandInServer.java) in the background on 127.0.0.1:443; run from the repository root.
# Log: target/server.log, pid: target/server.pid. A server left from an earlier start is stopped first.
set -e
[ -f target/server.pid ] && kill "$(cat target/server.pid)" 2>/dev/null && sleep 1 || true
mkdir -p target/classes-server
javac -encoding UTF-8 -d target/classes-server -cp target/server-lib/gson.jar stubs/server/StandInServer.java \
  stubs/pushpush/com/asa/pushpush/utils/PushFields.java
bash stubs/server/settings.sh target/tls
java -cp target/classes-server:target/server-lib/gson.jar StandInServer target/tls > target/server.log 2>&1 &
echo $! > target/server.pid
for i in $(seq 60); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
  kill -0 "$(cat target/server.pid)" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in server did not start; see target/server.log" >&2
cat target/server.log >&2
exit 1
