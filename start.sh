#!/usr/bin/env bash
# The start: the data server stand-in from stubs/ on 127.0.0.1:$PORT (default 8090), then the app
# in Robolectric from ActSplash, with static_server pointed at that server.
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8090}
java stubs/server/dataserver/DataServer.java "$PORT" stubs/server/data stubs/server/accounts.properties &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; do sleep 0.5; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstatic.server="127.0.0.1:$PORT"
