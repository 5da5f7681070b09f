#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars), puts their classes on the
# class path, compiles the resources with aapt into target/resources.ap_ and R into
# target/generated-sources/r, and writes the Robolectric test configuration.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-$(dpkg -L android-framework-res | grep '/framework-res\.apk$' | head -n 1)}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res

unpack() { # aar dir, classes destination
    local aar=$1 dest=$2 name
    name=$(basename "$aar" .aar)
    rm -rf "$T/aar-res/$name"; mkdir -p "$T/aar-res/$name"
    unzip -q -o "$aar" -d "$T/aar-res/$name"
    if [ -f "$T/aar-res/$name/classes.jar" ]; then
        (cd "$dest" && unzip -q -o "../aar-res/$name/classes.jar")
    fi
}

res_args=()
packages=(jc.sky)
for aar in $T/aars/*.aar; do
    unpack "$aar" $T/classes
    dir=$T/aar-res/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in $T/test-aars/*.aar; do
    [ -e "$aar" ] && unpack "$aar" $T/test-classes
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.minonix.pudding.xiaocan
PROPS
