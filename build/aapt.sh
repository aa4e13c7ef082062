#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aars, puts their classes on the class paths, and links the app's resources with theirs
# through Debian's aapt, which writes R for the app and each library and the resource package
# (target/app.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack() { # $1 = aar file; prints the folder it was unpacked in
    local d=$T/aar-x/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -q -o "$1" -d "$d"
    fi
    echo "$d"
}

# Classes: AndroidX first, com.android.support last, so support 28 wins where both hold a class.
main_aars=$(ls $T/aars/main/*.aar | grep -v '/com\.android\.support\.' || true)
support_aars=$(ls $T/aars/main/com.android.support.*.aar)
res_args=()
packages=()
declare -A seen
for aar in $main_aars $support_aars; do
    d=$(unpack "$aar")
    unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$d"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; fi
    done
    # AndroidX res repeats support 28's with other formats, which aapt refuses: support's is linked.
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$aar" != */androidx.* ]]; then
        h=$(cd "$d/res" && find . -type f -exec md5sum {} + | sort | md5sum | cut -c1-32)
        if [ -z "${seen[$h]:-}" ]; then
            seen[$h]=1
            res_args+=(-S "$d/res")
        fi
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done

# Robolectric's own AARs go on the test class path only (surefire adds target/test-aar-classes).
for aar in $T/aars/test/*.aar; do
    if [ ! -e "$T/aars/main/$(basename "$aar")" ]; then
        d=$(unpack "$aar")
        unzip -q -o "$d/classes.jar" -d $T/test-aar-classes -x 'META-INF/*'
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I $FRAMEWORK --min-sdk-version 23 --target-sdk-version 28 \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/app.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.lorreto.wear.chargingwidget
PROPS
