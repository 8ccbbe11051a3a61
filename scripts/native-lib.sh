#!/usr/bin/env bash
# Build step run by Maven in generate-sources: compiles the libnative-lib stand-in
# (stubs/native/native-lib.c) with gcc into target/native/libnative-lib.so. $1 is java.home.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/native/libnative-lib.so
src=stubs/native/native-lib.c
[ -f "$out" ] && [ "$out" -nt "$src" ] && exit 0
inc="$1/include"
[ -f "$inc/jni.h" ] || inc="$1/../include"
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o "$out" "$src"
