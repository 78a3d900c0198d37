#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied into
# target/aars, puts their classes on the class path (target/classes, or target/test-classes for
# test-only ones), runs aapt over the app's resources and theirs to make R, and writes the
# config that tells Robolectric where the app's manifest and binary resources are.
set -euo pipefail
base=$(pwd)
t="$base/target"
work="$t/aar-unpacked"
rm -rf "$work" "$t/generated-sources/r"
mkdir -p "$work" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"

res_dirs=()
packages=()
unpack() { # aar, classes dir
    local dir="$work/$(basename "$1" .aar)"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'; done
    if [ "$2" = "$t/classes" ]; then
        [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
        local pkg
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        if [ -s "$dir/R.txt" ] && [ "$pkg" != "androidx.core" ]; then packages+=("$pkg"); fi
    fi
    return 0
}
for aar in "$t"/aars/main/*.aar; do unpack "$aar" "$t/classes"; done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_dirs[@]}" \
    -A "$t/assets" \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.orangebird
EOF
