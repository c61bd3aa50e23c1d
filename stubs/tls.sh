#!/usr/bin/env bash
# Part of the stand-in for the app's content hosts (see stubs/server/StubServer.kt): makes the key pair the
# stand-in serves https with, a trust store holding it beside the JDK's public CAs, and a hosts file that points
# every host named by a folder under stubs/ at 127.0.0.1 (or the given loopback address).
# Usage: tls.sh OUT_DIR KEYTOOL JAVA_HOME [IP]
set -eu
out=$1; keytool=$2; jhome=$3; ip=${4:-127.0.0.1}
stubs=$(cd "$(dirname "$0")" && pwd)
hosts=$(cd "$stubs" && ls -d *.example 2>/dev/null | sort)
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost
mkdir -p "$out"
"$keytool" -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs.example \
  -ext "SAN=$san" -storetype PKCS12 -storepass changeit -keypass changeit -keystore "$out/server.p12" 2>/dev/null
"$keytool" -exportcert -rfc -alias stubs -storepass changeit -keystore "$out/server.p12" -file "$out/stubs.crt" 2>/dev/null
cp "$jhome/lib/security/cacerts" "$out/truststore.jks"
chmod u+w "$out/truststore.jks"
"$keytool" -importcert -noprompt -alias stubs -storepass changeit -keystore "$out/truststore.jks" -file "$out/stubs.crt" 2>/dev/null
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$ip $h"; done; } > "$out/hosts"
