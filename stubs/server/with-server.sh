#!/usr/bin/env bash
# Runs a command with the stand-in backend up, then stops the server by its process id.
# Usage: stubs/server/with-server.sh COMMAND [ARGS...]
here=$(cd "$(dirname "$0")" && pwd)
bash "$here/start.sh" target/stub || exit 1
"$@"; rc=$?
kill "$(cat target/stub/server.pid)" 2>/dev/null
exit $rc
