#!/bin/bash
# Makes a throw-away self-signed server key pair + truststore + hosts file for the tests (JDK keytool only).
set -eu
D=$1; mkdir -p "$D"; cd "$D"
SAN="dns:localhost,dns:public-api.wordpress.com,dns:wallet.example,dns:images.example,dns:campus.example,dns:*.algolia.net,dns:*.algolianet.com,ip:127.0.0.1"
# a key made for another host list is made again
if [ ! -f server.p12 ] || [ "$(cat san.txt 2>/dev/null)" != "$SAN" ]; then
  rm -f server.p12
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=test server" \
    -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit \
    -ext "SAN=$SAN" 2>/dev/null
  keytool -exportcert -alias server -keystore server.p12 -storepass changeit -rfc -file server.pem
  rm -f trust.p12
  keytool -importcert -noprompt -alias server -file server.pem -keystore trust.p12 -storetype PKCS12 -storepass changeit >/dev/null
  echo "$SAN" > san.txt
fi
H="YOUR_ALGOLIA_APP_ID-dsn.algolia.net YOUR_ALGOLIA_APP_ID.algolia.net YOUR_ALGOLIA_APP_ID-1.algolianet.com YOUR_ALGOLIA_APP_ID-2.algolianet.com YOUR_ALGOLIA_APP_ID-3.algolianet.com public-api.wordpress.com wallet.example images.example campus.example"
printf '127.0.0.1 localhost %s\n' "$H" > hosts
