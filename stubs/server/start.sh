#!/usr/bin/env bash
# Starts the stand-in server (StandInServer.java) in the background on 127.0.0.1:443; run from the repository root.
# Log: target/server.log, pid: target/server.pid. A server left from an earlier start is stopped first.
# BUILD_DIR and SERVER_IP (defaults target, 127.0.0.1) let a second checkout run its own server beside it.
set -e
t=${BUILD_DIR:-target} ip=${SERVER_IP:-127.0.0.1}
[ -f $t/server.pid ] && kill "$(cat $t/server.pid)" 2>/dev/null && sleep 1 || true
mkdir -p $t/classes-server
javac -encoding UTF-8 -d $t/classes-server -cp $t/server-lib/gson.jar stubs/server/StandInServer.java \
  stubs/pushpush/com/asa/pushpush/utils/PushFields.java
bash stubs/server/settings.sh $t/tls "$ip"
java -cp $t/classes-server:$t/server-lib/gson.jar StandInServer $t/tls "$ip" > $t/server.log 2>&1 &
echo $! > $t/server.pid
for i in $(seq 60); do
  (exec 3<>/dev/tcp/$ip/443) 2>/dev/null && exit 0
  kill -0 "$(cat $t/server.pid)" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in server did not start; see $t/server.log" >&2
cat $t/server.log >&2
exit 1
