#!/usr/bin/env bash
# Starts the stand-in backend (server.py) on 127.0.0.1:443 and makes what the JVM needs to reach it
# in DIR (default target/stub): a hosts file for -Djdk.net.hosts.file, a self-signed certificate
# naming every host in truststore.jks for -Djavax.net.ssl.trustStore, and a copy of the data files
# in DIR/data that the server reads and a run may edit. The server's process id goes to DIR/server.pid.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-target/stub}
hosts="accounts.fleetportal.example clock.example customers.fleet-portal.example api.dispatch.example api.dispatch-portal.example webview.example maps-vendor.example"
mkdir -p "$dir"
dir=$(cd "$dir" && pwd)
[ -f "$dir/server.pid" ] && kill "$(cat "$dir/server.pid")" 2>/dev/null || true
rm -rf "$dir/data" "$dir/truststore.jks" && cp -r "$here/data" "$dir/data"
echo "127.0.0.1 localhost $(cat /proc/sys/kernel/hostname) $hosts" > "$dir/hosts"
san=$(printf 'DNS:%s,' localhost $hosts); san=${san%,}
openssl req -x509 -newkey rsa:2048 -nodes -days 7 -subj /CN=stub.example -addext "subjectAltName=$san" \
  -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$dir/cert.pem" -keystore "$dir/truststore.jks" -storepass changeit >/dev/null
python3 "$here/server.py" "$dir/cert.pem" "$dir/key.pem" "$dir/data" 2>"$dir/server.log" &
echo $! > "$dir/server.pid"
for _ in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('127.0.0.1', 443), 1)" 2>/dev/null && exit 0
  sleep 0.2
done
echo "stub server did not start:" >&2; cat "$dir/server.log" >&2; exit 1
