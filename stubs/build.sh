#!/bin/bash
# Builds the native-lib stand-in and the stub server's certificate and trust store into target/stub.
# Run from the repo root; safe to run again.
set -e
cd "$(dirname "$0")/.."
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
OUT=target/stub
mkdir -p "$OUT"

gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    stubs/native/native-lib.c -o "$OUT/libnative-lib.so"

if [ ! -f "$OUT/server.p12" ]; then
    rm -f "$OUT/truststore.jks" "$OUT/server.crt"
    "$JAVA_HOME/bin/keytool" -genkeypair -noprompt -storetype PKCS12 -keystore "$OUT/server.p12" \
        -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
        -validity 3650 -dname "CN=localhost" -ext SAN=dns:localhost,ip:127.0.0.1
fi
if [ ! -f "$OUT/server.crt" ]; then
    "$JAVA_HOME/bin/keytool" -exportcert -rfc -keystore "$OUT/server.p12" -storepass changeit \
        -alias stub -file "$OUT/server.crt"
fi
if [ ! -f "$OUT/truststore.jks" ]; then
    cp "$JAVA_HOME/lib/security/cacerts" "$OUT/truststore.jks"
    chmod u+w "$OUT/truststore.jks"
    "$JAVA_HOME/bin/keytool" -importcert -noprompt -keystore "$OUT/truststore.jks" -storepass changeit \
        -alias stub -file "$OUT/server.crt"
fi
