#!/usr/bin/env bash
# Builds the MIDlet suite and starts it in MicroEmulator's Swing window on a 240x320 screen.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java -cp "$(cat target/classpath.txt):device" org.microemu.app.Main \
    --device airrush/device.xml --appclasspath target/airrush.jar \
    --propertiesjad src/main/jad/MANIFEST.MF hello.AirRush
