#!/bin/sh
# Makes what the app's JVM needs to reach the S3 stand-in (S3Server.java) on 127.0.0.1:PORT, in DIR:
# s3.p12 (self-signed key for 127.0.0.1, password "changeit", server key and client trust store at once),
# regions.xml (the SDK's region file override: us-west-1 S3 -> 127.0.0.1:PORT) and store/ (the objects).
# Usage: sh stubs/servers/s3-env.sh DIR PORT
set -e
dir=$1
port=$2
mkdir -p "$dir/store"
[ -f "$dir/s3.p12" ] || keytool -genkeypair -noprompt -alias s3 -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/s3.p12" -storepass changeit
cat > "$dir/regions.xml" <<XML
<XmlFile><Regions><Region><Name>us-west-1</Name><Endpoint><ServiceName>s3</ServiceName><Http>true</Http><Https>true</Https><Hostname>127.0.0.1:$port</Hostname></Endpoint></Region></Regions></XmlFile>
XML
