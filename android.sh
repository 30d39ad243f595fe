#!/usr/bin/env bash
# The build's Android step, run by Maven after it copied the AARs to target/aar/<scope>:
# unpacks each AAR's classes.jar (test-scope ones beside test-classes, for surefire's class path
# alone), compiles the app's and the AARs' resources with Debian's aapt into R classes and
# target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for a in "$T"/aar/*/*.aar; do
    x=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$x"
    out=$T/classes
    case "$a" in "$T"/aar/test/*) out=$T/aar-test-classes ;; esac
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
    [ -d "$x/res" ] && res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF
