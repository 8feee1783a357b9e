#!/usr/bin/env bash
# Builds the MIDlet suite and starts it in MicroEmulator's Swing window on a 240x320 screen, with the
# stand-in tracking server (stubs/TrackingServer.java) on a free port as the emulator's HTTP proxy.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java stubs/TrackingServer.java "$port" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -cp "$(cat target/classpath.txt):device" org.microemu.app.Main \
    --device airrush/device.xml --appclasspath target/airrush.jar \
    --propertiesjad src/main/jad/MANIFEST.MF hello.AirRush
