#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), makes their res readable by
# Debian's aapt 1, and compiles them with src/main/res: R classes into target/generated-sources/r, resources into
# target/resources.ap_ (read by Robolectric through src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
T=target
rm -rf $T/kt-src
mkdir -p $T/aar $T/classes $T/generated-sources/r
packages=()
res=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r perl -0pi -e '
                s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
                s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
                s/<attr name="android:lStar"[^>]*\/>//g;
                s/\s*android:lStar="[^"]*"//g;'
            find "$dir/res" -name '*.xml' ! -path '*values*' -print0 | xargs -0 -r perl -0pi -e 's/\s*android:lStar="[^"]*"//g'
        fi
        touch "$dir/.done"
    fi
    pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
    packages+=("$pkg")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
extra=$(IFS=:; echo "${packages[*]}:cn.sinata.xldutils")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# The first commit keeps its own Manifest.java.
rm -f $T/generated-sources/r/com/obdera/assistant/Manifest.java
find $T/generated-sources/r -name R.java -print0 | xargs -0 perl -pi -e \
    's/^(\s*public static final int ColorStateListItem_lStar=\d+;)/$1\n        public static final int ColorStateListItem_android_lStar=ColorStateListItem_lStar;/' 
