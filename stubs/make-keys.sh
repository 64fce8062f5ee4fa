#!/usr/bin/env bash
# Regenerates the stand-in servers' TLS keys: stubs/standin.jks (self-signed certificate for the
# https host names the app uses) and stubs/truststore.jks (that certificate, for the test JVM).
set -euo pipefail
cd "$(dirname "$0")"
rm -f standin.jks truststore.jks standin.cer
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -storetype JKS \
  -dname "CN=stand-in servers" -keystore standin.jks -storepass changeit -keypass changeit \
  -ext "SAN=dns:api.brightcove.com,dns:sso.vendor.example,dns:tools.vendor.example,dns:tools.acme.example,dns:tools.registration.example,dns:localhost,ip:127.0.0.1"
keytool -exportcert -alias standin -keystore standin.jks -storepass changeit -file standin.cer
keytool -importcert -noprompt -alias standin -file standin.cer -keystore truststore.jks -storetype JKS -storepass changeit
rm -f standin.cer
