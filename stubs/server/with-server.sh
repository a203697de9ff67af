#!/usr/bin/env bash
# Runs mvn against the local stand-in news server (stubs/server/news_server.py).
# Usage: stubs/server/with-server.sh [mvn args...]
# Env: STUB_PORT (default 8765), STUB_DATA (default <repo>/stubs/data/news.json)
set -u
here=$(cd "$(dirname "$0")" && pwd)
repo=$(cd "$here/../.." && pwd)
STUB_PORT=${STUB_PORT:-8765}
STUB_DATA=${STUB_DATA:-$repo/stubs/data/news.json}

up() {
  python3 -c 'import socket,sys; socket.create_connection(("127.0.0.1", int(sys.argv[1])), 1).close()' \
    "$STUB_PORT" 2>/dev/null
}
if up; then
  echo "with-server.sh: port $STUB_PORT is already in use; set STUB_PORT to a free port" >&2
  exit 1
fi

python3 "$here/news_server.py" "$STUB_PORT" "$STUB_DATA" &
server_pid=$!
mvn_pid=
trap 'kill $mvn_pid "$server_pid" 2>/dev/null; wait "$server_pid" 2>/dev/null' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM
tries=0
until up; do
  if ! kill -0 "$server_pid" 2>/dev/null; then
    echo "with-server.sh: stub news server exited before answering on port $STUB_PORT" >&2
    exit 1
  fi
  tries=$((tries + 1))
  if [ "$tries" -ge 80 ]; then
    echo "with-server.sh: stub news server did not answer on 127.0.0.1:$STUB_PORT within 20 s" >&2
    exit 1
  fi
  sleep 0.25
done

cd "$repo" || exit 1
# mvn runs in the background (stdin kept) so a TERM/INT here stops it at once.
mvn -Dstub.port="$STUB_PORT" "$@" <&0 &
mvn_pid=$!
wait "$mvn_pid"
exit $?
