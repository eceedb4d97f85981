#!/usr/bin/env bash
# The README's start command: starts the back-end replacement (stubs/backend) on a free loopback
# port, then the app under Robolectric (CustomApplication, then the launcher activity), pointed at
# it through the setting namkwong.server; prints the screen, saves target/start.png, stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java stubs/backend/BackendServer.java "$port" stubs/backend/data > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
mvn -B -q test-compile exec:java -Dexec.mainClass=com.weldeto.namkwong.StartApp -Dexec.classpathScope=test \
  -Drobolectric.usePreinstrumentedJars=false -Dnamkwong.server="http://127.0.0.1:$port/"
