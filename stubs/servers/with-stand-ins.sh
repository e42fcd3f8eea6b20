#!/usr/bin/env bash
# Starts the stand-in servers on this machine's loopback, runs the given command, then stops them.
# Usage: bash stubs/servers/with-stand-ins.sh mvn -B test
set -uo pipefail
cd "$(dirname "$0")/../.."
BACKEND_PORT=18080 S3_PORT=18443 S3_DIR=target/s3
pids=()
trap 'kill "${pids[@]}" 2>/dev/null' EXIT
sh stubs/servers/s3-env.sh $S3_DIR $S3_PORT
java stubs/servers/Backend.java $BACKEND_PORT & pids+=($!)
java stubs/servers/S3Server.java $S3_PORT $S3_DIR/s3.p12 changeit $S3_DIR/store & pids+=($!)
wait_port() {
  for _ in $(seq 1 120); do
    (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null && return 0
    sleep 0.5
  done
  echo "stand-in on port $1 did not start" >&2
  exit 1
}
wait_port $BACKEND_PORT
wait_port $S3_PORT
"$@"
