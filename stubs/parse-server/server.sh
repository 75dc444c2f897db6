#!/usr/bin/env bash
# Starts or stops the app's Parse backend on this machine: PostgreSQL and npm parse-server (with the
# cloud-code stand-in cloud/main.js), both on loopback. Installs parse-server (npm ci) when missing.
#   stubs/parse-server/server.sh start|stop
# Ports: PARSE_PORT (1337) and PG_PORT (55432); data and logs in PARSE_RUN_DIR (/tmp/litchi-parse).
# The app reaches it through the settings litchi.parse.url and litchi.probe.address (pom.xml).
set -euo pipefail
cd "$(dirname "$0")"
here=$(pwd)
PARSE_PORT=${PARSE_PORT:-1337}
PG_PORT=${PG_PORT:-55432}
run=${PARSE_RUN_DIR:-/tmp/litchi-parse}
pgbin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
# PostgreSQL won't run as root: it runs as the postgres user then.
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

stop() {
    # Only the parse-server this script started (a pid left from an earlier run may be reused).
    if [ -f "$run/parse.pid" ]; then
        pid=$(cat "$run/parse.pid")
        if grep -q parse-server "/proc/$pid/cmdline" 2>/dev/null; then kill "$pid"; fi
        rm -f "$run/parse.pid"
    fi
    if [ -f "$run/pg/postmaster.pid" ]; then as_pg "$pgbin/pg_ctl" -D "$run/pg" -m fast -w stop >/dev/null || true; fi
}

# The app clears fields of its flights (Mission) and folders (MissionFolder) before it saves them,
# some of which (its local times, a folder's pending flags) it never stores; PostgreSQL can only
# clear a column that exists. So the classes get these columns (name:type[:target class]): the
# first request creates a missing class with the column, the second adds a missing column; one
# that is already there refuses both, and that is left as it is.
columns() {
    local class=$1 field name type target body method
    shift
    for field in "$@"; do
        IFS=: read -r name type target <<< "$field"
        body="{\"className\":\"$class\",\"fields\":{\"$name\":{\"type\":\"$type\"${target:+,\"targetClass\":\"$target\"}}}}"
        for method in POST PUT; do
            curl -s -o /dev/null -X "$method" -H "X-Parse-Application-Id: com.mibelio.litchifordji" \
                -H "X-Parse-Master-Key: litchi-master" -H "Content-Type: application/json" \
                -d "$body" "http://127.0.0.1:$PARSE_PORT/parse/schemas/$class"
        done
    done
}

start() {
    [ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
    stop
    mkdir -p "$run"
    if [ ! -f "$run/pg/PG_VERSION" ]; then
        rm -rf "$run/pg"; mkdir -p "$run/pg"; [ "$(id -u)" = 0 ] && chown postgres "$run/pg"
        as_pg "$pgbin/initdb" -D "$run/pg" -U postgres -A trust >/dev/null
    fi
    as_pg "$pgbin/pg_ctl" -D "$run/pg" -l "$run/pg/server.log" -w \
        -o "-h 127.0.0.1 -p $PG_PORT -k /tmp" start >/dev/null
    # node itself is backgrounded, so $! is its pid, the one stop ends.
    (cd "$run"; nohup node "$here/node_modules/parse-server/bin/parse-server" \
        --appId com.mibelio.litchifordji --masterKey litchi-master \
        --databaseURI "postgres://postgres@127.0.0.1:$PG_PORT/postgres" \
        --port "$PARSE_PORT" --host 127.0.0.1 --mountPath /parse \
        --serverURL "http://127.0.0.1:$PARSE_PORT/parse" \
        --publicServerURL "http://127.0.0.1:$PARSE_PORT/parse" \
        --cloud "$here/cloud/main.js" --allowClientClassCreation true \
        --filesAdapter '{"module":"@parse/fs-files-adapter"}' \
        > "$run/parse.log" 2>&1 & echo $! > "$run/parse.pid")
    for _ in $(seq 120); do
        if curl -sf "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null; then
            columns Mission localCreatedTime:Number localUpdateTime:Number folder:Pointer:MissionFolder \
                sharedWith:Array
            columns MissionFolder localCreatedTime:Number localUpdateTime:Number pendingSave:Boolean \
                pendingDelete:Boolean parent:Pointer:MissionFolder sharedWith:Array
            echo "parse-server on http://127.0.0.1:$PARSE_PORT/parse"; return 0
        fi
        kill -0 "$(cat "$run/parse.pid")" 2>/dev/null || break
        sleep 0.5
    done
    echo "parse-server did not start:" >&2; tail -n 30 "$run/parse.log" >&2; stop; return 1
}

case "${1:-start}" in
    start) start ;;
    stop) stop ;;
    *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
