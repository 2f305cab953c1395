#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs in target/aars, puts their classes on the class path
# (target/classes), makes R with aapt from src/main/res and the AARs' res, and compiles R into target/classes.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/classes $T/r
res=''
pkgs=''
for a in $T/aars/*.aar; do
	d=${a%.aar}
	if [ ! -d $d ]; then
		mkdir -p $d
		(cd $d && jar xf ../$(basename $a))
	fi
	if [ -f $d/classes.jar ]; then
		(cd $T/classes && jar xf ../../$d/classes.jar)
	fi
	if [ -d $d/res ]; then
		res="$res -S $d/res"
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
	fi
done
rm -rf $T/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK_RES -S src/main/res $res \
	--extra-packages ${pkgs#:} -J $T/r -F $T/resources.ap_
javac -nowarn -source 8 -target 8 -encoding UTF-8 -d $T/classes $(find $T/r -name R.java) 2>&1 | grep -v '^warning' || true
