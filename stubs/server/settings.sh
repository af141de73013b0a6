#!/usr/bin/env bash
# Settings (no code) that point the app's host names at the stand-in server on this machine:
# a hosts file for -Djdk.net.hosts.file, the server's key pair (server.p12) and a trust store (trust.p12).
# Usage: settings.sh DIR [IP]   (the key pair is made once and kept while DIR exists; IP: 127.0.0.1)
set -e
dir=$1
ip=${2:-127.0.0.1}
hosts="app.example app.realty.example app.house-platform.example app.housing.example server.example app.estate.example app.house-service.example agent-service.example agent.service.example contracts.agency.example"
mkdir -p "$dir"
echo "$ip $hosts" > "$dir/hosts"
[ -f "$dir/trust.p12" ] && exit 0
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
  -ext "SAN=${san%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -keystore "$dir/trust.p12.tmp" \
  -storetype PKCS12 -storepass changeit
mv "$dir/trust.p12.tmp" "$dir/trust.p12"
