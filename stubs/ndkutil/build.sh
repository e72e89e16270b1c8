#!/usr/bin/env bash
# Builds the stand-in libndkutil.so for this machine's own architecture into the folder given.
set -euo pipefail
out=$1
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
	"$(dirname "$0")/ndkutil.c" -o "$out/libndkutil.so"
echo "ndkutil: built $out/libndkutil.so"
