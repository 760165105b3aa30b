#!/usr/bin/env bash
# Builds and tests the app, or starts it in Robolectric, against the stand-in servers in stubs/server.
#   bash run.sh test    build and run the tests (they start and stop the stand-in server themselves)
#   bash run.sh start   start the stand-in server, launch HomeActivity as Android does, PNGs in target/screens/
set -euo pipefail
cd "$(dirname "$0")"
# The setting that points the app at this machine: its two server names resolve to 127.0.0.1.
for host in measure-host.example results.example; do
	grep -qE "^127\.0\.0\.1[[:space:]].*\b$host\b" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
done
case "${1:-test}" in
test)
	mvn -B test
	;;
start)
	mkdir -p target
	python3 stubs/server/measure_server.py --results target/results-posted.txt &
	server=$!
	trap 'kill $server' EXIT
	sleep 1
	mvn -B -q test -Dtest=StartApp
	ls target/screens
	;;
esac
