#!/usr/bin/env bash
# Builds the native stand-ins of stubs/ (see README.md) into OUT: each library under the
# name that xcaplnx.loadLibrarys asks for (lib<name>_<arch>.so) and under the names that the
# Windows launchers' loader in xcapwxx asks for. A library is built from stubs/<lib>.c and any
# stubs/<lib>_*.c beside it; jpxipl is linked with libtiff and libjpeg (its TIFF and JPEG files).
# usage: build.sh OUT JAVA_HOME
set -e
out=$1; jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
case "$(uname -m)" in
	aarch64|arm64) arch=aarch64;;
	x86_64|amd64) arch=x86_64;;
	arm*) arch=armv7l;;
	*) arch=i386;;
esac
mkdir -p "$out"
build() { # source  linux-name  windows-names...  (libs: what to link with)
	local src=$1 name=$2; shift 2
	gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
		-o "$out/lib${name}_$arch.so" "$here/$src.c" $(ls "$here/${src}"_*.c 2>/dev/null) ${libs:-}
	for w in "$@"; do ln -sf "lib${name}_$arch.so" "$out/lib$w.so"; done
}
build lnxpeer   lnxpeer    WinPeer
build muipeer   muipeer    MuiPeer
build campeer   campeer    CamPeer
build jpximage  jpximage   Jpximage
libs="-ltiff -ljpeg -lm" build jpxipl jpxiplhlkl JpxiplHLKL
ln -sf "libjpxiplhlkl_$arch.so" "$out/libjpxiplnl_$arch.so"
build utilpeer  utilpeer   UtilPeer
build kxclib    kxclib     KxclibW5 KxclibW6 KxclibWT
build kfwlib    kfwlib     KfwlibW5 KfwlibWT
build twainpeer twainpeer  TWsmPeer
build xlrpeer   xlrpeer    XLRPeer
