#!/usr/bin/env bash
# Runs COMMAND... with the stand-in servers of stubs/Servidor.java up, then stops them and exits
# with the command's status. Makes the server's TLS keystore first when it is missing.
# Usage, from the project's root: bash stubs/servidor.sh mvn -B test
set -u
cd "$(dirname "$0")/.."
if [ ! -f stubs/servidor.p12 ]; then
  keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=login.example -ext SAN=dns:login.example,dns:www.curso.example \
    -storetype PKCS12 -keystore stubs/servidor.p12 -storepass stubs-pass -keypass stubs-pass >/dev/null 2>&1
fi
mkdir -p target
java stubs/Servidor.java > target/servidor.log 2>&1 &
pid=$!
for _ in $(seq 1 60); do
  grep -q "Servidor listo" target/servidor.log && break
  kill -0 "$pid" 2>/dev/null || { cat target/servidor.log; exit 1; }
  sleep 1
done
"$@"
status=$?
kill "$pid" 2>/dev/null
wait "$pid" 2>/dev/null
exit $status
