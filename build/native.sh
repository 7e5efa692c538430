#!/bin/bash
# Builds the JNI stand-in for EvneTroImpl's native library (stubs/io/dormetia/vrtc_lite.c) into
# target/native/libvrtc_lite.so, on java.library.path in the tests; $1 is the JDK's home (its include/).
set -e
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/io/dormetia/vrtc_lite.c -o target/native/libvrtc_lite.so
