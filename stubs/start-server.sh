#!/usr/bin/env bash
# Starts the stand-in servers (stubs/server) in the foreground on a data folder (default stubs/data).
data="$(realpath "${1:-$(dirname "$0")/data}")"
cd "$(dirname "$0")/.."
exec java stubs/server/com/cisco/standin/StandInServer.java "$data"
