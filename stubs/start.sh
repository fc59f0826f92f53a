#!/usr/bin/env bash
# Starts the stand-in teletext server, launches the app in Robolectric (stubs/host/.../StartApp.kt),
# then stops the server.
set -u
cd "$(dirname "$0")/.."
python3 stubs/teletext_server.py &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
