#!/usr/bin/env bash
# The start command: builds the app with its stand-ins, then runs the launcher of stubs/start, which
# plays Android (through Robolectric) and Dart, reading Dart's calls from standard input (README.md).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test < /dev/null >&2
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" io.flutter.launcher.Launcher
